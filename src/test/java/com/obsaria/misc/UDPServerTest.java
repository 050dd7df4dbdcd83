/*
 * Runs the UDP receiver's main in its own thread and sends it one text datagram over loopback. It
 * then checks that the thread ended and that a receiving line and the datagram's text were
 * printed. Standard output goes to a buffer for the run and is restored in finally.
 */
package com.obsaria.misc;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The receiver prints the one datagram that reaches port 22345. */
public class UDPServerTest {

    @Test
    public void printsTheDatagramItReceives() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // Autoflush makes each println reach the buffer at once.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            Thread server = new Thread(() -> UDPServer.main(new String[0]));
            server.start();
            byte[] text = "cmd=PING;app=test".getBytes(StandardCharsets.UTF_8);
            try (DatagramSocket socket = new DatagramSocket()) {
                // resent until the receiver, bound in its own thread, has taken one
                for (int i = 0; i < 50 && server.isAlive(); i++) {
                    socket.send(new DatagramPacket(text, text.length, InetAddress.getLoopbackAddress(), 22345));
                    server.join(100);
                }
            }
            assertTrue(!server.isAlive());
        } finally {
            System.setOut(console);
        }
        assertTrue(out.toString("UTF-8").contains("s: receiving...\ncmd=PING;app=test\n"));
    }
}
