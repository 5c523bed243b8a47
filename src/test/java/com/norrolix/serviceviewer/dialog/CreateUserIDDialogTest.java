/*
 * Tests the login part of the Modify Service dialog for a job monitor and an audit monitor
 * service. The Config... button opens a Connection dialog whose host, port, user, password and SSL
 * fields are checked, tried with Test Login and stored in the service script. The login is tried
 * against the server named by the pg.* system properties. The helpers chain modal windows through
 * whenShell and timer polls, each registered before the press that opens its window.
 */
package com.norrolix.serviceviewer.dialog;

import static com.norrolix.serviceviewer.GuiTestSupport.DM_HOME;
import static com.norrolix.serviceviewer.GuiTestSupport.display;
import static com.norrolix.serviceviewer.GuiTestSupport.press;
import static com.norrolix.serviceviewer.GuiTestSupport.texts;
import static com.norrolix.serviceviewer.GuiTestSupport.whenShell;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.osservice.dm.model.process.DmAuditMonitor;
import com.norrolix.common.osservice.dm.model.process.DmJobMonitor;
import com.norrolix.serviceviewer.GuiTestSupport;
import com.norrolix.tool.model.OsMonService;
import com.norrolix.tool.model.OsService;
import com.norrolix.tool.util.CryptDllUtil;
import com.norrolix.tool.util.ServiceUtil;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class CreateUserIDDialogTest {
	/**
	 * Host, port, user and password of the server that logins are tried against, each overridable
	 * by a system property.
	 */
	static final String H = System.getProperty("pg.host", "localhost"), P = System.getProperty("pg.port", "5432"),
			U = System.getProperty("pg.user", "svtest"), W = System.getProperty("pg.password", "svtest");
	static final String JMON = "DmJobMonitorServiceI5", AMON = "DmAuditMonitorServiceI5";

	@BeforeAll
	static void services() throws Exception {
		GuiTestSupport.writeService(JMON, new DmJobMonitor());
		DmAuditMonitor amon = new DmAuditMonitor();
		amon.setPath(GuiTestSupport.writeFile("data/dmamon.ini", "N = 1\n"));
		GuiTestSupport.writeService(AMON, amon);
	}

	@AfterAll
	static void remove() {
		DM_HOME.resolve("bin/" + JMON).toFile().delete();
		DM_HOME.resolve("bin/" + AMON).toFile().delete();
	}

	static OsMonService load(String name) {
		for (OsService s : ServiceUtil.getOsServiceList(true)) {
			if (s.getServiceName().equals(name)) {
				// State and start type are read before the dialog gets the service.
				ServiceUtil.checkServiceState(s);
				ServiceUtil.checkServiceStartType(s);
				return (OsMonService) s;
			}
		}
		throw new AssertionError(name);
	}

	/** Modify on the service, Config, the action in the login dialog; OK on Modify. Gives Modify's texts. */
	static String modify(String name, Consumer<Shell> login) {
		StringBuilder seen = new StringBuilder();
		// Both waits come before the window they answer opens; pressing Config... returns only
		// after the login dialog closes.
		whenShell("Modify Service", m -> {
			whenShell("Connection", login);
			press(m, "Config...");
			// Taken after the login dialog closed, so it shows what Config... put into Modify.
			seen.append(texts(m));
			press(m, "OK");
		});
		// open blocks until Modify closes, so seen is filled by the time it is returned.
		new OsServicePropertyNewDialog(new Shell(display()), 2, load(name)).open();
		return seen.toString();
	}

	/** host, port, user, password, SSL folder, SSL password: the bordered Texts in order. */
	static List<Text> fields(Control c) {
		List<Text> l = new ArrayList<Text>();
		// The walk ends at the first index with no Text; find runs again to fetch that same Text.
		for (int i = 0; GuiTestSupport.find(c, Text.class, i) != null; i++) {
			Text t = GuiTestSupport.find(c, Text.class, i);
			if ((t.getStyle() & SWT.BORDER) != 0) {
				l.add(t);
			}
		}
		return l;
	}

	static void fill(Shell c, String... v) {
		for (int i = 0; i < v.length; i++) {
			// Only the first v.length fields are set; the rest keep their text.
			fields(c).get(i).setText(v[i]);
		}
	}

	/** Presses the button and returns the title and text of the message box it opens, closing it. */
	static String message(Shell c, String button) {
		StringBuilder seen = new StringBuilder();
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			for (Shell s : display().getShells()) {
				// Any visible shell whose parent is the dialog counts as its message box.
				if (s.getParent() == c && s.isVisible()) {
					seen.append(s.getText()).append(": ").append(texts(s).trim());
					press(s, "OK");
					return;
				}
			}
			display().timerExec(50, poll[0]);
		};
		// Polling starts before the press because the box is modal and press returns only after
		// OK.
		display().timerExec(50, poll[0]);
		press(c, button);
		return seen.toString();
	}

	@ParameterizedTest
	@ValueSource(strings = { JMON, AMON })
	void configStoresTheEncodedLoginInTheScriptAndShowsItAgain(String name) throws Exception {
		String shown = modify(name, c -> {
			fill(c, H, P, U, W);
			press(c, "OK");
		});
		// Modify shows the login as user/…@host:port.
		assertTrue(shown.contains(U + "/") && shown.contains("@" + H + ":" + P), shown);
		String script = Files.readString(DM_HOME.resolve("bin/" + name));
		OsMonService s = load(name);
		// The script's USERID holds user/encoded-password@…, and decoding that password gives the
		// typed one back.
		assertTrue(script.contains("USERID=\"" + U + "/" + s.getUserIDClass().getPassword() + "@"), script);
		assertEquals(W, CryptDllUtil.decodeStr(s.getUserIDClass().getPassword()));
		List<String> again = new ArrayList<String>();
		modify(name, c -> {
			fields(c).forEach(t -> again.add(t.getText()));
			press(c, "Cancel");
		});
		// A second Config... shows the stored values, and both SSL fields stay empty.
		assertEquals(List.of(H, P, U, W, "", ""), again);
	}

	@Test
	void checksAndTestLoginAnswerEachWithTheirOwnMessage() throws Exception {
		int free;
		// Port 0 binds a free port, which is closed again at once, so nothing listens there and
		// the last case is refused.
		try (ServerSocket ss = new ServerSocket(0)) {
			free = ss.getLocalPort();
		}
		String dir = DM_HOME.toString();
		// Each case sets five fields and leaves the SSL password alone; 1023 and 65536 fall
		// outside 1024 to 65535, and an existing folder such as DM_HOME passes the SSL check.
		String[][] cases = { { " ", P, U, W, "" }, { H, " ", U, W, "" }, { H, "54a", U, W, "" }, { H, "1023", U, W, "" },
				{ H, "65536", U, W, "" }, { H, P, " ", W, "" }, { H, P, U, " ", "" }, { H, P, U, W, dir + "/none" },
				{ H, P, U, W, dir }, { H, P, U, W + "x", "" }, { "localhost", "" + free, U, W, "" } };
		List<String> seen = new ArrayList<String>();
		modify(JMON, c -> {
			for (String[] v : cases) {
				fill(c, v);
				seen.add(message(c, "Test Login"));
			}
			// OK with an empty host fails the same first check that Test Login did on a blank
			// host.
			fill(c, "", P, U, W, "");
			seen.add(message(c, "OK"));
			press(c, "Cancel");
		});
		String[] want = { "Error: Enter the host.", "Error: The port cannot be empty.", "Error: The port must be a number.",
				"Error: The port must be between 1024 and 65535.", "Error: The port must be between 1024 and 65535.",
				"Error: Enter the user name.", "Error: Enter the password.", "Error: The SSL key folder does not exist.",
				"Information: The login succeeded.", "Warning: FATAL: password authentication failed for user \"" + U + "\"",
				"Warning: Connection to localhost:" + free + " refused", "Error: Enter the host." };
		for (int i = 0; i < want.length; i++) {
			// Matched by prefix, so any text after each expected start is ignored.
			assertTrue(seen.get(i).startsWith(want[i]), i + " " + seen);
		}
	}
}
