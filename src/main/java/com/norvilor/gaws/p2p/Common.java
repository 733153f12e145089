package com.norvilor.gaws.p2p;

import android.util.Log;

import com.norvilor.gaws.app.AppConfig;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Enumeration;

/**
 * P2P 공통 함수: the device address put in packet headers and the byte conversions of the packet
 * layout. Every number is little-endian, the same order as app.Common.ByteToInt/ByteToLong.
 */
public class Common {

	/**
	 * The first IPv4 address of an interface that is up and not loopback, as dotted text (at most
	 * 15 characters, the header field size). "127.0.0.1" when there is none.
	 */
	public static String GetIPAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en != null && en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				if (!intf.isUp() || intf.isLoopback())
					continue;
				for (Enumeration<InetAddress> addr = intf.getInetAddresses(); addr.hasMoreElements();) {
					InetAddress inetAddress = addr.nextElement();
					if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (Exception ex) {
			if (AppConfig.Debuage) Log.e(AppConfig.Tag, "Common.GetIPAddress : Ex=" + ex.getMessage());
		}
		return "127.0.0.1";
	}

	/**
	 * 4 bytes, lowest byte first: 513 gives {0x01, 0x02, 0x00, 0x00}.
	 */
	public static byte[] IntToByteArray(int value) {
		return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
	}

	/**
	 * Reads the first 4 bytes, lowest byte first (the reverse of IntToByteArray).
	 */
	public static int ByteToInt(byte[] value) {
		return value[3] << 24 | (value[2] & 0xff) << 16 | (value[1] & 0xff) << 8 | (value[0] & 0xff);
	}

	/**
	 * 8 bytes, lowest byte first.
	 */
	public static byte[] longToBytes(long value) {
		return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(value).array();
	}

	/**
	 * Reads the first 8 bytes, lowest byte first (the reverse of longToBytes).
	 */
	public static long ByteToLong(byte[] value) {
		return ByteBuffer.wrap(value, 0, 8).order(ByteOrder.LITTLE_ENDIAN).getLong();
	}
}
