/*
 * Drives RecStoreUtils from many threads at once, mixing appends, whole-store writes, record
 * removal, store listing and read-then-write-back on the same three text and two binary store
 * names. testRecordStore launches the four worker kinds side by side, so each worker races the
 * others over the same stores with no fixed order. There are no assertions here: three of the
 * worker kinds log a success line when they finish.
 */
package com.BRADALOR.Lib.Utils;

import android.util.Log;

import java.util.Vector;

public class RecordStoreUtilsTest_v2 {

    private static final String TEXT_STORAGE_1 = "txtStorage";

    private static final String TEXT_STORAGE_2 = "RTPublic";

    private static final String TEXT_STORAGE_3 = "HOSToSend";

    private static final String BINARY_STORAGE_1 = "EVDATA";

    private static final String BINARY_STORAGE_2 = "DBGDATA";

    private String m_txtRecord1 = "1st record",
            m_txtRecord2 = "2nd record",
            m_txtRecord3 = "1291812003000|23|odom=149313;did=101";

    private byte[] m_binRecord1 = new byte[]{
            0x31, 0x73, 0x74, 0x20, 0x42, 0x69, 0x6e, 0x61,
            0x72, 0x79, 0x52, 0x65, 0x63, 0x6f, 0x72, 0x64};

    private byte[] m_binRecord2 = new byte[]{
            0x32, 0x6e, 0x64, 0x20, 0x42, 0x69, 0x6e, 0x61,
            0x72, 0x79, 0x52, 0x65, 0x63, 0x6f, 0x72, 0x64};

    /**
     * Fifty rounds of four workers starts 200 threads; none are joined, so the method returns
     * while they may still be running.
     */
    public void testRecordStore() throws Exception {

        for (int i = 0; i < 50; i++) {
            new WriteWorker().start();
            new DeleteWorker().start();
            new ReadWorker().start();
            new ReadWriteWorker().start();
        }
    }


    /**
     * Empties all five stores, racing any append or write another worker makes to them.
     */
    public class DeleteWorker extends Thread {

        @Override
        public void run() {
            RecStoreUtils.removeAllRecords(TEXT_STORAGE_1);
            RecStoreUtils.removeAllRecords(TEXT_STORAGE_2);
            RecStoreUtils.removeAllRecords(TEXT_STORAGE_3);

            RecStoreUtils.removeAllRecords(BINARY_STORAGE_1);
            RecStoreUtils.removeAllRecords(BINARY_STORAGE_2);
        }
    }

    /**
     * Only lists the stores, so it runs concurrently with the workers that create and empty them.
     */
    public class ReadWorker extends Thread {

        @Override
        public void run() {
            super.run();
            RecStoreUtils.listRecordStores();
            Log.i("WorkerRead", "SUCCESS");
        }
    }

    /**
     * Reads each store and writes the result straight back; other workers may change the store
     * between the read and the write, so this exercises whole-store rewrites under interleaving.
     */
    public class ReadWriteWorker extends Thread{

        @Override
        public void run() {
            Vector<String> texts = RecStoreUtils.readTextStorage(TEXT_STORAGE_1);
            RecStoreUtils.writeTextStorage(TEXT_STORAGE_1, texts);

            texts = RecStoreUtils.readTextStorage(TEXT_STORAGE_2);
            RecStoreUtils.writeTextStorage(TEXT_STORAGE_2, texts);

            texts = RecStoreUtils.readTextStorage(TEXT_STORAGE_3);
            RecStoreUtils.writeTextStorage(TEXT_STORAGE_3, texts);

            byte[] bytes  =RecStoreUtils.readBinaryStorage(BINARY_STORAGE_1);
            RecStoreUtils.writeBinaryStorage(BINARY_STORAGE_1, bytes);

            bytes  =RecStoreUtils.readBinaryStorage(BINARY_STORAGE_2);
            RecStoreUtils.writeBinaryStorage(BINARY_STORAGE_2, bytes);

            Log.i("WorkerReadWrite", "SUCCESS");

        }
    }

    /**
     * Inner, non-static class, so it reads the enclosing instance's record fields; appends one
     * text record to each text store and overwrites both binary stores.
     */
    public class WriteWorker extends Thread {

        @Override
        public void run() {
            super.run();
            RecStoreUtils.appendToTextStorage(TEXT_STORAGE_1, m_txtRecord1);
            RecStoreUtils.appendToTextStorage(TEXT_STORAGE_2, m_txtRecord2);
            RecStoreUtils.appendToTextStorage(TEXT_STORAGE_3, m_txtRecord3);

            RecStoreUtils.writeBinaryStorage(BINARY_STORAGE_1, m_binRecord1);
            RecStoreUtils.writeBinaryStorage(BINARY_STORAGE_2, m_binRecord2);

            Log.i("WorkerWrite", "SUCCESS");
        }
    }
}
