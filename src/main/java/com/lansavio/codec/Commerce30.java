/*
 * Converts between byte frames and lists of coded data items for meters addressed by a 6-byte
 * code. A frame opens with 0x68, six address bytes and a second 0x68, carries a function code, a
 * two-byte length, a 6-byte time, a type byte whose bit 7 marks AES-encrypted data, a two-byte
 * command item number and a flag byte, and closes with an additive checksum and 0x16. Decode
 * checks and unpacks an incoming frame, decrypts it when flagged, and passes the data bytes to the
 * shared codec engine; for some commands it also builds the reply at once through Encode. Each
 * command builder turns a parameter map into CodecDataItem entries and hands them, with a fixed
 * command code, to Encode, which asks the same engine for the data bytes and wraps them in a
 * frame. All state is static and shared by every call: the engine, the key and one date formatter.
 */
package com.lansavio.codec;

import com.alibaba.fastjson.JSON;
import com.lansavio.codec.engine.CodecDataItem;
import com.lansavio.codec.engine.CodecEngineByte;
import com.lansavio.codec.engine.CommandItem;
import com.lansavio.codec.engine.DataItem;
import com.lansavio.codec.engine.DecodeUnit;
import com.lansavio.codec.engine.EncodeUnit;
import com.lansavio.codec.utils.AESUtil;
import com.lansavio.codec.utils.ByteUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every member is static, so callers use the class directly and every caller shares its engine,
 * key and formatter.
 */
public class Commerce30 {

	private static final Logger log = LoggerFactory.getLogger(Codec.class);
	// -Dcommerce30.secretKey sets a deployment's own key; without it the built-in key stays.
	private static String secretKey = System.getProperty("commerce30.secretKey", "01020304050607080000000000000000");

	/**
	 * Decode and each Encode variant look up the data item layout of a command in this engine by
	 * its six-character command code, a two-digit function code followed by a four-digit item
	 * number.
	 */
	private static CodecEngineByte codecEngine = new CodecEngineByte("CommerceIot30.xml");

	/**
	 * Checksums a whole array. Encode passes its finished frame while the checksum and end bytes
	 * are still zero, so those two slots add nothing and the result is the sum of the bytes before
	 * them.
	 */
	private static byte calcCs(byte[] bytes) {
		return calcCs(bytes, 0, bytes.length);
	}

	/**
	 * Adds the unsigned values of len bytes from beginIndex and keeps only the low 8 bits, so the
	 * result is the sum modulo 256. Example: 0x68 + 0x10 + 0xA0 = 0x118, which gives 0x18. A zero
	 * len returns 0.
	 */
	private static byte calcCs(byte[] bytes, int beginIndex, int len) {
		byte cs = 0;
		for (int i = beginIndex; i < beginIndex + len; i++) {
			cs = (byte) ((cs & 0xFF) + (bytes[i] & 0xFF));
		}
		return cs;
	}

	/**
	 * Treats null and "" alike; a string of spaces counts as not empty.
	 */
	private static boolean isEmpty(String src) {
		return src == null || "".equals(src);
	}

	public static boolean isNotEmpty(String src) {
		return !isEmpty(src);
	}

	/**
	 * 解码
	 * 
	 * @param haveNextCmd 是否存在待发送的数据
	 */
	public static DecodeResult Decode(byte[] msg, boolean haveNextCmd) {
		// Every failure returns early with success false and an error code: "0" when the input is
		// too short or null, "1" for any later format, decryption or item decoding fault.
		DecodeResult result = new DecodeResult();
		// 23 bytes (a length of 10, no data) is the shortest input accepted before any field
		// offsets are read, so the fixed header reads below cannot run past the array.
		if (msg == null || msg.length < 23) {
			result.setSuccess(false);
			result.setErrCode("0");
			result.setErrMsg("\u62a5\u6587\u957f\u5ea6\u6709\u8bef");
			return result;
		}

		// The frame is valid only if both 0x68 markers sit at bytes 0 and 7, the length field
		// covers at least the 10 fixed bytes after it, the array holds the whole frame (13 +
		// length), an encrypted frame has room for its packet number byte, 0x16 follows the
		// checksum, and the checksum matches.
		boolean isValid = true;
		int dataLength = 0;
		// 校验报文格式
		if (0x68 == (msg[0] & 0xFF) && 0x68 == (msg[7] & 0xFF)) {
			// Length counts the bytes from offset 11 up to the checksum: 6 time bytes, type, two
			// command bytes, the flag byte, the packet number when encrypted, and the data. With 3
			// data bytes it is 13, the checksum sits at 24 and 0x16 at 25.
			dataLength = (int) ByteUtils.bytesToInt(msg, 9, 2, true);
			if (dataLength < 10 || msg.length < 13 + dataLength) {
				isValid = false;
			} else if ((msg[17] & 0x80) == 0x80 && dataLength < 11) {
				isValid = false;
			} else if (0x16 != msg[11 + dataLength + 1]) {
				isValid = false;
			} else if (calcCs(msg, 0, 11 + dataLength) != msg[11 + dataLength]) {
				isValid = false;
			}
		} else {
			isValid = false;
		}

		if (!isValid) {
			result.setSuccess(false);
			result.setErrCode("1");
			result.setErrMsg("\u62a5\u6587\u683c\u5f0f\u6709\u8bef");
			return result;
		}

		String meterCode = ByteUtils.bytesToHexStr(msg, 1, 6, true);
		// Bit 7 of the function code is cleared before it joins the command code, so a frame whose
		// function byte has that bit set is looked up under the same code as one without it; "85"
		// becomes "05".
		String funCode = ByteUtils.byteToHexStr((byte) (msg[8] & 0x7F));
		String time = ByteUtils.bytesToHexStr(msg, 11, 6, false);

		String meterType = ByteUtils.byteToHexStr(msg[17]);
		String cmdCode = ByteUtils.bytesToHexStr(msg, 18, 2, true);
		cmdCode = funCode + cmdCode; // 功能码+命令项编号

		// Byte 20 is the flag Encode fills from haveNextCmd; here only the 01AA08 reply branch
		// reads it.
		byte seq = msg[20];
		
		byte[] data;
		boolean isEncrypted = (msg[17] & 0x80) == 0x80;
		// For encrypted frames the cipher text starts at 22, after the packet number byte, and is
		// dataLength - 11 bytes long; plain frames start the data at 21 and take dataLength - 10
		// bytes.
		if (isEncrypted) {
			// 进行解密
			data = ByteUtils.copyBytes(msg, 22, dataLength - 11);
			data = AESUtil.decrypt(data, secretKey);
			if (data == null || data.length < 2) {
				result.setSuccess(false);
				result.setErrCode("1");
				result.setErrMsg("\u62a5\u6587\u683c\u5f0f\u6709\u8bef");
				return result;
			}
			// 获取数据项真正的长度
			int plainLen = (int) ByteUtils.bytesToInt(data, 0, 2, true);
			if (plainLen < 0 || plainLen > data.length - 2) {
				result.setSuccess(false);
				result.setErrCode("1");
				result.setErrMsg("\u62a5\u6587\u683c\u5f0f\u6709\u8bef");
				return result;
			}
			// 截取出数据项
			data = ByteUtils.copyBytes(data, 2, plainLen);
		} else {
			data = ByteUtils.copyBytes(msg, 21, dataLength - 10);
		}

		DecodeUnit decodeUnit;
		List<CodecDataItem> rs;

		// 特别处理回复05AA00无数据项的开通结果
		if ("05AA00".equals(cmdCode) && data.length < 5) {
			if (data.length == 0) {
				result.setSuccess(false);
				result.setErrCode("1");
				result.setErrMsg("\u62a5\u6587\u683c\u5f0f\u6709\u8bef");
				return result;
			}
			cmdCode = "85AA00";
			rs = new ArrayList<CodecDataItem>();
			rs.add(new CodecDataItem("01", "\u5f00\u901a\u7ed3\u679c", (data[0] & 0xFF) + ""));
		} else {
			// Every other command, including a 05AA00 frame with 5 or more data bytes, is decoded
			// by the engine under the rebuilt command code.
			decodeUnit = codecEngine.decode(cmdCode, data);
			if (!decodeUnit.isSuccess()) {
				result.setSuccess(false);
				result.setErrCode("1");
				result.setErrMsg("\u6570\u636e\u9879\u89e3\u6790\u5931\u8d25");
				return result;
			}
			rs = decodeUnit.getDecodeItems();
		}

		result.setSuccess(true);
		result.setMeterCode(meterCode);
		result.setMeterType(meterType);
		result.setCmdCode(cmdCode);
		result.setTime(time);

		result.setDataItems(rs);

		// 构建回复数据
		if ("05AA01".equals(cmdCode)) {
			// 第一条读取参数
			result.setEchoData(Encode(meterCode, cmdCode, meterType, null, haveNextCmd));
		} else if ("01AA08".equals(cmdCode) && seq != 0x00) {
			// seq!=0表示存在下一条
			// 进行读分钟表读日志应答
			List<CodecDataItem> dataItems = new ArrayList<CodecDataItem>();
			dataItems.add(new CodecDataItem("01", "", "02")); // 数据内容 为 02
			// 编码为报文
			result.setEchoData(Encode(meterCode, cmdCode, meterType, dataItems, haveNextCmd));

			result.setCmdable(false);
		} else if ("05AA09".equals(cmdCode)) {
			// 读取阶梯参数
			result.setEchoData(Encode(meterCode, cmdCode, meterType, null, haveNextCmd));
		}
		return result;
	}

	/**
	 * Writes the same header fields in the same order as Encode, but into a Netty buffer that
	 * grows past its initial 50 bytes, then copies out only the readable bytes. Returns null when
	 * the engine cannot encode the items.
	 */
	public static byte[] Encode1(String meterCode, String cmdCode, String meterType, List<CodecDataItem> dataItems,
			boolean haveNextCmd) {
		EncodeUnit encodeUnit = codecEngine.encode(cmdCode, dataItems);
		if (!encodeUnit.isSuccess()) {
			log.info("\u547d\u4ee4[{}]\u7f16\u7801\u5931\u8d25", cmdCode);
			return null;
		}

		byte[] dataBytes = encodeUnit.getBytes();
		int dataLen = dataBytes.length;

		// 判断终端类型(倒数第2个字节bit7)，0表示 未加密传输，1为加密传输
		byte deviceType = ByteUtils.hexStrToByte(meterType);
		// Bit 7 of the type byte decides encryption; for example "8C" gives 0x8C and encrypts,
		// "0C" does not.
		boolean isEncrypted = (deviceType & 0x80) == 0x80;

		if (isEncrypted) {
			if (dataLen > 0) {
				byte[] b = new byte[] { (byte) dataLen, (byte) (dataLen >> 8) };
				dataBytes = ByteUtils.concatBytes(b, dataBytes);
				// 进行加密 PKCS7Padding
				dataBytes = AESUtil.encryptPKCS7(dataBytes, secretKey);
			}
			dataLen = dataBytes.length + 1; // 密文+序号字节
		}
		// 计算真正的数据项长度
		dataLen += 10;

		ByteBuf buf = Unpooled.buffer(50);
		buf.writeByte(0x68); // 0
		buf.writeBytes(ByteUtils.hexStrToBytes(meterCode, true)); // 6
		buf.writeByte(0x68); // 1
		buf.writeByte(ByteUtils.hexStrToByte(cmdCode.substring(0, 2)));
		// The length is written low byte first into two bytes; a total above 0xFFFF would keep
		// only its low 16 bits.
		buf.writeByte(dataLen); // 数据项长度 2
		buf.writeByte(dataLen >> 8);
		buf.writeBytes(ByteUtils.dateToBcd(new Date(), "YYMMDDHHMISS")); // 时间
																			// 6
		buf.writeByte(deviceType); // 终端类型
		buf.writeBytes(ByteUtils.hexStrToBytes(cmdCode.substring(2, 6), true)); // 命令项编号
		buf.writeByte(haveNextCmd ? 0 : 1); // 是否存在下条命令
		if (isEncrypted) {
			buf.writeByte(0x00); // 分包序号
		}
		buf.writeBytes(dataBytes);
		buf.writeByte(calcCs(buf.array())); // 接方应按此规则计算
		buf.writeByte(0x16);

		byte[] bytes = Arrays.copyOfRange(buf.array(), 0, buf.readableBytes());
		log.info("\u7f16\u7801\u5b8c\u6210: {}", ByteUtils.bytesToHexStr(bytes, " "));
		return bytes;
	}

	/**
	 * 控制指令发送报文组包
	 */
	public static byte[] Encode(String meterCode, String cmdCode, String meterType, List<CodecDataItem> dataItems,
			boolean haveNextCmd) {
		// Returns null and logs when the engine rejects the command code or the items. The
		// resulting array is exactly dataLen + 13 bytes: 11 bytes before the time field, the
		// counted span, then checksum and end byte.
		EncodeUnit encodeUnit = codecEngine.encode(cmdCode, dataItems);
		if (!encodeUnit.isSuccess()) {
			log.info("\u547d\u4ee4[{}]\u7f16\u7801\u5931\u8d25", cmdCode);
			return null;
		}

		byte[] dataBytes = encodeUnit.getBytes();
		int dataLen = dataBytes.length;

		// 判断终端类型(倒数第2个字节bit7)，0表示 未加密传输，1为加密传输
		byte deviceType = ByteUtils.hexStrToByte(meterType);
		boolean isEncrypted = (deviceType & 0x80) == 0x80;

		// When encrypting, a two-byte length, low byte first, is put in front of the data so
		// Decode can cut padding off after decryption. Empty data is neither prefixed nor
		// encrypted, but the packet number byte is still counted, giving a length field of 11.
		if (isEncrypted) {
			if (dataLen > 0) {
				byte[] b = new byte[] { (byte) dataLen, (byte) (dataLen >> 8) };
				dataBytes = ByteUtils.concatBytes(b, dataBytes);
				// 进行加密 PKCS7Padding
				dataBytes = AESUtil.encryptPKCS7(dataBytes, secretKey);
			}
			// Example: if the cipher text is 16 bytes, dataLen becomes 17 and then 27, the array
			// is 40 bytes, data fills 22..37, the checksum is at 38 and 0x16 at 39.
			dataLen = dataBytes.length + 1; // 密文+序号字节
		}
		// 计算真正的数据项长度
		dataLen += 10;

		byte[] bytes = new byte[dataLen + 13];

		bytes[0] = 0x68;
		System.arraycopy(ByteUtils.hexStrToBytes(meterCode, true), 0, bytes, 1, 6);
		bytes[7] = 0x68;
		bytes[8] = ByteUtils.hexStrToByte(cmdCode.substring(0, 2));

		bytes[9] = (byte) (dataLen);
		bytes[10] = (byte) (dataLen >> 8);

		System.arraycopy(ByteUtils.dateToBcd(new Date(), "YYMMDDHHMISS"), 0, bytes, 11, 6);

		bytes[17] = deviceType;
		System.arraycopy(ByteUtils.hexStrToBytes(cmdCode.substring(2, 6), true), 0, bytes, 18, 2);

		// The flag is 0 when another command is waiting and 1 when none is.
		bytes[20] = (byte) (haveNextCmd ? 0 : 1);
		// 是否加密，有分包序号、数据项加密
		int plus = 0;
		if (isEncrypted) {
			bytes[21] = 0x00;
			plus = 1;
		}

		if (dataBytes.length > 0) {
			// plus shifts the data one byte right when the packet number byte at 21 is present;
			// the checksum and end byte follow directly after the data.
			System.arraycopy(dataBytes, 0, bytes, plus + 21, dataBytes.length);
		}

		bytes[plus + 21 + dataBytes.length] = Commerce30.calcCs(bytes);
		bytes[plus + 21 + dataBytes.length + 1] = 0x16;

		log.info("\u7f16\u7801\u5b8c\u6210: {}", ByteUtils.bytesToHexStr(bytes, " "));
		return bytes;
	}

	/**
	 * Builds the same frame as Encode from data bytes that are already encoded, so the codec
	 * engine is not consulted. The open packet's "not entered" reply goes through here with a
	 * single data byte.
	 */
	private static byte[] EncodeRaw(String meterCode, String cmdCode, String meterType, byte[] dataBytes,
			boolean haveNextCmd) {
		int dataLen = dataBytes != null ? dataBytes.length : 0;

		// 判断终端类型(倒数第2个字节bit7)，0表示 未加密传输，1为加密传输
		byte deviceType = ByteUtils.hexStrToByte(meterType);
		boolean isEncrypted = (deviceType & 0x80) == 0x80;

		if (isEncrypted) {
			if (dataLen > 0) {
				byte[] b = new byte[] { (byte) dataLen, (byte) (dataLen >> 8) };
				dataBytes = ByteUtils.concatBytes(b, dataBytes);
				// 进行加密 PKCS7Padding
				dataBytes = AESUtil.encryptPKCS7(dataBytes, secretKey);
			}
			dataLen = dataBytes.length + 1; // 密文+序号字节
		}
		// 计算真正的数据项长度
		dataLen += 10;

		byte[] bytes = new byte[dataLen + 13];

		bytes[0] = 0x68;
		System.arraycopy(ByteUtils.hexStrToBytes(meterCode, true), 0, bytes, 1, 6);
		bytes[7] = 0x68;
		bytes[8] = ByteUtils.hexStrToByte(cmdCode.substring(0, 2));

		bytes[9] = (byte) (dataLen);
		bytes[10] = (byte) (dataLen >> 8);

		System.arraycopy(ByteUtils.dateToBcd(new Date(), "YYMMDDHHMISS"), 0, bytes, 11, 6);

		bytes[17] = deviceType;
		System.arraycopy(ByteUtils.hexStrToBytes(cmdCode.substring(2, 6), true), 0, bytes, 18, 2);

		bytes[20] = (byte) (haveNextCmd ? 0 : 1);
		// 是否加密，有分包序号、数据项加密
		int plus = 0;
		if (isEncrypted) {
			bytes[21] = 0x00;
			plus = 1;
		}

		if (dataBytes.length > 0) {
			System.arraycopy(dataBytes, 0, bytes, plus + 21, dataBytes.length);
		}

		bytes[plus + 21 + dataBytes.length] = Commerce30.calcCs(bytes);
		bytes[plus + 21 + dataBytes.length + 1] = 0x16;

		log.info("\u7f16\u7801\u5b8c\u6210: {}", ByteUtils.bytesToHexStr(bytes, " "));
		return bytes;
	}

	/**
	 * 构建开通包
	 */
	public static byte[] MakeOpenPacket(String meterCode, String meterType, Map<String, String> params) {
		// Needs a non-empty map with openState. Any openState other than "1" sends the one-byte
		// 05AA00 frame through EncodeRaw; otherwise payType is required, and payType "1" also
		// needs price1, the cycle type, the cycle value and the start date before the full item
		// list is encoded under 05AA00.
		if (params == null || params.size() == 0) {
			log.error("\u53c2\u6570\u4e3a\u7a7a\uff0c\u5f00\u901a\u5305\u7f16\u7801\u5931\u8d25");
			return null;
		}
		String openState = params.get("openState");
		if (openState == null) {
			log.error("\u53c2\u6570\u9879[\u5f00\u901a\u72b6\u6001:openState]\u4e3a\u7a7a\uff0c\u5f00\u901a\u5305\u7f16\u7801\u5931\u8d25");
			return null;
		}

		if (!"1".equals(openState)) {
			log.info("\u547d\u4ee4[\u5f00\u901a\u5305]\u7ec4\u5e27\uff1a\u672a\u5f55\u5165");
			byte[] data = new byte[] { (byte) 0xBB };
			return EncodeRaw(meterCode, "05AA00", meterType, data, true);
		}

		// payType also sets two items further down: item 21 is "1" only for payType "1", and item
		// 75 is "5" only for payType "2"; every other value gives "0" for both.
		String payType = params.get("payType");
		if (payType == null) {
			log.error("\u53c2\u6570\u9879[\u4ed8\u8d39\u7c7b\u578b:payType]\u4e3a\u7a7a\uff0c\u5f00\u901a\u5305\u7f16\u7801\u5931\u8d25");
			return null;
		}

		// 价格1-5
		String price1 = params.get("price1");
		String price2 = params.get("price2");
		String price3 = params.get("price3");
		String price4 = params.get("price4");
		String price5 = params.get("price5");

		// 气量1-5
		String gasVolume1 = params.get("gasVolume1");
		String gasVolume2 = params.get("gasVolume2");
		String gasVolume3 = params.get("gasVolume3");
		String gasVolume4 = params.get("gasVolume4");
		// The fifth tier volume is never read from the map; it is always the maximum "9999999".
		String gasVolume5 = "9999999";

		// 预存金额
		String prestoreAmount = params.get("prestoreAmount");
		// 表端预付费-透支金额
		String overdraft = params.get("overdraft");
		// 阶梯周期用气量
		String cycleGas = params.get("cycleGas");
		// 阶梯计费时间单位
		String chargingCycleType = params.get("chargingCycleType");
		// 阶梯计费时间值
		String chargingCycleValue = params.get("chargingCycleValue");
		// 阶梯计费开始时间_年月日
		String chargingStartDate = params.get("chargingStartDate");

		if ("1".equals(payType)) {// 表端预付费情况下才赋值
			// 阶梯1价格
			if (isEmpty(price1)) {
				log.error("\u8868\u7aef\u9884\u4ed8\u8d39\u6a21\u5f0f\u4e0b\uff0c\u53c2\u6570\u9879[\u9636\u68af\u4ef7\u683c1:price1]\u4e0d\u80fd\u4e3a\u7a7a\uff0c\u5f00\u901a\u5305\u7f16\u7801\u5931\u8d25");
				return null;
			}
			// 阶梯计费时间单位
			if (isEmpty(chargingCycleType)) {
				log.error("\u8868\u7aef\u9884\u4ed8\u8d39\u6a21\u5f0f\u4e0b\uff0c\u53c2\u6570\u9879[\u9636\u68af\u8ba1\u8d39\u65f6\u95f4\u5355\u4f4d:chargingCycleType]\u4e0d\u80fd\u4e3a\u7a7a\uff0c\u5f00\u901a\u5305\u7f16\u7801\u5931\u8d25");
				return null;
			}
			// 阶梯计费时间值
			if (isEmpty(chargingCycleValue)) {
				log.error("\u8868\u7aef\u9884\u4ed8\u8d39\u6a21\u5f0f\u4e0b\uff0c\u53c2\u6570\u9879[\u9636\u68af\u8ba1\u8d39\u65f6\u95f4:chargingCycleValue]\u4e0d\u80fd\u4e3a\u7a7a\uff0c\u5f00\u901a\u5305\u7f16\u7801\u5931\u8d25");
				return null;
			}
			// 阶梯计费开始时间_年月日
			if (isEmpty(chargingStartDate)) {
				log.error("\u8868\u7aef\u9884\u4ed8\u8d39\u6a21\u5f0f\u4e0b\uff0c\u53c2\u6570\u9879[\u9636\u68af\u8ba1\u8d39\u5f00\u59cb\u65e5\u671f:chargingStartDate]\u4e0d\u80fd\u4e3a\u7a7a\uff0c\u5f00\u901a\u5305\u7f16\u7801\u5931\u8d25");
				return null;
			}

			// chargingStartDate is read as "MMDD", each two-character part parsed as a decimal
			// number, as SetPriceModel does. The month goes into a 4-bit field and the day into a
			// 5-bit field, and behind 7 zero bits this gives 16 bits, which are turned back into a
			// 4-character hex string.
			String bt1 = ByteUtils.byteToBitSetStr((byte) Integer.parseInt(chargingStartDate.substring(0, 2)), 4, 4,
					false);
			String bt2 = ByteUtils.byteToBitSetStr((byte) Integer.parseInt(chargingStartDate.substring(2, 4)), 3, 5,
					false);
			chargingStartDate = ByteUtils.bytesToHexStr(ByteUtils.bitSetStringToBytes("0000000" + bt1 + bt2, false));
		}

		// 默认价格逻辑，才发价格1
		if (isEmpty(price1)) {
			price1 = "1";
		}
		if (isEmpty(price2)) {
			price2 = price1;
		}
		if (isEmpty(price3)) {
			price3 = price2;
		}
		if (isEmpty(price4)) {
			price4 = price3;
		}
		if (isEmpty(price5)) {
			price5 = price4;
		}

		// 默认量逻辑，最大值
		if (isEmpty(gasVolume1)) {
			gasVolume1 = "9999999";
		}
		if (isEmpty(gasVolume2)) {
			gasVolume2 = "9999999";
		}
		if (isEmpty(gasVolume3)) {
			gasVolume3 = "9999999";
		}
		if (isEmpty(gasVolume4)) {
			gasVolume4 = "9999999";
		}

		// 定时上告时间
		// 定时上告时间点（分时秒）
		String upTime = params.get("upTime");
		// 定时上告分钟
		String upTime1 = params.get("upTime1");
		// 定时上告时
		String upTime2 = params.get("upTime2");
		// 定时上告日
		String upTime3 = params.get("upTime3");

		// Report times fall through the same way: with nothing given, upTime1 to upTime3 all
		// become "000200"; with only upTime1 set, upTime2 and upTime3 copy it.
		if (isEmpty(upTime)) {
			upTime = "000200";
		}

		if (isEmpty(upTime1)) {
			upTime1 = upTime;
		}

		if (isEmpty(upTime2)) {
			upTime2 = upTime1;
		}

		if (isEmpty(upTime3)) {
			upTime3 = upTime2;
		}

		// Most items are fixed values; only the prestore amount, overdraft, report times, pay
		// type, cycle settings, prices, volumes and start date come from the map. Codes are not
		// listed in ascending order (75 follows 26, 77 to 79 follow 36).
		List<CodecDataItem> dataItems = new ArrayList<CodecDataItem>();
		dataItems.add(new CodecDataItem("01", "\u9884\u5b58\u91d1\u989d", prestoreAmount == null ? "0" : prestoreAmount));
		dataItems.add(new CodecDataItem("02", "\u51bb\u7ed3\u65f6\u95f4-\u5355\u4f4d", "2"));// 默认值
		dataItems.add(new CodecDataItem("03", "\u51bb\u7ed3\u65f6\u95f4-\u503c", "28"));// 默认值
		dataItems.add(new CodecDataItem("04", "\u5b9a\u65f6\u4e0a\u544a\u65f6\u95f4-\u5355\u4f4d", "2"));// 默认值
		dataItems.add(new CodecDataItem("05", "\u5b9a\u65f6\u4e0a\u544a\u65f6\u95f4-\u503c", "1"));// 默认值
		dataItems.add(new CodecDataItem("06", "\u6307\u5b9a\u65f6\u95f4\u70b91", upTime1));
		dataItems.add(new CodecDataItem("07", "\u6307\u5b9a\u65f6\u95f4\u70b92", upTime2));
		dataItems.add(new CodecDataItem("08", "\u6307\u5b9a\u65f6\u95f4\u70b93", upTime3));
		dataItems.add(new CodecDataItem("09", "\u5c11\u989d\u9608\u503c", "0")); // 默认值 单位(m3)
		dataItems.add(new CodecDataItem("10", "\u900f\u652f\u91d1\u989d", overdraft == null ? "0" : overdraft)); // 单位(元)
		dataItems.add(new CodecDataItem("11", "\u529f\u80fd-\u5c11\u989d", "1"));
		dataItems.add(new CodecDataItem("12", "\u529f\u80fd-\u96f6\u989d", "1"));
		dataItems.add(new CodecDataItem("13", "\u529f\u80fd-\u900f\u652f", "1"));
		dataItems.add(new CodecDataItem("21", "\u529f\u80fd-\u540e\u4ed8\u8d39/\u9884\u4ed8\u8d39", "1".equals(payType) ? "1" : "0"));
		dataItems.add(new CodecDataItem("22", "\u529f\u80fd-\u76f4\u63a5\u5f00\u9600", "0"));
		dataItems.add(new CodecDataItem("23", "\u529f\u80fd-\u5b9a\u65f6\u4e0a\u544a", "0"));
		dataItems.add(new CodecDataItem("24", "\u529f\u80fd-\u6307\u5b9a\u65f6\u95f4\u70b93", "0"));
		dataItems.add(new CodecDataItem("25", "\u529f\u80fd-\u6307\u5b9a\u65f6\u95f4\u70b92", "0"));
		dataItems.add(new CodecDataItem("26", "\u529f\u80fd-\u6307\u5b9a\u65f6\u95f4\u70b91", "1")); // 默认值 为 1
		dataItems.add(new CodecDataItem("75", "\u4ed8\u8d39\u7c7b\u578b(5\u540e\u53f0\u9884\u4ed8\u8d39, 0\u975e\u540e\u53f0\u9884\u4ed8\u8d39)", ("2".equals(payType) ? "5" : "0")));
		dataItems.add(new CodecDataItem("28", "\u5c11\u989d\u62a5\u8b66", "1"));
		dataItems.add(new CodecDataItem("29", "\u96f6\u989d\u62a5\u8b66", "1"));
		dataItems.add(new CodecDataItem("30", "\u900f\u652f\u62a5\u8b66", "1"));
		dataItems.add(new CodecDataItem("31", "\u65ad\u7ebf\u62a5\u8b66", "1"));
		dataItems.add(new CodecDataItem("32", "\u5f00\u76d6\u62a5\u8b66", "1"));
		dataItems.add(new CodecDataItem("33", "\u78c1\u653b\u51fb\u62a5\u8b66", "1"));
		dataItems.add(new CodecDataItem("34", "\u6b20\u538b\u62a5\u8b66", "1"));
		dataItems.add(new CodecDataItem("35", "\u8868\u5177\u5f02\u5e38\u62a5\u8b66", "1"));
		dataItems.add(new CodecDataItem("36", "\u62c6\u8868\u62a5\u8b66", "1"));
		dataItems.add(new CodecDataItem("77", "119\u62a5\u8b66", "1"));
		dataItems.add(new CodecDataItem("78", "\u6f0f\u6c14\u62a5\u8b66", "1"));
		dataItems.add(new CodecDataItem("79", "\u53cd\u5411\u8d70\u6c14\u62a5\u8b66", "1"));
		dataItems.add(new CodecDataItem("37", "\u4f4e\u538b\u62a5\u8b66", "1"));
		dataItems.add(new CodecDataItem("38", "\u9600\u95e8\u5f02\u5e38\u62a5\u8b66", "1"));
		dataItems.add(new CodecDataItem("39", "\u8d85\u6d41\u62a5\u8b66", "1"));
		dataItems.add(new CodecDataItem("40", "\u5c0f\u6d41\u62a5\u8b66", "1"));
		dataItems.add(new CodecDataItem("41", "\u5c11\u989d\u5173\u9600", "0"));
		dataItems.add(new CodecDataItem("42", "\u96f6\u989d\u5173\u9600", "0"));
		dataItems.add(new CodecDataItem("74", "\u900f\u652f\u5173\u9600", "1"));
		dataItems.add(new CodecDataItem("43", "\u65ad\u7ebf\u5173\u9600", "0"));
		dataItems.add(new CodecDataItem("44", "\u5f00\u76d6\u5173\u9600", "0"));
		dataItems.add(new CodecDataItem("45", "\u78c1\u653b\u51fb\u5173\u9600", "1"));
		dataItems.add(new CodecDataItem("46", "\u6b20\u538b\u5173\u9600", "1"));
		dataItems.add(new CodecDataItem("47", "\u8868\u5177\u5f02\u5e38\u5173\u9600", "1"));
		dataItems.add(new CodecDataItem("48", "\u62c6\u8868\u5173\u9600", "1"));
		dataItems.add(new CodecDataItem("80", "119\u5173\u9600", "1"));
		dataItems.add(new CodecDataItem("81", "\u6f0f\u6c14\u5173\u9600", "1"));
		dataItems.add(new CodecDataItem("82", "\u53cd\u5411\u8d70\u6c14\u5173\u9600", "0"));
		dataItems.add(new CodecDataItem("49", "\u4f4e\u538b\u5173\u9600", "1"));
		dataItems.add(new CodecDataItem("50", "\u5927\u4e8e\u6392\u7a7a\u91cf\u5173\u9600", "0"));
		dataItems.add(new CodecDataItem("51", "\u8d85\u6d41\u5173\u9600", "0"));
		dataItems.add(new CodecDataItem("52", "\u5c0f\u6d41\u5173\u9600", "0"));
		dataItems.add(new CodecDataItem("53", "\u9636\u68af\u5468\u671f\u7528\u6c14\u91cf", isEmpty(cycleGas) ? "0" : cycleGas));
		dataItems.add(new CodecDataItem("54", "\u6a21\u578b\u7c7b\u522b", "1"));
		dataItems.add(new CodecDataItem("55", "\u66f4\u65b0\u65b9\u5f0f", "1"));
		dataItems.add(new CodecDataItem("56", "\u9636\u68af\u8ba1\u8d39\u65f6\u95f4\u5355\u4f4d", isEmpty(chargingCycleType) ? "0" : chargingCycleType));
		dataItems.add(new CodecDataItem("57", "\u9636\u68af\u4ed8\u8d39\u6a21\u578b", "0")); // 查询命令，下发时不需要填写
		// When chargingCycleValue is empty, the cycle value defaults to "12".
		dataItems.add(new CodecDataItem("58", "\u9636\u68af\u5468\u671f\u65f6\u95f4",
				isEmpty(chargingCycleValue) ? "12" : chargingCycleValue)); // 重复结构，1-6
		dataItems.add(new CodecDataItem("59", "\u6267\u884c\u65f6\u95f4(YYMMDDHH)", "01010100")); // 重复结构，1-6
		dataItems.add(new CodecDataItem("60", "\u9636\u68af1\u4ef7\u683c", price1));
		dataItems.add(new CodecDataItem("61", "\u9636\u68af1\u6c14\u91cf", gasVolume1));
		dataItems.add(new CodecDataItem("62", "\u9636\u68af2\u4ef7\u683c", price2));
		dataItems.add(new CodecDataItem("63", "\u9636\u68af2\u6c14\u91cf", gasVolume2));
		dataItems.add(new CodecDataItem("64", "\u9636\u68af3\u4ef7\u683c", price3));
		dataItems.add(new CodecDataItem("65", "\u9636\u68af3\u6c14\u91cf", gasVolume3));
		dataItems.add(new CodecDataItem("66", "\u9636\u68af4\u4ef7\u683c", price4));
		dataItems.add(new CodecDataItem("67", "\u9636\u68af4\u6c14\u91cf", gasVolume4));
		dataItems.add(new CodecDataItem("68", "\u9636\u68af5\u4ef7\u683c", price5));
		dataItems.add(new CodecDataItem("69", "\u9636\u68af5\u6c14\u91cf", gasVolume5));
		dataItems.add(new CodecDataItem("70", "\u9636\u68af\u8d77\u59cb\u65e5\u671f:\u5e74\u6708\u65e5", isEmpty(chargingStartDate) ? "010101" : chargingStartDate));
		dataItems.add(new CodecDataItem("73", "\u8c03\u4ef7\u5e8f\u53f7", "1"));

		// Passes true for haveNextCmd, as the not-entered branch does.
		return Encode(meterCode, "05AA00", meterType, dataItems, true);
	}

	/**
	 * 组帧参数设置数据
	 */
	public static byte[] SetParameter(String meterCode, String meterType, Map<String, String> params,
			boolean haveNextCmd) {
		// Only parameters that are present add items: a non-empty ip adds items 05 to 07 together
		// with port as given, upTime adds 14, 15, 35 and 46, and overdraft adds 22 and 23. A null
		// or empty map still encodes 04AA02 with an empty item list.
		List<CodecDataItem> dataItems = new ArrayList<CodecDataItem>();
		if (params != null && params.size() != 0) {
			// IP地址
			String ip = params.get("ip");
			// 端口
			String port = params.get("port");
			// 指定时间点1
			String upTime = params.get("upTime");

			// 透支金额
			String overdraft = params.get("overdraft");

			if (isNotEmpty(ip)) {
				dataItems.add(new CodecDataItem("05", "IP\u662f\u5426\u66f4\u6539", "1"));
				dataItems.add(new CodecDataItem("06", "IP", ip));
				dataItems.add(new CodecDataItem("07", "\u7aef\u53e3", port));
			}

			if (isNotEmpty(upTime)) {
				dataItems.add(new CodecDataItem("14", "\u6307\u5b9a\u65f6\u95f4\u70b91\u662f\u5426\u66f4\u6539", "1"));
				dataItems.add(new CodecDataItem("15", "\u6307\u5b9a\u65f6\u95f4\u70b91", upTime));
				dataItems.add(new CodecDataItem("35", "\u6307\u5b9a\u65f6\u95f4\u70b91\u529f\u80fd\u662f\u5426\u66f4\u6539", "1"));
				dataItems.add(new CodecDataItem("46", "\u6307\u5b9a\u65f6\u95f4\u70b91\u529f\u80fd\u662f\u5426\u5f00\u542f", "1"));
			}

			if (isNotEmpty(overdraft)) {
				dataItems.add(new CodecDataItem("22", "\u900f\u652f\u91d1\u989d\u662f\u5426\u66f4\u6539", "1"));
				dataItems.add(new CodecDataItem("23", "\u900f\u652f\u91d1\u989d", overdraft));
			}
		}

		log.info("\u547d\u4ee4[\u53c2\u6570\u8bbe\u7f6e]\u6570\u636e\u9879\uff1a{}", JSON.toJSONString(dataItems));
		return Encode(meterCode, "04AA02", meterType, dataItems, haveNextCmd);
	}

	/**
	 * 组帧参数读取数据
	 */
	public static byte[] ReadParameter(String meterCode, String meterType, boolean haveNextCmd) {
		// Sends 01AA02 with no data items.
		log.info("\u547d\u4ee4[\u53c2\u6570\u8bfb\u53d6]\u7f16\u7801");
		return Encode(meterCode, "01AA02", meterType, null, haveNextCmd);
	}

	/**
	 * 组帧充值数据
	 */
	public static byte[] Recharge(String meterCode, String meterType, Map<String, String> params, boolean haveNextCmd) {
		// Needs rechargeAmount, sequence and serialNo all non-empty; any missing one returns null
		// before anything is encoded under 04AA05.
		if (params == null || params.size() == 0) {
			log.error("\u53c2\u6570\u4e3a\u7a7a\uff0c\u5145\u503c\u547d\u4ee4\u7f16\u7801\u5931\u8d25");
			return null;
		}
		List<CodecDataItem> dataItems = new ArrayList<CodecDataItem>();
		String rechargeAmount = params.get("rechargeAmount");
		String sequence = params.get("sequence");
		String serialNo = params.get("serialNo");

		if (isEmpty(rechargeAmount)) {
			log.error("\u53c2\u6570\u9879[\u5145\u503c\u91d1\u989d:rechargeAmount]\u4e3a\u7a7a\uff0c\u5145\u503c\u547d\u4ee4\u7f16\u7801\u5931\u8d25");
			return null;
		}
		if (isEmpty(sequence)) {
			log.error("\u53c2\u6570\u9879[\u5145\u503c\u5e8f\u53f7:sequence]\u4e3a\u7a7a\uff0c\u5145\u503c\u547d\u4ee4\u7f16\u7801\u5931\u8d25");
			return null;
		}

		if (isEmpty(serialNo)) {
			log.error("\u53c2\u6570\u9879[\u5145\u503c\u6d41\u6c34\u7801:serialNo]\u4e3a\u7a7a\uff0c\u5145\u503c\u547d\u4ee4\u7f16\u7801\u5931\u8d25");
			return null;
		}

		dataItems.add(new CodecDataItem("01", "\u5145\u503c\u91d1\u989d", rechargeAmount)); // 充值金额
		dataItems.add(new CodecDataItem("02", "\u5145\u503c\u6b21\u6570", sequence)); // 充值序号
		dataItems.add(new CodecDataItem("03", "\u5145\u503c\u6d41\u6c34\u7801", serialNo)); // 充值流水号

		log.info("\u547d\u4ee4[\u5145\u503c]\u6570\u636e\u9879\uff1a{}", JSON.toJSONString(dataItems));
		return Encode(meterCode, "04AA05", meterType, dataItems, haveNextCmd);
	}

	/**
	 * 组帧组帧阀门控制数据 阀门状态:0：关；1：开；2：异常
	 */
	public static byte[] ValveControl(String meterCode, String meterType, Map<String, String> params,
			boolean haveNextCmd) {
		// The valve code depends on meterType: exactly "0C" maps "0" to DD and both "1" and "2" to
		// EE; every other type maps "0", "1", "2" to 55, 99, AA. Any other valveState returns
		// null. The test is on the whole string, so "8C" takes the second table.
		if (params == null || params.size() == 0) {
			log.error("\u53c2\u6570\u4e3a\u7a7a\uff0c\u5145\u503c\u547d\u4ee4\u7f16\u7801\u5931\u8d25");
			return null;
		}
		List<CodecDataItem> dataItems = new ArrayList<CodecDataItem>();
		String valveState = params.get("valveState");
		if (isEmpty(valveState)) {
			log.error("\u53c2\u6570\u9879[\u9600\u95e8\u72b6\u6001:valveState]\u4e3a\u7a7a\uff0c\u9600\u63a7\u547d\u4ee4\u7f16\u7801\u5931\u8d25");
			return null;
		}

		if ("0C".equals(meterType)) {
			switch (valveState) {
			case "0":
				valveState = "DD";
				break; // 关
			case "1":
			case "2":// 异常
				valveState = "EE";
				break;// 开
			default:
				log.error("\u53c2\u6570\u9879[\u9600\u95e8\u72b6\u6001:valveState={}]\u9519\u8bef\uff0c\u65e0\u6cd5\u8bc6\u522b\uff0c\u9600\u63a7\u547d\u4ee4\u7f16\u7801\u5931\u8d25", valveState);
				return null;
			}
		} else {
			switch (valveState) {
			case "0":
				valveState = "55";
				break; // 关
			case "1":
				valveState = "99";
				break; // 开
			case "2":
				valveState = "AA";
				break; // 异常
			default:
				log.error("\u53c2\u6570\u9879[\u9600\u95e8\u72b6\u6001:valveState={}]\u9519\u8bef\uff0c\u65e0\u6cd5\u8bc6\u522b\uff0c\u9600\u63a7\u547d\u4ee4\u7f16\u7801\u5931\u8d25", valveState);
				return null;
			}
		}

		dataItems.add(new CodecDataItem("01", "\u9600\u95e8\u72b6\u6001", valveState)); // 阀门状态（55关阀，99开阀，AA异常）

		log.info("\u547d\u4ee4[\u5145\u503c]\u6570\u636e\u9879\uff1a{}", JSON.toJSONString(dataItems));
		return Encode(meterCode, "04AA06", meterType, dataItems, haveNextCmd);
	}

	/**
	 * 组帧读取阶梯付费模型数据
	 */
	public static byte[] ReadPriceModel(String meterCode, String meterType, boolean haveNextCmd) {
		// Sends 01AA07 with no data items.
		log.info("\u547d\u4ee4[\u8bfb\u53d6\u9636\u68af\u4ed8\u8d39\u6a21\u578b]\u7f16\u7801");
		return Encode(meterCode, "01AA07", meterType, null, haveNextCmd);
	}

	/**
	 * 组帧设置阶梯付费模型数据
	 */
	public static byte[] SetPriceModel(String meterCode, String meterType, Map<String, String> params,
			boolean haveNextCmd) {
		// Requires price1, the cycle type, the cycle value, the start date and priceModelSeq; the
		// execute time falls back to the current hour as "yyMMddHH". Tier volumes are read from
		// keys starting with a capital G, unlike the lowercase keys in MakeOpenPacket.
		if (params == null || params.size() == 0) {
			log.error("\u53c2\u6570\u4e3a\u7a7a\uff0c\u8bbe\u7f6e\u9636\u68af\u4ed8\u8d39\u6a21\u578b\u547d\u4ee4\u7f16\u7801\u5931\u8d25");
			return null;
		}

		// 价格1-5
		String price1 = params.get("price1");
		String price2 = params.get("price2");
		String price3 = params.get("price3");
		String price4 = params.get("price4");
		String price5 = params.get("price5");
		// 气量1-5
		String gasVolume1 = params.get("GasVolume1");
		String gasVolume2 = params.get("GasVolume2");
		String gasVolume3 = params.get("GasVolume3");
		String gasVolume4 = params.get("GasVolume4");
		String gasVolume5 = "9999999";
		// 阶梯计费时间单位
		String chargingCycleType = params.get("chargingCycleType");
		// 阶梯计费时间值
		String chargingCycleValue = params.get("chargingCycleValue");
		// 阶梯计费执行时间
		String chargingExecuteDate = params.get("chargingExecuteDate");
		// 阶梯计费开始时间_年月日
		String chargingStartDate = params.get("chargingStartDate");
		// 调价序号
		String priceModelSeq = params.get("priceModelSeq");

		// 阶梯1价格
		if (isEmpty(price1)) {
			log.error("\u53c2\u6570\u9879[\u9636\u68af\u4ef7\u683c1:price1]\u4e0d\u80fd\u4e3a\u7a7a\uff0c\u8bbe\u7f6e\u9636\u68af\u4ed8\u8d39\u6a21\u578b\u547d\u4ee4\u7f16\u7801\u5931\u8d25");
			return null;
		}
		// 阶梯计费时间单位
		if (isEmpty(chargingCycleType)) {
			log.error("\u53c2\u6570\u9879[\u9636\u68af\u8ba1\u8d39\u65f6\u95f4\u5355\u4f4d:chargingCycleType]\u4e0d\u80fd\u4e3a\u7a7a\uff0c\u8bbe\u7f6e\u9636\u68af\u4ed8\u8d39\u6a21\u578b\u547d\u4ee4\u7f16\u7801\u5931\u8d25");
			return null;
		}
		// 阶梯计费时间值
		if (isEmpty(chargingCycleValue)) {
			log.error("\u53c2\u6570\u9879[\u9636\u68af\u8ba1\u8d39\u65f6\u95f4:chargingCycleValue]\u4e0d\u80fd\u4e3a\u7a7a\uff0c\u8bbe\u7f6e\u9636\u68af\u4ed8\u8d39\u6a21\u578b\u547d\u4ee4\u7f16\u7801\u5931\u8d25");
			return null;
		}
		// 阶梯计费执行时间
		if (isEmpty(chargingExecuteDate)) {
			// The lock is on the shared static formatter, since SimpleDateFormat keeps mutable
			// state and is not safe for concurrent use.
			synchronized (executeTimeFormat) {
				chargingExecuteDate = executeTimeFormat.format(new Date());
			}
		}
		// 阶梯计费开始时间_年月日
		if (isEmpty(chargingStartDate)) {
			log.error("\u53c2\u6570\u9879[\u9636\u68af\u8ba1\u8d39\u5f00\u59cb\u65e5\u671f:chargingStartDate]\u4e0d\u80fd\u4e3a\u7a7a\uff0c\u8bbe\u7f6e\u9636\u68af\u4ed8\u8d39\u6a21\u578b\u547d\u4ee4\u7f16\u7801\u5931\u8d25");
			return null;
		}
		// The start date is parsed before priceModelSeq is checked, so a date shorter than 4
		// characters or not numeric throws before that check is reached.
		String mm = chargingStartDate.substring(0, 2);
		String dd = chargingStartDate.substring(2, 4);
		log.info("mm=" + mm + ", dd=" + dd);
		String bt0 = "0000000";
		String bt1 = ByteUtils.byteToBitSetStr((byte) Integer.parseInt(mm), 4, 4, false);
		String bt2 = ByteUtils.byteToBitSetStr((byte) Integer.parseInt(dd), 3, 5, false);
		log.info("bt0=" + bt0 + ", bt1=" + bt1 + ", bt2=" + bt2);

		chargingStartDate = ByteUtils.bytesToHexStr(ByteUtils.bitSetStringToBytes(bt0 + bt1 + bt2, false));

		// 调价序号
		if (isEmpty(priceModelSeq)) {
			log.error("\u53c2\u6570\u9879[\u4ef7\u683c\u5e8f\u53f7:priceModelSeq]\u4e0d\u80fd\u4e3a\u7a7a\uff0c\u8bbe\u7f6e\u9636\u68af\u4ed8\u8d39\u6a21\u578b\u547d\u4ee4\u7f16\u7801\u5931\u8d25");
			return null;
		}

		// 默认价格逻辑，才发价格1
		if (isEmpty(price1)) {
			price1 = "1";
		}
		if (isEmpty(price2)) {
			price2 = price1;
		}
		if (isEmpty(price3)) {
			price3 = price2;
		}
		if (isEmpty(price4)) {
			price4 = price3;
		}
		if (isEmpty(price5)) {
			price5 = price4;
		}

		// 默认量逻辑，最大值
		if (isEmpty(gasVolume1)) {
			gasVolume1 = "9999999";
		}
		if (isEmpty(gasVolume2)) {
			gasVolume2 = "9999999";
		}
		if (isEmpty(gasVolume3)) {
			gasVolume3 = "9999999";
		}
		if (isEmpty(gasVolume4)) {
			gasVolume4 = "9999999";
		}

		List<CodecDataItem> dataItems = new ArrayList<CodecDataItem>();

		// Items 01 to 18 here carry the same content as items 54 to 70 and 73 of the open packet,
		// but this command numbers them from 01 and takes the execute time from the caller.
		dataItems.add(new CodecDataItem("01", "\u6a21\u578b\u7c7b\u522b", "1"));
		dataItems.add(new CodecDataItem("02", "\u66f4\u65b0\u65b9\u5f0f", "1"));
		dataItems.add(new CodecDataItem("03", "\u9636\u68af\u8ba1\u8d39\u65f6\u95f4\u5355\u4f4d", isEmpty(chargingCycleType) ? "0" : chargingCycleType));
		dataItems.add(new CodecDataItem("04", "\u9636\u68af\u4ed8\u8d39\u6a21\u578b", "0")); // 查询命令，下发时不需要填写
		dataItems.add(new CodecDataItem("05", "\u9636\u68af\u5468\u671f\u65f6\u95f4",
				isEmpty(chargingCycleValue) ? "12" : chargingCycleValue)); // 重复结构，1-6
		dataItems.add(new CodecDataItem("06", "\u6267\u884c\u65f6\u95f4(YYMMDDHH)", chargingExecuteDate));
		dataItems.add(new CodecDataItem("07", "\u9636\u68af1\u4ef7\u683c", price1));
		dataItems.add(new CodecDataItem("08", "\u9636\u68af1\u6c14\u91cf", gasVolume1));
		dataItems.add(new CodecDataItem("09", "\u9636\u68af2\u4ef7\u683c", price2));
		dataItems.add(new CodecDataItem("10", "\u9636\u68af2\u6c14\u91cf", gasVolume2));
		dataItems.add(new CodecDataItem("11", "\u9636\u68af3\u4ef7\u683c", price3));
		dataItems.add(new CodecDataItem("12", "\u9636\u68af3\u6c14\u91cf", gasVolume3));
		dataItems.add(new CodecDataItem("13", "\u9636\u68af4\u4ef7\u683c", price4));
		dataItems.add(new CodecDataItem("14", "\u9636\u68af4\u6c14\u91cf", gasVolume4));
		dataItems.add(new CodecDataItem("15", "\u9636\u68af5\u4ef7\u683c", price5));
		dataItems.add(new CodecDataItem("16", "\u9636\u68af5\u6c14\u91cf", gasVolume5));
		dataItems.add(new CodecDataItem("17", "\u9636\u68af\u8d77\u59cb\u65e5\u671f:\u5e74\u6708\u65e5", chargingStartDate));
		dataItems.add(new CodecDataItem("18", "\u8c03\u4ef7\u5e8f\u53f7", priceModelSeq));

		log.info("\u547d\u4ee4[\u8bbe\u7f6e\u9636\u68af\u4ed8\u8d39\u6a21\u578b]\u6570\u636e\u9879\uff1a{}", JSON.toJSONString(dataItems));
		return Encode(meterCode, "04AA07", meterType, dataItems, haveNextCmd);
	}

	/**
	 * 组帧读取日志
	 */
	public static byte[] ReadLog(String meterCode, String meterType, boolean haveNextCmd) {
		// Starts a log read with item "01" = "01"; while later 01AA08 frames report a non-zero
		// flag byte, Decode keeps answering with "02".
		List<CodecDataItem> dataItems = new ArrayList<CodecDataItem>();
		dataItems.add(new CodecDataItem("01", "\u5f00\u59cb\u8bfb\u53d6", "01"));
		log.info("\u547d\u4ee4[\u8bfb\u65e5\u5fd7]\u6570\u636e\u9879\uff1a{}", JSON.toJSONString(dataItems));
		return Encode(meterCode, "01AA08", meterType, dataItems, haveNextCmd);
	}

	/**
	 * 组帧恢复出场设置
	 */
	public static byte[] RestoreMeter(String meterCode, String meterType, boolean haveNextCmd) {
		// Sends 01AA04 with no data items.
		log.info("\u547d\u4ee4[\u6062\u590d\u51fa\u5382\u8bbe\u7f6e]\u7f16\u7801");
		return Encode(meterCode, "01AA04", meterType, null, haveNextCmd);
	}

	/**
	 * 组帧设置表具底码
	 */
	public static byte[] SetGasVolume(String meterCode, String meterType, Map<String, String> params,
			boolean haveNextCmd) {
		// Needs both setType and gasVolume non-empty; they become items 01 and 02 of 04AA0C.
		if (params == null || params.size() == 0) {
			log.error("\u53c2\u6570\u4e3a\u7a7a\uff0c\u8bbe\u7f6e\u8868\u5177\u5e95\u7801\u547d\u4ee4\u7f16\u7801\u5931\u8d25");
			return null;
		}

		String setType = params.get("setType");
		String gasVolume = params.get("gasVolume");

		if (isEmpty(setType)) {
			log.error("\u53c2\u6570\u9879[\u8bbe\u7f6e\u7c7b\u578b:setType]\u4e3a\u7a7a\uff0c\u8bbe\u7f6e\u8868\u5177\u5e95\u7801\u547d\u4ee4\u7f16\u7801\u5931\u8d25");
			return null;
		}
		if (isEmpty(gasVolume)) {
			log.error("\u53c2\u6570\u9879[\u6c14\u91cf:gasVolume]\u4e3a\u7a7a\uff0c\u8bbe\u7f6e\u8868\u5177\u5e95\u7801\u547d\u4ee4\u7f16\u7801\u5931\u8d25");
			return null;
		}

		List<CodecDataItem> dataItems = new ArrayList<CodecDataItem>();
		dataItems.add(new CodecDataItem("01", "\u8bbe\u7f6e\u7c7b\u578b", setType));
		dataItems.add(new CodecDataItem("02", "\u6c14\u91cf", gasVolume));

		log.info("\u547d\u4ee4[\u8bbe\u7f6e\u8868\u5177\u5e95\u7801]\u6570\u636e\u9879\uff1a{}", JSON.toJSONString(dataItems));
		return Encode(meterCode, "04AA0C", meterType, dataItems, haveNextCmd);
	}

	/**
	 * 组帧设置周期用气量
	 */
	public static byte[] SetCycleGasVolume(String meterCode, String meterType, Map<String, String> params,
			boolean haveNextCmd) {
		// Needs cycleGasVolume non-empty; it becomes the single item 01 of 04AA0D.
		if (params == null || params.size() == 0) {
			log.error("\u53c2\u6570\u4e3a\u7a7a\uff0c\u8bbe\u7f6e\u5468\u671f\u7528\u6c14\u91cf\u547d\u4ee4\u7f16\u7801\u5931\u8d25");
			return null;
		}

		String cycleGasVolume = params.get("cycleGasVolume");
		if (isEmpty(cycleGasVolume)) {
			log.error("\u53c2\u6570\u9879[\u8bbe\u7f6e\u5468\u671f\u7528\u6c14\u91cf:cycleGasVolume]\u4e3a\u7a7a\uff0c\u8bbe\u7f6e\u5468\u671f\u7528\u6c14\u91cf\u547d\u4ee4\u7f16\u7801\u5931\u8d25");
			return null;
		}

		List<CodecDataItem> dataItems = new ArrayList<CodecDataItem>();
		dataItems.add(new CodecDataItem("01", "\u5468\u671f\u7528\u6c14\u91cf", cycleGasVolume));

		log.info("\u547d\u4ee4[\u8bbe\u7f6e\u5468\u671f\u7528\u6c14\u91cf]\u6570\u636e\u9879\uff1a{}", JSON.toJSONString(dataItems));
		return Encode(meterCode, "04AA0D", meterType, dataItems, haveNextCmd);
	}

	/**
	 * 组帧读取周期用气量
	 */
	public static byte[] ReadCycleGasVolume(String meterCode, String meterType, boolean haveNextCmd) {
		// Sends 01AA0D with no data items.
		log.info("\u547d\u4ee4[\u8bbe\u7f6e\u5468\u671f\u7528\u6c14\u91cf]");
		return Encode(meterCode, "01AA0D", meterType, null, haveNextCmd);
	}

	/**
	 * 远程升级
	 */
	public static byte[] RemoteUpgrade(String meterCode, String meterType, Map<String, String> params,
			boolean haveNextCmd) {
		// All six values, server, port, file path, file name, login name and password, must be
		// non-empty; any missing one returns null. They become items 01 to 06 of 06AA12 in that
		// order.
		if (params == null || params.size() == 0) {
			log.error("\u53c2\u6570\u4e3a\u7a7a\uff0c\u8fdc\u7a0b\u5347\u7ea7\u547d\u4ee4\u7f16\u7801\u5931\u8d25");
			return null;
		}

		String ftpUrl = params.get("ftpUrl");
		if (isEmpty(ftpUrl)) {
			log.error("\u53c2\u6570\u9879[ftp\u57df\u540d\u6216IP:ftpUrl]\u4e3a\u7a7a\uff0c\u8fdc\u7a0b\u5347\u7ea7\u547d\u4ee4\u7f16\u7801\u5931\u8d25");
			return null;
		}

		String port = params.get("port");
		if (isEmpty(port)) {
			log.error("\u53c2\u6570\u9879[\u7aef\u53e3:port]\u4e3a\u7a7a\uff0c\u8fdc\u7a0b\u5347\u7ea7\u547d\u4ee4\u7f16\u7801\u5931\u8d25");
			return null;
		}

		String fileUri = params.get("fileUri");
		if (isEmpty(fileUri)) {
			log.error("\u53c2\u6570\u9879[\u6587\u4ef6\u8def\u5f84:fileUri]\u4e3a\u7a7a\uff0c\u8fdc\u7a0b\u5347\u7ea7\u547d\u4ee4\u7f16\u7801\u5931\u8d25");
			return null;
		}

		String fileName = params.get("fileName");
		if (isEmpty(fileName)) {
			log.error("\u53c2\u6570\u9879[\u6587\u4ef6\u540d:fileName]\u4e3a\u7a7a\uff0c\u8fdc\u7a0b\u5347\u7ea7\u547d\u4ee4\u7f16\u7801\u5931\u8d25");
			return null;
		}

		String userName = params.get("userName");
		if (isEmpty(userName)) {
			log.error("\u53c2\u6570\u9879[\u767b\u5f55\u540d:userName]\u4e3a\u7a7a\uff0c\u8fdc\u7a0b\u5347\u7ea7\u547d\u4ee4\u7f16\u7801\u5931\u8d25");
			return null;
		}

		String password = params.get("password");
		if (isEmpty(password)) {
			log.error("\u53c2\u6570\u9879[\u767b\u5f55\u5bc6\u7801:password]\u4e3a\u7a7a\uff0c\u8fdc\u7a0b\u5347\u7ea7\u547d\u4ee4\u7f16\u7801\u5931\u8d25");
			return null;
		}

		List<CodecDataItem> dataItems = new ArrayList<CodecDataItem>();
		dataItems.add(new CodecDataItem("01", "ftp\u57df\u540d\u6216IP", ftpUrl));
		dataItems.add(new CodecDataItem("02", "\u7aef\u53e3", port));
		dataItems.add(new CodecDataItem("03", "\u6587\u4ef6\u8def\u5f84", fileUri));
		dataItems.add(new CodecDataItem("04", "\u6587\u4ef6\u540d", fileName));
		dataItems.add(new CodecDataItem("05", "\u767b\u5f55\u540d", userName));
		dataItems.add(new CodecDataItem("06", "\u767b\u5f55\u5bc6\u7801", password));

		// The login name and password (items 05, 06) stay out of the log.
		log.info("\u547d\u4ee4[\u8fdc\u7a0b\u5347\u7ea7]\u6570\u636e\u9879\uff1a{}", JSON.toJSONString(dataItems.subList(0, 4)));
		return Encode(meterCode, "06AA12", meterType, dataItems, haveNextCmd);
	}

	/**
	 * 余额同步
	 */
	public static byte[] BalanceSync(String meterCode, String meterType, Map<String, String> params,
			boolean haveNextCmd) {
		// Requires balanceType, balance and the time under the key "updataTime". balanceType "1"
		// marks the values as volume; any other value marks them as money and selects the money
		// item codes.
		if (params == null || params.size() == 0) {
			log.error("\u53c2\u6570\u4e3a\u7a7a\uff0c\u4f59\u989d\u540c\u6b65\u547d\u4ee4\u7f16\u7801\u5931\u8d25");
			return null;
		}

		List<CodecDataItem> dataItems = new ArrayList<CodecDataItem>();

		String balanceType = params.get("balanceType"); // 余额类型 1:气量 其它:金额
		String balance = params.get("balance");
		String updateTime = params.get("updataTime");
		String cycleGasVolume = params.get("cycleGasVolume");
		String totalRecharge = params.get("totalRecharge"); // 累计充值金额或累计气量
		String price = params.get("price"); // 单价
		String lastRecharge = params.get("lastRecharge"); // 最近一次充值气量或金额
		String lastRechargeTime = params.get("lastRechargeTime");

		if (isEmpty(balanceType)) {
			log.error("\u53c2\u6570\u9879[\u4f59\u989d\u7c7b\u578b:balanceType]\u4e3a\u7a7a\uff0c\u4f59\u989d\u540c\u6b65\u547d\u4ee4\u7f16\u7801\u5931\u8d25");
			return null;
		}
		if (isEmpty(balance)) {
			log.error("\u53c2\u6570\u9879[\u4f59\u989d:balance]\u4e3a\u7a7a\uff0c\u4f59\u989d\u540c\u6b65\u547d\u4ee4\u7f16\u7801\u5931\u8d25");
			return null;
		}
		if (isEmpty(updateTime)) {
			log.error("\u53c2\u6570\u9879[\u66f4\u65b0\u65f6\u95f4:updataTime]\u4e3a\u7a7a\uff0c\u4f59\u989d\u540c\u6b65\u547d\u4ee4\u7f16\u7801\u5931\u8d25");
			return null;
		}

		// Example: balanceType "1" gives item 01 = "05", display flag 10 and remaining value 15;
		// any other type gives 01 = "0A", flag 09 and value 14. Items 02 and 03 follow either way.
		if ("1".equals(balanceType)) {
			dataItems.add(new CodecDataItem("01", "\u4f59\u989d\u7c7b\u578b", "05")); // 05气量、0A金额
			dataItems.add(new CodecDataItem("10", "\u663e\u793a:\u5269\u4f59\u6c14\u91cf", "1"));
			dataItems.add(new CodecDataItem("15", "\u5269\u4f59\u6c14\u91cf", balance));
		} else {
			dataItems.add(new CodecDataItem("01", "\u4f59\u989d\u7c7b\u578b", "0A")); // 05气量、0A金额
			dataItems.add(new CodecDataItem("09", "\u663e\u793a:\u5269\u4f59\u91d1\u989d", "1"));
			dataItems.add(new CodecDataItem("14", "\u5269\u4f59\u91d1\u989d", balance));
		}

		dataItems.add(new CodecDataItem("02", "\u4f59\u989d", balance)); // 02 余额
		dataItems.add(new CodecDataItem("03", "\u66f4\u65b0\u65f6\u95f4", updateTime)); // 03 更新时间

		// Each optional value adds a display flag item set to "1" followed by its value item; the
		// recharge totals and last recharge choose their codes by the same balanceType test. The
		// last recharge time adds only its value item.
		if (isNotEmpty(cycleGasVolume)) {
			dataItems.add(new CodecDataItem("04", "\u663e\u793a:\u9636\u68af\u5468\u671f\u7d2f\u8ba1\u7528\u6c14\u91cf", "1"));
			dataItems.add(new CodecDataItem("21", "\u9636\u68af\u5468\u671f\u7d2f\u8ba1\u7528\u6c14\u91cf", cycleGasVolume));
		}

		if (isNotEmpty(totalRecharge)) {
			if ("1".equals(balanceType)) {
				dataItems.add(new CodecDataItem("05", "\u663e\u793a:\u7d2f\u8ba1\u5145\u503c\u6c14\u91cf", "1"));
				dataItems.add(new CodecDataItem("20", "\u7d2f\u8ba1\u5145\u503c\u6c14\u91cf", totalRecharge)); // 气量
			} else {
				dataItems.add(new CodecDataItem("06", "\u663e\u793a:\u7d2f\u8ba1\u5145\u503c\u91d1\u989d", "1"));
				dataItems.add(new CodecDataItem("19", "\u7d2f\u8ba1\u5145\u503c\u91d1\u989d", totalRecharge));
			}
		}

		if (isNotEmpty(lastRecharge)) {
			if ("1".equals(balanceType)) {
				dataItems.add(new CodecDataItem("07", "\u663e\u793a:\u6700\u8fd1\u4e00\u6b21\u5145\u503c\u6c14\u91cf", "1"));
				dataItems.add(new CodecDataItem("17", "\u6700\u8fd1\u4e00\u6b21\u5145\u503c\u6c14\u91cf", lastRecharge)); // 气量
			} else {
				dataItems.add(new CodecDataItem("08", "\u663e\u793a:\u6700\u8fd1\u4e00\u6b21\u5145\u503c\u91d1\u989d", "1"));
				dataItems.add(new CodecDataItem("16", "\u6700\u8fd1\u4e00\u6b21\u5145\u503c\u91d1\u989d", lastRecharge));
			}
		}

		if (isNotEmpty(price)) {
			dataItems.add(new CodecDataItem("11", "\u663e\u793a:\u5355\u4ef7", "1"));
			dataItems.add(new CodecDataItem("13", "\u5355\u4ef7", price));
		}

		if (isNotEmpty(lastRechargeTime)) {
			dataItems.add(new CodecDataItem("18", "\u6700\u8fd1\u4e00\u6b21\u5145\u503c\u65f6\u95f4", lastRechargeTime));
		}

		log.info("\u547d\u4ee4[\u4f59\u989d\u540c\u6b65]\u6570\u636e\u9879\uff1a{}", JSON.toJSONString(dataItems));
		return Encode(meterCode, "04AA21", meterType, dataItems, haveNextCmd);
	}

	/**
	 * 检测数据项
	 */
	private static boolean checkParam(CommandItem commandItem, String code, Map<String, String> params, String paramName,
			List<CodecDataItem> dataItems, String defaultValue) {
		// Finds the item name by taking the first item in commandItem whose code is a suffix of
		// code, so "101" would match an item coded "01". Fails when no item matches, or when both
		// the looked-up value and defaultValue are empty.
		String cmdName = commandItem.getName();
		String dataItemName = null;
		for (DataItem di : commandItem.getDataItems()) {
			if (code.endsWith(di.getCode())) {
				dataItemName = di.getName();
				break;
			}
		}

		if (dataItemName == null) {
			log.error("\u547d\u4ee4\u9879[{}]\u4e2d\u672a\u627e\u5230\u6570\u636e\u9879[{}], \u7f16\u7801\u5931\u8d25", cmdName, code);
			return false;
		}

		String value = null;
		// A null paramName skips the map, so only defaultValue can supply the value.
		if (paramName != null) {
			value = params.get(paramName);
		}

		if (isEmpty(value)) {
			if (isEmpty(defaultValue)) {
				log.error("\u53c2\u6570\u9879[{}:{}]\u4e3a\u7a7a\uff0c[{}]\u547d\u4ee4\u7f16\u7801\u5931\u8d25", dataItemName, paramName, cmdName);
				return false;
			} else {
				value = defaultValue;
			}
		}
		dataItems.add(new CodecDataItem(code, dataItemName, value));
		return true;
	}

	/**
	 * Shared by every SetPriceModel call; each use locks on it.
	 */
	private static SimpleDateFormat executeTimeFormat = new SimpleDateFormat("yyMMddHH");

	/**
	 * Decodes one built-in sample frame with haveNextCmd true, prints the result as JSON and logs
	 * the start time, end time and elapsed milliseconds.
	 */
	public static void main(String[] args) {
		long s = System.currentTimeMillis();
		log.info("\u5f00\u59cb="+s);

		String ss = "68 56 10 11 03 19 20 68 85 4C 00 19 03 11 13 26 35 12 01 AA 00 14 01 19 03 11 13 26 35 00 00 00 00 00 00 00 00 00 00 A0 0F 02 00 00 00 00 00 00 A0 00 8A 4C 5C 06 64 FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF FF 00 FF FF 00 FF 2B 16";

		byte[] b = ByteUtils.hexStrToBytes(ss);
		DecodeResult rs = Decode(b, true);
		System.out.println(JSON.toJSON(rs));
		long e = System.currentTimeMillis();

		log.info("\u7ed3\u675f="+e);
		log.info("\u8017\u65f6="+(e-s));
	}
}
