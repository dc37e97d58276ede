/*
 * Collects the output of encoding one command: bit strings are buffered until they fill whole
 * bytes, and byte arrays are appended after any pending bits are flushed. Values recorded by item
 * code can be kept for later items, and getBytes copies the collected bytes into a new array.
 * status is compared against the DecodeUnit codes.
 */
package com.lansavio.codec.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EncodeUnit {

	public CommandItem commandItem;

	/**
	 * 状态：SUCCESS/FAILED/UNFINISH
	 */
	public int status;

	/**
	 * 已编码字节缓冲
	 */
	private List<Byte> buf;

	/**
	 * 尚未凑满一个字节的位串
	 */
	private StringBuilder bitsetSb = new StringBuilder();

	/**
	 * 待编码数据项
	 */
	public List<CodecDataItem> params;

	public Map<String, String> dynItems;

	public EncodeUnit() {
		this.buf = new ArrayList<Byte>();
	}

	public void addDynItem(String code, String value) {

		if (dynItems == null) {
			dynItems = new HashMap<String, String>();
		}
		dynItems.put(code, value);
	}

	/**
	 * Bits still pending in bitsetSb are left out until a later put completes or flushes them.
	 */
	public byte[] getBytes() {
		if (buf == null) {
			return null;
		}
		byte[] bytes = new byte[buf.size()];
		for (int i = 0; i < buf.size(); i++) {
			bytes[i] = buf.get(i);
		}
		return bytes;
	}

	/**
	 * Expects a string of '0' and '1' and emits each full group of 8 as one byte, most significant
	 * bit first; e.g. "1010000011" emits 0xA0 and keeps "11" pending. Any other character makes
	 * parseInt throw.
	 */
	public void putBitset(String bitsetStr) {
		bitsetSb.append(bitsetStr);

		int length = bitsetSb.length();
		int byteNum = length / 8;
		if (byteNum > 0) {
			for (int i = 0; i < byteNum; i++) {
				putByte((byte) Integer.parseInt(bitsetSb.substring(i * 8, (i + 1) * 8), 2));
			}
			bitsetSb.delete(0, byteNum * 8);
		}
	}

	/**
	 * Appends length zero bits; length must be 0 to 16, or substring throws.
	 */
	public void putBitsetReserve(int length) {
		String bitsetStr = "0000000000000000".substring(0, length);
		putBitset(bitsetStr);
	}

	private void putByte(byte b) {
		this.buf.add(b);
	}

	/**
	 * Pending bits are flushed as one byte, read as a binary number, so "11" becomes 0x03 with the
	 * bits in the low positions.
	 */
	public void putBytes(byte[] bytes) {

		int length = bitsetSb.length();
		if (length > 0) {
			putByte((byte) Integer.parseInt(bitsetSb.substring(0, length), 2));
			bitsetSb.delete(0, length);
		}

		for (byte b : bytes) {
			this.buf.add(b);
		}

	}

	/**
	 * 是否编码成功
	 * 
	 * @return
	 */
	public boolean isSuccess() {
		return status == DecodeUnit.DECODE_SUCCESS;
	}

	public static void main(String[] args) {
		StringBuilder bitsetSb = new StringBuilder();

		bitsetSb.append("12345678");

		System.out.println("1=====" + bitsetSb.length());

		bitsetSb.delete(0, bitsetSb.length());

		System.out.println("1=====" + bitsetSb.length());

		String bitsetStr = "0000000000000000".substring(0, 5);
		System.out.println("2=====" + bitsetStr);

	}

}
