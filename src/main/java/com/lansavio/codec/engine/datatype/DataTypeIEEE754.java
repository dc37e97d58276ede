/*
 * Single-precision float codec in which the field's bytes, in the chosen order, are the float's
 * bit pattern. Any params value other than "0" selects low byte first.
 */
package com.lansavio.codec.engine.datatype;

import com.lansavio.codec.utils.ByteUtils;
import com.lansavio.codec.utils.StringUtils;

/**
 * 浮点数
 */
public class DataTypeIEEE754 extends DataType {

    private float value;
    private boolean lowByteBefore = false;

    @Override
    public void setParams(String params) {
        if (StringUtils.isEmpty(params)) {
            return;
        }

        String[] items = params.split(",");
        if (items.length > 0) {
            this.lowByteBefore = !"0".equals(items[0]);
        }
    }

    @Override
    public void setBytes(byte[] src, int pos) {
        // 检查是否全FF
        for (int i = pos; i < pos + this.length; i++) {
            if (src[i] != (byte) 0xFF) {
                break;
            }
            // Every byte being 0xFF means no value, so the method returns before isNull is
            // cleared.
            if (i == pos + this.length - 1)
                return;
        }
        // Assembles the bytes into an int and reinterprets its bits as a float, with no numeric
        // conversion.
        int intValue = (int) ByteUtils.bytesToInt(src, pos, this.length, this.lowByteBefore);
        this.value = Float.intBitsToFloat(intValue);
        this.isNull = false;
    }

    @Override
    public byte[] getBytes() {
        if (this.isNull) {
            return null;
        }

        // Takes the raw bit pattern: 15.0f is 0x41700000, written as 41 70 00 00 with params "0".
        int intValue = Float.floatToIntBits(this.value);
        return ByteUtils.intToBytes(intValue, this.length, this.lowByteBefore);
    }

    @Override
    public String toHexString() {
        byte[] bytes = this.getBytes();
        return bytes == null ? null : ByteUtils.bytesToHexStr(bytes, 0, bytes.length, false, " ");
    }

    @Override
    public void setValue(String value) {
        // An empty string leaves the earlier value and the empty flag unchanged.
        if (!StringUtils.isEmpty(value)) {
            this.value = Float.parseFloat(value);
            this.isNull = false;
        }
    }

    @Override
    public String getValue() {
        if (this.isNull) {
            return null;
        }
        return String.valueOf(this.value);
    }

    /**
     * Demo: round trip of 15.0 through a 4-byte, high-byte-first field.
     */
    public static void main(String[] args) {
        DataTypeIEEE754 dt = new DataTypeIEEE754();
        dt.setLength(4);
        dt.setParams("0");
        dt.setValue("15.0");
        byte[] bytes = dt.getBytes();

        System.out.println(dt.getValue() + "~~" + dt.toHexString());

        DataTypeIEEE754 dt1 = new DataTypeIEEE754();
        dt1.setLength(4);
        dt1.setParams("0");
        dt1.setBytes(bytes);

        System.out.println(dt1.getValue() + "~~" + dt1.toHexString());
    }

}
