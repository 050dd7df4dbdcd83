/*
 * Formats module settings into diagnostic lines. Every overload turns its value into text and
 * passes it to the String overload, which builds the line and appends it to the caller's list, so
 * the lines keep the order of the calls.
 */
package com.BRADALOR.Common.Modules;

import com.BRADALOR.Lib.StrUtils;

import java.util.Vector;

/**
 * Helpers shared by the module configurations: one diagnostic line per setting, written as
 * "label [keyword]: value" (without the brackets when the setting has no keyword).
 */
public class ConfigUtils {

    public static void AddDiagString(Vector<String> list, String keyword, String label, String value) {
        StringBuffer sb = new StringBuffer();
        sb.append(label);
        // Example: keyword "cfab", label "Check full AVL burst" and value 0 give "Check full AVL
        // burst [cfab]: 0". A null or empty keyword leaves the bracket part out.
        if (StrUtils.hasContent(keyword)) {
            sb.append(" [");
            sb.append(keyword);
            sb.append("]");
        }
        sb.append(": ");
        sb.append(StrUtils.notNullStr(value));
        list.addElement(sb.toString());
    }

    public static void AddDiagString(Vector<String> list, String keyword, String label, int value) {
        AddDiagString(list, keyword, label, String.valueOf(value));
    }

    public static void AddDiagString(Vector<String> list, String keyword, String label, long value) {
        AddDiagString(list, keyword, label, String.valueOf(value));
    }

    public static void AddDiagString(Vector<String> list, String keyword, String label, float value) {
        AddDiagString(list, keyword, label, String.valueOf(value));
    }

    public static void AddDiagString(Vector<String> list, String keyword, String label, boolean value) {
        // Booleans are shown through StrUtils.bToYesNo rather than String.valueOf.
        AddDiagString(list, keyword, label, StrUtils.bToYesNo(value));
    }
}
