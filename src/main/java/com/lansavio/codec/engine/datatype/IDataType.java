package com.lansavio.codec.engine.datatype;

/**
 * Contract for one codec field: length and params configure the field, then raw bytes and string
 * value convert both ways.
 */
public interface IDataType {

	/**
	 * 设置该字段长度
	 */
	public void setLength(int length);
	
	/**
	 * 设置该字段参数
	 */
	public void setParams(String params);
	
	/**
	 * 设置该字段rawbyte值
	 * 
	 * @param src
	 *            来源bytes
	 * @param pos
	 *            从src第几位开始赋值
	 */
	public void setBytes(byte[] src, int pos);
	
	/**
	 * 设置该字段rawbyte值
	 * 
	 * @param src
	 *            来源bytes
	 */
	public void setBytes(byte[] src);

	/**
	 * 获取该字段byte
	 * 
	 */
	public byte[] getBytes();

	/**
	 * 获取该字段16进制字符串
	 * 
	 */
	public String toHexString();
	/**
	 * 设置该字段的值 
	 * 
	 */
	public void setValue(String value);
	
	/** 
	 * 获取该字段的值 
	 * 
	 */
	public String getValue();
	/**
     *判断该字段是否为空
     * 
     */
	public boolean isEmpty();
}
