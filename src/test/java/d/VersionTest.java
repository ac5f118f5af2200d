/*
 * One JUnit test that pairs two assertThrows checks on the e_2 constructor with compareTo, equals
 * and toString checks against the constant e_2.i_3; no setup is needed.
 */
package d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionTest {
    @Test
    public void refusesPartsOutsideOneByteAndOrdersVersions() {
        assertThrows(IllegalArgumentException.class, () -> new e_2(1, 256, 0));
        assertThrows(IllegalArgumentException.class, () -> new e_2(-1, 0, 0));
        assertTrue(new e_2(1, 3, 61).compareTo(new e_2(1, 4, 0)) < 0);
        assertTrue(new e_2(2, 0, 0).compareTo(e_2.i_3) > 0);
        assertEquals(new e_2(1, 3, 61), e_2.i_3);
        assertEquals("1.3.61", e_2.i_3.toString());
    }
}
