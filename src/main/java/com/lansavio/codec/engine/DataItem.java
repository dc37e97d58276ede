/*
 * Describes one field of a protocol frame definition: its code, name, type, byte length, default
 * value and type-specific params, plus nested sub-item lists chosen by a format code and
 * value-to-option tables for encoding and decoding. The lazily created maps for sub-item groups,
 * options and attributes start null, so each lookup returns null until a matching set or add call
 * has run. The sub-item and option lookups fall back to the "default" key when the exact key is
 * absent. fastjson annotations order the serialized fields by ordinal, exclude several structural
 * ones and write encodeOptions under the name "option".
 */
package com.lansavio.codec.engine;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 类功能描述：<br>
 * 数据项
 * 
 */
public class DataItem {
	/**
	 * The value is stored in mark, which carries no JSONField annotation, unlike the ordered
	 * fields around it.
	 */
	public static enum MarkType {
		Timing, WhileLoop, ValueLoop
	};

	/**
	 * 数据项编号
	 */
	@JSONField(ordinal = 1)
	public String code;
	/**
	 * 名称
	 */
	@JSONField(ordinal = 2)
	public String name;

	/**
	 * 时标,循环标志
	 */
	public MarkType mark;

	/**
	 * 数据项类型
	 */
	@JSONField(ordinal = 3)
	public String type;

	/**
	 * 类型相关的参数信息，不同类型，内容不同
	 */
	@JSONField(serialize = false)
	public String params;

	/**
	 * 字节数
	 */
	@JSONField(ordinal = 4)
	public int length;

	/**
	 * 子项集合，Map key是format code，不同的format code，子项集合不同
	 */
	@JSONField(serialize = false)
	public Map<String, List<DataItem>> subItemsGroup;

	/**
	 * 默认值
	 */
	@JSONField(ordinal = 5)
	public String defaultValue;

	/**
	 * 枚举选项
	 */
	@JSONField(ordinal = 6, name = "option")
	public Map<String, OptionItem> encodeOptions;

	/**
	 * Decode-side lookup table, filled through setDecodeOptions or addDecodeOption and keyed like
	 * encodeOptions by OptionItem.getValue().
	 */
	@JSONField(serialize = false)
	private Map<String, OptionItem> decodeOptions;

	/**
	 * 动态长度，依赖于编号为dynLenCode 的项的值
	 */
	@JSONField(serialize = false)
	public String dynLenCode;

	/**
	 * 引用的数据项编号
	 */
	@JSONField(serialize = false)
	public String refCode;

	/**
	 * 数据项属性标记
	 */
	@JSONField(serialize = false)
	public Map<String, String> attribute;

	/**
	 * Package-private flags excluded from JSON; both start false, and no method in this class
	 * changes them.
	 */
	@JSONField(serialize = false)
	boolean isBitSet = false;
	
	@JSONField(serialize = false)
	boolean isReserve = false;

	public DataItem() {

	}

	public DataItem(String code, String name) {
		this.code = code;
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public MarkType getMark() {
		return mark;
	}

	public void setMark(MarkType mark) {
		this.mark = mark;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	/**
	 * Looks up the list for the format code, and if that code has no entry returns the "default"
	 * entry; e.g. groups {"default": A} give A for any code. Returns null when no group was ever
	 * set or neither key exists.
	 */
	public List<DataItem> getSubItemsGroup(String formatCode) {
		if (subItemsGroup == null) {
			return null;
		}
		List<DataItem> dis = subItemsGroup.get(formatCode);
		if (dis == null) {
			dis = subItemsGroup.get("default");
		}
		return dis;
	}

	/**
	 * The map is created on first use; a second call with the same format code replaces the
	 * earlier list.
	 */
	public void setSubItemsGroup(String formatCode, List<DataItem> dataItems) {
		if (subItemsGroup == null) {
			subItemsGroup = new HashMap<>();
		}
		subItemsGroup.put(formatCode, dataItems);
	}

	/**
	 * True once at least one format code was stored, even if the stored list itself is null.
	 */
	public boolean hasSubItemsGroup() {
		return !(subItemsGroup == null || subItemsGroup.isEmpty());
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public void setEncodeOptions(Map<String, OptionItem> encodeOptions) {
		this.encodeOptions = encodeOptions;
	}

	public Map<String, OptionItem> getEncodeOptions() {
		return encodeOptions;
	}

	public void setDecodeOptions(Map<String, OptionItem> decodeOptions) {
		this.decodeOptions = decodeOptions;
	}

	public Map<String, OptionItem> getDecodeOptions() {
		return decodeOptions;
	}

	/**
	 * Keyed by option.getValue(), so an option whose value is already present replaces the earlier
	 * one; a null option throws NullPointerException.
	 */
	public void addEncodeOption(OptionItem option) {
		if (encodeOptions == null) {
			encodeOptions = new HashMap<>();
		}
		encodeOptions.put(option.getValue(), option);
	}

	public void addDecodeOption(OptionItem option) {
		if (decodeOptions == null) {
			decodeOptions = new HashMap<>();
		}
		decodeOptions.put(option.getValue(), option);
	}

	/**
	 * Exact match on value first, then the option stored under "default"; null when no options
	 * were added or neither key matches.
	 */
	public OptionItem getEncodeOption(String value) {
		if (encodeOptions == null) {
			return null;
		}
		OptionItem optionItem = encodeOptions.get(value);
		if (optionItem == null) { // get default options
			optionItem = encodeOptions.get("default");
		}
		return optionItem;
	}

	/**
	 * Same lookup and "default" fallback as getEncodeOption, but over the decode-side table.
	 */
	public OptionItem getDecodeOption(String value) {
		if (decodeOptions == null) {
			return null;
		}
		OptionItem optionItem = decodeOptions.get(value);
		if (optionItem == null) { // get default options
			optionItem = decodeOptions.get("default");
		}
		return optionItem;
	}

	/**
	 * getAttribute returns null both before any attribute is set and for unknown keys.
	 */
	public void setAttribute(String key, String value) {
		if (attribute == null) {
			attribute = new HashMap<>();
		}
		attribute.put(key, value);
	}

	public String getAttribute(String key) {
		if (attribute == null) {
			return null;
		}
		return attribute.get(key);
	}

}
