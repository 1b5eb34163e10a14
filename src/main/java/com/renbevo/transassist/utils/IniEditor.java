/*
 * Holds an INI file as sections of options, both in LinkedHashMaps, so save writes them in the
 * order they were first added. load merges a file into what is already held, adding each header's
 * section before its option lines are set, since set needs the section to exist; save writes every
 * section with its options and a blank line after it.
 */
package com.renbevo.transassist.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An INI file of [section] headers and option = value lines, kept in file order. Section and
 * option names are case-insensitive and stored in lower case; values keep their case.
 */
public class IniEditor {
    private final Map<String, Map<String, String>> sections = new LinkedHashMap<>();

    public void load(File file) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String section = null;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // A repeated header does not start over: addSection keeps the existing section and
                // later lines merge into it.
                if (line.startsWith("[") && line.endsWith("]")) {
                    section = line.substring(1, line.length() - 1).trim();
                    addSection(section);
                } else if (section != null && line.indexOf('=') > 0 && !line.startsWith("#") && !line.startsWith(";")) {
                    int split = line.indexOf('=');
                    set(section, line.substring(0, split).trim(), line.substring(split + 1).trim());
                }
            }
        }
    }

    public void save(File file) throws IOException {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            for (Map.Entry<String, Map<String, String>> section : sections.entrySet()) {
                writer.write("[" + section.getKey() + "]\n");
                for (Map.Entry<String, String> option : section.getValue().entrySet()) {
                    // Names come out in lower case, and comments and blank lines from a loaded
                    // file are not kept.
                    writer.write(option.getKey() + " = " + option.getValue() + "\n");
                }
                writer.write("\n");
            }
        }
    }

    public List<String> sectionNames() {
        return new ArrayList<>(sections.keySet());
    }

    public void addSection(String section) {
        if (!sections.containsKey(section.toLowerCase())) {
            sections.put(section.toLowerCase(), new LinkedHashMap<String, String>());
        }
    }

    /**
     * A null value leaves the option out.
     */
    public void set(String section, String option, String value) {
        if (value != null) {
            sections.get(section.toLowerCase()).put(option.toLowerCase(), value);
        }
    }

    Map<String, String> options(String section) {
        return sections.get(section.toLowerCase());
    }
}
