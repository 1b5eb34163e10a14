/*
 * Checks that StringUtils converts a slash-separated group address to four hex digits and back,
 * and that empty input stays empty.
 */
package com.renbevo.transassist.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The group-address form that the M100 screen writes and reads back. */
public class StringUtilsTest {

    @Test
    public void addressesAndHexAreEachOthersInverse() {
        // Fits packing the parts into 5, 3 and 8 bits: 1×2048 + 2×256 + 3 = 2563 = 0x0A03, padded
        // to four digits.
        assertEquals("0A03", StringUtils.translateAddressToHEX("1/2/3"));
        assertEquals("1/2/3", StringUtils.translateHEXToAddress("0A03"));
        assertEquals("31/7/255", StringUtils.translateHEXToAddress(StringUtils.translateAddressToHEX("31/7/255")));
        // The largest parts fill all 16 bits: 31×2048 + 7×256 + 255 = 65535 = FFFF.
        assertEquals("FFFF", StringUtils.translateAddressToHEX("31/7/255"));
    }

    @Test
    public void anEmptyFieldStaysEmpty() {
        assertEquals("", StringUtils.translateAddressToHEX(""));
        assertEquals("", StringUtils.translateHEXToAddress(""));
    }
}
