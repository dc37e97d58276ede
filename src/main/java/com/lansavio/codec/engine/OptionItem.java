/*
 * Read-only triple: the constructor sets all three strings once and only getters follow, so an
 * instance never changes.
 */
package com.lansavio.codec.engine;

/**
 * 选项项：codecValue为报文值，value为平台值，text为说明
 */
public class OptionItem {

	private String codecValue;
	private String value;
	private String text;

	public OptionItem(String codecValue, String value, String text) {
		this.codecValue = codecValue;
		this.value = value;
		this.text = text;
	}

	public String getCodecValue() {
		return codecValue;
	}

	public String getValue() {
		return value;
	}

	public String getText() {
		return text;
	}
}
