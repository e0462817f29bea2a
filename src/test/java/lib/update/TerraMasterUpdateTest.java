package lib.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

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
}
