package lib.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Window;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;

// Runs inside the test network, against the update server stand-in of stubs/ (package Tcloud_V2.600)
class TerraMasterUpdateTest {
	static final String update_cgi = "http://10.77.0.2:8082/update/index.php";

	@Test
	void hasUpdateGivesThePackageOnlyWhenItIsNewer() {
		assertEquals("http://10.77.0.2:8082/update/Tcloud_V2.600.zip", new TerraMasterUpdate("Tcloud_V2.515", update_cgi).HasUpdate());
		assertNull(new TerraMasterUpdate("Tcloud_V2.600", update_cgi).HasUpdate());
		assertNull(new TerraMasterUpdate("Tcloud_V2.515", "http://10.77.0.2:9/update/index.php").HasUpdate());
	}

	// An update taken would download, unpack and exit this JVM
	@Test
	void closingTheDialogRefusesTheUpdate() throws Exception {
		Thread update = new Thread(new TerraMasterUpdate("Tcloud_V2.515", update_cgi));
		update.start();
		while (update.isAlive()) {
			Thread.sleep(200);
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
		}
	}
}
