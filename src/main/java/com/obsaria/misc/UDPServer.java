/*
 * Receives a single UDP datagram on port 22345, prints its payload as text, then exits.
 */
package com.obsaria.misc;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class UDPServer {

	public static void main(String[] args) {

		try {
			System.out.println("s: connecting...");
			DatagramSocket ds = new DatagramSocket(22345);
			System.out.println("s: receiving...");
			byte[] data = new byte[100];
			DatagramPacket packet = new DatagramPacket(data, data.length);
			ds.receive(packet);

			// Only the received length is decoded, using the platform default charset; datagrams
			// over 100 bytes arrive truncated.
			System.out.println(new String(data, 0, packet.getLength()));

			ds.close();
		} catch (Exception e) {
			System.out.println("s: error:" + e.getMessage());
			e.printStackTrace();
		}
	}

}
