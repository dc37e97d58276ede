/*
 * Converts a four-byte IPv4 field between raw bytes and dotted-decimal text, in either byte order.
 * setParams picks the order, setBytes decodes four bytes into the text value, getBytes parses that
 * text back into four bytes in the same order, and toHexString formats those bytes. isNull starts
 * true and is cleared by setValue or by setBytes with a non-empty array.
 */
package com.lansavio.codec.engine.datatype;

import com.lansavio.codec.utils.ByteUtils;
import com.lansavio.codec.utils.StringUtils;

/**
 * 处理IP地址，IPV4
 */
public class DataTypeIP extends DataType {
    private boolean isNull = true;
	private String value;
    /**  是否低字节在前（IP地址按逆序存放）  */
	private boolean lowByteBefore = false;

    @Override
    public void setParams(String params) {
        if (StringUtils.isEmpty(params)) {
            return;
        }
        // Any non-empty value other than "0", such as "1", selects reversed order, while empty
        // params leave the current order unchanged.
        if (!"0".equals(params)) {
            //最后一个字节是IP地址的第一个字节
            lowByteBefore = true;
        }
    }

    @Override
	public void setBytes(byte[] src, int pos) {
		// A null or empty array changes nothing; otherwise four bytes must exist starting at pos.
		if (src != null && src.length > 0) {
            StringBuilder sb = new StringBuilder();
            if (lowByteBefore) {
                //最后一个字节是IP地址的第一个字节
                sb.append(src[pos + 3] & 0xff).append(".");

                sb.append(src[pos + 2] & 0xff).append(".");

                sb.append(src[pos + 1] & 0xff).append(".");

                sb.append(src[pos] & 0xff);

            } else {
                //第一个字节是IP地址的第一个字节
                sb.append(src[pos] & 0xff).append(".");

                sb.append(src[pos + 1] & 0xff).append(".");
                
                sb.append(src[pos + 2] & 0xff).append(".");

                sb.append(src[pos + 3] & 0xff);
            }
            this.value = sb.toString();
            isNull = false;
        }

	}

	@Override
	public byte[] getBytes() {
        if (!isNull) {
            byte[] bytes = new byte[4];
            // Needs four dot-separated decimal parts; the byte cast keeps the low eight bits, so
            // 236 is stored as -20.
            String[] parts = value.split("\\.");
            if (this.lowByteBefore) {
                //最后一个字节是IP地址的第一个字节
                bytes[0] = (byte) Integer.parseInt(parts[3]);
                bytes[1] = (byte) Integer.parseInt(parts[2]);
                bytes[2] = (byte) Integer.parseInt(parts[1]);
                bytes[3] = (byte) Integer.parseInt(parts[0]);
            } else {
                //第一个字节是IP地址的第一个字节
                bytes[0] = (byte) Integer.parseInt(parts[0]);
                bytes[1] = (byte) Integer.parseInt(parts[1]);
                bytes[2] = (byte) Integer.parseInt(parts[2]);
                bytes[3] = (byte) Integer.parseInt(parts[3]);
            }
            return bytes;
        }
        return null;
    }

	@Override
	public String toHexString() {
		if (!isNull) {
			return ByteUtils.bytesToHexStr(getBytes(), " ");
		} else {
			return null;
		}
	}

	@Override
	public void setValue(String value) {
        // The text is stored as given and is only parsed when getBytes runs.
        this.value = value;
        isNull = false;
	}

    @Override
    public String getValue() {
        return this.value;
    }

    @Override
    public boolean isEmpty() {
        return this.isNull;
    }

    public static void main(String[] args) {
        DataTypeIP dt = new DataTypeIP();
        dt.setLength(4);
        // Encodes the text, then decodes the bytes with the same order setting, so the second line
        // printed should match the first.
        dt.setParams("1"); // 低字节在前
        dt.setValue("115.236.33.164");
        byte[] bytes = dt.getBytes();
        System.out.println(dt.getValue() + "~~" + dt.toHexString());
        DataTypeIP dt1 = new DataTypeIP();
        dt1.setLength(4);
        dt1.setParams("1"); // 低字节在前

        dt1.setBytes(bytes);
        System.out.println(dt1.getValue() + "~~" + dt1.toHexString());
    }
}
