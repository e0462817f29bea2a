package device.discover;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

// The cloud address is read once, so no server needs a JVM of its own (surefire forks one a class)
class DiscoverCloudOfflineTest {
	static {
		System.setProperty("cloud.server.url", "http://10.77.0.2:9/cloud/");
	}

	@Test
	void connectWithoutServerFailsWithTheConnectionError() {
		DiscoverCloud cloud = new DiscoverCloud();
		assertFalse(cloud.Connect("NAS-Office", "office-remote"));
		assertTrue(cloud.getErrorMsg().startsWith("connection error:"), cloud.getErrorMsg());
	}
}
