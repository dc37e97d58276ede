/*
 * Pairs a sequence number sn with a list of data items. add creates the list on first use, so
 * group is null until then, and JSON output puts sn before group.
 */
package com.lansavio.codec.engine;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

public class CodecDataItemGroup {
	
	public CodecDataItemGroup() {
		super();
	}
	
	public CodecDataItemGroup(int sn) {
		super();
		this.sn = sn;
	}
	
	public boolean add(CodecDataItem cdi){
		if(this.group==null){
			group = new ArrayList<CodecDataItem>();
		}
		return group.add(cdi);
	}
	
	@JSONField(ordinal=1)
	public int sn;
	
	@JSONField(ordinal=2)
	public List<CodecDataItem> group;

	public int getSn() {
		return sn;
	}

	public void setSn(int sn) {
		this.sn = sn;
	}

	public List<CodecDataItem> getGroup() {
		return group;
	}

	public void setGroup(List<CodecDataItem> group) {
		this.group = group;
	}

}
