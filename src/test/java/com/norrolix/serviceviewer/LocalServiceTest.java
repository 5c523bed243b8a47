/*
 * Drives starting, stopping, pausing and the failure paths of local services through the viewer's
 * table, context menu and info panel. The setup writes service scripts into DM_HOME/bin and
 * records each name in NAMES. It then builds the viewer's composite in a test shell and refreshes
 * it so the table lists those scripts. The tests select rows, fire menu items or click links, then
 * check the table, the dialogs and the ps listing. cleanUp stops and removes every recorded
 * service.
 */
package com.norrolix.serviceviewer;

import static com.norrolix.serviceviewer.GuiTestSupport.DM_HOME;
import static com.norrolix.serviceviewer.GuiTestSupport.answer;
import static com.norrolix.serviceviewer.GuiTestSupport.display;
import static com.norrolix.serviceviewer.GuiTestSupport.find;
import static com.norrolix.serviceviewer.GuiTestSupport.writeFile;
import static com.norrolix.serviceviewer.GuiTestSupport.writeService;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.osservice.dm.model.process.DmServer;
import com.norrolix.common.osservice.dm.model.process.DmWatcher;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.serviceviewer.action.ServiceAction;
import com.norrolix.serviceviewer.model.ServerLogException;
import com.norrolix.serviceviewer.resource.image.Images;
import com.norrolix.serviceviewer.util.ServiceManagerUtil;
import com.norrolix.serviceviewer.view.InfoText;
import com.norrolix.tool.model.OsService;
import com.norrolix.tool.util.LinuxServiceUtil;
import com.norrolix.tool.util.ServiceUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 3 to 7 on the viewer's own window (built as Startup builds it), services named *I3*. */
class LocalServiceTest {
	/**
	 * Every script made through db or watcher; cleanUp works from this list.
	 */
	static final List<String> NAMES = new ArrayList<String>();
	static Shell shell;
	static Table table;
	static InfoText info;

	@BeforeAll
	static void viewer() throws Exception {
		// I3BAD's second ini line is not a NAME = VALUE pair, which later yields the logged
		// warning.
		db("DmServiceI3DB", "INSTANCE_NAME = I3DB\n");
		db("DmServiceI3BAD", "INSTANCE_NAME = I3BAD\nnot a setting\n");
		watcher("DmWatcherServiceI3A", "i3a.ini");
		watcher("DmWatcherServiceI3P", "i3p.ini");
		// The leading slash keeps watcher from writing this ini, so starting this service fails on
		// a missing file.
		watcher("DmWatcherServiceI3M", "/i3m-none.ini");
		// IS_DISABLED is set in the script itself; this is the case whose start must report the
		// service as disabled.
		LinuxServiceUtil.setValueForServiceFile(watcher("DmWatcherServiceI3D", "i3d.ini").getPath(), "IS_DISABLED", "true");
		Messages.setDefaultLocale(SystemUtil.getExternalLocale());
		SystemUtil.setDefaultLocale(SystemUtil.getExternalLocale());
		ImageFactory.addImagePackage("/com/norrolix/serviceviewer/resource/image");
		ImageFactory.addClassLoader(Startup.class.getClassLoader());
		shell = new Shell(display());
		shell.setLayout(new FillLayout());
		new Startup().createCompositeArea(shell);
		shell.setSize(900, 500);
		shell.open();
		table = find(shell, Table.class, 0);
		info = find(shell, InfoText.class, 0);
		// Refresh makes sure the table lists the scripts written above.
		menu("Refresh");
	}

	@AfterAll
	static void cleanUp() throws Exception {
		for (String n : NAMES) {
			// Stopped before the script is deleted; by-name calls run the script in bin, as the
			// i3progress test shows.
			ServiceManagerUtil.stopService(n);
			Files.deleteIfExists(DM_HOME.resolve("bin/" + n));
		}
		shell.dispose();
	}

	static File db(String name, String ini) throws Exception {
		DmServer s = new DmServer();
		s.setPath(writeFile("data/" + name + ".ini", ini));
		NAMES.add(name);
		return writeService(name, s);
	}

	static File watcher(String name, String ini) throws Exception {
		DmWatcher w = new DmWatcher();
		// A path starting with "/" is taken below DM_HOME and left unwritten; any other name gets
		// an ini with one INST_NAME line under data/.
		w.setPath(ini.startsWith("/") ? DM_HOME + ini : writeFile("data/" + ini, "INST_NAME = W\n"));
		NAMES.add(name);
		return writeService(name, w);
	}

	static TableItem row(String name) {
		for (TableItem i : table.getItems()) {
			if (i.getText(0).equals(name)) {
				return i;
			}
		}
		// null tells the refresh test that the row is not listed yet.
		return null;
	}

	static void select(String name) {
		GuiTestSupport.select(table, name);
	}

	static MenuItem item(String text) {
		return GuiTestSupport.menuItem(table, text);
	}

	static void menu(String text) {
		item(text).notifyListeners(SWT.Selection, new Event());
	}

	static String enabled() {
		// The enabled flags in Start, Stop, Restart order, for example "true false false" for a
		// stopped service.
		return item("Start").isEnabled() + " " + item("Stop").isEnabled() + " " + item("Restart").isEnabled();
	}

	/** The "pid stat args" line of ps for the process whose arguments hold the text, or null. */
	static String ps(String text) throws Exception {
		// The "=" after each column drops ps's header; the stat column lets the pause test see the
		// stopped state T.
		Process p = new ProcessBuilder("ps", "-eo", "pid=,stat=,args=").start();
		// Only the first matching line counts, so each search text must belong to one service's
		// ini alone.
		return new String(p.getInputStream().readAllBytes()).lines().filter(l -> l.contains(text)).findFirst().orElse(null);
	}

	static void clickLink(String text) {
		// The +1 skips the newline and lands on the link line's first character; when the text is
		// absent, indexOf gives -1 and the click falls on character 0.
		int i = info.getText().indexOf("\n" + text) + 1;
		Rectangle r = info.getTextBounds(i, i);
		Event e = new Event();
		e.button = 1;
		e.x = r.x + 1;
		e.y = r.y + 1;
		info.notifyListeners(SWT.MouseUp, e);
	}

	static OsService service(String name) {
		// Reads the service list afresh; get throws when no service has the name.
		return ServiceUtil.getOsServiceList(true).stream().filter(s -> s.getServiceName().equals(name)).findFirst().get();
	}

	@Test
	void selectingARowDrawsItsInfoWhoseLinksAct() throws Exception {
		select("DmServiceI3DB");
		String t = info.getText();
		// Before a start, the info shows the name line, a Start link but no Stop link, the
		// Properties link and the description.
		assertTrue(t.startsWith("DmServiceI3DB\n") && t.contains("\nStart\n") && !t.contains("\nStop") && t.contains("\nProperties")
				&& t.contains("Runs a database instance."), t);
		clickLink("Start");
		assertNotNull(ps("DmServiceI3DB.ini"));
		t = info.getText();
		assertTrue(t.contains("\nStop\n") && t.contains("\nRestart\n") && !t.contains("\nStart"), t);
		clickLink("Stop");
		assertNull(ps("DmServiceI3DB.ini"));
		assertTrue(info.getText().contains("\nStart\n"), info.getText());
	}

	@Test
	void contextMenuStartsRestartsAndStopsTheService() throws Exception {
		String n = "DmWatcherServiceI3A";
		select(n);
		// A stopped service offers only Start.
		assertEquals("true false false", enabled());
		menu("Start");
		String p = ps("i3a.ini");
		assertNotNull(p);
		assertEquals("Running", row(n).getText(2));
		assertSame(ImageFactory.getImage(Images.SERVICE_STATUS_RUNNING), row(n).getImage(2));
		assertEquals("false true true", enabled());
		menu("Restart");
		assertNotNull(ps("i3a.ini"));
		// The line differs from the one taken before Restart, so the process was replaced.
		assertNotEquals(p, ps("i3a.ini"));
		menu("Stop");
		assertNull(ps("i3a.ini"));
		assertEquals("Stopped", row(n).getText(2));
		assertSame(ImageFactory.getImage(Images.SERVICE_STATUS_STOP), row(n).getImage(2));
	}

	static String failedStart(String name) {
		select(name);
		// Registered before Start because the error box is modal; the builder holds the box's
		// texts once Start returns.
		StringBuilder seen = answer("Error", "OK");
		menu("Start");
		assertEquals("Stopped", row(name).getText(2));
		return seen.toString();
	}

	@Test
	void aMissingIniOrADisabledServiceFailsWithTheReason() {
		String seen = failedStart("DmWatcherServiceI3M");
		assertTrue(seen.contains("i3m-none.ini does not exist"), seen);
		seen = failedStart("DmWatcherServiceI3D");
		assertTrue(seen.contains("DmWatcherServiceI3D is disabled"), seen);
	}

	@Test
	void pauseAndResumeByActionAndByName() throws Exception {
		String n = "DmWatcherServiceI3P";
		OsService s = service(n);
		new ServiceAction(ServiceAction.START, s).run();
		new ServiceAction(ServiceAction.PAUSE, s).run();
		// These tests read the state codes as 1 running, 2 stopped and 3 paused.
		assertEquals(3, s.getServiceState().getState());
		// A stat starting with T is ps's stopped state, so pausing suspends the process and does
		// not end it.
		assertTrue(ps("i3p.ini").matches("\\s*\\d+ T.*"), ps("i3p.ini"));
		new ServiceAction(ServiceAction.RESUME, s).run();
		assertEquals(1, s.getServiceState().getState());
		assertTrue(ps("i3p.ini").matches("\\s*\\d+ [^T].*"), ps("i3p.ini"));
		// The same cycle by service name, with checkServiceState reading the state anew each time.
		ServiceManagerUtil.pauseService(n);
		assertEquals(3, ServiceUtil.checkServiceState(s).getState());
		ServiceManagerUtil.resumeService(n);
		assertEquals(1, ServiceUtil.checkServiceState(s).getState());
		String p = ps("i3p.ini");
		ServiceManagerUtil.restartService(n);
		assertEquals(1, ServiceUtil.checkServiceState(s).getState());
		assertNotEquals(p, ps("i3p.ini"));
		ServiceManagerUtil.stopService(n);
		assertEquals(2, ServiceUtil.checkServiceState(s).getState());
		ServiceManagerUtil.startService(n);
		assertEquals(1, ServiceUtil.checkServiceState(s).getState());
	}

	@Test
	void byNameAScriptThatReportsProgressRunsToItsEnd() throws Exception {
		File done = DM_HOME.resolve("log/i3progress.done").toFile();
		// The done file is touched only after the half-second sleep and the echoed progress line;
		// set -e stops the script at any failing step.
		File script = new File(writeFile("bin/i3progress", "#!/bin/sh\nset -e\nsleep 0.5\necho \"$1 ...\"\ntouch " + done + "\n"));
		LinuxServiceUtil.chmod755ToFile(script);
		try {
			assertTrue(ServiceManagerUtil.startService("i3progress"));
			// The file exists as soon as startService returns, so the call waits for the script to
			// end and does not return on the progress output.
			assertTrue(done.exists());
		} finally {
			// This script is not in NAMES, so it is removed here.
			script.delete();
		}
	}

	@Test
	void aLoggedWarningShowsADetailLinkUntilACleanStart() throws Exception {
		select("DmServiceI3BAD");
		menu("Start");
		// After a start whose log held a warning, the table gets a detail link.
		Link link = find(table, Link.class, 0);
		assertTrue(link.isVisible() && link.getText().contains("detail"), link.getText());
		StringBuilder seen = answer("Warning", "OK");
		link.notifyListeners(SWT.Selection, new Event());
		assertTrue(seen.toString().contains("[WARNING] " + DM_HOME + "/data/DmServiceI3BAD.ini line 2 is not NAME = VALUE: not a setting"), seen.toString());
		// Rewriting the ini without the bad line makes the next start clean, and the link is then
		// gone.
		writeFile("data/DmServiceI3BAD.ini", "INSTANCE_NAME = I3BAD\n");
		menu("Restart");
		assertEquals("Running", row("DmServiceI3BAD").getText(2));
		assertNull(find(table, Link.class, 0));
	}

	@Test
	void refreshListsAServiceRegisteredMeanwhile() throws Exception {
		watcher("DmWatcherServiceI3N", "i3n.ini");
		// Written after the table was filled, so the service is missing until Refresh.
		assertNull(row("DmWatcherServiceI3N"));
		menu("Refresh");
		assertEquals("Stopped", row("DmWatcherServiceI3N").getText(2));
	}

	/** Starts DmServiceI3LOG whose program logs the lines (w LEVEL text [date -d offset]); the entries kept ("error " first when one is above warning), or null. */
	static String logWarning(String lines) throws Exception {
		File alt = DM_HOME.resolve("i3alt/bin/dmserver").toFile();
		alt.getParentFile().mkdirs();
		// The dmserver script clears log/dm_I3LOG_<year><month>.log beside its bin folder and then
		// writes to it; w's optional third argument is a date offset. The TERM trap and the
		// endless sleep keep it running until STOP.
		Files.writeString(alt.toPath(), "#!/bin/sh\nf=" + alt.getParentFile().getParent() + "/log/dm_I3LOG_$(date +%Y%m).log\nrm -f $f\n"
				+ "w() { echo \"$(date -d \"${3:-now}\" '+%Y-%m-%d %H:%M:%S.%3N') [$1] database P1 T1 $2\" >>$f; }\n" + lines
				+ "\ntrap 'exit 0' TERM\nwhile :; do sleep 1 & wait $!; done\n");
		LinuxServiceUtil.chmod755ToFile(alt);
		OsService s = service("DmServiceI3LOG");
		new ServiceAction(ServiceAction.START, s).run();
		// Read between START and STOP: the entry that the start's log scan kept, or null.
		ServerLogException e = Mediator.SERVER_LOG_EXCEPTION_MAP.get("DmServiceI3LOG");
		new ServiceAction(ServiceAction.STOP, s).run();
		// Only the first block of the message, up to the first blank line, is returned.
		return e == null ? null : (e.isWarningException() ? "" : "error ") + e.getMessage().split("\\R\\R")[0];
	}

	@Test
	void logScanKeepsWarningsAndErrorsOfThisStartUntilReady() throws Exception {
		File script = db("DmServiceI3LOG", "INSTANCE_NAME = I3LOG\n");
		// Points the service's DM_HOME at i3alt, so its start runs the dmserver script that
		// logWarning writes.
		LinuxServiceUtil.setValueForServiceFile(script.getPath(), "DM_HOME", DM_HOME + "/i3alt");
		try {
			// Only "kept" remains; the warning before the version info line, the one dated a
			// minute back and the one after SYSTEM IS READY. are all dropped.
			assertEquals("[WARNING] kept", logWarning(
					"w WARNING early\nw INFO 'version info: 2'\nw WARNING old '-1 min'\nw WARNING kept\nw INFO 'SYSTEM IS READY.'\nw WARNING late"));
			// With no ready line, the first block holds w2 alone, although a warning dated an hour
			// ahead and w3 follow it.
			assertEquals("[WARNING] w2", logWarning("w WARNING w2\nw WARNING future '+1 hour'\nw WARNING w3"));
			// An ERROR makes the entry no warning exception, and the block lists both lines.
			assertEquals("error [WARNING] w4\n[ERROR] e4", logWarning("w WARNING w4\nw ERROR e4"));
		} finally {
			// The name is also in NAMES, so cleanUp still stops this service; its deleteIfExists
			// accepts that the file is already gone.
			Files.delete(script.toPath());
		}
	}
}
