/*
 * Stand-in for an NTP server, which can't be had here. Answers NTP client requests on 127.0.0.1
 * (port 123 by default, as NtpUtil asks; needs root) with this machine's clock, echoing the
 * request's transmit time as the originate time.
 * Run: java stubs/java/stubs/NtpServer.java [PORT]
 */
package stubs;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class NtpServer {
	private static final long SECONDS_1900_TO_1970 = 2208988800L;

	/** Starts answering on 127.0.0.1:port in a daemon thread; close the socket to stop. */
	public static DatagramSocket start(int port) throws IOException {
		DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		Thread thread = new Thread(() -> serve(socket), "ntp-stand-in");
		thread.setDaemon(true);
		thread.start();
		return socket;
	}

	private static void serve(DatagramSocket socket) {
		byte[] buffer = new byte[48];
		while (!socket.isClosed()) {
			try {
				DatagramPacket request = new DatagramPacket(buffer, buffer.length);
				socket.receive(request);
				long received = System.currentTimeMillis();
				int mode = buffer[0] & 0x7;
				if (request.getLength() < 48 || mode != 3) {
					continue;
				}
				byte[] reply = new byte[48];
				int version = (buffer[0] >> 3) & 0x7;
				reply[0] = (byte) ((version << 3) | 4); // no leap warning, server mode
				reply[1] = 1; // stratum: primary reference
				reply[2] = buffer[2]; // poll interval as asked
				reply[3] = (byte) -20; // precision, about a microsecond
				System.arraycopy("LOCL".getBytes(), 0, reply, 12, 4);
				writeTimestamp(reply, 16, received); // reference
				System.arraycopy(buffer, 40, reply, 24, 8); // originate = request's transmit
				writeTimestamp(reply, 32, received);
				writeTimestamp(reply, 40, System.currentTimeMillis());
				socket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
			} catch (IOException e) {
				if (!socket.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	private static void writeTimestamp(byte[] bytes, int offset, long millis) {
		long seconds = millis / 1000 + SECONDS_1900_TO_1970;
		long fraction = ((millis % 1000) << 32) / 1000;
		for (int i = 3; i >= 0; i--) {
			bytes[offset + i] = (byte) seconds;
			bytes[offset + 4 + i] = (byte) fraction;
			seconds >>>= 8;
			fraction >>>= 8;
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 123;
		start(port);
		System.out.println("NTP on 127.0.0.1:" + port);
		Thread.currentThread().join();
	}
}
