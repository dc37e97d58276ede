/*
 * Converts between byte arrays and hex strings, unsigned integers, BCD numbers, dates and bit
 * strings, each optionally in reversed byte or bit order. Every method is static and keeps no
 * state. The integer and BCD readers build the value most significant byte first and take source
 * indexes from the end when lowByteBefore is set.
 */
package com.lansavio.codec.utils;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 字节工具：16进制串为大写、每字节两位；lowByteBefore为true表示低字节在前（字节逆序）；
 * 位串为'0'/'1'字符串，字节的第0位为最高位
 */
public class ByteUtils {

	/**
	 * 16进制串转字节数组，字节间可有空格
	 */
	public static byte[] hexStrToBytes(String hexStr) {
		return hexStrToBytes(hexStr, false);
	}

	public static byte[] hexStrToBytes(String hexStr, boolean lowByteBefore) {
		String str = hexStr.replaceAll("\\s", "");
		// An odd-length string loses its last digit, since only length/2 pairs are read. A non-hex
		// pair throws NumberFormatException. With lowByteBefore, "12 34" gives {0x34, 0x12}.
		byte[] bytes = new byte[str.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[lowByteBefore ? bytes.length - 1 - i : i] = hexStrToByte(str.substring(i * 2, i * 2 + 2));
		}
		return bytes;
	}

	/**
	 * 一或两位16进制字符转字节，"5"为0x05
	 */
	public static byte hexStrToByte(String hexStr) {
		return (byte) Integer.parseInt(hexStr.trim(), 16);
	}

	public static String byteToHexStr(byte b) {
		return String.format("%02X", b & 0xFF);
	}

	public static String bytesToHexStr(byte[] bytes) {
		return bytesToHexStr(bytes, null);
	}

	public static String bytesToHexStr(byte[] bytes, String separator) {
		return bytesToHexStr(bytes, 0, bytes.length, false, separator);
	}

	public static String bytesToHexStr(byte[] bytes, int pos, int len, boolean lowByteBefore) {
		return bytesToHexStr(bytes, pos, len, lowByteBefore, null);
	}

	/**
	 * separator为null时字节间无分隔
	 */
	public static String bytesToHexStr(byte[] bytes, int pos, int len, boolean lowByteBefore, String separator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++) {
			if (i > 0 && separator != null) {
				sb.append(separator);
			}
			sb.append(byteToHexStr(bytes[lowByteBefore ? pos + len - 1 - i : pos + i]));
		}
		return sb.toString();
	}

	/**
	 * 字节转无符号整数
	 */
	public static long bytesToInt(byte[] bytes, int pos, int len, boolean lowByteBefore) {
		long value = 0;
		for (int i = 0; i < len; i++) {
			// Example: {0x4C, 0x00} at pos 0, len 2 with lowByteBefore gives 0x004C = 76. An
			// eighth byte with its top bit set makes the long negative.
			value = (value << 8) | (bytes[lowByteBefore ? pos + len - 1 - i : pos + i] & 0xFF);
		}
		return value;
	}

	public static byte[] intToBytes(int value, int len, boolean lowByteBefore) {
		byte[] bytes = new byte[len];
		for (int i = 0; i < len; i++) {
			// Widening to long lets shifts of 32 bits or more work for len above 4, filling with
			// sign bits instead of wrapping the shift count. For example, 300 with len 2 gives
			// {0x01, 0x2C}, or {0x2C, 0x01} with lowByteBefore.
			bytes[lowByteBefore ? i : len - 1 - i] = (byte) ((long) value >> (i * 8));
		}
		return bytes;
	}

	/**
	 * BCD码转整数，每字节两位十进制
	 */
	public static long bcdBytesToInt(byte[] bytes, int pos, int len, boolean lowByteBefore) {
		long value = 0;
		for (int i = 0; i < len; i++) {
			int b = bytes[lowByteBefore ? pos + len - 1 - i : pos + i] & 0xFF;
			// Nibbles above 9 are not rejected. Example: {0x12, 0x34} read high byte first gives
			// 12, then 12*100+34 = 1234.
			value = value * 100 + (b >> 4) * 10 + (b & 0x0F);
		}
		return value;
	}

	public static byte[] intToBcdBytes(long value, int len, boolean lowByteBefore) {
		byte[] bytes = new byte[len];
		for (int i = 0; i < len; i++) {
			int twoDigits = (int) (value % 100);
			value /= 100;
			// Fills from the least significant digit pair and drops digits beyond 2*len, so 1234
			// with len 3 gives {0x00, 0x12, 0x34}.
			bytes[lowByteBefore ? i : len - 1 - i] = (byte) ((twoDigits / 10) << 4 | twoDigits % 10);
		}
		return bytes;
	}

	public static byte[] copyBytes(byte[] src, int pos, int len) {
		byte[] bytes = new byte[len];
		System.arraycopy(src, pos, bytes, 0, len);
		return bytes;
	}

	public static byte[] concatBytes(byte[] first, byte[] second) {
		byte[] bytes = new byte[first.length + second.length];
		System.arraycopy(first, 0, bytes, 0, first.length);
		System.arraycopy(second, 0, bytes, first.length, second.length);
		return bytes;
	}

	public static String getString(byte[] bytes, String charset) {
		return new String(bytes, Charset.forName(charset));
	}

	public static byte[] getBytes(String str, String charset) {
		return str.getBytes(Charset.forName(charset));
	}

	/**
	 * 时间转BCD码，格式如"YYMMDDHHMISS"（MI为分钟）
	 */
	public static byte[] dateToBcd(Date date, String format) {
		// The result is a SimpleDateFormat pattern using the JVM's default time zone. The
		// formatted text is digits only, so each two digits parse back as one BCD byte; for
		// example, 35 seconds become byte 0x35.
		String pattern = format.replace("YY", "yy").replace("DD", "dd").replace("MI", "mm").replace("SS", "ss");
		return hexStrToBytes(new SimpleDateFormat(pattern).format(date));
	}

	/**
	 * 从第pos字节的第bitPos位起读len位；lowBitBefore为true时位串逆序
	 */
	public static String bytesToBitSetString(byte[] bytes, int pos, int bitPos, int len, boolean lowBitBefore) {
		StringBuilder sb = new StringBuilder();
		for (int i = bitPos; i < bitPos + len; i++) {
			// Run bit i sits in byte pos + i/8 at shift 7 - i%8, so a run may cross bytes. For
			// 0xC0, bitPos 1 and len 3 read "100", which becomes "001" with lowBitBefore.
			sb.append((bytes[pos + i / 8] >> (7 - i % 8)) & 1);
		}
		return lowBitBefore ? sb.reverse().toString() : sb.toString();
	}

	public static String byteToBitSetStr(byte b, int start, int len, boolean lowBitBefore) {
		return bytesToBitSetString(new byte[] { b }, 0, start, len, lowBitBefore);
	}

	/**
	 * 整数转len位位串，高位在前；lowBitBefore只在写入字节时翻转（bitSetStringToBytes）
	 */
	public static String intToBitSetStr(int value, int len, boolean lowBitBefore) {
		StringBuilder sb = new StringBuilder();
		for (int i = len - 1; i >= 0; i--) {
			// Bits above len are dropped: 5 with len 4 gives "0101", and 20 with len 4 gives
			// "0100".
			sb.append((value >> i) & 1);
		}
		return sb.toString();
	}

	/**
	 * 位串转字节，不足一字节的低位补0
	 */
	public static byte[] bitSetStringToBytes(String bitSetStr, boolean lowBitBefore) {
		// Reversal happens before packing, so "110" with lowBitBefore packs as "011" into 0x60.
		// Any character other than '1' counts as 0.
		String bits = lowBitBefore ? new StringBuilder(bitSetStr).reverse().toString() : bitSetStr;
		byte[] bytes = new byte[(bits.length() + 7) / 8];
		for (int i = 0; i < bits.length(); i++) {
			if (bits.charAt(i) == '1') {
				bytes[i / 8] |= 0x80 >> (i % 8);
			}
		}
		return bytes;
	}
}
