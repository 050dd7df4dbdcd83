/*
 * Splits a byte array into consecutive records, each a 15-byte header starting with 'R','T', a
 * variable-length data block and a two-byte checksum, and collects the position data of the
 * records that parse and pass the checksum. Parse moves a MemoryStream cursor over the array and
 * calls extractOneAVL repeatedly; each call consumes one record's bytes and returns an AVLMessage
 * showing how far it got. The serial number of each accepted record is pushed into BTConfig and
 * stamped onto its AVLData.
 */
package com.BRADALOR.Lib.RT;

import com.BRADALOR.Lib.BT.BTConfig;
import com.BRADALOR.Lib.ByteConversion;
import com.BRADALOR.Lib.iFeedbackSink;

import java.util.Vector;

public class RTMessageParser {
	private int                m_checksumFailureCount = 0;
	// used to send feedback messages...
	private iFeedbackSink      m_feedback           = null;

	// constructor...
	// pass in a feedback function if you want to receive feedback; optional.
	RTMessageParser(iFeedbackSink feedback) {
		m_feedback = feedback;
	}

	public int getChecksumFailureCount() {
		return m_checksumFailureCount;
	}
	
	private void showMessage(String message) {
		if (m_feedback != null) {
			m_feedback.onFeedback(1, message, true, null);
		}
	}

	private void showDebug(String message) {
		if (m_feedback != null) {
			m_feedback.onFeedback(4, message, true, null);
		}
	}

	private void showError(String message) {
		if (m_feedback != null) {
			m_feedback.onFeedback(3, message, false, null);
		}
	}
	
	public Vector<AVLData> Parse(byte[] bytes) {
		Vector<AVLData> ret = new Vector<AVLData>(120);
		// The counter is reset on every call, so it reflects only the most recent array; a null or
		// empty array returns an empty vector because the stream reports end of stream at once.
		m_checksumFailureCount = 0;

		MemoryStream ms = new MemoryStream(bytes);
		// While data remains, each extractOneAVL call reads at least one byte, so this loop always
		// ends.
		while (!ms.isEos()) {
			AVLMessage lastMessageRead = extractOneAVL(ms);
			if (lastMessageRead != null) {
				if (lastMessageRead.rtMessage != null) {
					// set the latest RT serial no in the BT config...
					String serialNo = lastMessageRead.rtMessage.getRTSerialNo();
					BTConfig.setRTSerialNo(serialNo);
					
					AVLData avl = lastMessageRead.rtMessage.getPositionData();
					if (avl != null) {
						avl.setSerialNo(serialNo);
						ret.addElement(avl);
					}
				}
				else if (!lastMessageRead.checksumValid) {
					m_checksumFailureCount++;
				}
			}
		}

		return ret;
	}
	
	private AVLMessage extractOneAVL(MemoryStream ms) {
		byte[] buffer = new byte[200];
		int sum = 0;

		AVLMessage avlMessage = new AVLMessage();

		// 15-byte header starting with 'R','T'
		int iCnt = ms.readBytes(buffer, 15);
		if (iCnt == 15) {
			// If the first two bytes are not 'R','T', the bytes just read are dropped and the next
			// call starts right after them, so realignment happens only in 15-byte steps.
			if ((buffer[0] == 82) && (buffer[1] == 84)) {
				for (int i = 0; i < iCnt; i++) {
					sum = sum + ByteConversion.convertByteToInt(buffer[i]);
				}
				avlMessage.headerRead = true;
				avlMessage.rtMessage = new RTMessage(buffer);

				int dataLen = avlMessage.rtMessage.getDataLen();
				if (dataLen > 0) {
					// Data longer than the 200-byte buffer is cut to 200 bytes, and the bytes left
					// in the stream are then read as the next header.
					if (dataLen > buffer.length)
						dataLen = buffer.length;
					
					int nDataRead = ms.readBytes(buffer, dataLen);
					// A truncated data block returns with the header flagged but no checksum read.
					if (nDataRead != dataLen) {
						return avlMessage;
					}

					// update the checksum
					for (int j = 0; j < dataLen; j++)
					{
						sum = sum + ByteConversion.convertByteToInt(buffer[j]);
					}

					if (avlMessage.rtMessage.parseData(buffer)) {
						avlMessage.readOk = true;
						// check the checksum...
						int num2 = 0;
						iCnt = ms.readBytes(buffer, 2);
						if (iCnt == 2) {
							// The checksum is little-endian: bytes 0x34,0x12 give 52 + 256*18 =
							// 4660, compared with the unmasked sum of every header and data byte;
							// if fewer than two bytes remain, no comparison is made and the record
							// is kept.
							num2 = ByteConversion.convertByteToInt(buffer[0]) + (256 * ByteConversion.convertByteToInt(buffer[1]));
							if (num2 != sum) {
								avlMessage.readOk = false;
								avlMessage.checksumValid = false;
								avlMessage.rtMessage = null;
							}
						}
					} else {
						// Reading the checksum even when parsing fails keeps the stream aligned
						// with the start of the next header.
						iCnt = ms.readBytes(buffer, 2); // let's swallow the checksum
						avlMessage.rtMessage = null;
					}
				}
				else {
					avlMessage.rtMessage = null;
				}
			}
		}
		return avlMessage;
	}
	
	class MemoryStream {
		private int                m_pos                = -1;
		private byte[]             m_bytes              = null;
		
		public MemoryStream(byte[] bytes) {
			m_bytes = bytes;
			m_pos = 0;
		}
		
		/**
		 * Copies at most maxNum bytes, fewer near the end, and returns the count, 0 at end of
		 * stream; the caller's buffer must hold maxNum bytes.
		 */
		public int readBytes(byte[] buffer, int maxNum) {
			int iCnt = 0;
			if (!isEos()) {
				int num = maxNum;
				if (availableBytes() < num) {
					num = availableBytes();
				}
				for (int i = 0; i < num; i++) {
					buffer[i] = m_bytes[m_pos++];
				}
				iCnt = num;
			}
			return iCnt;
		}
		
		public int availableBytes() {
			if (isEos()) {
				return 0;
			}
			return (m_bytes.length - m_pos);
		}
		
		public boolean isEos() {
			if (m_bytes == null) {
				return true;
			}
			return ((m_pos >= m_bytes.length));
		}
	}
}
