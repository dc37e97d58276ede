/*
 * Text field codec. Decoding drops 0x00 padding at both ends of the field and decodes the rest as
 * a string. Encoding pads with 0x00 or cuts to the field length. The charset is UTF-8 unless
 * params name gbk or gb2312.
 */
package com.lansavio.codec.engine.datatype;

import com.lansavio.codec.utils.ByteUtils;

/**
 * 文本类型
 */
public class DataTypeASCII extends DataType {

    /**
     * Shadows the base field; isEmpty is overridden to read this one.
     */
    private boolean isNull = true;
    private String value;

    /**
     * Charset used for both decoding and encoding.
     */
    private String charset = "utf-8";

    @Override
    public void setParams(String params) {
        // The name is compared case-insensitively but stored as given; any other name keeps UTF-8.
        if ("gbk".equals(params.toLowerCase()) || "gb2312".equals(params.toLowerCase())) {
            this.charset = params;
        }
    }

    @Override
    public void setBytes(byte[] src, int pos) {
        if (src == null || src.length <= 0) {
            return;
        }
        byte[] bytes = null;
        // startIndex and endIndex bracket the non-zero bytes. For field 00 41 42 00 they become
        // pos+1 and pos+2, so two bytes are decoded.
        int startIndex = pos;
        int endIndex = pos - 1;
        // 查找第一个非空字节
        for (int i = pos; i < pos + this.length; i++) {
            if (src[i] != (byte) 0x00) {
                startIndex = i;
                break;
            }
        }

        // 查找最后一个非空字节
        for (int i = pos + this.length - 1; i >= pos; i--) {
            if (src[i] != (byte) 0x00) {
                endIndex = i;
                break;
            }
        }
        // If the whole field is zero, endIndex stays before startIndex and the value is empty.
        bytes = ByteUtils.copyBytes(src, startIndex, endIndex - startIndex + 1);
        this.value = ByteUtils.getString(bytes, this.charset);
        this.isNull = false;
    }

    @Override
    public byte[] getBytes() {
        if (!this.isNull) {
            byte[] bytes = ByteUtils.getBytes(this.value, this.charset);
            // 不够字节补0
            if (bytes.length < this.length) {
                byte[] b = new byte[this.length - bytes.length];
                bytes = ByteUtils.concatBytes(bytes, b);
            } else if (bytes.length > this.length) {
                bytes = ByteUtils.copyBytes(bytes, 0, this.length);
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
     * Demo: " ABC123  " keeps its spaces after a round trip, since only 0x00 bytes are trimmed on
     * decode.
     */
    public static void main(String[] args) {
        DataTypeASCII dt = new DataTypeASCII();
        dt.setLength(16);
        dt.setValue(" ABC123  ");
        byte[] bytes = dt.getBytes();

        System.out.println(dt.getValue() + "~~" + dt.toHexString());

        DataTypeASCII dt1 = new DataTypeASCII();
        dt1.setLength(16);
        dt1.setBytes(bytes);

        System.out.println(dt1.getValue() + "~~" + dt1.toHexString());
    }
}
