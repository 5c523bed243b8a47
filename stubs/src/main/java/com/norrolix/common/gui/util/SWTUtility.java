/* Stand-in for the maker's GUI library class SWTUtility: shell centring and scrolled-composite helpers. */
package com.norrolix.common.gui.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public final class SWTUtility {
	private SWTUtility() {
	}

	/** Centres the shell on its visible parent, else on the primary monitor. */
	public static void centerShell(Shell shell) {
		Composite parent = shell.getParent();
		Rectangle area = parent != null && parent.isVisible() ? parent.getBounds()
				: shell.getDisplay().getPrimaryMonitor().getClientArea();
		Point size = shell.getSize();
		shell.setLocation(area.x + Math.max(0, (area.width - size.x) / 2), area.y + Math.max(0, (area.height - size.y) / 2));
	}

	/** Makes the content composite (with a GridLayout) of a scrolled composite and returns it. */
	public static Composite initScrolledComposite(ScrolledComposite sc) {
		if (sc.getLayoutData() == null && sc.getParent().getLayout() instanceof GridLayout) {
			sc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		}
		Composite content = new Composite(sc, SWT.NONE);
		content.setLayout(new GridLayout());
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
		sc.setContent(content);
		return content;
	}

	/** Sets the content and keeps the minimum size at what it needs for the current width. */
	public static void setScrolledCompositeContent(ScrolledComposite sc, Composite content) {
		sc.setContent(content);
		sc.setMinSize(content.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		sc.addListener(SWT.Resize, e -> sc.setMinSize(content.computeSize(sc.getClientArea().width, SWT.DEFAULT)));
	}
}
