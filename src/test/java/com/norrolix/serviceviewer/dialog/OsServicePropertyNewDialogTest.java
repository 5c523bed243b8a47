/*
 * Drives the service viewer's table and its Properties, Register, Modify and Delete dialogs
 * against real service scripts, then checks the dialog texts, the warnings, the scripts written
 * under bin or /etc/init.d, the service_desc_list lines and the refreshed table rows. The
 * @BeforeAll setup writes one database service, one audit monitor, three watchers and one monitor,
 * all named with ServiceI4, then opens the viewer and refreshes it; @AfterAll stops and removes
 * every script whose name contains ServiceI4. A dialog handler must be registered with inDialog
 * before the menu action that opens the dialog. Its list starts with the dialog's text as first
 * shown, and steps add to it through seen(s). Auto-start steps write to /etc/init.d and
 * /etc/rc2.d, so the tests expect rights to do so. The last two tests call the utility classes
 * directly.
 */
package com.norrolix.serviceviewer.dialog;

import static com.norrolix.serviceviewer.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.osservice.dm.model.process.DmAuditMonitor;
import com.norrolix.common.osservice.dm.model.process.DmMonitor;
import com.norrolix.common.osservice.dm.model.process.DmServer;
import com.norrolix.common.osservice.dm.model.process.DmWatcher;
import com.norrolix.serviceviewer.GuiTestSupport;
import com.norrolix.serviceviewer.Startup;
import com.norrolix.serviceviewer.util.ServiceViewerUtil;
import com.norrolix.tool.model.OsInstanceService;
import com.norrolix.tool.model.OsMonService;
import com.norrolix.tool.model.OsService;
import com.norrolix.tool.model.UserID;
import com.norrolix.tool.util.ServiceUtil;
import com.norrolix.tool.util.LinuxServiceUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.*;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class OsServicePropertyNewDialogTest {
	static Shell shell;
	static Table table;
	/**
	 * bin ends in a slash, so a script path is bin plus the service name; ini is the watcher ini
	 * that most services here point at.
	 */
	static String ini, bin = DM_HOME.resolve("bin") + "/";

	@BeforeAll
	static void viewer() throws Exception {
		ini = writeFile("data/w.ini", "INST_NAME = W\n");
		DmServer db = new DmServer();
		db.setPath(writeFile("data/dm.ini", "INSTANCE_NAME = P\n"));
		db.setDcrIniPath(ini);
		db.setDPCMode("MP");
		db.setSignkeyPass("sk1");
		db.setEnckeyPass("ek1");
		// Mount mode, the DPC mode and both key passwords reappear in the Properties test as Start
		// mode mount, MP, sk1 and ek1.
		db.setMount(true);
		writeService("DmServiceI4P", db);
		DmAuditMonitor amon = new DmAuditMonitor();
		amon.setPath(ini);
		writeService("DmAuditMonitorServiceI4U", amon);
		// I4D is deleted by the delete test, I4M is reworked by the modify test and I4S by the
		// start-type test.
		for (String n : new String[] { "D", "M", "S" }) {
			DmWatcher w = new DmWatcher();
			w.setPath(ini);
			writeService("DmWatcherServiceI4" + n, w);
		}
		DmMonitor m = new DmMonitor();
		m.setPath(ini);
		writeService("DmMonitorServiceI4K", m);
		// Only I4D gets a description, so the delete test can check that deleting drops its line.
		LinuxServiceUtil.setServiceDesc(bin + "service_desc_list", "DmWatcherServiceI4D", "to delete");
		ImageFactory.addImagePackage("/com/norrolix/serviceviewer/resource/image");
		ImageFactory.addClassLoader(Startup.class.getClassLoader());
		shell = new Shell();
		shell.setLayout(new FillLayout());
		new Startup().createCompositeArea(shell);
		shell.setSize(800, 600);
		shell.open();
		table = find(shell, Table.class, 0);
		menu("Refresh");
	}

	@AfterAll
	static void clean() {
		// Both folders are searched because auto start moves a script from bin to /etc/init.d; the
		// name filter also catches I4R, I4N and I4Q, which the tests create.
		for (String dir : new String[] { "/etc/init.d", bin }) {
			for (File f : new File(dir).listFiles()) {
				if (f.getName().contains("ServiceI4")) {
					// Stopped before removal, since tests start I4K and I4S.
					run(f.getPath(), "stop");
					LinuxServiceUtil.delLinuxService(f.getName(), bin, "");
				}
			}
		}
		shell.dispose();
	}

	/**
	 * Checked exceptions are wrapped so dialog steps, which are Consumer lambdas, can run scripts.
	 */
	static void run(String... cmd) {
		try {
			new ProcessBuilder(cmd).start().waitFor();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static MenuItem item(String text) {
		return menuItem(table, text);
	}

	static void menu(String text) {
		item(text).notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Gives one line per row with the first four columns joined by |, which the assertions read as
	 * name|description|state|start type, e.g. DmWatcherServiceI4R|my watcher|Stopped|Disabled.
	 */
	static String rows() {
		StringBuilder sb = new StringBuilder();
		for (TableItem i : table.getItems()) {
			sb.append(i.getText(0) + "|" + i.getText(1) + "|" + i.getText(2) + "|" + i.getText(3) + "\n");
		}
		return sb.toString();
	}

	static void select(String name) {
		GuiTestSupport.select(table, name);
	}

	/** Runs the steps inside the dialog with that title; each result collects what was seen. */
	static List<String> inDialog(String title, Consumer<Shell> steps) {
		return inDialog(title, steps, new ArrayList<String>());
	}

	/**
	 * A step that throws is recorded by its toString and the dialog is closed, so the failure
	 * shows up as an unexpected entry in the asserted list.
	 */
	static List<String> inDialog(String title, Consumer<Shell> steps, List<String> seen) {
		whenShell(title, s -> {
			seen.add(texts(s));
			s.setData(seen);
			try {
				steps.accept(s);
			} catch (Throwable t) {
				seen.add(t.toString());
				s.close();
			}
		});
		return seen;
	}

	@SuppressWarnings("unchecked")
	static List<String> seen(Shell s) {
		return (List<String>) s.getData();
	}

	@Test
	void propertiesShowTheDatabaseServiceReadOnly() {
		List<String> seen = new ArrayList<String>();
		Consumer<Shell> read = s -> {
			// The loop stops at the first index where find returns null, and any editable field
			// adds an entry that breaks the size check below.
			for (int i = 0; find(s, Text.class, i) != null; i++) {
				if (find(s, Text.class, i).getEditable()) {
					seen.add("editable " + i);
				}
			}
			press(s, "OK");
		};
		select("DmServiceI4P");
		inDialog("Service Properties", read, seen);
		menu("Properties");
		inDialog("Service Properties", read, seen);
		table.notifyListeners(SWT.MouseDoubleClick, new Event());
		StyledText info = find(shell, StyledText.class, 0);
		inDialog("Service Properties", read, seen);
		// The third way in is a mouse-up two characters into the word Properties of the info text,
		// a pixel or two inside the glyph.
		Point p = info.getLocationAtOffset(info.getText().indexOf("Properties") + 2);
		Event up = new Event();
		up.button = 1;
		up.x = p.x + 1;
		up.y = p.y + 2;
		info.notifyListeners(SWT.MouseUp, up);
		// Three entries mean that each of the three ways opened the dialog once, no Text was
		// editable and no step threw.
		assertEquals(3, seen.size(), seen.toString());
		for (String s : seen) {
			assertTrue(s.contains("DmServiceI4P\nExecutable:\n" + bin + "DmServiceI4P\nStart type:\nManual\nState:\nStopped\nStart mode:\nmount\n"
					+ "Database ini:\n" + DM_HOME + "/data/dm.ini\nDCR ini:\n" + ini + "\nDPC mode:\nMP\nSigning key password:\nsk1\n"
					+ "Encryption key password:\nek1\nDescription:\nDatabase instance service"), s);
		}
	}

	static void choose(Combo c, int index) {
		// Combo.select sends no Selection event in SWT, so the listener that rebuilds the dialog
		// is notified by hand.
		c.select(index);
		c.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	void registerRebuildsTheTypesFieldsAndWritesTheDisabledScript() throws Exception {
		List<String> seen = inDialog("Register Service", s -> {
			Combo type = find(s, Combo.class, 0);
			seen(s).add(String.join("|", type.getItems()));
			// Index 4 is the cluster synchronization monitor service; the dump taken next shows
			// DmCSSMonitorService with an empty suffix.
			choose(type, 4);
			seen(s).add(texts(s));
			choose(type, 0);
			find(s, Text.class, 0).setText("I4R");
			find(s, Text.class, 2).setText(ini);
			// On the start-type combo, index 2 is Disabled, which the script keeps as
			// IS_DISABLED="true".
			choose(find(s, Combo.class, 1), 2);
			find(s, Text.class, 3).setText("my watcher");
			seen(s).add(texts(s));
			press(s, "OK");
		});
		menu("Register");
		// Entry 0 is inDialog's first dump, so the combo items are entry 1.
		assertEquals("Data watcher service(V4.0)|Data monitor service(V4.0)|Group monitor service|Cluster synchronization service|"
				+ "Cluster synchronization monitor service|Storage management server service|Storage management mirror server service", seen.get(1));
		assertTrue(seen.get(2).contains("DmCSSMonitorService\nName suffix:\n\nService name:\nDmCSSMonitorService\nStart type:\nManual\nCSS monitor ini:\n\n\nDescription:"), seen.get(2));
		assertTrue(seen.get(3).contains("Service name:\nDmWatcherServiceI4R\nStart type:\nDisabled\nWatcher ini:\n" + ini), seen.get(3));
		File script = new File(bin + "DmWatcherServiceI4R");
		assertTrue(script.canExecute());
		String text = Files.readString(script.toPath());
		assertTrue(text.contains("INI_PATH=\"" + ini + "\"\n") && text.contains("IS_DISABLED=\"true\""), text);
		assertTrue(Files.readString(new File(bin + "service_desc_list").toPath()).contains("DmWatcherServiceI4R=my watcher\n"));
		assertTrue(rows().contains("DmWatcherServiceI4R|my watcher|Stopped|Disabled"), rows());
	}

	/**
	 * Presses OK and expects a Warning box; the builder from answer holds its message, returned
	 * trimmed.
	 */
	static String warn(Shell s) {
		StringBuilder w = answer("Warning", "OK");
		press(s, "OK");
		return w.toString().trim();
	}

	/**
	 * Restores user.name in finally even when f throws; the tests get the root-only refusals this
	 * way.
	 */
	static <T> T nobody(Supplier<T> f) {
		String old = System.getProperty("user.name");
		System.setProperty("user.name", "nobody");
		try {
			return f.get();
		} finally {
			System.setProperty("user.name", old);
		}
	}

	@Test
	void registerChecksAnswerWithTheirWarningsThenAutoStartGoesToInitd() throws Exception {
		List<String> seen = inDialog("Register Service", s -> {
			List<String> w = seen(s);
			Text suffix = find(s, Text.class, 0), path = find(s, Text.class, 2);
			w.add(warn(s));
			// DmWatcherService has 16 characters, and 18 repeats of I4 add 36, making 52, which is
			// over the 50 limit.
			suffix.setText("I4".repeat(18));
			w.add(warn(s));
			// Lower case i4m still clashes with the I4M watcher from setup.
			suffix.setText("i4m");
			w.add(warn(s));
			suffix.setText("I4N");
			// Index 0 is Auto: it is refused for nobody, then accepted for the real user, whose OK
			// reports the empty path.
			choose(find(s, Combo.class, 1), 0);
			w.add(nobody(() -> warn(s)));
			w.add(warn(s));
			path.setText(DM_HOME + "/none.ini");
			w.add(warn(s));
			// A directory gets the same warning as a missing file.
			path.setText(DM_HOME + "/data");
			w.add(warn(s));
			path.setText(ini);
			press(s, "OK");
		});
		menu("Register");
		assertEquals(List.of("The service name cannot be empty.", "The service name cannot be longer than 50 characters.",
				"A service of that name exists already.", "Only root can set a service to start automatically.", "The path cannot be empty.",
				"The path does not exist.", "The path does not exist."), seen.subList(1, seen.size()));
		// An auto-start script lives only in /etc/init.d with one rc2.d link, and with no
		// description typed the row shows the default one.
		assertTrue(new File("/etc/init.d/DmWatcherServiceI4N").canExecute());
		assertFalse(new File(bin + "DmWatcherServiceI4N").exists());
		assertTrue(new File("/etc/rc2.d").list((d, n) -> n.endsWith("DmWatcherServiceI4N")).length == 1);
		assertTrue(rows().contains("DmWatcherServiceI4N|Data watcher service|Stopped|Auto"), rows());
	}

	static List<String> modify(String name, Consumer<Shell> steps) {
		select(name);
		List<String> seen = inDialog("Modify Service", steps);
		menu("Modify");
		return seen;
	}

	/**
	 * getServiceFilePath finds the script in /etc/init.d too, after auto start has moved it there.
	 */
	static String script(String name) throws Exception {
		return Files.readString(new File(LinuxServiceUtil.getServiceFilePath(name)).toPath());
	}

	@Test
	void modifyChangesStartTypeDescriptionAndIniAndRefusesNonRoot() throws Exception {
		// In Modify, Combo 0 is the start type (0 Auto, 1 Manual, 2 Disabled), Text 3 the ini path
		// and Text 4 the description.
		String n = "DmWatcherServiceI4M", ini2 = writeFile("data/w2.ini", "INST_NAME = W2\n");
		modify(n, s -> {
			choose(find(s, Combo.class, 0), 2);
			find(s, Text.class, 3).setText(ini2);
			find(s, Text.class, 4).setText("changed");
			press(s, "OK");
		});
		assertTrue(script(n).contains("IS_DISABLED=\"true\"") && script(n).contains("INI_PATH=\"" + ini2 + "\""), script(n));
		assertTrue(rows().contains(n + "|changed|Stopped|Disabled"), rows());
		modify(n, s -> {
			choose(find(s, Combo.class, 0), 1);
			press(s, "OK");
		});
		assertTrue(script(n).contains("IS_DISABLED=\"\""), script(n));
		List<String> seen = modify(n, s -> {
			choose(find(s, Combo.class, 0), 0);
			seen(s).add(nobody(() -> warn(s)));
			press(s, "OK");
		});
		assertEquals("Only root can set a service to start automatically.", seen.get(1));
		assertTrue(new File("/etc/init.d/" + n).canExecute() && !new File(bin + n).exists());
		assertTrue(rows().contains(n + "|changed|Stopped|Auto"), rows());
		// Leaving Auto also needs root, and the ini change made in the same dialog reaches the
		// script once it is back in bin.
		seen = modify(n, s -> {
			choose(find(s, Combo.class, 0), 1);
			seen(s).add(nobody(() -> warn(s)));
			find(s, Text.class, 3).setText(ini);
			press(s, "OK");
		});
		assertEquals("Only root can take a service out of automatic start.", seen.get(1));
		assertTrue(!new File("/etc/init.d/" + n).exists() && new File(bin + n).canExecute());
		assertTrue(script(n).contains("INI_PATH=\"" + ini + "\""), script(n));
		assertTrue(rows().contains(n + "|changed|Stopped|Manual"), rows());
	}

	@Test
	void deleteRemovesAStoppedMonitorRefusesARunningOneAndIsOffForOtherTypes() throws Exception {
		// Delete stays off for the database service and the audit monitor.
		select("DmServiceI4P");
		assertFalse(item("Delete").getEnabled());
		select("DmAuditMonitorServiceI4U");
		assertFalse(item("Delete").getEnabled());
		String k = "DmMonitorServiceI4K";
		select(k);
		// The monitor is started while the Delete dialog is open, so OK meets a running service
		// and warns; Cancel then closes the dialog.
		List<String> seen = inDialog("Delete Service", s -> {
			run(bin + k, "start");
			seen(s).add(warn(s));
			press(s, "Cancel");
		});
		menu("Delete");
		// After Refresh, Delete warns with the same message although no Delete dialog handler is
		// registered.
		menu("Refresh");
		select(k);
		StringBuilder w = answer("Warning", "OK");
		menu("Delete");
		// Stopped before the assertions, so a failing one leaves no running monitor.
		run(bin + k, "stop");
		assertEquals("The service " + k + " is running and cannot be deleted.", seen.get(1));
		assertEquals(seen.get(1), w.toString().trim());
		select("DmWatcherServiceI4D");
		assertTrue(item("Delete").getEnabled());
		inDialog("Delete Service", s -> press(s, "OK"));
		menu("Delete");
		assertFalse(new File(bin + "DmWatcherServiceI4D").exists());
		assertFalse(Files.readString(new File(bin + "service_desc_list").toPath()).contains("I4D"));
		assertFalse(rows().contains("I4D"), rows());
	}

	@Test
	void utilityCallsActOnRealScripts() throws Exception {
		DmServer d = new DmServer();
		d.setMount(true);
		writeService("DmServiceI4Q", d);
		OsInstanceService db = new OsInstanceService();
		db.setServiceName("DmServiceI4Q");
		ServiceUtil.checkServiceModel(db);
		// Changing the mode of this mount-mode service to 1 writes open into the script, yet still
		// throws.
		Exception e = assertThrows(Exception.class, () -> ServiceViewerUtil.changeServiceModel(db, 1));
		assertEquals("The start mode takes effect at the next start.", e.getMessage());
		assertTrue(script("DmServiceI4Q").contains("START_MODE=\"open\""));
		UserID id = new UserID();
		id.setName("SYSDBA");
		id.setPassword("pw");
		id.setIp("127.0.0.1");
		id.setPort("5236");
		id.setSslPath("/tmp/s$l");
		id.setSslPwd("s3");
		String u = "DmAuditMonitorServiceI4U";
		ServiceViewerUtil.writeMonUserIDInfo(u, id);
		// The quote in the ini path and the $ in the SSL path must come back unchanged from the
		// script.
		ServiceViewerUtil.writeMonINIPath(u, "/tmp/a\"b.ini");
		OsMonService m = null;
		// m keeps the last service named u, and stays null if there is none.
		for (OsService o : ServiceUtil.getOsServiceList(false)) {
			m = o.getServiceName().equals(u) ? (OsMonService) o : m;
		}
		UserID r = m.getUserIDClass();
		String userId = ServiceViewerUtil.getUserIDStr(r);
		assertEquals("SYSDBA/pw@127.0.0.1:5236|/tmp/s$l|s3|/tmp/a\"b.ini", userId + "|" + r.getSslPath() + "|" + r.getSslPwd() + "|" + m.getIniPath());
		// The SSL password reads back as s3, although the script has no plain SSL_PWD="s3" line.
		assertFalse(script(u).contains("SSL_PWD=\"s3\""), script(u));
		assertEquals("SYSDBA", ServiceViewerUtil.getUserNameFromUserId(userId));
	}

	/**
	 * Returns "" on success or the exception's message, so one list can hold every outcome.
	 */
	static String change(OsService o, int type) {
		try {
			ServiceViewerUtil.changeServiceStartType(o, type, "");
			ServiceUtil.checkServiceStartType(o);
			return "";
		} catch (Exception e) {
			return e.getMessage();
		}
	}

	@Test
	void changeServiceStartTypeBranches() throws Exception {
		String n = "DmWatcherServiceI4S", root = "Only root can write the system service files.";
		OsService o = new OsMonService();
		o.setServiceName(n);
		o.setServiceType("WATCHER");
		ServiceUtil.checkServiceStartType(o);
		List<String> r = new ArrayList<String>();
		// Type 4 is unknown, and type 1 (Auto) is refused for nobody.
		r.add(change(o, 4));
		r.add(nobody(() -> change(o, 1)));
		run(bin + n, "start");
		// Refreshes o's state so that the next change sees the service running and is refused.
		ServiceUtil.checkServiceState(o);
		r.add(change(o, 1));
		run(bin + n, "stop");
		ServiceUtil.checkServiceState(o);
		r.add(change(o, 3));
		r.add(change(o, 1));
		assertEquals(List.of("Failed to modify the start type: unknown type 4.", root, "Stop the service before changing its start type.", "", ""), r);
		// Auto moves the script to /etc/init.d and o's executable path with it; going back to
		// Disabled (3) needs root and returns the script to bin.
		assertEquals("/etc/init.d/" + n, o.getExecutePath());
		assertTrue(script(n).contains("IS_DISABLED=\"\"") && !new File(bin + n).exists() && o.getServiceStartType().getStartType() == 1);
		assertEquals(root, nobody(() -> change(o, 3)));
		assertEquals("", change(o, 3));
		assertEquals(bin + n, o.getExecutePath());
		assertTrue(script(n).contains("IS_DISABLED=\"true\"") && !new File("/etc/init.d/" + n).exists() && o.getServiceStartType().getStartType() == 3);
	}
}
