/*
 * Runs a real broadcast search and expects two devices. It then moves the one off the PC's subnet
 * to a free address and searches again to see it become linked.
 */
package device.discover;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import device.common.DeviceData;
import device.common.TinyFunction;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

// Runs inside the test network, against the NAS stand-in of stubs/
class ICCSearchingTest {
	@Test
	void searchFindsEachDeviceAndMovesTheUnlinkedOneToAFreeAddress() throws Exception {
		ICCSearching dm = new ICCSearching();
		Map<String, DeviceData> found = search(dm);
		// Devices are keyed by hostname through toString, so two devices sharing a name would
		// count as one.
		assertEquals(2, found.size());
		DeviceData office = found.get("NAS-Office");
		assertEquals("10.77.0.20", office.IPV4);
		assertEquals("02:00:0a:4d:00:14", office.MAC);
		assertEquals("TOS3.1.20", office.FIRMWARE);
		assertEquals("10.77.0.1", office.IFCIPV4);
		assertNull(office.PWD);
		assertTrue(office.Linked);
		DeviceData lab = found.get("NAS-Lab");
		assertEquals("laaDpBTqSwoBM", lab.PWD);
		assertFalse(lab.Linked);

		// .1 is this PC and .2 answers: the first free address is .3
		String free = TinyFunction.GetUnusedIPAddress(TinyFunction.GetInterfaceByIPv4(lab.IFCIPV4));
		assertEquals("10.77.0.3", free);
		dm.PostConfigMessage(free, lab);
		// This gives the device time to apply the new address before the next search.
		Thread.sleep(1000);
		lab = search(dm).get("NAS-Lab");
		assertEquals(free, lab.IPV4);
		assertTrue(lab.Linked);
		// Closing the socket ends the receive thread.
		dm.Destroy();
	}

	static Map<String, DeviceData> search(ICCSearching dm) throws InterruptedException {
		dm.PostSearchMessage();
		// Answers are gathered in the background, so the snapshot is taken only after this wait.
		Thread.sleep(1500);
		Map<String, DeviceData> found = new HashMap<String, DeviceData>();
		for (DeviceData dd : dm.GetDeviceData())
			found.put(dd.toString(), dd);
		return found;
	}
}
