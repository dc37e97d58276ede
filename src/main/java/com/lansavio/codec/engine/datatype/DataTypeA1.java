/*
 * Decodes and encodes a number split into an integer-byte part and a fraction-byte part, each read
 * as an unsigned binary value. setLength must come before setParams, because setParams derives the
 * integer byte count as length minus the fraction byte count. setBytes and setValue both fill the
 * sign flag, integer magnitude and fraction, and getBytes and getValue read them back. The sign is
 * a separate flag bit, not two's complement.
 */
package com.lansavio.codec.engine.datatype;

import com.lansavio.codec.utils.ByteUtils;
import com.lansavio.codec.utils.StringUtils;

import java.math.BigDecimal;

/**
 * A1类型，浮点数
 */
public class DataTypeA1 extends DataType {

    /**
     * Magnitude of the integer part only; the sign lives in isNegative.
     */
    private long intValue;
    /**
     * Fractional part, scaled so that each fraction byte carries two decimal digits.
     */
    private double decimalValue;

    // 整数部分字节长度
    private int intByteLen;
    // 小数部分字节长度
    private int decimalByteLen;
    /**
     * params are "fractionBytes,signed,lowByteFirst,fractionFirst"; any item other than "0" turns
     * its flag on.
     */
    private boolean lowByteBefore = true;
    private boolean decimalByteBefore = true;
    private boolean signed = false;

    private boolean isNegative = false;

    /**
     * Until setParams names fraction bytes, the whole field is the integer part.
     */
    @Override
    public void setLength(int byteLen) {
        this.length = byteLen;
        this.intByteLen = this.length;
    }

    @Override
    public void setParams(String params) {
        if (StringUtils.isEmpty(params)) {
            return;
        }

        String[] items = params.split(",");
        if (items.length > 0) {
            this.decimalByteLen = Integer.parseInt(items[0]);
            // Example: length 4 with params "2" gives 2 integer bytes and 2 fraction bytes.
            this.intByteLen = this.length - this.decimalByteLen;
            if (items.length > 1) {
                this.signed = !"0".equals(items[1]);
                if (items.length > 2) {
                    this.lowByteBefore = !"0".equals(items[2]);
                    if (items.length > 3) {
                        this.decimalByteBefore = !"0".equals(items[3]);
                    }
                }
            }
        }
    }

    @Override
    public void setBytes(byte[] src, int pos) {
        // 检查是否全FF
        for (int i = pos; i < pos + this.length; i++) {
            if (src[i] != (byte) 0xFF) {
                break;
            }
            // Reaching the last byte with every byte 0xFF means no value, so the method returns
            // before isNull is cleared.
            if (i == pos + this.length - 1)
                return;
        }
        // Low-byte-first input is reversed into most-significant-first arrays, so the shift loops
        // below treat both orders alike. For main's input 10 12 12 11 with "2,0", the fraction
        // bytes become 12 10 and the integer bytes become 11 12.
        byte[] intBytes = new byte[this.intByteLen];
        byte[] decimalBytes = new byte[this.decimalByteLen];
        if (this.lowByteBefore) {
            // 低字节在前
            if (this.decimalByteBefore) {
                // 小数字节在前
                for (int i = 0; i < this.decimalByteLen; i++) {
                    decimalBytes[this.decimalByteLen - 1 - i] = src[pos + i];
                }
                for (int i = 0; i < this.intByteLen; i++) {
                    intBytes[this.intByteLen - 1 - i] = src[pos + this.decimalByteLen + i];
                }
            } else {
                for (int i = 0; i < this.intByteLen; i++) {
                    intBytes[this.intByteLen - 1 - i] = src[pos + i];
                }
                for (int i = 0; i < this.decimalByteLen; i++) {
                    decimalBytes[this.decimalByteLen - 1 - i] = src[pos + this.intByteLen + i];
                }
            }
        } else {
            // 高字节在前
            if (this.decimalByteBefore) {
                // 小数字节在前
                System.arraycopy(src, pos, decimalBytes, 0, decimalBytes.length);
                System.arraycopy(src, pos + decimalBytes.length, intBytes, 0, intBytes.length);
            } else {
                // 整数字节在前
                System.arraycopy(src, pos, intBytes, 0, intBytes.length);
                System.arraycopy(src, pos + intBytes.length, decimalBytes, 0, decimalBytes.length);
            }
        }

        // In signed mode the top bit of the most significant integer byte is a sign flag. It is
        // cleared so that only the magnitude is accumulated.
        if (this.signed) {
            // 有符号
            if ((intBytes[0] & 0x80) == 128) {
                // 负号
                this.isNegative = true;
                intBytes[0] = (byte) (intBytes[0] & 0x7F);
            }
        }

        for (byte b : intBytes) {
            this.intValue <<= 8;
            this.intValue |= (b & 0xFF);
        }

        long decimal = 0;
        for (byte b : decimalBytes) {
            decimal <<= 8;
            decimal |= (b & 0xFF);
        }
        // Each fraction byte stands for two decimal places. 0x1210 = 4624 divided by 100^2 gives
        // 0.4624, so main prints 4370.4624 for integer 0x1112.
        this.decimalValue = decimal / Math.pow(100, this.decimalByteLen);
        this.isNull = false;
    }

    @Override
    public byte[] getBytes() {
        if (this.isNull) {
            return null;
        }
        byte[] intBytes = new byte[this.intByteLen];
        byte[] decimalBytes = new byte[this.decimalByteLen];
        // Undoes the decode scaling: 0.5 with one fraction byte becomes 50, written as 0x32.
        long decimal = Math.round(this.decimalValue * Math.pow(100, this.decimalByteLen));

        if (this.lowByteBefore) {
            for (int i = 0; i < this.intByteLen; i++) {
                intBytes[i] = (byte) (this.intValue >> (i * 8) & (0xFF));
            }
            for (int i = 0; i < this.decimalByteLen; i++) {
                decimalBytes[i] = (byte) (decimal >> (i * 8) & (0xFF));
            }
            // The sign flag goes on the most significant integer byte, which is last in
            // low-byte-first order and first otherwise.
            if (this.isNegative) {
                intBytes[this.intByteLen - 1] = (byte) ((intBytes[this.intByteLen - 1]) | 0x80);
            }
        } else {
            for (int i = 0; i < this.intByteLen; i++) {
                intBytes[intBytes.length - i - 1] = (byte) (this.intValue >> (i * 8) & (0xFF));
            }
            for (int i = 0; i < this.decimalByteLen; i++) {
                decimalBytes[decimalBytes.length - i - 1] = (byte) (decimal >> (i * 8) & (0xFF));
            }
            if (this.isNegative) {
                intBytes[0] = (byte) ((intBytes[0]) | 0x80);
            }
        }

        // The order of the two parts on the wire follows decimalByteBefore; the byte order within
        // each part is already set above.
        if (this.decimalByteBefore) {
            return ByteUtils.concatBytes(decimalBytes, intBytes);
        } else {
            return ByteUtils.concatBytes(intBytes, decimalBytes);
        }
    }

    @Override
    public String toHexString() {
        byte[] bytes = this.getBytes();
        return bytes == null ? null : ByteUtils.bytesToHexStr(bytes, 0, bytes.length, false, " ");
    }

    @Override
    public void setValue(String value) {
        // Splits the number into a truncated magnitude and the absolute leftover: "-12.5" gives
        // intValue 12, isNegative true and decimalValue 0.5.
        Double d = Double.parseDouble(value);
        this.intValue = d.longValue();
        this.isNegative = false;
        if (d < 0) {
            this.isNegative = true;
            this.intValue *= -1;
        }
        // With no fraction bytes, decimalValue is left as it was.
        if (this.decimalByteLen > 0) {
            this.decimalValue = Math.abs(d - d.longValue());
        }
        this.isNull = false;
    }

    @Override
    public String getValue() {
        if (this.isNull) {
            return null;
        }
        // Rounds half-up to two digits per fraction byte and prepends "-" from the flag, since
        // intValue holds only the magnitude.
        BigDecimal dd = new BigDecimal(this.intValue + this.decimalValue).setScale(this.decimalByteLen * 2,
                BigDecimal.ROUND_HALF_UP);
        return (this.isNegative ? "-" : "") + dd;
    }

    /**
     * Demo: decodes a fixed 4-byte sample and prints its value and the re-encoded hex.
     */
    public static void main(String[] args) {
        String hex = "10 12 12 11";
        DataTypeA1 dt1 = new DataTypeA1();
        dt1.setLength(4);
        dt1.setParams("2,0");
        dt1.setBytes(ByteUtils.hexStrToBytes(hex));

        System.out.println(dt1.getValue() + "~~" + dt1.toHexString());
    }

}
