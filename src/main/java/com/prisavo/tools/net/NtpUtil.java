/*
 * Queries NTP servers over UDP for the current time, trying a configurable list in order and
 * returning the first nonzero result. Both public getters share getNtpTimeInner and differ only in
 * whether NtpMessage converts the reply to the local zone or to zone 0. A return of 0 means every
 * server failed. The server list is static state that setNtpServers replaces for every later call.
 */
package com.prisavo.tools.net;

import android.util.Log;

import com.prisavo.domain.NtpMessage;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.util.Date;

public class NtpUtil {

    /**
     * Default servers, tried in array order until one answers.
     */
    private static String[] ntpServers = new String[] {
            "pool.ntp.org", "133.100.9.2", "129.7.1.66", "64.236.96.53"
    };

    /**
     * be set the NTP servers to ask, in order, in place of the default ones
     * 
     * @param servers
     *            host names or addresses
     */
    public static void setNtpServers(String... servers) {
        // The given array is used directly. An empty one makes both getters return 0 without
        // sending anything.
        ntpServers = servers;
    }

    public static long getNtpTimeOfZone0() {
        long ntpSysTime = 0;
        for (String curntpServer : ntpServers) {
            ntpSysTime = getNtpTimeInner(curntpServer, false);
            if (ntpSysTime != 0) {
                return ntpSysTime;
            }
        }

        // Reached only after every server returned 0, so the logged date is the epoch.
        Log.d("ntp_clock", "NTP time is : getNtpTimeOfZone0 --> " + new Date(ntpSysTime).toGMTString());
        return ntpSysTime;
    }

    public static long getNtpTimeOfCurZone() {
        long ntpSysTime = 0;
        for (String curntpServer : ntpServers) {
            ntpSysTime = getNtpTimeInner(curntpServer, true);
            if (ntpSysTime != 0) {
                return ntpSysTime;
            }
        }

        return ntpSysTime;
    }

    /**
     * Resolves the host, then makes up to retry + 1 = 3 send and receive attempts on port 123,
     * each waiting up to 10 s. One server can therefore take about 30 s before the next is tried.
     * Returns 0 on failure.
     */
    private static long getNtpTimeInner(String curTimerServerIp, boolean isTimeZoneSensitive) {
        int retry = 2;
        int port = 123;
        int timeout = 10 * 1000;
        DatagramSocket socket = null;
        int serviceStatus = -1;
        InetAddress ipv4Addr = null;
        NtpMessage msg = null;

        try {
            ipv4Addr = InetAddress.getByName(curTimerServerIp);
        } catch (UnknownHostException e1) {
            e1.printStackTrace();
            return 0;
        }

        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(timeout);

            // The loop stops at the first reply, when serviceStatus becomes 1, or after attempts
            // 0, 1 and 2.
            for (int attempts = 0; (attempts <= retry) && (serviceStatus != 1); attempts++) {
                try {
                    byte[] data = (new NtpMessage()).toByteArray();
                    DatagramPacket outgoing = new DatagramPacket(data, data.length, ipv4Addr, port);
                    socket.send(outgoing);
                    // The reply is received into the request's own array, so it overwrites the
                    // request bytes and is cut to that array's length.
                    DatagramPacket incoming = new DatagramPacket(data, data.length);
                    socket.receive(incoming);
                    msg = new NtpMessage(incoming.getData());
                    serviceStatus = 1;
                } catch (InterruptedIOException ex) {
                    ex.printStackTrace();
                }
            }
        } catch (NoRouteToHostException e) {
            Log.w("ntp", "No route to host exception for address: " + ipv4Addr);
            e.fillInStackTrace();
            return 0;
        } catch (ConnectException e) {
            Log.w("ntp", "Connection exception for address: " + ipv4Addr);
            e.fillInStackTrace();
            return 0;

        } catch (IOException ex) {
            Log.w("ntp", "IOException while polling address: " + ipv4Addr);
            ex.fillInStackTrace();
            return 0;
        } finally {
            if (socket != null) {
                // The socket is closed on every path, including the returns inside the catch
                // blocks.
                socket.close();
            }
        }

        // msg is still null only when all three attempts timed out, which yields 0.
        if (msg != null && isTimeZoneSensitive) {
            return msg.getTimeByCurZone();
        } else if (msg != null && !isTimeZoneSensitive) {
            return msg.getTimeByZone0();
        } else {

            return 0;
        }
    }
}
