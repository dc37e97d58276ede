/*
 * Mutable description of one command: its code and name, an ordered list of data items, the codes
 * of items referred to by others, a group code, a timeout and free string attributes. The code and
 * name fields are public and can be changed directly as well as through the setters.
 */
package com.lansavio.codec.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 命令项：协议文档中的一个Encode或Decode定义
 */
public class CommandItem {

	public String code;
	public String name;
	// 数据项列表
	public List<DataItem> dataItems = new ArrayList<DataItem>();
	// 被引用的数据项编号（@code）
	public List<String> dynItemCodes;

	private String groupCode;
	private int timeOutSeconds;
	private Map<String, String> attributes = new HashMap<String, String>();

	public CommandItem(String code, String name) {
		this.code = code;
		this.name = name;
	}

	public void setGroupCode(String groupCode) {
		this.groupCode = groupCode;
	}

	public void setTimeOutSeconds(int timeOutSeconds) {
		this.timeOutSeconds = timeOutSeconds;
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	/**
	 * A repeated key overwrites the earlier value.
	 */
	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<DataItem> getDataItems() {
		return dataItems;
	}
}
