/*
 * Checks the viewer against a network file of remote hosts. The setup writes that file; one test
 * drives the opened window through the host combo, the context menu, Refresh and the Properties
 * dialog, and the other starts a remote service directly and reads the file back. Both tests are
 * skipped when Constant.HAS_REMOTE_SERVICE is false, because the assumption sits in the
 * @BeforeAll.
 */
package com.norrolix.serviceviewer;

import static com.norrolix.serviceviewer.GuiTestSupport.find;
import static com.norrolix.serviceviewer.GuiTestSupport.press;
import static com.norrolix.serviceviewer.GuiTestSupport.texts;
import static com.norrolix.serviceviewer.GuiTestSupport.whenShell;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.norrolix.common.util.SystemUtil;
import com.norrolix.serviceviewer.util.ServiceViewerUtil;
import com.norrolix.tool.model.OsService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Runs in the remote-mode JVM (pom.xml): the network file lists two remote hosts. */
class HostsRemoteTest {

	/**
	 * Without the property the path is "-", so Path.of never receives null.
	 */
	static final Path NET = Path.of(System.getProperty("service.network.file", "-"));
	/**
	 * The first local address, written as the local row and expected in the combo as
	 * "<ip>(localhost)".
	 */
	static final String ME = SystemUtil.getLocalIp().get(0);

	@BeforeAll
	static void network() throws Exception {
		assumeTrue(Constant.HAS_REMOTE_SERVICE);
		Files.writeString(NET, "# ip|hostname|inst_name|port|is_active|start_type|mode|image_path\n"
				+ ME + "|me|M|5236|1|1|1|\n"
				+ "198.51.100.7|hosta|A1|5236|1|1|1|/opt/db/bin/DmServiceMain\n"
				+ "198.51.100.7|hosta|A1|5236|1|1|1|/opt/db/bin/DmServiceMain\n"
				+ "198.51.100.7|hosta|A2|5237|0|2|1|\n"
				+ "203.0.113.9|hostb|B1|5236|0|1|2|\n"
				+ "203.0.113.20|hostc|C1|5236|1|2|1|\n");
	}

	@Test
	void hostListSwitchingAndRefresh() {
		List<String> seen = new ArrayList<String>();
		// Registered before main starts, because main stays in the window's event loop until it
		// exits; look then runs inside that loop.
		whenShell("Service Viewer", s -> look(s, seen));
		// exitStatus turns the System.exit at the end into a return, so seen is complete after
		// this line.
		GuiTestSupport.exitStatus(() -> Startup.main(new String[0]));
		String local = ME + "(localhost)";
		assertEquals(List.of(local + ",198.51.100.7,203.0.113.9", "Register+", "DmServiceMain|Database instance service|Running",
				"Delete-Modify-Register-Properties+", "203.0.113.9," + local + ",198.51.100.7", "DmServiceB1"), seen.subList(0, 6));
		// The Properties dialog's texts name the service and show no ini path.
		assertTrue(seen.get(6).contains("DmServiceB1") && !seen.get(6).contains("ini"), seen.get(6));
	}

	private static void look(Shell s, List<String> seen) {
		Combo combo = find(s, Combo.class, 0);
		Table table = find(s, Table.class, 0);
		// The combo is filled after the window opens; until then look registers itself again for
		// the next poll.
		if (combo.getItemCount() == 0) {
			whenShell("Service Viewer", x -> look(x, seen));
			return;
		}
		seen.add(String.join(",", combo.getItems()));
		seen.add(menu(table, "Register"));
		// select alone sends no event, so Selection is sent by hand for the viewer to load that
		// host's services.
		combo.select(1);
		combo.notifyListeners(SWT.Selection, new Event());
		for (TableItem item : table.getItems()) {
			seen.add(item.getText(0) + "|" + item.getText(1) + "|" + item.getText(2));
		}
		table.setSelection(0);
		seen.add(menu(table, "Delete", "Modify", "Register", "Properties"));
		combo.select(2);
		combo.notifyListeners(SWT.Selection, new Event());
		press(s, "Refresh");
		seen.add(String.join(",", combo.getItems()));
		seen.add(table.getItem(0).getText(0));
		table.setSelection(0);
		whenShell("Properties", d -> {
			seen.add(texts(d));
			press(d, "Cancel");
		});
		// Opens the Properties dialog awaited just above; it is modal, so this returns after
		// Cancel.
		table.notifyListeners(SWT.MouseDoubleClick, new Event());
		// Set up before close, whose confirmation box would otherwise wait for a click.
		GuiTestSupport.answer("Confirm", "OK");
		s.close();
	}

	/** Shows the table's context menu and gives each named item with + (enabled) or -. */
	private static String menu(Table table, String... names) {
		String r = "";
		for (String name : names) {
			r += name + (GuiTestSupport.menuItem(table, name).getEnabled() ? "+" : "-");
		}
		// Pairs with the Show event that menuItem sent.
		table.getMenu().notifyListeners(SWT.Hide, new Event());
		return r;
	}

	@Test
	void remoteStartWritesTheNetworkFile() throws Exception {
		// The map is keyed by address; B1 is hostb's only service and was written with is_active
		// 0.
		OsService b1 = ServiceViewerUtil.getAllServiceHost(true).get("203.0.113.9").getOsServiceList().get(0);
		// Action 0 starts it: the state becomes 1 and B1's is_active field in the file turns from
		// 0 to 1.
		ServiceViewerUtil.changeServiceState(b1, 0);
		assertEquals(1, b1.getServiceState().getState());
		assertTrue(Files.readString(NET).contains("203.0.113.9|hostb|B1|5236|1|1|2|"));
	}
}
