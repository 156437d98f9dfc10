/*
 * Reads, edits and writes INI-style text made of [section] headers followed by key=value lines.
 * Parsed sections live in sectionMap in insertion order, and each Section keeps its own ordered
 * key map. loadFromFile picks a charset from the first bytes of the file and remembers it in
 * encoding. saveToFile writes with that remembered charset, so a load followed by a save keeps the
 * file's charset.
 */
package com.valvira.panqq.common;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IniFile {

    private File file = null;
    private Map<String, Section> sections = new LinkedHashMap<String, Section>();
    private String lineSeparator = null;
    /**
     * Starts as UTF-8; loadFromFile overwrites it with the detected charset name, and saveToFile
     * reads it.
     */
    private String charSet = "UTF-8";
    private String encoding = "UTF-8";

    /**
     * Keyed by section name. LinkedHashMap keeps first-insertion order, so writeSections emits
     * sections in the order they were first read or set.
     */
    private Map<String, Section> sectionMap = new LinkedHashMap<String, Section>();

    public IniFile() {
    }

    public IniFile(File file) {
        this.file = file;
    }

    /**
     * Lines before the first header are ignored because group is still null. Loading adds to
     * whatever sectionMap already holds, without clearing it first.
     */
    private void readSections(BufferedReader in) {
        Pattern pattern = Pattern.compile("^\\[.*\\]$");
        String line;
        Section group = null;
        try {
            while ((line = in.readLine()) != null) {
                Matcher matcher = pattern.matcher(line);
                // The regex tests the untrimmed line, so a header with leading or trailing spaces
                // does not match and is treated as a key line instead.
                if (matcher.matches()) {
                    line = line.trim();
                    group = new Section();
                    group.setName(line.substring(1, line.length() - 1));
                    // A repeated section name replaces the earlier Section object, discarding the
                    // keys read under the first header.
                    sectionMap.put(group.getName(), group);
                } else {
                    // Only lines with exactly one '=' are kept. Key and value are stored without
                    // trimming. For example "a=b" stores a to b, but "a=" splits to one part and
                    // "a=b=c" splits to three, and both are skipped.
                    String[] parm = line.split("=");
                    if (parm.length == 2 && group != null) {
                        group.set(parm[0], parm[1]);
                    }
                }
            }
            // Closes the reader only after the loop; the reader is owned and consumed here.
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void writeSections(BufferedWriter out) {
        String key, value;
        boolean flag = true;
        try {
            // A non-blank lineSeparator replaces BufferedWriter.newLine (the platform separator)
            // for every line written.
            if (lineSeparator != null && !lineSeparator.trim().equals("")) {
                flag = false;
            }
            for (Section group : sectionMap.values()) {
                out.write("[" + group.getName() + "]");
                if (flag) {
                    out.newLine();
                } else {
                    out.write(lineSeparator);
                }
                for (Entry<String, String> entry : group.getValues().entrySet()) {
                    key = entry.getKey();
                    value = entry.getValue().toString();
                    out.write(key);
                    out.write("=");
                    out.write(value);
                    if (flag) {
                        out.newLine();
                    } else {
                        out.write(lineSeparator);
                    }
                }
            }
            // Closes the writer, so each BufferedWriter can be passed in only once.
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void DeleteAllSections() {
        sectionMap.clear();
    }

    public void DeleteKey(String sectionName, String key) {
        Section sect = sectionMap.get(sectionName);
        if (sect != null) {
            sect.getValues().remove(key);
        }
    }

    public void DeleteSection(String section) {
        sectionMap.remove(section);
    }

    public int GetAllKeysAndValues(String sectionName, ArrayList<String> keys, ArrayList<String> values) {
        Section sect = sectionMap.get(sectionName);
        if (sect == null) {
            return 0;
        }
        // Keys and values are appended in matching order to the caller's lists, which are not
        // cleared first.
        for (String key : sect.getValues().keySet()) {
            keys.add(key);
            values.add(sect.getValues().get(key));
        }
        return sect.values.size();
    }

    public int GetAllSections() {
        return sectionMap.size();
    }

    /**
     * Appends names to the caller's list without clearing it and returns the section count.
     */
    public int GetAllSections(ArrayList<String> sectionNames) {
        for (Section setion : sectionMap.values()) {
            sectionNames.add(setion.getName());
        }
        return sectionMap.size();
    }

    public String GetKeyValue(String sectionName, String key) {
        Section sect = sectionMap.get(sectionName);
        if (sect != null) {
            String value = sect.get(key);
            // An empty or all-whitespace value is reported as null, so it is indistinguishable
            // from a missing key.
            if (value == null || value.trim().equals("")) {
                return null;
            }
            return sect.get(key);
        }
        return null;
    }

    public boolean SectionExist(String sectionName) {
        Section sect = sectionMap.get(sectionName);
        return sect != null ? true : false;
    }

    public void SetKeyValue(String sectionName, String key, String value) {
        Section section = sectionMap.get(sectionName);
        // A missing section is created here, so setting a key never fails.
        if (section == null) {
            section = new Section();
        }
        section.setName(sectionName);
        section.set(key, value);
        // Re-putting an existing section keeps its original position in the LinkedHashMap.
        sectionMap.put(sectionName, section);
    }

    public boolean loadFromFile(File file) {
        boolean ret = true;
        try {
            InputStream in = new FileInputStream(file);
            // 字节流
            BufferedInputStream bin = new BufferedInputStream(in);
            // mark lets reset rewind after the three bytes are peeked, so the chosen reader starts
            // from the first byte again.
            bin.mark(4);
            byte[] first3bytes = new byte[3];
            bin.read(first3bytes);
            //找到文档的前三个字节并自动判断文档类型
            bin.reset();
            BufferedReader reader;
            // Branches are tried in order and the first match wins; only the UTF-8 branch skips
            // its three marker bytes before reading. Any other leading bytes select GBK.
            if (first3bytes[0] == (byte) 0xEF && first3bytes[1] == (byte) 0xBB && first3bytes[2] == (byte) 0xBF) {
                // UTF-8
                bin.skip(3);
                reader = new BufferedReader(new InputStreamReader(bin, "utf-8"));
                encoding = "utf-8";
            } else if (first3bytes[0] == (byte) 0xFF && first3bytes[1] == (byte) 0xFE) {
                //Unicode；
                reader = new BufferedReader(new InputStreamReader(bin, "unicode"));
                encoding = "unicode";
            } else if (first3bytes[0] == (byte) 0xFE && first3bytes[1]
                    == (byte) 0xFF) {
                // Unicode big endian
                reader = new BufferedReader(new InputStreamReader(bin, "utf-16be"));
                encoding = "utf-16be";
            } else if (first3bytes[0] == (byte) 0xFF && first3bytes[1]
                    == (byte) 0xFF) {
                // Unicode little endian
                reader = new BufferedReader(new InputStreamReader(bin, "utf-16le"));
                encoding = "utf-16le";
            } else {
                // ANSI
                reader = new BufferedReader(new InputStreamReader(bin, "GBK"));
                encoding = "GBK";
            }
            this.readSections(reader);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ret = false;
        } catch (IOException e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    public void loadFromFileDefaultCharset(File file) {
        try {

            // FileReader uses the platform default charset, and the encoding field is left
            // unchanged, so a later save still uses the previous encoding.
            BufferedReader reader = new BufferedReader(new FileReader(file));
            this.readSections(reader);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void saveToFile(File file) {
        try {
            // Writes with the charset last detected by loadFromFile, or UTF-8 if nothing was
            // loaded.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), encoding));
            this.writeSections(writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setCharSet(String charSet) {
        this.charSet = charSet;
    }

    public void setLineSeparator(String lineSeparator) {
        this.lineSeparator = lineSeparator;
    }

    /**
     * One named section whose keys keep insertion order; set overwrites an existing key's value in
     * place.
     */
    private class Section {
        private String name;
        private Map<String, String> values = new LinkedHashMap<String, String>();

        public String get(String key) {
            return values.get(key);
        }

        public String getName() {
            return name;
        }

        public Map<String, String> getValues() {
            return values;
        }

        public void set(String key, String value) {
            values.put(key, value);
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
