/*
 * Checks two DiscreteScabrous helpers. One looks up JSON by a numeric key and gives an empty
 * string for a missing key. The other reads an asset's text, giving empty for a missing asset and
 * null for a null name.
 */
package ble.stq.tal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiscreteScabrousTest {
    @Test
    public void jsonLookupGivesTheValueUnderTheNumericKeyOrEmpty() throws Exception {
        assertEquals("b", DiscreteScabrous.bulwarkWeight(2, "{\"1\":\"a\",\"2\":\"b\"}"));
        assertEquals("", DiscreteScabrous.bulwarkWeight(3, "{\"1\":\"a\",\"2\":\"b\"}"));
    }

    @Test
    public void assetTextIsReadEmptyWhenMissingAndNullForNull() {
        assertEquals("asset text", DiscreteScabrous.blunderSobriety("sample.txt"));
        assertEquals("", DiscreteScabrous.blunderSobriety("missing.txt"));
        assertNull(DiscreteScabrous.blunderSobriety(null));
    }
}
