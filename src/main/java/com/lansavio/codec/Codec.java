/*
 * Validates framed uplink messages and decodes them into a JSON result string, and builds downlink
 * frames in the same layout. A frame is 0x68, a meter code at offset 5, 0x68 at offset 11, a
 * function byte, a two-byte length, then from offset 15 a time, device type, command code,
 * sequence byte and data, and finally a checksum and 0x16. Both directions pass the data section
 * to one shared engine keyed by function code plus command code. Device type 0B wraps that section
 * in AES under the class-wide key.
 */
package com.lansavio.codec;

import com.alibaba.fastjson.JSONObject;
import com.lansavio.codec.engine.CodecDataItem;
import com.lansavio.codec.engine.CodecEngineByte;
import com.lansavio.codec.engine.DecodeUnit;
import com.lansavio.codec.engine.EncodeUnit;
import com.lansavio.codec.utils.AESUtil;
import com.lansavio.codec.utils.ByteUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Codec {

	private static final Logger log = LoggerFactory.getLogger(Codec.class);
	//秘钥
	private static String secretKey = "REPLACE_WITH_AES_KEY";
	//报文解析引擎
	private static CodecEngineByte codecEngine = new CodecEngineByte("Nbiot.xml");
	
	/**
	 * 计算cs的值
	 */
	private static byte calcCs(byte[] bytes,int beginIndex,int len){
		// Sums bytes beginIndex to beginIndex+len-1 modulo 256: each step adds unsigned values and
		// the cast drops the carry, so 0xF0 then 0x20 gives 0x10.
		byte cs = 0x00;
		for(int i=beginIndex;i<beginIndex+len;i++){
			cs = (byte)((cs&0xFF) + (bytes[i]&0xFF));
		}
		System.out.println(cs&0xFF);
		return cs;
	}
	
	 public static void main(String[] args) {
	    	String ss = "68 00 00 00 00 66 66 11 07 18 20 68 85 B1 00 18 12 29 13 14 16 08 19 A7 00 18 12 29 13 14 16 01 01 02 34 36 30 31 31 33 30 30 30 30 30 39 36 36 37 00 00 00 00 00 04 10 34 00 00 09 01 00 00 00 00 9C FF FF FF E4 25 00 00 4C 5B FE FF B4 A4 01 00 B4 A4 01 00 A0 86 01 00 80 38 01 00 00 00 00 00 00 00 00 00 00 32 00 8F FC 01 D1 69 BB 09 38 36 38 37 34 34 30 33 33 37 31 38 39 34 35 00 01 00 01 00 00 18 12 29 11 07 07 C4 22 00 00 18 12 29 11 07 07 C4 22 00 00 18 07 18 10 43 02 C4 22 00 00 18 07 18 00 00 02 C4 22 00 00 18 07 17 00 00 02 C4 22 00 00 18 07 16 14 12 02 C4 22 00 00 B0 16";
	    	byte[] b = ByteUtils.hexStrToBytes(ss);
			System.out.println(decode(b));
	    }
	 
	/**
	 * 报文解码
	 * @param msg 报文
	 * @return 解码json字符串
	 */
	public static String decode(byte[] msg) {
		JSONObject result = new JSONObject();
		//报文长度判定
		if (msg == null || msg.length < 23) {
			result.put("isSuccess", false);
	        result.put("errCode", "0");
	        result.put("errMsg", "报文长度有误");
			return result.toString();
		}

		// Later checks are nested so they only read indexes that the earlier checks proved exist.
		boolean isValid = true;
		int dataLength = 0;
		//起始68，停止16，第12个字节为68
		if (!(0x68 == (msg[0] & 0xFF) && 0x68 == (msg[11] & 0xFF))) {
			isValid = false;
		}else{
			// Low byte first, as encode writes it. The length counts from offset 15 through the
			// last data byte, so it covers the 10 bytes of time, device type, command code and
			// sequence, plus the data.
			dataLength = (int)ByteUtils.bytesToInt(msg, 13, 2, true);
			// The checksum sits at 15+dataLength and 0x16 one byte past it, so the frame needs at
			// least 15+dataLength+2 bytes: 27 bytes for dataLength 10. Any trailing bytes are
			// ignored.
			if(dataLength < 10 || 15 + dataLength + 1 >= msg.length){
				//声明的数据长度不足或超出报文
				isValid = false;
			}else{
				System.out.println(msg[15 + dataLength] & 0xFF);
				// The checksum covers every byte before it, starting from the first 0x68.
				if(0x16 != msg[15 + dataLength + 1]){
					//16
					isValid = false;
				}else{
					//cs校验
					if(calcCs(msg,0,15 + dataLength) != msg[15 + dataLength]){
						isValid = false;
					}
				}
			}
		}
		if(!isValid){
			result.put("isSuccess", false);
	        result.put("errCode", "1");
	        result.put("errMsg", "报文格式有误");
			return result.toString();
		}
		
		//设备基本信息解析
		String meterCode = ByteUtils.bytesToHexStr(msg, 5, 6, true);
		String funCode = ByteUtils.byteToHexStr(msg[12]);
		// The mask keeps only bit 7 after sign extension, so function byte 0x85 yields "1".
		String direction = ((msg[12]>>7)&0x01) + "";
		String time = ByteUtils.bytesToHexStr(msg, 15, 6, false); 
		String devType = ByteUtils.byteToHexStr(msg[21]);
		String cmdCode = ByteUtils.bytesToHexStr(msg, 22, 2, true);
		String seq = (msg[24]&0xFF) + "";
		
		//数据部分解析
		byte[] data;
		// Byte 25 holds a packet sequence byte and is skipped. The ciphertext runs from offset 26
		// for dataLength-11 bytes, and the decrypted block starts with a two-byte plaintext
		// length.
		if("0B".equals(devType)){
			//加密方式解析
			if(dataLength < 11){
				data = null;
			}else{
				data = ByteUtils.copyBytes(msg, 26, dataLength - 11);
				data =  AESUtil.decrypt(data, secretKey);
			}
			
			int plainLen = -1;
			if(data != null && data.length >= 2){
				plainLen = (int)ByteUtils.bytesToInt(data,0,2,true);
			}
			// A missing or too-short decrypt result leaves plainLen at -1 and is rejected here.
			// Bytes beyond plainLen are dropped.
			if(plainLen < 0 || plainLen > data.length - 2){
				result.put("isSuccess", false);
		        result.put("errCode", "1");
		        result.put("errMsg", "报文格式有误");
				return result.toString();
			}
			data = ByteUtils.copyBytes(data, 2, plainLen);
		}else{
			// Plain data starts after the sequence byte and is dataLength minus the 10 header
			// bytes long.
			data = ByteUtils.copyBytes(msg, 25, dataLength -10);
		}
		
		//pluginCode 暂用功能码+命令码
		DecodeUnit decodeUnit = codecEngine.decode(funCode + cmdCode, data);
		if(!decodeUnit.isSuccess()){
				//解析失败
			result.put("isSuccess", false);
	        result.put("errCode", "2");
	        result.put("errMsg", "数据项解析失败");
			return result.toString();
		}
		//解析成功
		result.put("isSuccess", true);
		result.put("meterCode", meterCode);
		result.put("direction", direction);
		result.put("time", time);
		result.put("devType", devType);
		result.put("cmdCode", cmdCode);
		result.put("seq", seq);
		result.put("dataItem", decodeUnit.getDecodeItems());
		return result.toString();
	}

	/**
	 * 下行报文组包，解码的逆过程
	 * @param params json串：cmdCode为功能码+命令项编号（如05A719），其余键为数据项编号
	 * @return 报文，无法编码时为null
	 */
	public byte[] encode(String meterCode, String devType, String params) {
		JSONObject json = JSONObject.parseObject(params);
		String cmdCode = json.getString("cmdCode");
		List<CodecDataItem> dataItems = new ArrayList<CodecDataItem>();
		// Every key except cmdCode becomes an item holding only code and value, in the order the
		// JSON object yields its keys.
		for (String key : json.keySet()) {
			if (!"cmdCode".equals(key)) {
				dataItems.add(new CodecDataItem(key, null, json.getString(key)));
			}
		}
		EncodeUnit encodeUnit = codecEngine.encode(cmdCode, dataItems);
		if (!encodeUnit.isSuccess()) {
			log.error("命令[{}]编码失败", cmdCode);
			return null;
		}

		byte[] data = encodeUnit.getBytes();
		if ("0B".equals(devType)) {
			//加密方式：明文长度(2字节,低字节在前)+数据项,加密后前置分包序号
			if (data.length > 0) {
				byte[] plainLen = new byte[] { (byte) data.length, (byte) (data.length >> 8) };
				data = AESUtil.encryptPKCS7(ByteUtils.concatBytes(plainLen, data), secretKey);
				if (data == null) {
					log.error("命令[{}]加密失败", cmdCode);
					return null;
				}
			}
			data = ByteUtils.concatBytes(new byte[1], data);
		}
		// 数据长度含时间、设备类型、命令项编号和序号共10字节
		int dataLength = data.length + 10;
		byte[] msg = new byte[15 + dataLength + 2];
		msg[0] = 0x68;
		System.arraycopy(ByteUtils.hexStrToBytes(meterCode, true), 0, msg, 5, 6);
		msg[11] = 0x68;
		msg[12] = ByteUtils.hexStrToByte(cmdCode.substring(0, 2));
		msg[13] = (byte) dataLength;
		msg[14] = (byte) (dataLength >> 8);
		System.arraycopy(ByteUtils.dateToBcd(new Date(), "YYMMDDHHMISS"), 0, msg, 15, 6);
		msg[21] = ByteUtils.hexStrToByte(devType);
		System.arraycopy(ByteUtils.hexStrToBytes(cmdCode.substring(2, 6), true), 0, msg, 22, 2);
		// msg[24]序号为0
		System.arraycopy(data, 0, msg, 25, data.length);
		// Set last because it sums all bytes 0 through 14+dataLength.
		msg[15 + dataLength] = calcCs(msg, 0, 15 + dataLength);
		msg[15 + dataLength + 1] = 0x16;
		return msg;
	}

}
