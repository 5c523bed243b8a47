/*
 * Checks that the table's Modify menu item, off while the table is empty, is on again once a local
 * watcher service is written, the table refreshed and its first row selected. The test builds the
 * viewer on its own shell with a Mediator and an InfoText, and afterwards disposes the shell and
 * deletes the script it wrote.
 */
package com.norrolix.serviceviewer.view;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.osservice.dm.model.process.DmWatcher;
import com.norrolix.serviceviewer.GuiTestSupport;
import com.norrolix.serviceviewer.Mediator;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;

class OsServiceTableViewerTest {

	@Test
	void modifyComesBackForALocalRowAfterTheMenuShowedOnAnEmptyTable() throws Exception {
		Shell shell = new Shell(GuiTestSupport.display());
		try {
			Mediator mediator = new Mediator();
			new InfoText(shell, mediator);
			OsServiceTableViewer viewer = new OsServiceTableViewer(shell, mediator);
			Table table = viewer.getTable();
			// Starting from an empty table makes the menu show with no row first.
			viewer.setElements(new Object[0]);
			assertFalse(GuiTestSupport.menuItem(table, "Modify").isEnabled());

			DmWatcher watcher = new DmWatcher();
			watcher.setPath(GuiTestSupport.writeFile("data/dmwatcher7.ini", "INST_NAME = W7\n"));
			GuiTestSupport.writeService("DmWatcherServiceI7", watcher);
			viewer.doRefresh();
			viewer.setSelection(0);
			assertTrue(GuiTestSupport.menuItem(table, "Modify").isEnabled());
		} finally {
			shell.dispose();
			GuiTestSupport.DM_HOME.resolve("bin/DmWatcherServiceI7").toFile().delete();
		}
	}
}
