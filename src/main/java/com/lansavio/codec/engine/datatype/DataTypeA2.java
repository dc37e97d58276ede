/*
 * Treats a fixed-length field as a string of hex digits. Decoding writes one text entry per byte,
 * and encoding parses one byte per digit character. setParams chooses low-byte-first order, which
 * reverses both directions.
 */
package com.lansavio.codec.engine.datatype;

import com.lansavio.codec.utils.ByteUtils;
import com.lansavio.codec.utils.StringUtils;

/**
 * A2类型，无符号定点数
 */
public class DataTypeA2 extends DataType {

    /**
     * Shadows the base field; isEmpty is overridden to read this one.
     */
    private boolean isNull = true;
    /**
     * Digit string. It stays null until setBytes or setValue runs, and getValue returns it as is.
     */
    private String value;
    // 是否为低字节在前
    private boolean lowByteBefore = false;

    /**
     * Any non-empty params other than "0" select low-byte-first order.
     */
    @Override
    public void setParams(String params) {
        // 字节字符串方向
        if (!StringUtils.isEmpty(params) && !"0".equals(params))
            this.lowByteBefore = true;
    }

    @Override
    public void setBytes(byte[] src, int pos) {
        if (src == null || src.length <= 0) {
            return;
        }
        // Integer.toHexString adds no padding, so byte 0x05 adds "5" and byte 0x12 adds "12".
        this.value = "";
        if (this.lowByteBefore) {
            for (int i = this.length - 1; i >= 0; i--) {
                this.value += Integer.toHexString(src[pos + i] & 0xFF);
            }
        } else {
            for (int i = 0; i < this.length; i++) {
                this.value += Integer.toHexString(src[pos + i] & 0xFF);
            }
        }

        this.isNull = false;
    }

    @Override
    public byte[] getBytes() {
        if (!this.isNull) {
            byte[] bytes = new byte[this.length];
            // Only the first min(length, digit count) characters are used; any bytes past them
            // stay zero.
            int len = this.length < this.value.length() ? this.length : this.value.length();

            // Each character is parsed on its own into one byte. In low-byte-first order the first
            // character fills the last byte.
            if (this.lowByteBefore) {
                for (int i = 0; i < len; i++) {
                    bytes[bytes.length - 1 - i] = ByteUtils.hexStrToByte(this.value.charAt(i) + "");
                }
            } else {
                for (int i = 0; i < len; i++) {
                    bytes[i] = ByteUtils.hexStrToByte(this.value.charAt(i) + "");
                }
            }
            return bytes;
        }
        return null;
    }

    @Override
    public String toHexString() {
        if (!this.isNull) {
            return ByteUtils.bytesToHexStr(this.getBytes(), " ");
        }
        return null;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
        this.isNull = false;
    }

    @Override
    public String getValue() {
        return this.value;
    }

    @Override
    public boolean isEmpty() {
        return this.isNull;
    }

    /**
     * Demo: encodes "1234" low-byte-first into 4 bytes, decodes them again, and prints both.
     */
    public static void main(String[] args) {
        DataTypeA2 dt = new DataTypeA2();
        dt.setLength(4);
        dt.setParams("1");
        dt.setValue("1234");
        byte[] bytes = dt.getBytes();

        System.out.println(dt.getValue() + "~~" + dt.toHexString());

        DataTypeA2 dt1 = new DataTypeA2();
        dt1.setLength(4);
        dt1.setParams("1");
        dt1.setBytes(bytes);

        System.out.println(dt1.getValue() + "~~" + dt1.toHexString());
    }

}
