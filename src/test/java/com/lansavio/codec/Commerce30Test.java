/*
 * JUnit tests for the static Commerce30 API: Decode on meter-style frames, and every command
 * builder checked byte by byte. frame builds a meter's frame with METER's address and a fixed
 * time, and encrypts the data when the meter type has bit 0x80 set. data parses a built frame
 * back, asserting its structure before returning the data, decrypted if needed, as spaced hex.
 * Several tests round-trip, feeding builder output to Decode as if a meter sent it. Encryption and
 * decryption on the test side both go through aes with KEY.
 */
package com.lansavio.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lansavio.codec.engine.CodecDataItem;
import com.lansavio.codec.utils.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class Commerce30Test {

	private static final String METER = "201903111056";
	/**
	 * aes uses this for both directions; 32 hex digits give a 16-byte AES-128 key.
	 */
	private static final String KEY = "01020304050607080000000000000000";

	/**
	 * Creates a new PKCS5 Cipher on each call. Decrypting data whose padding does not check out
	 * throws, which fails the test.
	 */
	private static byte[] aes(int mode, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(ByteUtils.hexStrToBytes(KEY), "AES"));
		return cipher.doFinal(data);
	}

	private static String hex(byte[] bytes) {
		return ByteUtils.bytesToHexStr(bytes, " ");
	}

	/**
	 * Takes alternating keys and values. A repeated key keeps its last value, and an odd count
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private static Map<String, String> params(String... kv) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put(kv[i], kv[i + 1]);
		}
		return map;
	}

	/** A frame as a meter sends it, with the sample's time. */
	private static byte[] frame(int funCode, int meterType, String cmd, int seq, String dataHex) throws Exception {
		byte[] data = ByteUtils.hexStrToBytes(dataHex);
		// Bit 0x80 of the meter type marks encrypted data. The plain bytes get a two-byte
		// little-endian length in front, are encrypted, and a zero byte goes before the
		// ciphertext.
		if ((meterType & 0x80) != 0) {
			byte[] plain = ByteUtils.concatBytes(new byte[] { (byte) data.length, (byte) (data.length >> 8) }, data);
			data = ByteUtils.concatBytes(new byte[1], aes(Cipher.ENCRYPT_MODE, plain));
		}
		// The address bytes 56 10 11 03 19 20 are METER's digits low byte first. The length counts
		// the bytes from the time field to the end of the data: 6 time, 1 type, 2 command and 1
		// byte 20, so empty data gives 0A 00 and a 23-byte frame.
		byte[] head = ByteUtils.hexStrToBytes(String.format("68 56 10 11 03 19 20 68 %02X %02X %02X 19 03 11 13 26 35 %02X",
				funCode, (data.length + 10) & 0xFF, (data.length + 10) >> 8, meterType));
		// The command is written low byte first, so "AA05" lands as 05 AA. The seq byte and the
		// data follow it.
		byte[] msg = ByteUtils.concatBytes(ByteUtils.concatBytes(head, ByteUtils.hexStrToBytes(cmd, true)),
				ByteUtils.concatBytes(new byte[] { (byte) seq }, data));
		// The checksum is the low eight bits of the sum of every byte before it, starting at the
		// first 0x68.
		int cs = 0;
		for (byte b : msg) {
			cs += b & 0xFF;
		}
		return ByteUtils.concatBytes(msg, new byte[] { (byte) cs, 0x16 });
	}

	/**
	 * Checks a frame's header, length, checksum and end byte, and returns its data bytes,
	 * decrypted for an encrypted meter type.
	 */
	private static String data(byte[] msg, String funCmd, String meterType, boolean haveNextCmd) throws Exception {
		assertEquals("68 56 10 11 03 19 20 68", hex(Arrays.copyOfRange(msg, 0, 8)));
		assertEquals(funCmd.substring(0, 2), ByteUtils.byteToHexStr(msg[8]));
		// The length field equals the frame size minus 13: the eight bytes from 0x68 to 0x68, the
		// function byte, two length bytes, the checksum and the end byte.
		assertEquals(msg.length - 13, ByteUtils.bytesToInt(msg, 9, 2, true));
		assertEquals(meterType, ByteUtils.byteToHexStr(msg[17]));
		assertEquals(funCmd.substring(2), ByteUtils.bytesToHexStr(msg, 18, 2, true));
		// Byte 20 is 0 when another command follows and 1 otherwise.
		assertEquals(haveNextCmd ? 0 : 1, msg[20]);
		int cs = 0;
		for (int i = 0; i < msg.length - 2; i++) {
			cs += msg[i] & 0xFF;
		}
		assertEquals((byte) cs, msg[msg.length - 2]);
		assertEquals(0x16, msg[msg.length - 1]);
		byte[] data = Arrays.copyOfRange(msg, 21, msg.length - 2);
		if ((ByteUtils.hexStrToByte(meterType) & 0x80) != 0) {
			assertEquals(0, data[0]); // 分包序号
			// An encrypted frame holding only the zero leading byte carries no data, as
			// ReadParameter does for meter type 92.
			if (data.length == 1) {
				return "";
			}
			byte[] plain = aes(Cipher.DECRYPT_MODE, Arrays.copyOfRange(data, 1, data.length));
			// The first two plain bytes, low byte first, must count the bytes after them.
			assertEquals(plain.length - 2, ByteUtils.bytesToInt(plain, 0, 2, true));
			data = Arrays.copyOfRange(plain, 2, plain.length);
		}
		return hex(data);
	}

	private static String value(List<CodecDataItem> items, String code) {
		return CodecDataItem.FindDto(code, items, false).getValue();
	}

	private static String bcd4(String digits) {
		return digits.substring(0, 2) + " " + digits.substring(2, 4) + " " + digits.substring(4, 6) + " " + digits.substring(6);
	}

	private static String ascii(String text, int length) {
		// Encodes the text in the platform default charset, cut or zero-padded to length, and
		// returns it as spaced hex.
		return hex(Arrays.copyOf(text.getBytes(), length));
	}

	// ---- Decode

	@Test
	public void decodeSampleReportAndEcho() throws Exception {
		byte[] msg = ByteUtils.hexStrToBytes("68 56 10 11 03 19 20 68 85 4C 00 19 03 11 13 26 35 12 01 AA 00 14 01 19 03 11 13 26 35 00 00 00 00 00 00 00 00 00 00 A0 0F 02 00 00 00 00 00 00 A0 00 8A 4C 5C 06 64 FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF 00 FF FF 00 FF 2B 16");
		// The flag reaches the echo frame: true here gives byte 20 = 0 in the echo, while false in
		// decodePriceReportEchoes gives 1.
		DecodeResult rs = Commerce30.Decode(msg, true);
		assertTrue(rs.isSuccess());
		assertEquals(METER, rs.getMeterCode());
		assertEquals("12", rs.getMeterType());
		assertEquals("05AA01", rs.getCmdCode());
		assertEquals("190311132635", rs.getTime());
		List<CodecDataItem> items = rs.getDataItems();
		assertEquals("190311132635", value(items, "03"));
		assertEquals("4.0", value(items, "07"));
		assertEquals("2", value(items, "08"));
		assertEquals("-118", value(items, "12"));
		assertEquals("1678138444", value(items, "13"));
		// the history runs to the last data byte: 16 records, the last "00 FF"
		CodecDataItem history = CodecDataItem.FindDto("14", items, false);
		// The history item's value is its record count, and each record is one list in subItems.
		assertEquals("16", history.getValue());
		assertNull(history.getSubItems().get(0).get(0).getValue());
		assertEquals("255.00", history.getSubItems().get(15).get(0).getValue());
		// The echo reuses the report's command with function 05 and carries no data bytes.
		assertEquals("", data(rs.getEchoData(), "05AA01", "12", true));
		assertTrue(rs.isCmdable());
	}

	@Test
	public void decodeShortOpenResult() throws Exception {
		// Function 0x85 with command AA00 is reported as 85AA00 and gets no echo.
		DecodeResult rs = Commerce30.Decode(frame(0x85, 0x12, "AA00", 1, "01"), false);
		assertTrue(rs.isSuccess());
		assertEquals("85AA00", rs.getCmdCode());
		assertEquals("1", value(rs.getDataItems(), "01"));
		assertNull(rs.getEchoData());
	}

	@Test
	public void decodeOpenPacketItems() throws Exception {
		byte[] msg = Commerce30.MakeOpenPacket(METER, "12", params("openState", "1", "payType", "2", "prestoreAmount", "50"));
		// A command frame built by MakeOpenPacket decodes as if received, under code 05AA00.
		DecodeResult rs = Commerce30.Decode(msg, false);
		assertTrue(rs.isSuccess());
		assertEquals("05AA00", rs.getCmdCode());
		assertEquals("50.0", value(rs.getDataItems(), "01"));
		assertEquals("5", value(rs.getDataItems(), "75"));
		assertEquals("0", value(rs.getDataItems(), "82"));
		assertEquals("1", value(rs.getDataItems(), "73"));
	}

	@Test
	public void decodeLogWithNextPartEchoesAndBlocksCommands() throws Exception {
		// The data holds two seven-byte records, each six time bytes plus one byte. Sequence 1
		// means a later part is still to come.
		DecodeResult rs = Commerce30.Decode(frame(0x81, 0x12, "AA08", 1, "19 03 10 08 00 00 01 19 03 11 09 30 00 02"), true);
		assertTrue(rs.isSuccess());
		assertEquals("01AA08", rs.getCmdCode());
		CodecDataItem records = rs.getDataItems().get(0);
		assertEquals("2", records.getValue());
		assertEquals("190311093000", value(records.getSubItems().get(1), "01"));
		assertEquals("2", value(records.getSubItems().get(1), "02"));
		// The echo data is the single byte 02, and commands stay blocked while parts remain.
		assertEquals("02", data(rs.getEchoData(), "01AA08", "12", true));
		assertFalse(rs.isCmdable());

		// the last part (sequence 0): no echo; the shortest frame, 23 bytes, holds no record
		byte[] last = frame(0x81, 0x12, "AA08", 0, "");
		assertEquals(23, last.length);
		rs = Commerce30.Decode(last, true);
		assertTrue(rs.isSuccess());
		assertEquals("0", rs.getDataItems().get(0).getValue());
		assertNull(rs.getEchoData());
		assertTrue(rs.isCmdable());
	}

	@Test
	public void decodePriceReportEchoes() throws Exception {
		String model = "01 01 01 00 0C 19 04 01 00 00 00 03 20 00 00 01 00 00 00 03 20 09 99 99 99 00 00 03 20 09 99 99 99"
				+ " 00 00 03 20 09 99 99 99 00 00 03 20 09 99 99 99 00 6F 02";
		DecodeResult rs = Commerce30.Decode(frame(0x85, 0x12, "AA09", 0, model), false);
		assertTrue(rs.isSuccess());
		// The bytes 00 00 03 20 read as 3.2, matching the value times 100 in BCD.
		assertEquals("3.2", value(rs.getDataItems(), "07"));
		assertEquals("006F", value(rs.getDataItems(), "17"));
		assertEquals("", data(rs.getEchoData(), "05AA09", "12", false));
	}

	@Test
	public void decodeEncryptedAnswer() throws Exception {
		// Meter type 0x92 has bit 0x80 set, so frame encrypts the single data byte and Decode has
		// to decrypt it.
		DecodeResult rs = Commerce30.Decode(frame(0x84, 0x92, "AA05", 0, "00"), false);
		assertTrue(rs.isSuccess());
		assertEquals("92", rs.getMeterType());
		assertEquals("04AA05", rs.getCmdCode());
		assertEquals("0", value(rs.getDataItems(), "01"));
	}

	@Test
	public void decodeMeterAnswerToEachCommand() throws Exception {
		for (String cmd : new String[] { "04AA02", "04AA05", "04AA06", "04AA07", "01AA04", "04AA0C", "04AA0D", "06AA12", "04AA21" }) {
			// The meter's answer carries the command's function byte with 0x80 set; for example,
			// 04 becomes 0x84.
			int fun = ByteUtils.hexStrToByte(cmd.substring(0, 2)) | 0x80;
			DecodeResult rs = Commerce30.Decode(frame(fun, 0x12, cmd.substring(2), 0, "01"), false);
			assertTrue(cmd, rs.isSuccess());
			// For each of these answers, the reported code is the command as sent, without the
			// 0x80 bit.
			assertEquals(cmd, rs.getCmdCode());
			assertEquals(cmd, "1", value(rs.getDataItems(), "01"));
		}
		// the read commands are answered with the items of the matching set command
		String params = data(Commerce30.SetParameter(METER, "12", params("ip", "127.0.0.1", "port", "5683"), true), "04AA02", "12", true);
		// The data bytes SetParameter sends serve as the meter's answer to read command AA02.
		DecodeResult rs = Commerce30.Decode(frame(0x81, 0x12, "AA02", 0, params), false);
		assertEquals("127.0.0.1", value(rs.getDataItems(), "06"));
		assertEquals("5683", value(rs.getDataItems(), "07"));
		rs = Commerce30.Decode(frame(0x81, 0x12, "AA0D", 0, "00 00 50 00"), false);
		assertEquals("50.0", value(rs.getDataItems(), "01"));
		rs = Commerce30.Decode(frame(0x81, 0x12, "AA07", 0, data(Commerce30.SetPriceModel(METER, "12",
				params("price1", "3.2", "chargingCycleType", "1", "chargingCycleValue", "12", "chargingStartDate", "0315", "priceModelSeq", "2"), true), "04AA07", "12", true)), false);
		assertEquals("006F", value(rs.getDataItems(), "17"));
	}

	@Test
	public void decodeRefusals() throws Exception {
		byte[] good = frame(0x84, 0x12, "AA05", 0, "00");
		// Null input and a 22-byte frame (one short of the 23-byte minimum) give errCode 0.
		assertEquals("0", Commerce30.Decode(null, false).getErrCode());
		assertEquals("0", Commerce30.Decode(Arrays.copyOf(good, 22), false).getErrCode());

		byte[] badStart = good.clone();
		badStart[7] = 0x00;
		byte[] badEnd = good.clone();
		badEnd[good.length - 1] = 0x00;
		byte[] badCs = good.clone();
		// badCs has a checksum one too high; cut lacks the end byte.
		badCs[good.length - 2]++;
		byte[] cut = Arrays.copyOf(good, good.length - 1);
		byte[] badCipher = frame(0x84, 0x12, "AA05", 0, "00 11 22 33 44 55 66 77 88 99 AA BB CC DD EE FF 00");
		// Switching the type from 0x12 to 0x92 makes the 17 plain data bytes look encrypted.
		// Raising the checksum by the same 0x80 keeps it valid.
		badCipher[17] = (byte) 0x92;
		badCipher[badCipher.length - 2] += 0x80;
		// The last three frames come intact from frame, so their refusal comes from content alone:
		// empty AA00 data, the unknown command AA77, and two-byte AA01 data.
		for (byte[] msg : new byte[][] { badStart, badEnd, badCs, cut, badCipher, frame(0x85, 0x12, "AA00", 0, ""),
				frame(0x84, 0x12, "AA77", 0, "00"), frame(0x85, 0x12, "AA01", 0, "00 01") }) {
			DecodeResult rs = Commerce30.Decode(msg, false);
			assertFalse(rs.isSuccess());
			assertEquals("1", rs.getErrCode());
		}
	}

	// ---- commands

	@Test
	public void makeOpenPacketPrepaidOnMeter() throws Exception {
		// The meter is prepaid with price 2.5, so all five tiers repeat 00 00 02 50, the price
		// times 100 in four BCD bytes.
		byte[] msg = Commerce30.MakeOpenPacket(METER, "12", params("openState", "1", "payType", "1", "price1", "2.5",
				"chargingCycleType", "1", "chargingCycleValue", "6", "chargingStartDate", "1215"));
		String tiers = "";
		for (int i = 0; i < 5; i++) {
			tiers += " 00 00 02 50 09 99 99 99";
		}
		assertEquals("00 00 00 00 02 1C 02 01 00 02 00 00 02 00 00 02 00 00 00 00 00 00 00 F0 80 FF FF 27 E8 00 00 00 00 01 01 01 00 06 01 01 01 00"
				+ tiers + " 01 8F 01", data(msg, "05AA00", "12", true));
	}

	@Test
	public void makeOpenPacketPrepaidOnPlatformAndNotOpened() throws Exception {
		byte[] msg = Commerce30.MakeOpenPacket(METER, "92", params("openState", "1", "payType", "2", "upTime", "083000",
				"chargingCycleValue", "6"));
		String tiers = "";
		for (int i = 0; i < 5; i++) {
			tiers += " 00 00 01 00 09 99 99 99";
		}
		assertEquals("00 00 00 00 02 1C 02 01 08 30 00 08 30 00 08 30 00 00 00 00 00 00 00 E0 85 FF FF 27 E8 00 00 00 00 01 01 00 00 06 01 01 01 00"
				+ tiers + " 01 01 01", data(msg, "05AA00", "92", true));
		// With only openState 0, the data shrinks to one byte.
		assertEquals("BB", data(Commerce30.MakeOpenPacket(METER, "12", params("openState", "0")), "05AA00", "12", true));
	}

	@Test
	public void setParameter() throws Exception {
		byte[] msg = Commerce30.SetParameter(METER, "12", params("ip", "127.0.0.1", "port", "5683", "overdraft", "10"), false);
		assertEquals("01 7F 00 00 01 33 16 00 00 00 00 00 00 01 00 00 10 00", data(msg, "04AA02", "12", false));
		msg = Commerce30.SetParameter(METER, "12", params("upTime", "083000"), false);
		assertEquals("00 00 00 00 00 00 00 01 08 30 00 01 01 00 00 00 00 00", data(msg, "04AA02", "12", false));
	}

	@Test
	public void readCommandsCarryNoData() throws Exception {
		byte[] msg = Commerce30.ReadParameter(METER, "12", false);
		// A 23-byte frame carries no data. The encrypted type adds only the leading zero byte,
		// giving 24.
		assertEquals(23, msg.length);
		assertEquals("", data(msg, "01AA02", "12", false));
		msg = Commerce30.ReadParameter(METER, "92", false);
		assertEquals(24, msg.length);
		assertEquals("", data(msg, "01AA02", "92", false));
		assertEquals("", data(Commerce30.ReadPriceModel(METER, "12", true), "01AA07", "12", true));
		assertEquals("", data(Commerce30.RestoreMeter(METER, "12", true), "01AA04", "12", true));
		assertEquals("", data(Commerce30.ReadCycleGasVolume(METER, "12", true), "01AA0D", "12", true));
		assertEquals("01", data(Commerce30.ReadLog(METER, "12", true), "01AA08", "12", true));
	}

	@Test
	public void rechargePlainAndEncrypted() throws Exception {
		Map<String, String> p = params("rechargeAmount", "100.5", "sequence", "3", "serialNo", "201903110001");
		// 100.5 becomes 00 01 00 50, sequence 3 becomes 03 00, and the twelve-digit serial number
		// becomes six BCD bytes.
		assertEquals("00 01 00 50 03 00 20 19 03 11 00 01", data(Commerce30.Recharge(METER, "12", p, false), "04AA05", "12", false));
		byte[] msg = Commerce30.Recharge(METER, "92", p, false);
		// The 12 data bytes plus the two-byte count make 14, padded to one 16-byte block. Adding
		// the leading zero byte, the 10 counted fixed bytes and the 13 uncounted frame bytes gives
		// 40.
		assertEquals(13 + 10 + 1 + 16, msg.length);
		assertEquals("00 01 00 50 03 00 20 19 03 11 00 01", data(msg, "04AA05", "92", false));
	}

	@Test
	public void valveControl() throws Exception {
		assertEquals("99", data(Commerce30.ValveControl(METER, "12", params("valveState", "1"), false), "04AA06", "12", false));
		// Meter type 0C uses different bytes for a valve state than type 12.
		assertEquals("DD", data(Commerce30.ValveControl(METER, "0C", params("valveState", "0"), false), "04AA06", "0C", false));
		assertEquals("EE", data(Commerce30.ValveControl(METER, "0C", params("valveState", "1"), false), "04AA06", "0C", false));
		// An unsupported valve state yields null for both meter types.
		assertNull(Commerce30.ValveControl(METER, "12", params("valveState", "3"), false));
		assertNull(Commerce30.ValveControl(METER, "0C", params("valveState", "3"), false));
	}

	@Test
	public void setPriceModel() throws Exception {
		byte[] msg = Commerce30.SetPriceModel(METER, "12", params("price1", "3.2", "price2", "3.5", "GasVolume1", "100",
				"chargingCycleType", "1", "chargingCycleValue", "12", "chargingExecuteDate", "19040100", "chargingStartDate", "0315",
				"priceModelSeq", "2"), false);
		// Only price1 and price2 are given. Tiers two to five all carry 3.5, and GasVolume1 100
		// appears as 00 00 01 00.
		assertEquals("01 01 01 00 0C 19 04 01 00 00 00 03 20 00 00 01 00 00 00 03 50 09 99 99 99 00 00 03 50 09 99 99 99"
				+ " 00 00 03 50 09 99 99 99 00 00 03 50 09 99 99 99 00 6F 02", data(msg, "04AA07", "12", false));
	}

	@Test
	public void gasVolumes() throws Exception {
		// 123.45 is sent as 00 01 23 45 and 50 as 00 00 50 00, both the value times 100 in BCD.
		assertEquals("01 00 01 23 45", data(Commerce30.SetGasVolume(METER, "12", params("setType", "1", "gasVolume", "123.45"), false),
				"04AA0C", "12", false));
		assertEquals("00 00 50 00", data(Commerce30.SetCycleGasVolume(METER, "12", params("cycleGasVolume", "50"), false),
				"04AA0D", "12", false));
	}

	@Test
	public void remoteUpgrade() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// System.err is swapped for a buffer and restored in finally, so the captured log can be
		// searched.
		System.setErr(new PrintStream(log, true, "UTF-8"));
		byte[] msg;
		try {
			msg = Commerce30.RemoteUpgrade(METER, "12", params("ftpUrl", "localhost", "port", "21", "fileUri", "/fw",
					"fileName", "meter.bin", "userName", "meter", "password", "secret"), false);
		} finally {
			System.setErr(err);
		}
		// the log names the other items but not the password
		assertTrue(log.toString("UTF-8").contains("meter.bin"));
		assertFalse(log.toString("UTF-8").contains("secret"));
		// The text fields are zero-padded to fixed widths of 32, 32, 32, 16 and 16 bytes, with
		// port 21 sent as 15 00 between host and path.
		assertEquals(ascii("localhost", 32) + " 15 00 " + ascii("/fw", 32) + " " + ascii("meter.bin", 32) + " " + ascii("meter", 16) + " "
				+ ascii("secret", 16), data(msg, "06AA12", "12", false));
	}

	@Test
	public void balanceSyncGasAndMoney() throws Exception {
		byte[] msg = Commerce30.BalanceSync(METER, "12", params("balanceType", "1", "balance", "12.5", "updataTime", "190311132635",
				"price", "3.2"), false);
		String tail = " 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 01 00 00 03 20 00 00 00 00 00 00";
		// With balanceType 1, balance 12.5 appears as 00 00 12 50 twice, followed by the update
		// time as six BCD bytes.
		assertEquals("05 00 00 00 00 00 01 00 00 12 50 00 00 12 50 19 03 11 13 26 35" + tail, data(msg, "04AA21", "12", false));
		msg = Commerce30.BalanceSync(METER, "12", params("balanceType", "2", "balance", "-1", "updataTime", "190311132635",
				"cycleGasVolume", "8", "totalRecharge", "300", "lastRecharge", "100", "lastRechargeTime", "190310090000"), false);
		// balanceType 2 gives a longer layout that also carries the cycle gas volume, recharge
		// totals and the last recharge time.
		assertEquals("0A 01 F0 00 01 00 00 00 00 00 00 F0 00 01 00 19 03 11 13 26 35 01 00 00 08 00 00 00 00 00 00 01 00 03 00 00"
				+ " 00 00 00 00 00 01 00 01 00 00 00 00 00 00 00 19 03 10 09 00 00", data(msg, "04AA21", "12", false));
	}

	@Test
	public void encode1BuildsTheSameFrameAsEncode() throws Exception {
		Map<String, String> p = params("rechargeAmount", "100.5", "sequence", "3", "serialNo", "201903110001");
		byte[] expected = Commerce30.Recharge(METER, "92", p, false);
		// Items 01, 02 and 03 carry the same values as Recharge's rechargeAmount, sequence and
		// serialNo.
		List<CodecDataItem> items = Arrays.asList(new CodecDataItem("01", "", "100.5"), new CodecDataItem("02", "", "3"),
				new CodecDataItem("03", "", "201903110001"));
		byte[] msg = Commerce30.Encode1(METER, "04AA05", "92", items, false);
		assertEquals(data(expected, "04AA05", "92", false), data(msg, "04AA05", "92", false));
		// Only the first 11 bytes and the decrypted data are compared, not the whole frames.
		assertArrayEquals(Arrays.copyOf(expected, 11), Arrays.copyOf(msg, 11));
		// An unknown command code gives null.
		assertNull(Commerce30.Encode1(METER, "04AA77", "12", items, false));
	}

	/** Null for empty parameters, and for each required pair left out (a pair not read stays in). */
	private static void assertEachRequired(Function<Map<String, String>, byte[]> command, String... required) {
		assertNull(command.apply(new HashMap<String, String>()));
		// Steps by two over the key positions of the key-value list.
		for (int skip = 0; skip < required.length; skip += 2) {
			Map<String, String> p = params(required);
			p.remove(required[skip]);
			// The extra key keeps the map non-empty, so a null can only come from the missing
			// required key.
			p.put("unread", "1");
			assertNull(required[skip], command.apply(p));
		}
	}

	@Test
	public void commandsRefuseMissingParameters() {
		assertEachRequired(p -> Commerce30.MakeOpenPacket(METER, "12", p), "openState", "1", "payType", "1", "price1", "2",
				"chargingCycleType", "1", "chargingCycleValue", "6", "chargingStartDate", "1215");
		assertEachRequired(p -> Commerce30.Recharge(METER, "12", p, false), "rechargeAmount", "1", "sequence", "1", "serialNo", "1");
		assertEachRequired(p -> Commerce30.ValveControl(METER, "12", p, false), "valveState", "1");
		assertEachRequired(p -> Commerce30.SetPriceModel(METER, "12", p, false), "price1", "3", "chargingCycleType", "1",
				"chargingCycleValue", "12", "chargingStartDate", "0315", "priceModelSeq", "2");
		assertEachRequired(p -> Commerce30.SetGasVolume(METER, "12", p, false), "setType", "1", "gasVolume", "1");
		assertEachRequired(p -> Commerce30.SetCycleGasVolume(METER, "12", p, false), "cycleGasVolume", "1");
		assertEachRequired(p -> Commerce30.RemoteUpgrade(METER, "12", p, false), "ftpUrl", "localhost", "port", "21", "fileUri", "/",
				"fileName", "f", "userName", "u", "password", "p");
		assertEachRequired(p -> Commerce30.BalanceSync(METER, "12", p, false), "balanceType", "1", "balance", "1",
				"updataTime", "190311132635");
	}
}
