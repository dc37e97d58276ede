/*
 * Checks the byte-level codec engine against XML protocol definitions. One shared engine is loaded
 * from the test protocol file and used for command codes T1, T2 and the unknown T9. Most tests
 * decode hex input into a tree of items, or encode items into bytes. The decoded trees are read
 * back through two helpers that build and look up items by code. Further tests cover the Option
 * and Converter dictionaries and how an item's nested sub-item lists survive a JSON round trip.
 */
package com.lansavio.codec.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.lansavio.codec.utils.ByteUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class CodecEngineByteTest {

	/**
	 * Built once and shared by the tests, so every test reads the same protocol definitions.
	 */
	private static final CodecEngineByte ENGINE = new CodecEngineByte("protocol/EngineTest.xml");

	private static String value(List<CodecDataItem> items, String code) {
		// Throws a NullPointerException when no item carries the code, because FindDto returns
		// null then; use FindDto directly to assert absence.
		return CodecDataItem.FindDto(code, items, false).getValue();
	}

	private static CodecDataItem item(String code, String value, String... subValues) {
		CodecDataItem cdi = new CodecDataItem(code, null, value);
		for (String sub : subValues) {
			// Each sub-value becomes its own one-element list coded "01", so every value fills one
			// repetition of the item's group.
			cdi.addSubItem(new ArrayList<CodecDataItem>(Arrays.asList(new CodecDataItem("01", null, sub))));
		}
		return cdi;
	}

	@Test
	public void waterNbSample() {
		CodecEngineByte engine = new CodecEngineByte("protocol/WaterNB.xml");
		DecodeUnit unit = engine.decode("042003", ByteUtils.hexStrToBytes("223230313831313239313233313030303132333132333132333132333132333132CA"));
		assertTrue(unit.isSuccess());
		// The input is 34 bytes long, so a position of 34 means the whole frame was consumed.
		assertEquals(34, unit.getBytePos());
		assertEquals("20181129123100", value(unit.getDecodeItems(), "02"));
		assertEquals("012312312312312312", value(unit.getDecodeItems(), "03"));
		assertEquals("202", value(unit.getDecodeItems(), "04"));
	}

	@Test
	public void dictionaries() {
		assertEquals("open", Option.getOptionItems("valveState").get("99").getText());
		assertEquals(3, Option.getOptionItems("valveState").size());
		assertNull(Option.getOptionItems("unknown"));
		assertEquals("money", Converter.getConvertItem("balanceType", "0A").getText());
		assertNull(Converter.getConvertItem("balanceType", "07"));
		assertNull(Converter.getConvertItem("unknown", "05"));
	}

	@Test
	public void subItemsKeptThroughJson() {
		// The JSON uses single quotes, which fastjson accepts; subItems is a list of lists, one
		// inner list per repetition.
		String json = "{'code':'1','value':'111','subItems':[[{'code':'2','value':'2222'},{'code':'3','value':'3333'}],[{'code':'4','value':'4444'},{'code':'5','value':'5555'}]]}";
		CodecDataItem cdi = JSON.parseObject(json, CodecDataItem.class);
		assertEquals("3333", cdi.getSubItems().get(0).get(1).getValue());
		// The output uses double quotes and leaves out fields that were never set, such as the
		// item text.
		assertEquals("{\"code\":\"1\",\"value\":\"111\",\"subItems\":[[{\"code\":\"2\",\"value\":\"2222\"},{\"code\":\"3\",\"value\":\"3333\"}],"
				+ "[{\"code\":\"4\",\"value\":\"4444\"},{\"code\":\"5\",\"value\":\"5555\"}]]}", JSON.toJSONString(cdi));
	}

	@Test
	public void decodeRules() {
		DecodeUnit unit = ENGINE.decode("T1", ByteUtils.hexStrToBytes("02 41 42 00 A0 01 02 43 44 02 07 08 09 0A 0B"));
		assertTrue(unit.isSuccess());
		List<CodecDataItem> items = unit.getDecodeItems();
		assertEquals("AB", value(items, "02"));
		assertEquals("2", value(items, "03"));
		// Reserve bytes and bits are skipped and not reported
		assertNull(CodecDataItem.FindDto("04", items, false));
		assertNull(CodecDataItem.FindDto("06", items, false));
		assertEquals("5", value(items, "05"));
		assertEquals("open", CodecDataItem.FindDto("07", items, false).getText());
		assertEquals("CD", value(CodecDataItem.FindDto("08", items, false).getSubItems().get(0), "01"));
		// Item 09 is a count byte (02) followed by that many entries, 07 and 08, so the second
		// entry reads "8".
		CodecDataItem count = CodecDataItem.FindDto("09", items, false);
		assertEquals(2, count.subItemsLength());
		assertEquals("8", value(count.getSubItems().get(1), "01"));
		// Item 10 takes the remaining bytes 09 0A 0B as entries, so its value is the entry count 3
		// and the third entry reads 0x0B as "11".
		CodecDataItem rest = CodecDataItem.FindDto("10", items, false);
		assertEquals("3", rest.getValue());
		assertEquals("11", value(rest.getSubItems().get(2), "01"));
	}

	@Test
	public void decodeFailures() {
		// the data runs short inside the text
		assertFalse(ENGINE.decode("T1", ByteUtils.hexStrToBytes("02 41")).isSuccess());
		// a value that no Group holds
		assertFalse(ENGINE.decode("T1", ByteUtils.hexStrToBytes("02 41 42 00 A0 01 03 43 44 00")).isSuccess());
		// An unknown command code fails the decode.
		assertFalse(ENGINE.decode("T9", new byte[1]).isSuccess());
	}

	@Test
	public void encodeRules() {
		List<CodecDataItem> items = new ArrayList<CodecDataItem>(Arrays.asList(item("01", "2"), item("02", "AB"), item("05", "5"),
				item("07", "open"), item("08", "1", "258"), item("09", "2", "7", "8"), item("10", null, "9")));
		EncodeUnit unit = ENGINE.encode("T1", items);
		assertTrue(unit.isSuccess());
		// The "1" and "258" passed for item 08 do not appear as such; the frame encodes 01 02 for
		// it.
		assertEquals("02 41 42 00 A0 01 01 02 01 02 07 08 09", ByteUtils.bytesToHexStr(unit.getBytes(), " "));

		// the default goes through the Option as well
		items.remove(3);
		// Without item 07, that byte changes from 01 to 00, so the default is mapped through the
		// Option before encoding.
		assertEquals("02 41 42 00 A0 00 01 02 01 02 07 08 09", ByteUtils.bytesToHexStr(ENGINE.encode("T1", items).getBytes(), " "));

		// an item without a default is missing
		items.remove(0);
		assertFalse(ENGINE.encode("T1", items).isSuccess());
		// An unknown command code also fails the encode.
		assertFalse(ENGINE.encode("T9", items).isSuccess());

		// a Timing item sends the current time, whatever is passed in
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		EncodeUnit timing = ENGINE.encode("T2", Arrays.asList(item("01", "19990101000000")));
		assertTrue(timing.isSuccess());
		// The hex of the leading bytes spells today's date digits, so the time is written digit
		// for digit.
		assertTrue(ByteUtils.bytesToHexStr(timing.getBytes()).startsWith(today));
	}
}
