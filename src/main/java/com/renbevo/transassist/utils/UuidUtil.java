package com.renbevo.transassist.utils;

import java.util.UUID;

/**
 * Short random ids for rooms, scenes and devices. The ids are INI section names, which read back
 * in lower case, so only lower-case letters and digits are used.
 */
public class UuidUtil {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";

    public static String generateShortUuid() {
        String uuid = UUID.randomUUID().toString().replace("-", "");
        StringBuilder shortUuid = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            int x = Integer.parseInt(uuid.substring(i * 4, i * 4 + 4), 16);
            shortUuid.append(CHARS.charAt(x % CHARS.length()));
        }
        return shortUuid.toString();
    }
}
