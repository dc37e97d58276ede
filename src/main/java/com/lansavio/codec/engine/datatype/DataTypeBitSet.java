/*
 * Bit-field codec that holds its value as a string of '0' and '1' characters. Here length counts
 * bits, not bytes: setValue cuts the string to that many characters, and setBytes reads that many
 * bits starting at bitPos. With isInt on (the default), values go in and out as decimal numbers;
 * otherwise they are raw bit strings.
 */
package com.lansavio.codec.engine.datatype;

import com.lansavio.codec.utils.ByteUtils;
import com.lansavio.codec.utils.StringUtils;

/**
 * 位图类型
 */
public class DataTypeBitSet extends DataType {

    /**
     * Shadows the base field; isEmpty is overridden to read this one.
     */
    private boolean isNull = true;
    // 位图字符串，以十进制数值或二进制字符串进行设值
    private String value;

    // 低字节位在前
    private boolean lowBitBefore = false;
    private boolean isInt = true;

    @Override
    public void setParams(String params) {
        if (StringUtils.isEmpty(params)) {
            return;
        }

        String[] items = params.split(",");
        if (items.length > 0) {
            // params are "isInt,lowBitFirst"; any item other than "0" turns its flag on.
            this.isInt = !"0".equals(items[0]);
            if (items.length > 1) {
                this.lowBitBefore = !"0".equals(items[1]);
            }
        }
    }

    @Override
    public void setBytes(byte[] src, int pos) {
        if (src == null || src.length <= 0) {
            return;
        }
        this.value = ByteUtils.bytesToBitSetString(src, pos, this.bitPos, this.length, this.lowBitBefore);
        this.isNull = false;
    }

    @Override
    public byte[] getBytes() {
        if (!this.isNull) {
            return ByteUtils.bitSetStringToBytes(this.value, this.lowBitBefore);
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
        if (StringUtils.isEmpty(value)) {
            return;
        }
        if (this.isInt) {
            // 十进制数值
            int intValue = Integer.parseInt(value);
            // Decimal mode converts the number to a bit string, passing the field's bit count and
            // bit order.
            this.value = ByteUtils.intToBitSetStr(intValue, this.length, this.lowBitBefore);
        } else {
            // 二进制字符串
            if (value.length() > this.length) {
                this.value = value.substring(0, this.length);
            } else {
                this.value = value;
            }
        }
        this.isNull = false;
    }

    @Override
    public String getValue() {
        if (this.isInt) {
            // Reads the stored string as base 2, so "1010011100010000" gives 42768. A value must
            // have been set before this call.
            return Integer.parseInt(this.value, 2) + "";
        }
        return this.value;
    }

    public String getBitSetStr() {
        String bitsetStr = this.value;
        // 如果低字节在前需要把字节翻转
        if (this.lowBitBefore) {
            // In low-bit-first mode the stored string is reversed before it is returned.
            bitsetStr = new StringBuilder(bitsetStr).reverse().toString();
        }
        return bitsetStr;
    }

    @Override
    public boolean isEmpty() {
        return this.isNull;
    }

    /**
     * Demo: encodes 42768 into a 16-bit field and decodes it back.
     */
    public static void main(String[] args) {
        DataTypeBitSet dt = new DataTypeBitSet();
        dt.setLength(16);
        dt.setParams("1");
        dt.setValue("42768");
        byte[] bytes = dt.getBytes();

        System.out.println(dt.getValue() + "~~" + dt.toHexString());

        DataTypeBitSet dt1 = new DataTypeBitSet();
        dt1.setLength(16);
        dt1.setParams("1");
        dt1.setBytes(bytes);

        System.out.println(dt1.getValue() + "~~" + dt1.toHexString());
    }

}
