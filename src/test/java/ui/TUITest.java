/*
 * Starts the whole program through TExecute.main, finds its TUI frame and drives its components by
 * reflection on TUI's fields. The tests cover the captions, the device list after the search, the
 * URLs the buttons hand to the opener, and header dragging with minimise. All tests share the one
 * window created in start.
 */
package ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import device.common.DeviceData;

import java.awt.Frame;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import main.TExecute;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// The program as its users start it, inside the test network with the stand-ins of stubs/
class TUITest {
	/**
	 * Set once in start; it stays null if no TUI shows within 100 polls of 200 ms, about 20
	 * seconds.
	 */
	static TUI tui;

	@BeforeAll
	static void start() throws Exception {
		TExecute.main(new String[0]);
		for (int i = 0; tui == null && i < 100; i++) {
			Thread.sleep(200);
			for (Frame frame : Frame.getFrames())
				if (frame instanceof TUI && frame.isShowing())
					tui = (TUI) frame;
		}
		// Waits for the program's search period plus a 2 s margin so the host list is filled
		// before any test reads it.
		Thread.sleep(TUI.search_wait_time + 2000);
	}

	@Test
	void startShowsTranslatedCaptionsAndVersion() throws Exception {
		assertEquals("Host name", this.<JLabel>get("lblhostname").getText());
		assertEquals("Manage", this.<JLabel>get("lblmanage").getText());
		assertEquals(" Ver:2.515", this.<JTextField>get("versioninfo").getText());
	}

	@Test
	void searchListsEachDeviceAndThePickedOneFillsTheFields() throws Exception {
		JComboBox<DeviceData> hosts = get("cmbhost");
		assertEquals(2, hosts.getItemCount());
		assertTrue(this.<JButton>get("btndiscover").isEnabled());
		select("NAS-Lab");
		assertEquals("10.88.0.30", this.<JTextField>get("txtipv4").getText());
		assertEquals("02:00:0a:58:00:1e", this.<JTextField>get("txtmac").getText());
	}

	@Test
	void buttonsHandTheirPagesToTheOpener() throws Exception {
		// On Linux, TinyFunction runs xdg-open, and the test environment is expected to append
		// each URL it gets to the file named by XDG_OPEN_LOG.
		Path log = Paths.get(System.getenv("XDG_OPEN_LOG"));
		Files.deleteIfExists(log);
		select("NAS-Office");
		click("btnmanage");
		click("btnsmb");
		click("btncloud");
		select("NAS-Lab");
		click("btncloud");
		click("btnhelp");
		// The URLs are compared as a set because the openers run as separate processes and may log
		// in any order.
		Set<String> expected = Set.of("http://10.77.0.20:8181/", "smb://10.77.0.20:445/",
				TUI.tnas_cloud_service_url, TUI.cloud_service_url, TUI.chelp_service_url);
		// Polls for up to 5 s, 50 × 100 ms, until all five lines have been written.
		for (int i = 0; i < 50 && !(Files.exists(log) && Files.readAllLines(log).size() >= expected.size()); i++)
			Thread.sleep(100);
		assertEquals(expected, new HashSet<String>(Files.readAllLines(log)));
	}

	@Test
	void headerDragMovesTheWindowAndMinimiseIconifiesIt() throws Exception {
		JPanel head = get("headpanel");
		Point before = tui.getLocation();
		// invokeAndWait runs the events on the event thread and returns only after they are
		// handled, so the location read afterwards is current.
		SwingUtilities.invokeAndWait(() -> {
			head.dispatchEvent(new MouseEvent(head, MouseEvent.MOUSE_PRESSED, 0, 0, 10, 10, 1, false));
			head.dispatchEvent(new MouseEvent(head, MouseEvent.MOUSE_DRAGGED, 0, 0, 30, 25, 1, false));
		});
		// A press at (10,10) and a drag to (30,25) move the window by the difference, (20,15).
		assertEquals(new Point(before.x + 20, before.y + 15), tui.getLocation());
		click("btnmin");
		assertEquals(JFrame.ICONIFIED, tui.getExtendedState());
	}

	@SuppressWarnings("unchecked")
	<T> T get(String name) throws ReflectiveOperationException {
		Field field = TUI.class.getDeclaredField(name);
		field.setAccessible(true);
		// setAccessible lets the test read fields it could not reach directly.
		return (T) field.get(tui);
	}

	void click(String button) throws Exception {
		JButton b = get(button);
		// Clicking on the event thread with invokeAndWait returns after the button's listeners
		// have run.
		SwingUtilities.invokeAndWait(b::doClick);
	}

	void select(String host) throws Exception {
		JComboBox<DeviceData> hosts = get("cmbhost");
		SwingUtilities.invokeAndWait(() -> {
			// Items match by DeviceData.toString, the hostname; if several match, the last one
			// stays selected.
			for (int i = 0; i < hosts.getItemCount(); i++)
				if (hosts.getItemAt(i).toString().equals(host))
					hosts.setSelectedIndex(i);
		});
	}
}
