/*
 * A plain mutable holder with public fields and no logic; the defaults describe a frame not yet
 * read: no message, nothing read and no checksum failure.
 */
package com.BRADALOR.Lib.RT;

/**
 * Result of reading one AVL frame: the parsed message (null when the payload or checksum failed),
 * and flags for how far the read got. checksumValid starts true and is cleared only on a checksum
 * mismatch, so an unread frame does not count as a checksum failure.
 */
public class AVLMessage
{
    public RTMessage rtMessage = null;
    public boolean headerRead = false;
    public boolean readOk = false;
    public boolean checksumValid = true;
}
