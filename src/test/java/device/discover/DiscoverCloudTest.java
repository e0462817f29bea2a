package device.discover;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

// Runs inside the test network, against the cloud stand-in and the device pages of stubs/
class DiscoverCloudTest {
	static {
		// Set in a static block so the property is in place before any DiscoverCloud is created.
		System.setProperty("cloud.server.url", "http://10.77.0.2:8081/cloud/");
	}

	@Test
	void connectReadsTheDeviceAddressAndItsServicePorts() {
		DiscoverCloud cloud = new DiscoverCloud();
		assertTrue(cloud.Connect("NAS-Office", "office-remote"));
		assertEquals("8181", cloud.GetServiceData("sys"));
		assertEquals("445", cloud.GetServiceData("smb"));
		assertEquals("10.77.0.20", cloud.GetServiceIp());
	}

	@Test
	void connectFailsWithTheReason() {
		DiscoverCloud cloud = new DiscoverCloud();
		assertFalse(cloud.Connect("NAS-Office", "wrong"));
		assertEquals("wrong host name or password", cloud.getErrorMsg());
		// The same instance reports the message of its latest failure.
		assertFalse(cloud.Connect("", "office-remote"));
		assertEquals("hostname is empty", cloud.getErrorMsg());
		assertFalse(cloud.InitializeDeviceService("10.77.0.20:8181/plain"));
	}
}
