/*
 * Keeps the pairs in two parallel vectors whose indexes match, so pair i is key i with value i;
 * add is the only writer and appends to both together. The parsing constructor splits the text
 * with StrUtils.split and feeds each part to add, and toString writes the pairs back in the same
 * order. Nothing is escaped, so a key or value holding the separator or the assigner does not read
 * back the same.
 */
package com.BRADALOR.Lib;

import java.util.Vector;

/**
 * An ordered list of key/value pairs that renders as "key=value;key2=value2" (or with another
 * separator and assigner) and can be built back from such a text.
 */
public class Params {

    private static final char DFT_SEPARATOR = ';';
    private static final String DFT_ASSIGNER = "=";

    private final char m_separator;
    private final String m_assigner;
    private final Vector<String> m_keys = new Vector<String>();
    private final Vector<String> m_values = new Vector<String>();

    /** An empty list using ';' between pairs and '=' between key and value. */
    public Params() {
        m_separator = DFT_SEPARATOR;
        m_assigner = DFT_ASSIGNER;
    }

    /**
     * Parses text, e.g. new Params('!', "#", "lbl#Free input!use#2"). A part without the assigner
     * is kept as a key with an empty value.
     */
    public Params(char separator, String assigner, String text) {
        m_separator = separator;
        m_assigner = assigner;
        // A null or empty text gives an empty array here, so the list starts with no pairs.
        String[] parts = StrUtils.split(text, separator);
        for (int i = 0; i < parts.length; i++) {
            // Empty parts, e.g. from ";;" or a trailing separator, are dropped instead of being
            // kept as empty keys.
            if (StrUtils.isEmpty(parts[i])) {
                continue;
            }
            // Only the first assigner splits the part, so "a=b=c" gives key "a" with value "b=c".
            int idx = parts[i].indexOf(assigner);
            if (idx < 0) {
                add(parts[i], "");
            } else {
                add(parts[i].substring(0, idx), parts[i].substring(idx + assigner.length()));
            }
        }
    }

    /** Adds a pair at the end (a null value is kept as ""). */
    public void add(String key, String value) {
        m_keys.addElement(key);
        m_values.addElement(StrUtils.notNullStr(value));
    }

    public void add(String key, int value) {
        add(key, String.valueOf(value));
    }

    /** @return the value of the first pair with this key, or "" when there is none */
    public String getValue(String key) {
        // Duplicate keys are allowed but only the first is found, and an absent key cannot be told
        // apart from an empty value.
        int idx = m_keys.indexOf(key);
        return (idx < 0) ? "" : m_values.elementAt(idx);
    }

    /** @return the pairs as "key=value" joined by the separator, in the order they were added */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < m_keys.size(); i++) {
            if (i > 0) {
                sb.append(m_separator);
            }
            sb.append(m_keys.elementAt(i));
            sb.append(m_assigner);
            sb.append(m_values.elementAt(i));
        }
        return sb.toString();
    }
}
