package com.norrolix.serviceviewer;

import com.norrolix.common.osservice.dm.model.process.BaseDmProcess;
import com.norrolix.common.osservice.dm.script.LinuxServiceShellWriter;
import com.norrolix.common.util.FileUtil;
import com.norrolix.tool.util.LinuxServiceUtil;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.Permission;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.function.Executable;

/**
 * Shared by the tests: a fresh copy of stubs/dmhome at the dm.home the build sets, and ways to
 * answer the modal windows the viewer opens while a test waits in their event loops.
 */
public final class GuiTestSupport {

	public static final Path DM_HOME = Paths.get(System.getProperty("dm.home"));

	static {
		try {
			if (Files.exists(DM_HOME)) {
				try (Stream<Path> s = Files.walk(DM_HOME)) {
					s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
				}
			}
			Path from = Paths.get("stubs/dmhome");
			try (Stream<Path> s = Files.walk(from)) {
				for (Path p : (Iterable<Path>) s::iterator) {
					Files.copy(p, DM_HOME.resolve(from.relativize(p).toString()), StandardCopyOption.COPY_ATTRIBUTES);
				}
			}
			Files.createDirectories(DM_HOME.resolve("log"));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private GuiTestSupport() {
	}

	/** Writes a file below DM_HOME and returns its path. */
	public static String writeFile(String relative, String text) throws IOException {
		File f = DM_HOME.resolve(relative).toFile();
		f.getParentFile().mkdirs();
		FileUtil.writeText(f, text, "UTF-8");
		return f.getPath();
	}

	/** Writes the service script as the register dialog does, into DM_HOME/bin. */
	public static File writeService(String name, BaseDmProcess process) throws IOException {
		process.setDmHome(DM_HOME.toString());
		File f = new File(writeFile("bin/" + name, new LinuxServiceShellWriter(process).getScriptContent()));
		LinuxServiceUtil.chmod755ToFile(f);
		return f;
	}

	public static Display display() {
		return Display.getDefault();
	}

	/** Runs the action on the first visible shell whose title contains the text, once it opens. */
	public static void whenShell(String title, Consumer<Shell> action) {
		Display d = display();
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			for (Shell s : d.getShells()) {
				if (!s.isDisposed() && s.isVisible() && s.getText().contains(title)) {
					action.accept(s);
					return;
				}
			}
			d.timerExec(50, poll[0]);
		};
		d.timerExec(50, poll[0]);
	}

	/** Answers the next window with that title by pressing the button, keeping its text. */
	public static StringBuilder answer(String title, String button) {
		StringBuilder seen = new StringBuilder();
		whenShell(title, s -> {
			seen.append(texts(s));
			press(s, button);
		});
		return seen;
	}

	/** Shows the table's context menu as a right-click does and returns its item whose label starts with the text. */
	public static MenuItem menuItem(Table table, String text) {
		Menu m = table.getMenu();
		m.notifyListeners(org.eclipse.swt.SWT.Show, new Event());
		for (MenuItem i : m.getItems()) {
			if (i.getText().replace("&", "").startsWith(text)) {
				return i;
			}
		}
		throw new AssertionError(text);
	}

	/** Selects the row of that name as a click does, so the viewer's selection listeners run. */
	public static void select(Table table, String name) {
		for (int i = 0; i < table.getItemCount(); i++) {
			if (table.getItem(i).getText(0).equals(name)) {
				table.setSelection(i);
				Event e = new Event();
				e.item = table.getItem(i);
				table.notifyListeners(org.eclipse.swt.SWT.Selection, e);
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** Runs a start of the viewer, which ends in System.exit, and returns the status it exits with. */
	@SuppressWarnings("removal")
	public static int exitStatus(Executable start) {
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException(String.valueOf(status));
			}
		});
		try {
			return Integer.parseInt(assertThrows(SecurityException.class, start).getMessage());
		} finally {
			System.setSecurityManager(null);
		}
	}

	/** Runs the event loop until the condition holds, failing after the time. */
	public static void waitUntil(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			if (!display().readAndDispatch()) {
				display().timerExec(20, () -> { });
				display().sleep();
			}
		}
	}

	/** The texts of the control and all below it, one a line. */
	public static String texts(Control c) {
		StringBuilder sb = new StringBuilder();
		if (c instanceof Label) {
			sb.append(((Label) c).getText());
		} else if (c instanceof Text) {
			sb.append(((Text) c).getText());
		} else if (c instanceof StyledText) {
			sb.append(((StyledText) c).getText());
		} else if (c instanceof Link) {
			sb.append(((Link) c).getText());
		} else if (c instanceof Combo) {
			sb.append(((Combo) c).getText());
		}
		sb.append('\n');
		if (c instanceof Composite) {
			for (Control child : ((Composite) c).getChildren()) {
				sb.append(texts(child));
			}
		}
		return sb.toString();
	}

	public static <T extends Control> T find(Control c, Class<T> type, int index) {
		int[] left = { index };
		return type.cast(find(c, type, left));
	}

	private static Control find(Control c, Class<?> type, int[] left) {
		if (type.isInstance(c) && left[0]-- == 0) {
			return c;
		}
		if (c instanceof Composite) {
			for (Control child : ((Composite) c).getChildren()) {
				Control found = find(child, type, left);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Presses the button whose label (less its mnemonic) is the text. */
	public static void press(Control c, String label) {
		for (int i = 0;; i++) {
			Button b = find(c, Button.class, i);
			if (b == null) {
				throw new AssertionError("no button " + label + " in " + texts(c));
			}
			if (b.getText().replace("&", "").equals(label)) {
				b.notifyListeners(org.eclipse.swt.SWT.Selection, new Event());
				return;
			}
		}
	}
}
