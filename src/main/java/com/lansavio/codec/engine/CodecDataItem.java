/*
 * Holds one coded data item: a code, name and value, nested rows of child items, helper state that
 * fastjson skips, and a lazily created string attribute map. JSON output contains only code, name,
 * value and subItems, in that order. A static lookup finds an item in a list by its code.
 */
package com.lansavio.codec.engine;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CodecDataItem {

	@JSONField(ordinal=1)
	private String code;
	@JSONField(ordinal=2)
	private String name;
	@JSONField(ordinal=3)
	private String value;
	@JSONField(serialize=false)
	private String codecValue;
	
	@JSONField(serialize=false)
	private String text;
	@JSONField(serialize=false)
	private DataItem dataItem;
	/**
	 * Each inner list is one row of child items. The outer list is created by the first
	 * addSubItem, so until then it is null and subItemsLength returns 0.
	 */
	@JSONField(ordinal=6)
	public List<List<CodecDataItem>> subItems;
	/**
	 * Temporary key-value pairs excluded from JSON; getAttribute returns null until setAttribute
	 * first creates the map.
	 */
	@JSONField(serialize=false)
	//临时属性
	private Map<String,String> attribute;
	@JSONField(serialize=false)
	private boolean reserve;
	
	public CodecDataItem(String code, String name) {
		super();
		this.code = code;
		this.name = name;
	}
	
	public CodecDataItem(String code, String name, String value) {
		super();
		this.code = code;
		this.name = name;
		this.value = value;
	}

	public CodecDataItem(String code, String name, String value, String text) {
		super();
		this.code = code;
		this.name = name;
		this.value = value;
		this.text = text;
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


	public String getValue() {
		return value;
	}


	public void setValue(String value) {
		this.value = value;
	}
	
	public String getCodecValue() {
		return codecValue;
	}
	
	public void setCodecValue(String codecValue) {
		this.codecValue = codecValue;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public DataItem getDataItem() {
		return dataItem;
	}
	public void setDataItem(DataItem dataItem) {
		this.dataItem = dataItem;
	}
	
	public void addSubItem(List<CodecDataItem> cdis){
		if(subItems==null){
			subItems = new ArrayList<List<CodecDataItem>>();
		}
		subItems.add(cdis);
	}

	public int subItemsLength(){
		if(subItems == null){
			return 0;
		}
		return subItems.size();
	}
	
	public List<List<CodecDataItem>> getSubItems() {
		return subItems;
	}
	public void setSubItems(List<List<CodecDataItem>> subItems) {
		this.subItems = subItems;
	}
	
	public void setAttribute(String key,String value) {
		if(attribute==null){
			attribute = new HashMap<>();
		}
		this.attribute.put(key, value);
	}
	
	public String getAttribute(String key) {
		if(attribute==null){
			return null;
		}
		return this.attribute.get(key);
	}
	
	public boolean isReserve() {
		return reserve;
	}
	/**
	 * Setter for reserve despite its name; the getter is the no-argument isReserve().
	 */
	public void isReserve(boolean reserve) {
		this.reserve = reserve;
	}

	
	/**
	 * Returns the first item whose code equals the given code, or null for a null list or no
	 * match. With foundRemove set, that item is also removed from the caller's list.
	 */
	public static CodecDataItem FindDto(String code,List<CodecDataItem> list,boolean foundRemove){
		CodecDataItem result = null;
		if(list!=null){
			for (CodecDataItem dto : list) {
				if(dto.code.equals(code)){
					result = dto;
					break;
				}
			}
			if(result != null && foundRemove){
				list.remove(result);
			}
		    return result;
		}
		return result;
	}
	
	/**
	 * Parses a nested sample and prints it back as JSON, where the attribute map does not appear
	 * because it is not serialized.
	 */
	public static void main(String[] args) {
		String jsonStr = "{'code':'1','value':'111','subItems':[[{'code':'2','value':'2222'},{'code':'3','value':'3333'}],[{'code':'4','value':'4444','attribute':{'qwe':'adfa'}},{'code':'5','value':'5555'}]]}";
		CodecDataItem cdi1 = JSON.parseObject(jsonStr, CodecDataItem.class);
		System.out.println(JSONObject.toJSONString(cdi1));
	}

}
