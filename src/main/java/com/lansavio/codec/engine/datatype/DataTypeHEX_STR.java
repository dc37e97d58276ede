/*
 * Keeps a field as a hex-digit string of two digits per byte, converting to and from raw bytes in
 * either byte order.
 */
package com.lansavio.codec.engine.datatype;

import com.lansavio.codec.utils.ByteUtils;
import com.lansavio.codec.utils.StringUtils;

public class DataTypeHEX_STR extends DataType {

    /**
     * Separate from the base flag; the isEmpty override reads this one.
     */
    private boolean isNull = true;
    private String value;
    private boolean lowByteBefore = false;

    @Override
    public void setParams(String params) {
        // 字节字符串转实际字符串时，高低字节方向
        if (!StringUtils.isEmpty(params) && !"0".equals(params))
            this.lowByteBefore = true;
    }

    @Override
    public void setBytes(byte[] src, int pos) {
        if (src == null || src.length <= 0) {
            return;
        }
        // Renders the field as hex with no separator, passing lowByteBefore on to set the byte
        // order.
        this.value = ByteUtils.bytesToHexStr(src, pos, this.length, this.lowByteBefore, null);
        this.isNull = false;
    }

    @Override
    public byte[] getBytes() {
        if (!this.isNull) {
            // The same order flag is passed back, so encoding mirrors decoding.
            return ByteUtils.hexStrToBytes(this.value, this.lowByteBefore);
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
        // 如果传入的字符串的长度没有达到占位空间的长度，在末尾补'0'
        int k = this.length * 2 - value.length();
        if (k > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(value);
            for (int i = 0; i < k; i++) {
                sb.append("0");
            }
            this.value = sb.toString();
        } else if (k < 0) {
            // 截取指定长度
            this.value = this.value.substring(0, this.length * 2);
        }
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
     * Demo: round trip of that 10-byte example.
     */
    public static void main(String[] args) {
        DataTypeHEX_STR dt = new DataTypeHEX_STR();
        dt.setLength(10);
        dt.setValue("DFCE12346");
        byte[] bytes = dt.getBytes();

        System.out.println(dt.getValue() + "~~" + dt.toHexString());

        DataTypeHEX_STR dt1 = new DataTypeHEX_STR();
        dt1.setLength(10);
        dt1.setBytes(bytes);

        System.out.println(dt1.getValue() + "~~" + dt1.toHexString());
    }

}
