/*
 * Shared state for field codecs that turn a byte range into a string value and back: byte length,
 * start bit, and an empty flag that stays true until a subclass stores a value.
 */
package com.lansavio.codec.engine.datatype;

/**
 * 基础数据类型抽象类
 */
public abstract class DataType implements IDataType {

    protected boolean isNull = true;

    // 字节长度
    protected int length;
    // 起始比特位置（从0开始）
    protected int bitPos;

    @Override
    public void setLength(int length) {
        this.length = length;
    }

    @Override
    public void setParams(String params) {

    }

    @Override
    public void setBytes(byte[] src) {
        setBytes(src, 0);
    }

    @Override
    public boolean isEmpty() {
        return this.isNull;
    }

    public void setBitPos(int bitPos) {
        this.bitPos = bitPos;
    }
}
