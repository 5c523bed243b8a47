/* Stand-in for the maker's help system: context texts from a contexts XML file, shown in a dialog. */
package com.norrolix.tool.help;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class HelpSystem {
	private static final Map<String, String> CONTEXTS = new HashMap<String, String>();

	private HelpSystem() {
	}

	/** Loads {@code <contexts><context id="..."><description>text</description></context></contexts>} from the classpath. */
	public static void initialize(String file) {
		try (InputStream in = HelpSystem.class.getClassLoader().getResourceAsStream(file)) {
			if (in == null) {
				throw new IllegalArgumentException("Help contexts file not found on the classpath: " + file);
			}
			NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("context");
			Map<String, String> contexts = new HashMap<String, String>();
			for (int i = 0; i < list.getLength(); i++) {
				Element context = (Element) list.item(i);
				NodeList desc = context.getElementsByTagName("description");
				contexts.put(context.getAttribute("id"), desc.getLength() == 0 ? "" : desc.item(0).getTextContent().trim());
			}
			synchronized (CONTEXTS) {
				CONTEXTS.putAll(contexts);
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read help contexts " + file + ": " + e.getMessage(), e);
		}
	}

	public static void displayHelp(String id) {
		String text;
		synchronized (CONTEXTS) {
			text = CONTEXTS.get(id);
		}
		MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Help", (text != null ? text : "No help is available for " + id + ".").replace("&", "&&"));
	}

	/** Shows the context on F1 or a dialog's help button (both send SWT.Help up the focus chain). */
	public static void setHelp(Control control, String id) {
		control.addHelpListener(e -> displayHelp(id));
	}
}
