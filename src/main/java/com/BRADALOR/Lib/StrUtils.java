/*
 * Gathers stateless text helpers used across the library. Parameter lines go in through
 * appendParameter, which writes ';' and '=' between pairs, and come back through the typed
 * getParseValue overloads. Each overload looks the key up with getRawParseValue, which calls
 * getValueStartingWith with the key plus '=' and ';' as terminator, then converts the raw text
 * with toInt, toLong or toFloat. An absent key or unparsable text falls back to the caller's
 * default in every overload. The only shared state is the Random behind randomString.
 */
package com.BRADALOR.Lib;

import java.util.Random;
import java.util.Vector;

/**
 * Static string helpers: null-safe tests, number conversions, "key=value;" parameter lines
 * (as written by appendParameter and read back by getParseValue), splitting and merging, and
 * the "pretty" formats used by the diagnostics screens.
 */
public class StrUtils {

    /** Separator between the "key=value" pairs of a parameter line. */
    private static final String PARAM_SEPARATOR = ";";
    /** Text between a key and its value in a parameter line. */
    private static final String PARAM_ASSIGNER = "=";

    /**
     * Indexed by a nibble 0..15 to give its upper-case hex digit.
     */
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private static final Random m_random = new Random();

    private StrUtils() {
    }

    // ----------------------------------------------------------------- tests

    /**
     * @return true when the string is null or has no characters (blanks count as content)
     */
    public static boolean isEmpty(String str) {
        return (str == null) || (str.length() == 0);
    }

    /**
     * @return true when the string is not null and has at least one character
     */
    public static boolean hasContent(String str) {
        return !isEmpty(str);
    }

    /**
     * @return the string itself, or "" for null
     */
    public static String notNullStr(String str) {
        return (str == null) ? "" : str;
    }

    public static String bToYesNo(boolean value) {
        return value ? "Yes" : "No";
    }

    // ----------------------------------------------------------------- conversions

    /**
     * @return the trimmed text as an int, or defaultValue when it is null or not a number
     */
    public static int toInt(String str, int defaultValue) {
        // Surrounding blanks are trimmed, so " 42 " gives 42, while "4.2" or a value beyond the
        // int range gives the default.
        if (isEmpty(str)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    public static long toLong(String str, long defaultValue) {
        if (isEmpty(str)) {
            return defaultValue;
        }
        try {
            return Long.parseLong(str.trim());
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    public static float toFloat(String str, float defaultValue) {
        if (isEmpty(str)) {
            return defaultValue;
        }
        try {
            // Float.parseFloat also accepts exponents such as "1e3" (1000.0) and the words NaN and
            // Infinity.
            return Float.parseFloat(str.trim());
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    // ----------------------------------------------------------------- parameter lines

    /**
     * Finds prefix in src and returns the text after it up to the next terminator (or to the end).
     * The prefix only matches at the start of src or right after a character that is not a letter
     * or a digit, so "did=" is not found inside "mdid=". The first match wins.
     *
     * @return the value, or defaultValue when src is empty or the prefix is not found
     */
    public static String getValueStartingWith(String src, String prefix, String terminator, String defaultValue) {
        if (isEmpty(src) || isEmpty(prefix)) {
            return defaultValue;
        }
        // Tries each occurrence in turn: in "mdid=5;did=7" the prefix "did=" is first found at 1,
        // after the letter 'm', and skipped, then at 7 after ';', giving "7".
        int from = 0;
        while (from <= src.length()) {
            int idx = src.indexOf(prefix, from);
            if (idx < 0) {
                return defaultValue;
            }
            if (idx == 0 || !Character.isLetterOrDigit(src.charAt(idx - 1))) {
                int start = idx + prefix.length();
                // An empty or null terminator means the value runs to the end of src.
                int end = isEmpty(terminator) ? -1 : src.indexOf(terminator, start);
                return (end < 0) ? src.substring(start) : src.substring(start, end);
            }
            // Resuming one character later also finds overlapping occurrences of the prefix.
            from = idx + 1;
        }
        return defaultValue;
    }

    /** @return the raw text of key in a "key=value;..." line, or null when the key is absent */
    private static String getRawParseValue(String line, String key) {
        // Passing null as the default lets callers tell a missing key from an empty value such as
        // "key=;".
        return getValueStartingWith(line, key + PARAM_ASSIGNER, PARAM_SEPARATOR, null);
    }

    /**
     * @return the value of key in a "key=value;key2=value2" line, or defaultValue when absent
     */
    public static String getParseValue(String line, String key, String defaultValue) {
        String val = getRawParseValue(line, key);
        // A present but empty value returns "", not defaultValue.
        return (val == null) ? defaultValue : val;
    }

    public static int getParseValue(String line, String key, int defaultValue) {
        // An empty value or a non-number falls back to defaultValue, e.g. "n=x" with default 5
        // gives 5.
        return toInt(getRawParseValue(line, key), defaultValue);
    }

    public static long getParseValue(String line, String key, long defaultValue) {
        return toLong(getRawParseValue(line, key), defaultValue);
    }

    public static float getParseValue(String line, String key, float defaultValue) {
        return toFloat(getRawParseValue(line, key), defaultValue);
    }

    /**
     * Booleans are written as 1/0 by appendParameter; "true"/"yes"/"y" are read as true and
     * "false"/"no"/"n" as false too. Any other number is true when not 0.
     */
    public static boolean getParseValue(String line, String key, boolean defaultValue) {
        String val = getRawParseValue(line, key);
        // Traces: "2" and "-1" give true, "0" gives false, and "maybe" or an empty value gives
        // defaultValue.
        if (isEmpty(val)) {
            return defaultValue;
        }
        // Trimming lets " yes " and " 1 " match as well.
        val = val.trim();
        if (val.equalsIgnoreCase("true") || val.equalsIgnoreCase("yes") || val.equalsIgnoreCase("y")) {
            return true;
        }
        if (val.equalsIgnoreCase("false") || val.equalsIgnoreCase("no") || val.equalsIgnoreCase("n")) {
            return false;
        }
        try {
            return Long.parseLong(val) != 0;
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    public static byte getParseValue(String line, String key, byte defaultValue) {
        // The int is cast down to a byte that keeps only the low 8 bits, so 300 becomes 44 and 200
        // becomes -56.
        return (byte) toInt(getRawParseValue(line, key), defaultValue);
    }

    /**
     * Appends "key=value" to sb, preceded by ";" when sb already holds something
     * (callers start the buffer with "module=XXX"). A null value is written as "".
     */
    public static void appendParameter(StringBuffer sb, String key, String value) {
        // Values are not escaped, so one holding ';' is read back by getParseValue only up to that
        // character.
        if (sb.length() > 0) {
            sb.append(PARAM_SEPARATOR);
        }
        sb.append(key);
        sb.append(PARAM_ASSIGNER);
        sb.append(notNullStr(value));
    }

    public static void appendParameter(StringBuffer sb, String key, int value) {
        appendParameter(sb, key, String.valueOf(value));
    }

    public static void appendParameter(StringBuffer sb, String key, long value) {
        appendParameter(sb, key, String.valueOf(value));
    }

    public static void appendParameter(StringBuffer sb, String key, float value) {
        // String.valueOf writes e.g. 1.5 as "1.5", which toFloat parses back.
        appendParameter(sb, key, String.valueOf(value));
    }

    /** Booleans are written as 1 (true) or 0 (false). */
    public static void appendParameter(StringBuffer sb, String key, boolean value) {
        appendParameter(sb, key, value ? "1" : "0");
    }

    // ----------------------------------------------------------------- split / merge

    /**
     * Splits on every separator; empty parts are kept, so "a,,b" gives 3 parts and "a," gives 2.
     *
     * @return the parts; an empty array for a null or empty string
     */
    public static String[] split(String str, char separator) {
        // A string made only of separators keeps its empty parts too: "," gives two empty strings.
        if (isEmpty(str)) {
            return new String[0];
        }
        Vector<String> parts = new Vector<String>();
        int start = 0;
        int idx;
        while ((idx = str.indexOf(separator, start)) >= 0) {
            parts.addElement(str.substring(start, idx));
            start = idx + 1;
        }
        // The text after the last separator is always added, even when it is empty.
        parts.addElement(str.substring(start));
        String[] ret = new String[parts.size()];
        parts.copyInto(ret);
        return ret;
    }

    /** @return the elements joined with separator ("" for null or empty) */
    public static String merge(Vector<String> items, String separator) {
        if (items == null) {
            return "";
        }
        // An empty vector gives "" because the array has no elements.
        return merge(items.toArray(), separator);
    }

    public static String merge(Object[] items, String separator) {
        StringBuffer sb = new StringBuffer();
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                if (i > 0) {
                    // A null separator joins the items with nothing between them.
                    sb.append(notNullStr(separator));
                }
                // String.valueOf writes a null element as "null".
                sb.append(String.valueOf(items[i]));
            }
        }
        return sb.toString();
    }

    /** Appends all elements of src to dest (nothing when either is null). */
    public static void addToVector(Vector<String> dest, Vector<String> src) {
        if (dest != null && src != null) {
            for (int i = 0; i < src.size(); i++) {
                dest.addElement(src.elementAt(i));
            }
        }
    }

    /** @return str with every occurrence of from replaced by to (null stays null) */
    public static String replace(String str, String from, String to) {
        // An empty search text would match everywhere, so str is returned unchanged.
        if (str == null || isEmpty(from)) {
            return str;
        }
        // A null replacement deletes every match.
        String with = notNullStr(to);
        StringBuffer sb = new StringBuffer(str.length());
        int start = 0;
        int idx;
        while ((idx = str.indexOf(from, start)) >= 0) {
            sb.append(str, start, idx);
            sb.append(with);
            // Searching resumes after the match, so matches never overlap: replacing "aa" by "b"
            // in "aaa" gives "ba".
            start = idx + from.length();
        }
        sb.append(str.substring(start));
        return sb.toString();
    }

    // ----------------------------------------------------------------- substrings

    /** @return the first len characters (the whole string when shorter, "" for null) */
    public static String left(String str, int len) {
        // A length of zero or less gives "".
        if (str == null || len <= 0) {
            return "";
        }
        return (str.length() <= len) ? str : str.substring(0, len);
    }

    /** @return the last len characters (the whole string when shorter, "" for null) */
    public static String right(String str, int len) {
        if (str == null || len <= 0) {
            return "";
        }
        return (str.length() <= len) ? str : str.substring(str.length() - len);
    }

    /** @return the text from position pos to the end ("" when pos is past the end) */
    public static String from(String str, int pos) {
        if (str == null || pos >= str.length()) {
            return "";
        }
        // A negative position returns the whole string.
        return (pos <= 0) ? str : str.substring(pos);
    }

    /** @return value with at least two digits, e.g. "05" */
    public static String twoDigit(int value) {
        // Only 0..9 are padded; -5 stays "-5" and 123 stays "123".
        return (value >= 0 && value < 10) ? ("0" + value) : String.valueOf(value);
    }

    // ----------------------------------------------------------------- pretty formats

    /** @return the number with "," between groups of thousands, e.g. "1,234,567" */
    public static String longToPretty(long value) {
        // Math.abs(Long.MIN_VALUE) stays negative, so its text starts with '-', which the next
        // step strips before grouping.
        String digits = String.valueOf(Math.abs(value));
        if (value == Long.MIN_VALUE) {
            digits = digits.substring(1);
        }
        StringBuffer sb = new StringBuffer();
        int len = digits.length();
        for (int i = 0; i < len; i++) {
            // A comma goes before position i when a multiple of three digits remains: for 123456
            // (length 6) only at i = 3, giving "123,456".
            if (i > 0 && (len - i) % 3 == 0) {
                sb.append(',');
            }
            sb.append(digits.charAt(i));
        }
        return (value < 0) ? ("-" + sb.toString()) : sb.toString();
    }

    /** @return seconds as "h:mm:ss", with "Nd " in front when a day or more */
    public static String secondsToPretty(long seconds) {
        StringBuffer sb = new StringBuffer();
        if (seconds < 0) {
            sb.append('-');
            seconds = -seconds;
        }
        // Trace for 90061: 1 day, the remainder 3661 gives 1 hour, 90061 % 3600 = 61 gives 1
        // minute and 1 second, so "1d 1:01:01"; hours are not padded.
        long days = seconds / 86400;
        long hours = (seconds % 86400) / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        // Below one day no day part is written, unlike minutesToPretty with showDays.
        if (days > 0) {
            sb.append(days);
            sb.append("d ");
        }
        sb.append(hours);
        sb.append(':');
        sb.append(twoDigit((int) minutes));
        sb.append(':');
        sb.append(twoDigit((int) secs));
        return sb.toString();
    }

    /**
     * @param showDays true gives "Nd h:mm" (hours below 24), false gives "h:mm" with all the hours
     */
    public static String minutesToPretty(int minutes, boolean showDays) {
        StringBuffer sb = new StringBuffer();
        // Widening to long before negating keeps Integer.MIN_VALUE from overflowing.
        long mins = minutes;
        if (mins < 0) {
            sb.append('-');
            mins = -mins;
        }
        long hours = mins / 60;
        // With showDays the day part is always written, so 30 minutes gives "0d 0:30", and 1500
        // minutes gives "1d 1:00" here but "25:00" without it.
        if (showDays) {
            sb.append(hours / 24);
            sb.append("d ");
            hours = hours % 24;
        }
        sb.append(hours);
        sb.append(':');
        sb.append(twoDigit((int) (mins % 60)));
        return sb.toString();
    }

    // ----------------------------------------------------------------- binary data

    /** @return the 8 bytes of value as upper-case hex pairs, high byte first, joined by separator */
    public static String long2HexString(long value, String separator) {
        byte[] bytes = new byte[8];
        // Filling from the last slot puts the low byte at the end, and the unsigned shift stops
        // sign bits from refilling a negative value; e.g. 0x1234 with " " gives six "00" pairs and
        // then "12 34".
        for (int i = 7; i >= 0; i--) {
            bytes[i] = (byte) (value & 0xFF);
            value >>>= 8;
        }
        return bytes2HexString(bytes, separator);
    }

    /** @return each byte as an upper-case hex pair, joined by separator ("" for null) */
    public static String bytes2HexString(byte[] bytes, String separator) {
        StringBuffer sb = new StringBuffer();
        if (bytes != null) {
            for (int i = 0; i < bytes.length; i++) {
                if (i > 0) {
                    sb.append(notNullStr(separator));
                }
                // Masking after the shift drops sign extension, so the byte -1 prints as "FF".
                sb.append(HEX_DIGITS[(bytes[i] >> 4) & 0x0F]);
                sb.append(HEX_DIGITS[bytes[i] & 0x0F]);
            }
        }
        return sb.toString();
    }

    /**
     * @return len bytes from offset as text; bytes outside printable ASCII (32..126) are replaced
     *         by replacement ("" drops them)
     */
    public static String bytes2PrintableString(byte[] bytes, int offset, int len, String replacement) {
        StringBuffer sb = new StringBuffer();
        if (bytes != null) {
            // The end is clamped to the array length and the start to 0, but the end still uses
            // the given offset, so offset -2 with len 5 reads bytes 0 to 2.
            int end = Math.min(bytes.length, offset + len);
            for (int i = Math.max(0, offset); i < end; i++) {
                // Masking to 0..255 turns bytes above 127 into values above 126, so they are
                // replaced instead of being read as negative.
                int c = bytes[i] & 0xFF;
                if (c >= 32 && c <= 126) {
                    sb.append((char) c);
                } else {
                    sb.append(notNullStr(replacement));
                }
            }
        }
        return sb.toString();
    }

    /**
     * @param leadingZeros true always gives 8 digits, false drops the leading zeros
     * @return the bits of value, highest first
     */
    public static String byte2BinString(byte value, boolean leadingZeros) {
        // Masking with 0xFF gives the unsigned bits, so -1 is "11111111" and 5 is "101", or
        // "00000101" when padded.
        String bits = Integer.toBinaryString(value & 0xFF);
        if (leadingZeros) {
            StringBuffer sb = new StringBuffer();
            for (int i = bits.length(); i < 8; i++) {
                sb.append('0');
            }
            sb.append(bits);
            return sb.toString();
        }
        return bits;
    }

    /** @return len characters picked at random from chars */
    public static String randomString(int len, String chars) {
        StringBuffer sb = new StringBuffer();
        // Null or empty chars, or a len of 0 or less, gives "".
        if (hasContent(chars)) {
            for (int i = 0; i < len; i++) {
                // Each position is drawn independently, so characters may repeat.
                sb.append(chars.charAt(m_random.nextInt(chars.length())));
            }
        }
        return sb.toString();
    }
}
