/*
 * Packed BCD number with a fixed count of decimal places, kept as a non-negative scaled long plus
 * a sign flag. The sign is marked by 0xF in the high nibble of the most significant byte. That
 * byte is the first one, or the last when params select low-byte-first. setValue and setBytes fill
 * the value and flag, and getBytes and getValue read them.
 */
package com.lansavio.codec.engine.datatype;

import com.lansavio.codec.utils.ByteUtils;
import com.lansavio.codec.utils.StringUtils;

import java.math.BigDecimal;

public class DataTypeBCD extends DataType {

    // 字节数组表示的BCD码转换成Long
    private long value;
    /**
     * Shadows the base field; isEmpty is overridden to read this one.
     */
    private boolean isNull = true;

    /**
     * Decimal places implied in the stored integer. params are "places,order", where order "1"
     * means low byte first.
     */
    private int decimalLen;
    private boolean lowByteBefore = false;

    // 负号
    private boolean isNegative = false;

    @Override
    public void setParams(String params) {
        if (StringUtils.isEmpty(params)) {
            return;
        }

        String[] items = params.split(",");
        if (items.length > 0) {
            this.decimalLen = Integer.parseInt(items[0]);
            if (items.length > 1) {
                this.lowByteBefore = "1".equals(items[1]);
            }
        }
    }

    @Override
    public void setBytes(byte[] src, int pos) {
        if (src == null || src.length <= 0) {
            return;
        }

        // Index of the most significant byte, which carries the sign nibble.
        int firstIndex = pos;// 符号位所在下标（注意符号可能单独占一个半字节位置）
        if (this.lowByteBefore) {
            firstIndex = pos + this.length - 1;
        }
        this.isNegative = false;
        // 判断是否有负号（高位第一个半字节是否为0xF）
        if ((src[firstIndex] & 0xF0) == 0xF0) {
            this.isNegative = true;
            // 去除负号标记，重新拷贝
            byte[] bytes = ByteUtils.copyBytes(src, pos, this.length);
            bytes[firstIndex - pos] = (byte) (bytes[firstIndex - pos] & 0x0F);
            this.value = ByteUtils.bcdBytesToInt(bytes, 0, this.length, this.lowByteBefore);
        } else {
            this.value = ByteUtils.bcdBytesToInt(src, pos, this.length, this.lowByteBefore);
        }
        this.isNull = false;
    }

    @Override
    public byte[] getBytes() {
        if (!this.isNull) {
            // The magnitude is encoded first, then the 0xF mark is ORed over the high nibble. A
            // magnitude that needs that top digit therefore does not come back the same on decode.
            byte[] bytes = ByteUtils.intToBcdBytes(this.value, this.length, this.lowByteBefore);
            if (this.isNegative) {
                if (this.lowByteBefore)
                    bytes[bytes.length - 1] = (byte) (bytes[bytes.length - 1] | 0xF0);// 高位第一个半字节改成0xF
                else
                    bytes[0] = (byte) (bytes[0] | 0xF0);
            }
            return bytes;
        }
        return null;
    }

    @Override
    public String toHexString() {
        byte[] bytes = this.getBytes();
        return bytes == null ? null : ByteUtils.bytesToHexStr(bytes, 0, bytes.length, false, " ");
    }

    @Override
    public void setValue(String value) {
        double dv = Double.parseDouble(value);
        this.isNegative = false;
        if (dv < 0) {
            this.isNegative = true;
            dv *= -1;
        }
        // Stored as a scaled integer: "1234.56" with decimalLen 2 becomes 123456, rounded to
        // the nearest unit.
        this.value = Math.round(dv * Math.pow(10, this.decimalLen));
        this.isNull = false;
    }

    @Override
    public String getValue() {
        if (this.isNull) {
            return null;
        }
        // Without decimal places, the result is the raw magnitude.
        String rs = this.value + "";
        if (this.decimalLen > 0) {
            double d = Math.pow(10, this.decimalLen);
            // Divides back by 10^places and rounds half-up. The result is printed as a double, so
            // 123456 with two places gives "1234.56" and 123450 gives "1234.5".
            double f1 = new BigDecimal(this.value / d).setScale(this.decimalLen, BigDecimal.ROUND_HALF_UP).doubleValue();
            if (this.isNegative)
                f1 *= -1;
            rs = f1 + "";
        }
        return rs;
    }

    @Override
    public boolean isEmpty() {
        return this.isNull;
    }

    /**
     * Demo: round-trips "1234.56" through a 4-byte, high-byte-first field with two decimal places.
     */
    public static void main(String[] args) {
        DataTypeBCD dt = new DataTypeBCD();
        dt.setLength(4);
        dt.setParams("2,0");
        dt.setValue("1234.56");
        byte[] bytes = dt.getBytes();

        System.out.println(dt.getValue() + "~~" + dt.toHexString());

        DataTypeBCD dt1 = new DataTypeBCD();
        dt1.setLength(4);
        dt1.setParams("2,0");
        dt1.setBytes(bytes);

        System.out.println(dt1.getValue() + "~~" + dt1.toHexString());

    }

}
