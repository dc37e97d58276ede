/*
 * Tests the field types one at a time: each is given a byte length and an optional params string,
 * then converted from a value string to bytes and back. From the cases shown, the first param sets
 * the decimal places and the second reverses the byte order. HEX takes a third param that makes
 * the value signed, while BitSet and IEEE754 read their params differently. The tests also pin
 * down the edge cases the engine relies on: all-FF fields read as null, zero-padded text, bit
 * offsets, and fields that report empty until a value is set.
 */
package com.lansavio.codec.engine.datatype;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lansavio.codec.utils.ByteUtils;

import org.junit.Test;

/**
 * Field types: value to bytes and back, and the branches the engine rests on.
 */
public class DataTypeTest {

	/**
	 * Params are applied only when given, so null keeps the type's defaults; an empty string is
	 * passed through and, for HEX_STR, behaves like null.
	 */
	private static <T extends DataType> T type(T dt, int length, String params) {
		dt.setLength(length);
		if (params != null) {
			dt.setParams(params);
		}
		return dt;
	}

	/** Value to bytes, and the bytes read back by a fresh field into the same value. */
	private static void roundTrip(DataType out, DataType in, String value, String hex) {
		out.setValue(value);
		assertEquals(hex, ByteUtils.bytesToHexStr(out.getBytes(), " "));
		// A separate instance decodes, so the value must be rebuilt from the bytes alone and not
		// from state left by setValue.
		in.setBytes(ByteUtils.hexStrToBytes(hex));
		assertEquals(value, in.getValue());
	}

	@Test
	public void a1FractionBytesFirstAndAllFfEmpty() {
		DataTypeA1 dt = type(new DataTypeA1(), 4, "2,0");
		dt.setBytes(ByteUtils.hexStrToBytes("10 12 12 11"));
		// The first two bytes are the fraction and the last two the integer, each low byte first:
		// 12 11 gives 0x1112 = 4370 and 10 12 gives 0x1210 = 4624.
		assertEquals("4370.4624", dt.getValue());
		assertEquals("10 12 12 11", dt.toHexString());

		DataTypeA1 empty = type(new DataTypeA1(), 4, "2,0");
		empty.setBytes(ByteUtils.hexStrToBytes("FF FF FF FF"));
		assertNull(empty.getValue());
	}

	@Test
	public void a2LowByteFirst() {
		roundTrip(type(new DataTypeA2(), 4, "1"), type(new DataTypeA2(), 4, "1"), "1234", "04 03 02 01");
	}

	@Test
	public void asciiZeroPaddedAndAllZeroField() {
		roundTrip(type(new DataTypeASCII(), 6, null), type(new DataTypeASCII(), 6, null), "AB12", "41 42 31 32 00 00");

		DataTypeASCII lead = type(new DataTypeASCII(), 4, null);
		lead.setBytes(ByteUtils.hexStrToBytes("00 41 42 00"));
		assertEquals("AB", lead.getValue());

		// an all-zero field at the very end of the data reads as empty, not past the array
		DataTypeASCII zero = type(new DataTypeASCII(), 3, null);
		// The offset 1 leaves exactly 3 zero bytes.
		zero.setBytes(ByteUtils.hexStrToBytes("41 00 00 00"), 1);
		assertEquals("", zero.getValue());
	}

	@Test
	public void bcdDecimalsRoundingNegativeAndLowByteFirst() {
		// Two decimals with the high byte first: 1234.56 is stored as the digits 123456. A
		// negative value gets F in its top nibble, and "0,1" reverses the byte order.
		roundTrip(type(new DataTypeBCD(), 4, "2,0"), type(new DataTypeBCD(), 4, "2,0"), "1234.56", "00 12 34 56");
		roundTrip(type(new DataTypeBCD(), 4, "2,0"), type(new DataTypeBCD(), 4, "2,0"), "2.01", "00 00 02 01");
		roundTrip(type(new DataTypeBCD(), 4, "2,0"), type(new DataTypeBCD(), 4, "2,0"), "-12.5", "F0 00 12 50");
		roundTrip(type(new DataTypeBCD(), 3, "0,1"), type(new DataTypeBCD(), 3, "0,1"), "123456", "56 34 12");
	}

	@Test
	public void bitSetFromBitOffset() {
		// 0x5A = 0101 1010: bits 2..5 are 0110
		DataTypeBitSet dt = type(new DataTypeBitSet(), 4, null);
		dt.setBitPos(2);
		dt.setBytes(ByteUtils.hexStrToBytes("5A"));
		assertEquals("6", dt.getValue());

		// Param "0" returns the raw bit string, while no params give the decimal value, 0110 = 6.
		DataTypeBitSet bits = type(new DataTypeBitSet(), 4, "0");
		bits.setBitPos(2);
		bits.setBytes(ByteUtils.hexStrToBytes("5A"));
		assertEquals("0110", bits.getValue());
	}

	@Test
	public void bitSetRoundTripEitherBitOrder() {
		// 42768 is 0xA710; with "1,1" the 5 bits 00110 are reversed to 01100 and packed from the
		// top of the byte, giving 0x60.
		roundTrip(type(new DataTypeBitSet(), 16, "1"), type(new DataTypeBitSet(), 16, "1"), "42768", "A7 10");
		// low bit first: the value reads back the same, and the bits go out reversed
		DataTypeBitSet low = type(new DataTypeBitSet(), 5, "1,1");
		low.setValue("6");
		assertEquals("6", low.getValue());
		assertEquals("01100", low.getBitSetStr());
		roundTrip(type(new DataTypeBitSet(), 5, "1,1"), type(new DataTypeBitSet(), 5, "1,1"), "6", "60");
	}

	@Test
	public void hexDecimalsAndSigned() {
		// 128.95 with two decimals is 12895 = 0x325F.
		roundTrip(type(new DataTypeHEX(), 4, "2,0"), type(new DataTypeHEX(), 4, "2,0"), "128.95", "00 00 32 5F");
		// The third param makes the value signed: -2 is 0xFFFE, sent low byte first, while the
		// unsigned field below reads the same bytes as 65534.
		roundTrip(type(new DataTypeHEX(), 2, "0,1,1"), type(new DataTypeHEX(), 2, "0,1,1"), "-2", "FE FF");
		DataTypeHEX unsigned = type(new DataTypeHEX(), 2, "0,1");
		unsigned.setBytes(ByteUtils.hexStrToBytes("FE FF"));
		assertEquals("65534", unsigned.getValue());
	}

	@Test
	public void hexStrPaddedAndLowByteFirst() {
		DataTypeHEX_STR dt = type(new DataTypeHEX_STR(), 4, null);
		dt.setValue("DFCE1");
		// The odd digit count is padded with a trailing 0, and zero bytes fill the rest of the
		// field.
		assertEquals("DF CE 10 00", dt.toHexString());
		roundTrip(type(new DataTypeHEX_STR(), 6, "1"), type(new DataTypeHEX_STR(), 6, "1"), "201903111056", "56 10 11 03 19 20");
		// empty params keep the high byte first, as no params do
		DataTypeHEX_STR plain = type(new DataTypeHEX_STR(), 2, "");
		plain.setValue("ABCD");
		assertEquals("AB CD", plain.toHexString());
	}

	@Test
	public void ieee754BitsAndAllFfEmpty() {
		roundTrip(type(new DataTypeIEEE754(), 4, "0"), type(new DataTypeIEEE754(), 4, "0"), "15.0", "41 70 00 00");
		// 15.0 is 0x41700000 and -2.5 is 0xC0200000; param "1" sends the bytes reversed.
		roundTrip(type(new DataTypeIEEE754(), 4, "1"), type(new DataTypeIEEE754(), 4, "1"), "-2.5", "00 00 20 C0");
		DataTypeIEEE754 empty = type(new DataTypeIEEE754(), 4, "0");
		empty.setBytes(ByteUtils.hexStrToBytes("FF FF FF FF"));
		assertNull(empty.getValue());
	}

	@Test
	public void ipEitherByteOrder() {
		// Param "1" writes the octets in reverse: 164, 33, 236, 115.
		roundTrip(type(new DataTypeIP(), 4, "1"), type(new DataTypeIP(), 4, "1"), "115.236.33.164", "A4 21 EC 73");
		DataTypeIP dt = type(new DataTypeIP(), 4, null);
		dt.setValue("127.0.0.1");
		assertArrayEquals(new byte[] { 127, 0, 0, 1 }, dt.getBytes());
	}

	@Test
	public void emptyUntilFilled() {
		for (DataType dt : new DataType[] { type(new DataTypeHEX_STR(), 2, null), type(new DataTypeIP(), 4, null),
				type(new DataTypeA2(), 1, null), type(new DataTypeASCII(), 2, null), type(new DataTypeBCD(), 2, null) }) {
			assertTrue(dt.isEmpty());
			dt.setValue("1");
			// The class name is the failure message, showing which type stayed empty.
			assertFalse(dt.getClass().getSimpleName(), dt.isEmpty());
		}
		// an unset number prints no hex
		assertNull(type(new DataTypeHEX(), 2, null).toHexString());
		assertNull(type(new DataTypeBCD(), 2, null).toHexString());
		assertNull(type(new DataTypeA1(), 4, null).toHexString());
		// A field that read all FF as "no reading" prints no hex, just as an unset one does.
		DataTypeIEEE754 noReading = type(new DataTypeIEEE754(), 4, "0");
		noReading.setBytes(ByteUtils.hexStrToBytes("FF FF FF FF"));
		assertNull(noReading.toHexString());
	}
}
