/*
 * Loads named option tables once, when the class is initialised, from protocol/Option.xml on the
 * classpath root into a shared static map keyed by each root child's code attribute. Each child's
 * own children become OptionItems keyed by their value attribute. Any failure while loading is
 * logged, and the map keeps whatever was added before it.
 */
package com.lansavio.codec.engine;

import com.lansavio.codec.utils.StringUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class Option {
	private static Logger log = LoggerFactory.getLogger(Option.class);

	private static String optionFile = "protocol/Option.xml";

	public static Map<String, Map<String, OptionItem>> optionMap = new HashMap<String, Map<String, OptionItem>>();

	static {
		try {
			if (!StringUtils.isEmpty(optionFile)) {
				loadOptionFile();

			}
		} catch (Exception ex) {
			log.error("error", ex);
		}
	}

	private static void loadOptionFile() throws DocumentException, SAXException {
		SAXReader reader = new SAXReader();
		// do not resolve external entities
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// The leading slash resolves the path from the classpath root instead of from this class's
		// package.
		InputStream is = Option.class.getResourceAsStream("/" + optionFile);
		Document document = reader.read(is);
		if (document != null) {
			Element root = document.getRootElement();

			Iterator<Element> it = root.elementIterator();
			while (it.hasNext()) {
				Element elementOption = it.next();
				// A child without a code attribute makes attribute return null and getValue throw,
				// which ends the loop and is caught by the static block.
				String code = elementOption.attribute("code").getValue();
				if (!StringUtils.isEmpty(code)) {
					optionMap.put(code, loadOptionItems(elementOption));
				}
			}
		}
	}

	/**
	 * Items that share a value attribute overwrite one another, so the last one in the element
	 * wins.
	 */
	public static Map<String, OptionItem> loadOptionItems(Element elementOption) {
		Iterator<Element> it_optionItems = elementOption.elementIterator();
		Map<String, OptionItem> optionItems = new HashMap<>();
		while (it_optionItems.hasNext()) {
			Element elementOptionItem = it_optionItems.next();
			OptionItem item = loadOptionItem(elementOptionItem);
			optionItems.put(item.getValue(), item);
		}
		return optionItems;
	}

	/**
	 * value and text must be present; codecValue is optional and falls back to value, e.g.
	 * value="1" with no codecValue gives codecValue "1".
	 */
	public static OptionItem loadOptionItem(Element elementOptionItem) {
		String value = elementOptionItem.attribute("value").getValue();
		String text = elementOptionItem.attribute("text").getValue();
		String codecValue = null;
		Attribute codecValueAttr = elementOptionItem.attribute("codecValue");

		if (codecValueAttr == null) {
			codecValue = value;
		} else {
			codecValue = codecValueAttr.getValue();
		}
		return new OptionItem(codecValue, value, text);
	}

	public static Map<String, Map<String, OptionItem>> getOptionMap() {
		return optionMap;
	}

	/**
	 * Returns null for a code absent from the file or when loading failed.
	 */
	public static Map<String, OptionItem> getOptionItems(String code) {
		return optionMap.get(code);
	}

}
