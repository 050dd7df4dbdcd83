/*
 * Pairs a byte array with a file type and a timestamp, and keeps all three recoverable from the
 * name alone. New files get their name from buildFileName (type prefix, fourteen yyyyMMddHHmmss
 * digits, sequence number); reloaded files take the reverse path through typeFromName and
 * timestampFromName. getHeaderSize and getRecordSize tell a splitter how much to repeat in each
 * part and where it may cut, depending only on whether the type is one of the RT data types.
 */
package com.BRADALOR.Lib.RT;

import com.BRADALOR.Lib.DateTime.DTDateTime;

/**
 * A data file for the access-point upload: a file read from the RT (FM, engine or event data, each
 * starting with the 15-byte RT identity header), or a debug or system-log dump of the app. The
 * name encodes the type and the time, e.g. "FMDATA_20251214105400_3", so that a file reloaded
 * from the record store by its name gets its type and timestamp back.
 */
public class APDataFile
{
    private static final int TYPE_FMDATA = 1;
    private static final int TYPE_ENGDATA = 2;
    private static final int TYPE_EVDATA = 3;
    private static final int TYPE_DBGDATA = 10;
    private static final int TYPE_SLDATA = 11;

    /** Header of an RT data file: the identity header the download puts in front of the payload. */
    private static final int RT_HEADER_SIZE = 15;
    /** Record size of an RT data file (INFERRED from the 7-byte pattern of the app's test files). */
    private static final int RT_RECORD_SIZE = 7;

    // Names made within one second differ by this sequence number.
    private static int m_sequence = 0;

    private int m_fileType;
    private byte[] m_data;
    private DTDateTime m_timestamp;
    private String m_fileName;

    /**
     * A new file of the given type, named after its type and timestamp. An unknown type gets an
     * empty name, which the storage refuses.
     */
    public APDataFile(int fileType, byte[] data, DTDateTime timestamp)
    {
        m_fileType = fileType;
        // The array is stored as given, not copied, so later changes by the caller show in
        // getData.
        m_data = data;
        // A null timestamp is replaced by a default-constructed DTDateTime, so buildFileName
        // always has a value to format.
        m_timestamp = (timestamp == null) ? new DTDateTime() : timestamp;
        m_fileName = buildFileName(m_fileType, m_timestamp);
    }

    /**
     * A file reloaded from the record store: the name is kept as it is, type and timestamp are
     * read back from it (type 0 and 1970-01-01 when the name does not carry them).
     */
    public APDataFile(String fileName, byte[] bytes)
    {
        // A null name becomes "", which both parsers accept: typeFromName finds no prefix and
        // timestampFromName finds no underscore.
        m_fileName = (fileName == null) ? "" : fileName;
        m_data = bytes;
        m_fileType = typeFromName(m_fileName);
        m_timestamp = timestampFromName(m_fileName);
    }

    public String getFileName()
    {
        return m_fileName;
    }

    /**
     * The whole content, header included.
     */
    public byte[] getData()
    {
        return m_data;
    }

    public DTDateTime getTimestamp()
    {
        return m_timestamp;
    }

    public int getSize()
    {
        return (m_data == null) ? 0 : m_data.length;
    }

    public int getFileType()
    {
        return m_fileType;
    }

    /**
     * Bytes at the start that every part of a split file repeats: the RT identity header for RT
     * data files, none for the app's own dumps.
     */
    public int getHeaderSize()
    {
        return isRTDataType(m_fileType) ? RT_HEADER_SIZE : 0;
    }

    /**
     * A split never cuts through a record of this size; the app's own dumps split at any byte.
     */
    public int getRecordSize()
    {
        // A record size of 1 allows any cut point, since every length is a multiple of 1.
        return isRTDataType(m_fileType) ? RT_RECORD_SIZE : 1;
    }

    private static boolean isRTDataType(int fileType)
    {
        return fileType == TYPE_FMDATA || fileType == TYPE_ENGDATA || fileType == TYPE_EVDATA;
    }

    private static String prefixOf(int fileType)
    {
        switch (fileType)
        {
        case TYPE_FMDATA:  return "FMDATA";
        case TYPE_ENGDATA: return "ENGDATA";
        case TYPE_EVDATA:  return "EVDATA";
        case TYPE_DBGDATA: return "DBGDATA";
        case TYPE_SLDATA:  return "SLDATA";
        default:           return "";
        }
    }

    /**
     * Synchronized on the class, so two files created at once never share a sequence number; the
     * shared counter only advances for known types and is never reset here.
     */
    private static synchronized String buildFileName(int fileType, DTDateTime ts)
    {
        String prefix = prefixOf(fileType);
        if (prefix.length() == 0)
            return "";

        m_sequence++;
        StringBuffer sb = new StringBuffer(32);
        sb.append(prefix).append('_');
        // The year is written as it is and month to second are padded to two digits, so a
        // four-digit year yields exactly the 14 digits that timestampFromName reads back.
        sb.append(ts.getYear());
        appendTwoDigits(sb, ts.getMonth());
        appendTwoDigits(sb, ts.getDay());
        appendTwoDigits(sb, ts.getHour());
        appendTwoDigits(sb, ts.getMinute());
        appendTwoDigits(sb, ts.getSecond());
        sb.append('_').append(m_sequence);
        return sb.toString();
    }

    private static void appendTwoDigits(StringBuffer sb, int value)
    {
        if (value < 10)
            sb.append('0');
        sb.append(value);
    }

    private static int typeFromName(String name)
    {
        // Upper-casing lets lower-case names match too; no prefix begins another, so the order of
        // the checks does not change the result.
        String u = name.toUpperCase();
        int[] types = { TYPE_FMDATA, TYPE_ENGDATA, TYPE_EVDATA, TYPE_DBGDATA, TYPE_SLDATA };
        for (int i = 0; i < types.length; i++)
        {
            if (u.startsWith(prefixOf(types[i])))
                return types[i];
        }
        return 0;
    }

    private static DTDateTime timestampFromName(String name)
    {
        int start = name.indexOf('_');
        // Needs 14 characters after the first underscore; for "FMDATA_..." the underscore is at
        // index 6, so the digits are characters 7 to 20, split 4-2-2-2-2-2 into year, month, day,
        // hour, minute and second.
        if (start >= 0 && name.length() >= start + 15)
        {
            String digits = name.substring(start + 1, start + 15);
            boolean allDigits = true;
            for (int i = 0; i < digits.length(); i++)
            {
                if (!Character.isDigit(digits.charAt(i)))
                    allDigits = false;
            }
            if (allDigits)
            {
                // A single non-digit rejected the whole stamp above, but the values are not
                // range-checked here, so a month of 13 reaches DTDateTime as it is.
                return new DTDateTime(
                        Integer.parseInt(digits.substring(0, 4)),
                        Integer.parseInt(digits.substring(4, 6)),
                        Integer.parseInt(digits.substring(6, 8)),
                        Integer.parseInt(digits.substring(8, 10)),
                        Integer.parseInt(digits.substring(10, 12)),
                        Integer.parseInt(digits.substring(12, 14)));
            }
        }
        return new DTDateTime(1970, 1, 1, 0, 0, 0);
    }
}
