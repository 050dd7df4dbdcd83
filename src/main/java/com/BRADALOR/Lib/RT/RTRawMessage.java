/*
 * Decodes the serial number and payload length of a frame header once, in the constructor, and the
 * getters only return the stored values.
 */
package com.BRADALOR.Lib.RT;

import com.BRADALOR.Lib.ByteConversion;

/**
 * The 15-byte header of a device frame: 'R','T', a message type, the RT serial number (uint32
 * little-endian at offset 3) and the payload length (uint16 little-endian at offset 7); bytes 9 to
 * 14 are reserved. Input shorter than a field leaves that field at 0.
 */
public class RTRawMessage
{
    private static final int OFS_SERIAL = 3;
    private static final int OFS_DATALEN = 7;

    private long m_serialNo = 0;
    private int  m_dataLen = 0;

    public RTRawMessage(byte input[])
    {
        if (input == null)
            return;

        // The serial field needs bytes 3 to 6, so the input must hold at least 7 bytes.
        if (input.length >= OFS_SERIAL + 4)
        {
            // Each byte is widened to long before shifting, so the shift by 24 cannot overflow an
            // int; bytes 01 02 03 04 at offsets 3 to 6 give 0x04030201.
            m_serialNo = ((long)ByteConversion.convertByteToInt(input[OFS_SERIAL]))
                    | ((long)ByteConversion.convertByteToInt(input[OFS_SERIAL + 1]) << 8)
                    | ((long)ByteConversion.convertByteToInt(input[OFS_SERIAL + 2]) << 16)
                    | ((long)ByteConversion.convertByteToInt(input[OFS_SERIAL + 3]) << 24);
        }

        if (input.length >= OFS_DATALEN + 2)
        {
            // Low byte first: bytes 1C 00 at offsets 7 and 8 give 28.
            m_dataLen = ByteConversion.convertByteToInt(input[OFS_DATALEN])
                    | (ByteConversion.convertByteToInt(input[OFS_DATALEN + 1]) << 8);
        }
    }

    /**
     * Payload length declared by the header (28 for an AVL record).
     */
    public int getDataLen()
    {
        return m_dataLen;
    }

    public long getRTSerialNo()
    {
        return m_serialNo;
    }
}
