package com.lansavio.codec.engine;

/**
 * 编码数据项
 * 
 *
 */
public class EncodeItem extends DataItem {

}
