/*
 * Binary integer codec of up to 8 bytes, with an implied decimal scale and an optional
 * two's-complement sign. Decoding lays the bytes into a long, and encoding takes them back off it.
 * The decimal point appears only in setValue and getValue.
 */
package com.lansavio.codec.engine.datatype;

import com.lansavio.codec.utils.ByteUtils;
import com.lansavio.codec.utils.StringUtils;

import java.math.BigDecimal;

/**
 * 十六进制数值类型（可选有符号）
 */
public class DataTypeHEX extends DataType {

    private long value;
    /**
     * params are "places,lowByteFirst,signed"; items other than "0" turn the flags on.
     */
    private int decimalLen;

    private boolean lowByteBefore = true;
    private boolean signed = false;

    @Override
    public void setLength(int length) {
        this.length = length;
        // The value is a long, so fields longer than 8 bytes are cut to 8.
        if (this.length > 8) {
            this.length = 8;
        }
    }

    @Override
    public void setParams(String params) {
        if (StringUtils.isEmpty(params)) {
            return;
        }

        String[] items = params.split(",");

        if (items.length > 0) {
            this.decimalLen = Integer.parseInt(items[0]);
            if (items.length > 1) {
                this.lowByteBefore = !"0".equals(items[1]);
                if (items.length > 2) {
                    this.signed = !"0".equals(items[2]);
                }
            }
        }
    }

    @Override
    public void setBytes(byte[] src, int pos) {
        // The field is right-aligned in an 8-byte high-byte-first buffer, so its most significant
        // byte lands at index 8 - length. Low-byte-first input is walked forward and other input
        // backward, both writing from index 7 down.
        byte[] b = new byte[8];
        int k = b.length - 1;
        if (this.lowByteBefore) {
            // 低字节位在前
            for (int i = pos; i < pos + this.length; i++) {
                b[k] = src[i];
                k--;
            }
        } else {
            for (int i = pos + this.length - 1; i >= pos; i--) {
                b[k] = src[i];
                k--;
            }
        }

        if (this.signed) {
            // 有符号（取最高字节的最高位判断正负）
            if ((b[b.length - this.length] & 0x80) == 128) {
                for (int j = 0; j < b.length - this.length; j++) {
                    b[j] = (byte) 0xFF;
                }
            }
        }

        // Eight shifts of 8 bits push any earlier value fully out of the long, so this loop
        // replaces it.
        for (int l = 0; l < b.length; l++) {
            this.value <<= 8;
            this.value |= (b[l] & 0xFF);
        }
        this.isNull = false;
    }

    @Override
    public byte[] getBytes() {
        if (this.isNull) {
            return null;
        }

        // Only the low length bytes of the long are written, so a negative value comes out as its
        // two's-complement low bytes.
        byte[] bytes = new byte[this.length];

        if (this.lowByteBefore) {
            for (int i = 0; i < this.length; i++) {
                bytes[i] = (byte) (this.value >> (i * 8) & 0xFF);
            }
        } else {
            for (int i = 0; i < this.length; i++) {
                bytes[this.length - i - 1] = (byte) (this.value >> (i * 8) & 0xFF);
            }
        }

        return bytes;
    }

    @Override
    public String toHexString() {
        byte[] bytes = this.getBytes();
        return bytes == null ? null : ByteUtils.bytesToHexStr(bytes, 0, bytes.length, false, " ");
    }

    @Override
    public void setValue(String value) {
        // Scales to an integer: "128.95" with 2 places gives 12895, which is 0x325F.
        this.value = Math.round(Double.parseDouble(value) * Math.pow(10, this.decimalLen));
        this.isNull = false;
    }

    @Override
    public String getValue() {
        if (this.isNull) {
            return null;
        }
        String rs = this.value + "";
        if (this.decimalLen > 0) {
            double d = Math.pow(10, this.decimalLen);
            // Divides back by 10^places and rounds half-up, so 12895 gives 128.95.
            double d1 = new BigDecimal(this.value / d).setScale(this.decimalLen, BigDecimal.ROUND_HALF_UP).doubleValue();
            rs = d1 + "";
        }
        return rs;
    }

    /**
     * Demo: "2,0" means two places, high byte first, unsigned. 128.95 becomes 00 00 32 5F and
     * decodes back.
     */
    public static void main(String[] args) {
        DataTypeHEX dt = new DataTypeHEX();
        dt.setLength(4);
        dt.setParams("2,0");
        dt.setValue("128.95");
        byte[] bytes = dt.getBytes();

        System.out.println(dt.getValue() + "~~" + dt.toHexString());

        DataTypeHEX dt1 = new DataTypeHEX();
        dt1.setLength(4);
        dt1.setParams("2,0");
        dt1.setBytes(bytes);

        System.out.println(dt1.getValue() + "~~" + dt1.toHexString());

    }
}
