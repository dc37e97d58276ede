/*
 * Tracks the state of decoding one byte array: a byte cursor plus a bit offset inside the current
 * byte, the command definition being decoded, a status code, values recorded by item code, and the
 * list of decoded items. Callers advance the cursors with stepByte or stepBit, realign with
 * restBitPos before byte-wise reads, and check remaining space before reading. bytes must be set
 * first, because remaining reads its length.
 */
package com.lansavio.codec.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DecodeUnit {

	/**
	 * 未完成解码
	 */
	public static final int DECODE_UNCOMPLETE = 0;
	/**
	 * 成功解码
	 */
	public static final int DECODE_SUCCESS = 1;

	/**
	 * 解码失败
	 */
	public static final int DECODE_FAILED = 2;

	/**
	 * 当前解码数据项的指令定义
	 */
	public CommandItem commandItem;

	/**
	 * 状态：DECODE_SUCCESS/ DECODE_FAILED/ DECODE_UNCOMPLETE
	 */
	public int status;

	/**
	 * 待解码字节串
	 */
	public byte[] bytes;

	/**
	 * 位指针，指示当前字节内的位偏移
	 */
	public int bitPos = 0;

	/**
	 * 位置指针，指示当前要解码的字节下标
	 */
	public int bytePos = 0;

	/**
	 * Values recorded by item code while decoding, created on first addDynItem; a repeated code
	 * keeps only the latest value.
	 */
	public Map<String, String> dynItems;

	private List<CodecDataItem> decodeItems;

	public void addDynItem(String code, String value) {

		if (dynItems == null) {
			dynItems = new HashMap<>();
		}
		dynItems.put(code, value);
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	public void stepByte() {
		stepByte(1);
	}

	public void stepByte(int step) {
		this.bytePos += step;
	}

	public void stepBit() {
		stepBit(1);
	}

	/**
	 * Carries whole bytes out of the bit offset, e.g. bitPos 6 plus step 5 is 11, which moves
	 * bytePos by 1 and leaves bitPos 3.
	 */
	public void stepBit(int step) {
		this.bitPos += step;
		if (bitPos > 7) {
			stepByte(bitPos / 8);
			bitPos %= 8;
		}
	}

	/**
	 * Moves to the start of the next byte when part of the current one was consumed; on a byte
	 * boundary only bitPos is cleared.
	 */
	public void restBitPos() {
		if (bitPos > 0) {
			stepByte();
		}
		bitPos = 0;
	}

	public boolean hasEnoughRemaing(int length, boolean isBitSet) {
		return remaining(isBitSet) >= length;
	}

	/**
	 * 获取还剩多少字节数（isBitSet为true时为位数）
	 * 
	 * @return
	 */
	public int remaining(boolean isBitSet) {
		// The bit count subtracts bits already used in the current byte, e.g. 4 bytes, bytePos 1,
		// bitPos 3 gives 3*8-3 = 21.
		if (isBitSet) {
			return (bytes.length - bytePos) * 8 - bitPos;
		} else {
			return bytes.length - bytePos;
		}
	}

	/**
	 * 解码结果集
	 * 
	 * @return
	 */
	public List<CodecDataItem> getDecodeItems() {
		return decodeItems;
	}

	public void addDecodeItem(CodecDataItem decodeItem) {
		if (decodeItems == null) {
			decodeItems = new ArrayList<>();
		}
		decodeItems.add(decodeItem);
	}

	public CommandItem getCommandItem() {
		return commandItem;
	}

	public void setCommandItem(CommandItem commandItem) {
		this.commandItem = commandItem;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public int getBitPos() {
		return bitPos;
	}

	public void setBitPos(int bitPos) {
		this.bitPos = bitPos;
	}

	public int getBytePos() {
		return bytePos;
	}

	public void setBytePos(int bytePos) {
		this.bytePos = bytePos;
	}

	public Map<String, String> getDynItems() {
		return dynItems;
	}

	public void setDynItems(Map<String, String> dynItems) {
		this.dynItems = dynItems;
	}

	public void setDecodeItems(List<CodecDataItem> decodeItems) {
		this.decodeItems = decodeItems;
	}

	/**
	 * 是否解码成功
	 * 
	 * @return
	 */
	public boolean isSuccess() {
		// status starts at 0, which is DECODE_UNCOMPLETE, so this stays false until DECODE_SUCCESS
		// is set.
		return status == DECODE_SUCCESS;
	}

}
