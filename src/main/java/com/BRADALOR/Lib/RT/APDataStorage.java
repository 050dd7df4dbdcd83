package com.BRADALOR.Lib.RT;

import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.Utils.RecStoreUtils;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class manages offline storage of AP data and debug files.
 *
 */
public class APDataStorage {
    // This count is incremented only for AP data files
    // so we know exactly how much data we have received and how
    // much is there left to send over
    private static int m_sentDataFilesCount = 0;
    private static int m_sentMiscFilesCount = 0;

    private static int m_maxChunkSize = 50000;

    public static int getMaxChunkSize() {
        return m_maxChunkSize;
    }

    /**
     * Values below 5000 are raised to 5000 so that splitting always leaves room for records after
     * the header.
     */
    public static void setMaxChunkSize(int value) {
        m_maxChunkSize = value;

        if (m_maxChunkSize < 5000) {
            m_maxChunkSize = 5000;
        }
    }

    // Optimize the getCount() calls...
    private static int m_cntData = -1;
    private static int m_cntDebug = -1;

    /**
     * Format "stored/sentData/sentTotal"; this reloads the store list, which also refreshes the
     * cached counts.
     */
    public static String statString() {
        String ret = "";
        ret += APDataStorage.getCount(true) + "/" + m_sentDataFilesCount + "/" + (m_sentDataFilesCount+m_sentMiscFilesCount);
        return ret;
    }

    /**
     * Matches by a case-insensitive name prefix; null counts as not a data file.
     */
    public static boolean isAPDataFile(String fn) {
        boolean ret = false;
        fn = StrUtils.notNullStr(fn).toUpperCase();
        ret = fn.startsWith("FMDATA") || fn.startsWith("ENGDATA") || fn.startsWith("EVDATA");
        return ret;
    }

    public static boolean isAPDebugFile(String fn) {
        boolean ret = false;
        fn = StrUtils.notNullStr(fn).toUpperCase();
        ret = fn.startsWith("SLDATA") || fn.startsWith("DBGDATA");
        return ret;
    }

    /**
     * Lists only stores whose names mark them as AP data or debug files and refreshes both cached
     * counts. If listing fails, the counts are set to 0.
     */
    public static Vector<String> listFiles() {
        Vector<String> files = new Vector<String>();
        boolean isData;
        boolean isDebug;
        int cntData = 0;
        int cntDebug = 0;
        try {
            String[] list = RecStoreUtils.listRecordStores();
            if (list != null) {
                for (int i = 0; i < list.length; i++) {
                    String fn = list[i];
                    isData = isAPDataFile(fn);
                    isDebug = isAPDebugFile(fn);
                    cntData += isData ? 1 : 0;
                    cntDebug += isDebug ? 1 : 0;
                    if (isData || isDebug) {
                        files.addElement(list[i]);
                    }
                }
            }
        } catch (Exception ex) {
            SysLog.add(ex, "APDSD.listFiles");
        }

        APDataStorage.m_cntData = cntData;
        APDataStorage.m_cntDebug = cntDebug;

        // This will hold all AP data and debug files
        return files;
    }
    
    public static int getCount(boolean reload) {
        if (reload) {
            return APDataStorage.listFiles().size();
        } else {
            return APDataStorage.m_cntData + APDataStorage.m_cntDebug;
        }
    }

    public static int getDataCount(boolean reload) {
        if (reload) {
            APDataStorage.listFiles();
        }
        return APDataStorage.m_cntData;
    }

    public static int getDebugCount(boolean reload) {
        if (reload) {
            APDataStorage.listFiles();
        }
        return APDataStorage.m_cntDebug;
    }

    
    public static int usedSpace() {
        int ret = 0;

        try {
            Vector<String> fileNames = APDataStorage.listFiles();
            Enumeration<String> e = fileNames.elements();
            String name;
            while (e.hasMoreElements()) {
                name = e.nextElement();
                ret += RecStoreUtils.getStorageSize(name);
            }
        } catch (Exception ex) {
            SysLog.add(ex, "usedSpace");
        }

        return ret;
    }
    
    /**
     * Files over the chunk size are split into parts rather than written whole. Returns false for
     * null, unnamed or failed writes.
     */
    public static boolean add(APDataFile dataFile) {
        boolean ret = false;
        if (dataFile != null) {
            try {
                if (!StrUtils.isEmpty(dataFile.getFileName())) {
                    // Are we over the supported limit for the storage?
                    if (dataFile.getSize() > APDataStorage.getMaxChunkSize()) {
                        ret = APDataStorage.splitAndAdd(dataFile);
                    }
                    else {
                        ret = RecStoreUtils.writeBinaryStorage(dataFile.getFileName(), dataFile.getData());
                    }
                }
            } catch (Exception ex) {
                SysLog.add(ex, "APDataStorage.add");
            }
        }
        return ret;
    }
    
    /**
     * Returns null if reading fails; callers must check for it.
     */
    public static APDataFile get(String fileName) {
        APDataFile ret = null;
        try {
            byte[] bytes = RecStoreUtils.readBinaryStorage(fileName);
            ret = new APDataFile(fileName, bytes);
        } catch (Exception ex) {
            SysLog.add(ex, "APDS.get");
        }
        return ret;
    }
    
    public static void del(String fileName) {
        RecStoreUtils.deleteRecordstore(fileName);
    }
    
    /**
     * Unlike isAPDebugFile, this matches the tags anywhere in the name, not only as a prefix. A
     * null name throws.
     */
    public static void incSentFilesCount(String fileName) {
        // Debug file sendings are counted separately so they do not
        // inflate the data files count
        String u = fileName.toUpperCase();
        if (u.indexOf("DBGDATA") >= 0 || u.indexOf("SLDATA") >= 0) {
            m_sentMiscFilesCount++;
        } else {
            m_sentDataFilesCount++;
        }
    }

    public static int getSentDataFilesCount() {
        return m_sentDataFilesCount;
    }

    public static int getSentMiscFilesCount() {
        return m_sentMiscFilesCount;
    }

    
    /*****************************************************************
     * Finds saved files that are bigger than the max chunk size
     * and splits them into individual smaller files.
     *
     * @return Number of fixes made
     *****************************************************************/
    public static int fixTooBigFiles() {
        int ret = 0;
        try {
            Vector<String> fileNames = APDataStorage.listFiles();
            Enumeration<String> e = fileNames.elements();

            String fileName;
            // Go through files - one by one
            while (e.hasMoreElements()) {
                fileName = e.nextElement();
                // Sizes come from the store itself, so this also catches files saved when the
                // chunk limit was larger.
                int size = RecStoreUtils.getStorageSize(fileName);
                // We have file over the max chunk size? try splitting it
                if (size > APDataStorage.getMaxChunkSize()) {
                    APDataFile dfile = APDataStorage.get(fileName);
                    if (dfile != null) {
                        // We got a file, try splitting and adding now
                        if (APDataStorage.splitAndAdd(dfile)) {
                            // We can delete the original file now...
                            del(fileName);
                            ret++;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            SysLog.add(ex, "fixTooBigFiles");
        }

        return ret;
    }

    /*****************************************************************
     * Splits given data file into several smaller ones.
     * Used when the file is too big to go into a single storage.
     * Returns true if everything ok.
     *****************************************************************/
    private static boolean splitAndAdd(APDataFile dfile) {
        int headerSize = dfile.getHeaderSize();
        int recSize = dfile.getRecordSize();
        return APDataStorage.splitAndAdd(dfile, headerSize, recSize);
    }

    /*****************************************************************
     * Splits given data file into several smaller ones.
     * Used when the file is too big to go into a single storage.
     * This version requires header and records sizes to be passed.
     * Returns true if everything ok.
     *****************************************************************/
    private static boolean splitAndAdd(APDataFile dfile, int headerSize, int recSize) {
        boolean ret = true;
        try {

            int iteration = 0;
            int maxSize = APDataStorage.getMaxChunkSize();
            
            // Data per part is rounded down to whole records so no record is split between files.
            // For example, a limit of 50000, header 100 and record 64 gives 779 records, so 49856
            // bytes per part.
            int maxDataSize = (maxSize - headerSize);
            // Assumes recSize is above 0; if it is 0, this throws, the exception is logged, and
            // the method returns false without writing anything.
            int maxRecords = maxDataSize / recSize;
            maxDataSize = maxRecords * recSize;

            int totalDataSize = dfile.getSize() - headerSize;

            int currentOffset = 0;
            int dataSize = totalDataSize - currentOffset;

            // Full parts are written first; a failure returns false, but parts already written
            // stay in storage.
            while (dataSize > maxDataSize) {
                if (!APDataStorage.buildPartFile(dfile, currentOffset, maxDataSize, headerSize, iteration)) {
                    return false;
                }

                iteration++;
                currentOffset += maxDataSize;
                dataSize = totalDataSize - currentOffset;
            }

            // Little left?
            if (dataSize > 0) {
                ret = APDataStorage.buildPartFile(dfile, currentOffset, dataSize, headerSize, iteration);
            }

        } catch (Exception ex) {
            SysLog.add(ex, "splitAndAdd");
            ret = false;
        }
        return ret;
    }
    
    /**
     * Each part gets a copy of the original header followed by its slice of the records.
     */
    private static boolean buildPartFile(APDataFile dfile, int currentOffset, int dataSize, int headerSize, int iteration) {
        boolean ret = false;
        int bigSize = headerSize + dataSize;
        APDataFile partFile;

        try {
            // 1. create byte array, size: (dataSize + headerSize)
            byte[] bytes = new byte[bigSize];

            // 2.1. copy header to the new byte array
            GenUtils.byteArrayCopy(dfile.getData(), 0, bytes, 0, headerSize);

            // 2.2. copy data for current iteration into the new byte array
            GenUtils.byteArrayCopy(dfile.getData(), headerSize + currentOffset, bytes, headerSize, dataSize);

            // 3.1. create new APDataFile object
            partFile = new APDataFile(dfile.getFileType(), bytes, dfile.getTimestamp().getDateOffsetBySeconds(iteration+1));

            // 3.2. add
            ret = RecStoreUtils.writeBinaryStorage(partFile.getFileName(), partFile.getData());

            bytes = null;
            partFile = null;

        } catch (Exception ex) {
            SysLog.add(ex, "buildPartFile");
        }

        return ret;
    }
    

}
