package com.renbevo.transassist.utils;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommonUtils {

    /**
     * The options of one INI section, by their lower-case names.
     */
    public static Map<String, String> getAttachedParams(IniEditor iniEditor, String section) {
        return new LinkedHashMap<>(iniEditor.options(section));
    }
}
