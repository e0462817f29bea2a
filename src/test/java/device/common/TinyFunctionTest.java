/*
 * Checks that IPOK accepts dotted quads, masks included, and rejects short, out-of-range,
 * five-part, non-digit, empty and space-padded text.
 */
package device.common;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TinyFunctionTest {
	@Test
	void ipokTakesOnlyADottedIPv4Address() {
		assertTrue(TinyFunction.IPOK("10.77.0.3"));
		assertTrue(TinyFunction.IPOK("255.255.255.0"));
		for (String bad : new String[] { "10.77.0", "10.77.0.256", "10.77.0.3.4", "10.77.a.3", "", " 10.77.0.3" })
			assertFalse(TinyFunction.IPOK(bad), bad);
	}
}
