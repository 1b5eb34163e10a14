package com.renbevo.transassist.utils;

/**
 * KNX 3-level group addresses "main/middle/sub" (5, 3 and 8 bits) and their 16-bit form as four
 * upper-case hex digits: "1/2/3" is "0A03". An empty string stays empty.
 */
public class StringUtils {

    public static String translateAddressToHEX(String address) {
        if (address.isEmpty()) {
            return "";
        }
        String[] parts = address.split("/");
        int value = (Integer.parseInt(parts[0].trim()) << 11)
                | (Integer.parseInt(parts[1].trim()) << 8)
                | Integer.parseInt(parts[2].trim());
        return String.format("%04X", value);
    }

    public static String translateHEXToAddress(String hex) {
        if (hex.isEmpty()) {
            return "";
        }
        int value = Integer.parseInt(hex, 16);
        return ((value >> 11) & 0x1F) + "/" + ((value >> 8) & 0x07) + "/" + (value & 0xFF);
    }
}
