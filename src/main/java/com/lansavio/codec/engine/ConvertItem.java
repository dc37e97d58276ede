/*
 * An OptionItem subtype that adds no fields or behavior.
 */
package com.lansavio.codec.engine;

/**
 * 平台转换字典项
 */
public class ConvertItem extends OptionItem {

	public ConvertItem(String codecValue, String value, String text) {
		super(codecValue, value, text);
	}
}
