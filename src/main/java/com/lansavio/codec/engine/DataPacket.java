/*
 * Holds a packet's rtu code, protocol name and direction, and computes a one-byte additive
 * checksum over a byte range.
 */
package com.lansavio.codec.engine;

public class DataPacket {
    public String rtuCode;
    public String protocl;

    public int dir;

    public String getRtuCode() {
        return rtuCode;
    }

    public void setRtuCode(String rtuCode) {
        this.rtuCode = rtuCode;
    }

    public String getProtocl() {
        return protocl;
    }

    public void setProtocl(String protocl) {
        this.protocl = protocl;
    }

    public int getDir() {
        return dir;
    }

    public void setDir(int dir) {
        this.dir = dir;
    }

    /**
     * Sums bytes from beginIndex up to but not including endIndex; the byte result wraps modulo
     * 256, e.g. 0xFF and 0x02 give 0x01, and an empty range gives 0.
     */
    public static byte calcCs(byte[] bytes, int beginIndex, int endIndex) {
        byte cs = 0;
        for (int i = beginIndex; i < endIndex; i++)
            cs += (bytes[i] & 0xFF);
        return cs;
    }

    public static byte calcCs(byte[] bytes) {
        return calcCs(bytes, 0, bytes.length);
    }
}
