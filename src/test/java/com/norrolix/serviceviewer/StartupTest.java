/*
 * Opens the viewer through main and through the workbench command handler and checks both the same
 * way. The table must list the one service the setup wrote, the first toolbar item must show the
 * help text, and closing must ask for confirmation before exiting with status 0. A last test
 * checks that a cloned Row keeps its own values.
 */
package com.norrolix.serviceviewer;

import static com.norrolix.serviceviewer.GuiTestSupport.answer;
import static com.norrolix.serviceviewer.GuiTestSupport.find;
import static com.norrolix.serviceviewer.GuiTestSupport.whenShell;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.osservice.dm.model.process.DmWatcher;
import com.norrolix.serviceviewer.command.StartupHandler;
import com.norrolix.serviceviewer.model.Row;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class StartupTest {

	@BeforeAll
	static void installation() throws Exception {
		DmWatcher watcher = new DmWatcher();
		// Gives the watcher an instance name; its script goes into DM_HOME/bin, where the viewer
		// lists it.
		watcher.setPath(GuiTestSupport.writeFile("data/dmwatcher.ini", "INST_NAME = W1\n"));
		GuiTestSupport.writeService("DmWatcherServiceST", watcher);
	}

	@Test
	void mainOpensTheViewerWithTheInstallationsServices() {
		assertViewerOpens(() -> Startup.main(new String[0]));
	}

	@Test
	void workbenchCommandOpensTheSameViewer() {
		assertViewerOpens(() -> new StartupHandler().execute(new ExecutionEvent(null, Collections.emptyMap(), null, null)));
	}

	/** Opens the viewer and checks what readAndClose saw in it; closing ends in System.exit(0). */
	private static void assertViewerOpens(Executable start) {
		List<String> rows = new ArrayList<String>();
		StringBuilder help = new StringBuilder();
		StringBuilder confirm = new StringBuilder();
		// Registered before start, which blocks in the window's event loop until it exits.
		whenShell("Service Viewer", shell -> readAndClose(shell, rows, help, confirm));
		assertEquals(0, GuiTestSupport.exitStatus(start));
		// Columns 0, 2 and 3 hold name, state and start type; the watcher, never started, shows as
		// Stopped with Manual start.
		assertEquals(List.of("DmWatcherServiceST|Stopped|Manual"), rows);
		assertTrue(help.toString().contains("lists the operating-system services"), help.toString());
		assertTrue(confirm.toString().contains("Close the service viewer?"), confirm.toString());
	}

	/** Once the table is filled: reads it, clicks the help icon, closes the window and confirms. */
	private static void readAndClose(Shell shell, List<String> rows, StringBuilder help, StringBuilder confirm) {
		Table table = find(shell, Table.class, 0);
		// The table fills after the window appears; until then the check is put off to the next
		// poll.
		if (table.getItemCount() == 0) {
			whenShell("Service Viewer", s -> readAndClose(s, rows, help, confirm));
			return;
		}
		for (TableItem item : table.getItems()) {
			rows.add(item.getText(0) + "|" + item.getText(2) + "|" + item.getText(3));
		}
		// Each answer is set up before the action that opens its modal box, and its builder is
		// read afterwards.
		StringBuilder helpSeen = answer("Help", "OK");
		// Item 0 of the first toolbar is the help icon.
		find(shell, ToolBar.class, 0).getItem(0).notifyListeners(SWT.Selection, new Event());
		help.append(helpSeen);
		StringBuilder confirmSeen = answer("Confirm", "OK");
		shell.close();
		confirm.append(confirmSeen);
	}

	@Test
	void rowCloneKeepsItsOwnValues() {
		Row row = new Row(new Object[] { "a", "b" });
		Row copy = (Row) row.clone();
		// Changing the copy must leave the original unchanged, so the two do not share values.
		copy.setValue(0, "changed");
		assertEquals("a", row.getValue(0));
		assertEquals("changed", copy.getValue(0));
	}
}
