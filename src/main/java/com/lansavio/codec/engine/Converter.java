/*
 * Loads a value-to-text dictionary once, when the class initialises, from a classpath XML file.
 * The result is a map keyed by each root child's code, whose inner map takes each entry's value to
 * a ConvertItem built from its value and text. The static lookup methods all read this shared map.
 * If loading throws, the error is logged and the map stays null.
 */
package com.lansavio.codec.engine;

import com.lansavio.codec.utils.StringUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 加载平台转换字典项
 */
public class Converter {

	private static Logger log = LoggerFactory.getLogger(Converter.class);

	/**
	 * Classpath path; "/" is prefixed when the file is opened.
	 */
	private static String convertFile="protocol/Convert.xml";
	
	// 转换值项表
	private static Map<String,Map<String,ConvertItem>> convertMap;
	
	static {
		// Runs once per class loader, before any lookup method can be called.
		convertMap=null;
		try {
			if (!StringUtils.isEmpty(convertFile)) {
				convertMap=loadConvertFile(convertFile);
			}
		} catch (Exception ex) {
			log.error("error", ex);
		}
	}
	
	
	@SuppressWarnings("unchecked")
	private static Map<String,Map<String,ConvertItem>> loadConvertFile(String convertFile) throws DocumentException {
		SAXReader reader = new SAXReader();

		InputStream is = Converter.class.getResourceAsStream("/"+convertFile);
		Document document = reader.read(is);

		if (document != null) {
			Element root = document.getRootElement();

			// 转换项列表
			Iterator<Element> it = root.elementIterator();
			Map<String,Map<String,ConvertItem>> convertMap = new HashMap<String,Map<String,ConvertItem>>();
			Element elementConvert = null;
			while (it.hasNext()) {
				elementConvert = it.next();
				

				// A group whose code is empty gets null back and is left out of the map.
				Map<String,ConvertItem> convertItems = loadConvertItem(elementConvert);
				String code = elementConvert.attribute("code").getValue();

				if (convertItems != null) {
					convertMap.put(code, convertItems);
				}
			}
			return convertMap;
		} else
			return null;
	}
	
	@SuppressWarnings("unchecked")
	public static Map<String,ConvertItem> loadConvertItem(Element elementConvert) {
		Map<String,ConvertItem> convertItems = null;
		
		// 转换项列表属性
		String code = elementConvert.attribute("code").getValue();
		
		if (!StringUtils.isEmpty(code)) {
			Iterator<Element> it_convertItems = elementConvert.elementIterator();
			Element elementConvertItem = null;
			convertItems = new HashMap<String,ConvertItem>();
			while (it_convertItems.hasNext()) {
				elementConvertItem = it_convertItems.next();
				// 转换值项属性
				List<Attribute> convertItemsAttrs = elementConvertItem.attributes();
				// Entries without attributes are skipped; entries with attributes must carry both
				// value and text. A later entry with the same value replaces an earlier one.
				if (convertItemsAttrs.size() > 0) {
					String value = elementConvertItem.attribute("value").getValue();
					String text = elementConvertItem.attribute("text").getValue();
					convertItems.put(value,new ConvertItem(value,value,text));
				}
			}

		}
		return convertItems;
	}
	
	public static Map<String,Map<String,ConvertItem>> getConvertMap(){
		return convertMap;
	}
	
	public static Map<String,ConvertItem> getConvertItems(String code) {
		return convertMap.get(code);
	}
	
	/**
	 * Returns null when either the code or the value is unknown.
	 */
	public static ConvertItem getConvertItem(String code, String value) {
		Map<String,ConvertItem> convertItems = convertMap.get(code);
		if (convertItems != null)
			return convertItems.get(value);
		else
			return null;
	}
}
