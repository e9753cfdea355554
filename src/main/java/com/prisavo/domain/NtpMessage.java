package com.prisavo.domain;

import java.util.TimeZone;

/**
 * An NTP packet (RFC 4330): a client request, or the server's reply read from its bytes.
 */
public class NtpMessage {
	/** seconds from 1900-01-01, NTP's epoch, to 1970-01-01 */
	private static final long SECONDS_1900_TO_1970 = 2208988800L;

	private static final int PACKET_LENGTH = 48;

	private static final int TRANSMIT_TIMESTAMP_OFFSET = 40;

	private final byte[] data;

	/**
	 * A client request: version 3, mode 3 (client), with the current time as transmit time.
	 */
	public NtpMessage() {
		data = new byte[PACKET_LENGTH];
		data[0] = (byte) ((3 << 3) | 3);
		writeTimestamp(data, TRANSMIT_TIMESTAMP_OFFSET, System.currentTimeMillis());
	}

	/**
	 * A server's reply.
	 */
	public NtpMessage(byte[] reply) {
		data = reply;
	}

	public byte[] toByteArray() {
		return data;
	}

	/**
	 * @return the reply's transmit time in milliseconds since 1970 (UTC)
	 */
	public long getTimeByZone0() {
		long seconds = readUnsigned32(data, TRANSMIT_TIMESTAMP_OFFSET);
		long fraction = readUnsigned32(data, TRANSMIT_TIMESTAMP_OFFSET + 4);
		return (seconds - SECONDS_1900_TO_1970) * 1000 + (fraction * 1000 >>> 32);
	}

	/**
	 * @return the transmit time shifted by the default time zone's offset
	 */
	public long getTimeByCurZone() {
		long time = getTimeByZone0();
		return time + TimeZone.getDefault().getOffset(time);
	}

	private static long readUnsigned32(byte[] bytes, int offset) {
		long value = 0;
		for (int i = 0; i < 4; i++) {
			value = (value << 8) | (bytes[offset + i] & 0xff);
		}
		return value;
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
}
