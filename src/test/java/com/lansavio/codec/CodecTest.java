/*
 * JUnit tests that feed hex frames to the static Codec.decode, parse its JSON reply and check
 * fields, data items and error codes. They also check frames built by Codec.encode byte by byte.
 * Refusal cases clone one sample frame and change single bytes, using withChecksum where the
 * checksum must stay valid. One test sets the private static key by reflection and restores it
 * afterwards.
 */
package com.lansavio.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lansavio.codec.utils.ByteUtils;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class CodecTest {

	private static final String SAMPLE = "68 00 00 00 00 66 66 11 07 18 20 68 85 B1 00 18 12 29 13 14 16 08 19 A7 00 18 12 29 13 14 16 01 01 02 34 36 30 31 31 33 30 30 30 30 30 39 36 36 37 00 00 00 00 00 04 10 34 00 00 09 01 00 00 00 00 9C FF FF FF E4 25 00 00 4C 5B FE FF B4 A4 01 00 B4 A4 01 00 A0 86 01 00 80 38 01 00 00 00 00 00 00 00 00 00 00 32 00 8F FC 01 D1 69 BB 09 38 36 38 37 34 34 30 33 33 37 31 38 39 34 35 00 01 00 01 00 00 18 12 29 11 07 07 C4 22 00 00 18 12 29 11 07 07 C4 22 00 00 18 07 18 10 43 02 C4 22 00 00 18 07 18 00 00 02 C4 22 00 00 18 07 17 00 00 02 C4 22 00 00 18 07 16 14 12 02 C4 22 00 00 B0 16";

	/**
	 * Sums every byte except the last two and stores the low eight bits in the second-to-last
	 * slot, changing the array in place. For example, {0x68, 0x01, 0x00, 0x16} becomes {0x68,
	 * 0x01, 0x69, 0x16}.
	 */
	private static byte[] withChecksum(byte[] msg) {
		int cs = 0;
		for (int i = 0; i < msg.length - 2; i++) {
			cs += msg[i] & 0xFF;
		}
		msg[msg.length - 2] = (byte) cs;
		return msg;
	}

	private static String value(JSONArray items, int index) {
		return items.getJSONObject(index).getString("value");
	}

	@Test
	public void decodeSample() {
		JSONObject rs = JSONObject.parseObject(Codec.decode(ByteUtils.hexStrToBytes(SAMPLE)));
		assertTrue(rs.getBooleanValue("isSuccess"));
		assertEquals("201807116666", rs.getString("meterCode"));
		assertEquals("1", rs.getString("direction"));
		assertEquals("181229131416", rs.getString("time"));
		assertEquals("08", rs.getString("devType"));
		assertEquals("A719", rs.getString("cmdCode"));
		assertEquals("0", rs.getString("seq"));
		JSONArray items = rs.getJSONArray("dataItem");
		assertEquals(31, items.size());
		assertEquals("460113000009667", value(items, 4));
		assertEquals("3.41", value(items, 8));
		assertEquals("-1077.0", value(items, 15));
		assertEquals("868744033718945", value(items, 26));
		// the six history records run to the last data byte
		JSONArray history = items.getJSONObject(30).getJSONArray("subItems");
		assertEquals(6, history.size());
		assertEquals("180716141202", value(history.getJSONArray(5), 0));
		assertEquals("89.0", value(history.getJSONArray(5), 1));
	}

	@Test
	public void encodeAnswer() {
		byte[] msg = new Codec().encode("201807116666", "08", "{\"cmdCode\":\"05A719\"}");
		assertEquals("68 00 00 00 00 66 66 11 07 18 20 68 05 0A 00", ByteUtils.bytesToHexStr(Arrays.copyOf(msg, 15), " "));
		assertEquals("08 19 A7 00", ByteUtils.bytesToHexStr(msg, 21, 4, false, " "));
		assertEquals(27, msg.length);
		// Passes only if encode already wrote the checksum that withChecksum recomputes on a copy.
		assertEquals(ByteUtils.bytesToHexStr(withChecksum(msg.clone()), " "), ByteUtils.bytesToHexStr(msg, " "));
		assertEquals(0x16, msg[26]);
		// decode's frame checks pass; Nbiot.xml reads no 05A719 frame (errCode 2)
		assertEquals("2", JSONObject.parseObject(Codec.decode(msg)).getString("errCode"));

		msg = new Codec().encode("201807116666", "0B", "{\"cmdCode\":\"05A719\"}");
		assertEquals(28, msg.length);
		assertEquals("0B 00 0B 19 A7 00 00", ByteUtils.bytesToHexStr(msg, 13, 2, false, " ") + " "
				+ ByteUtils.bytesToHexStr(msg, 21, 5, false, " "));
		// An unknown command code yields null rather than a frame.
		assertNull(new Codec().encode("201807116666", "08", "{\"cmdCode\":\"05A799\"}"));
	}

	@Test
	public void decodeRefusals() {
		byte[] good = ByteUtils.hexStrToBytes(SAMPLE);
		// A frame cut to 22 bytes is refused with errCode 0, unlike the full-length malformed
		// frames below.
		assertEquals("0", JSONObject.parseObject(Codec.decode(Arrays.copyOf(good, 22))).getString("errCode"));

		byte[] badStart = good.clone();
		badStart[11] = 0x00;
		byte[] longer = good.clone();
		longer[13] = (byte) 0xB2;
		byte[] badEnd = good.clone();
		badEnd[good.length - 1] = 0x00;
		byte[] badCs = good.clone();
		badCs[good.length - 2] = 0x00;
		byte[] encrypted = good.clone();
		encrypted[21] = 0x0B;
		// badStart, longer, badEnd and badCs keep the sample's old checksum. encrypted gets a
		// fresh checksum, so byte 21 is its only change. All of them expect errCode 1.
		for (byte[] msg : new byte[][] { badStart, longer, badEnd, badCs, withChecksum(encrypted) }) {
			assertEquals("1", JSONObject.parseObject(Codec.decode(msg)).getString("errCode"));
		}
		byte[] unknown = good.clone();
		unknown[22] = 0x20;
		// With the checksum rebuilt, changing only byte 22 gives errCode 2 instead of 1.
		assertEquals("2", JSONObject.parseObject(Codec.decode(withChecksum(unknown))).getString("errCode"));
	}

	@Test
	public void decodeEncryptedWithKeySet() throws Exception {
		String key = "0F0E0D0C0B0A09080706050403020100";
		byte[] sample = ByteUtils.hexStrToBytes(SAMPLE);
		// The plaintext is a two-byte little-endian count (167, then 0) followed by 167 bytes of
		// the sample from offset 25.
		byte[] plain = ByteUtils.concatBytes(new byte[] { (byte) 167, 0 }, Arrays.copyOfRange(sample, 25, 25 + 167));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(ByteUtils.hexStrToBytes(key), "AES"));
		// The 169 plaintext bytes pad to 176 under PKCS5, and the leading zero byte makes 177 data
		// bytes.
		byte[] data = ByteUtils.concatBytes(new byte[1], cipher.doFinal(plain));
		byte[] head = Arrays.copyOf(sample, 25);
		// The length field is written low byte first: 177 + 10 = 187 gives 0xBB, then 0x00.
		head[13] = (byte) (data.length + 10);
		head[14] = (byte) ((data.length + 10) >> 8);
		head[21] = 0x0B;
		// Appends a zero checksum slot and the 0x16 end byte, then fills in the checksum.
		byte[] msg = withChecksum(ByteUtils.concatBytes(ByteUtils.concatBytes(head, data), new byte[] { 0, 0x16 }));

		Field field = Codec.class.getDeclaredField("secretKey");
		field.setAccessible(true);
		Object placeholder = field.get(null);
		// The earlier value is put back in finally, so tests that run after this one see the field
		// unchanged.
		field.set(null, key);
		try {
			JSONObject rs = JSONObject.parseObject(Codec.decode(msg));
			assertTrue(rs.getBooleanValue("isSuccess"));
			assertEquals("0B", rs.getString("devType"));
			assertEquals(31, rs.getJSONArray("dataItem").size());
		} finally {
			field.set(null, placeholder);
		}
	}
}
