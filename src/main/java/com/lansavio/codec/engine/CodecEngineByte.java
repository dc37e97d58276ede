/*
 * Loads an XML protocol description from the classpath into two tables of command items, one for
 * decoding and one for encoding, each keyed by command code. It then uses them to turn a byte
 * array into decoded items, or a list of items into bytes. Each command item holds an ordered list
 * of data items. A data item names a DataType class by suffix, has a fixed or "@"-referenced
 * length, has options that map wire values to values and text, and has subitem groups chosen by
 * its own value. Decoding walks the items in order and advances a byte or bit cursor in
 * DecodeUnit, recording the values of items that other items reference, so later lengths and
 * references resolve. Encoding mirrors this and appends bytes or bit strings to an EncodeUnit.
 */
package com.lansavio.codec.engine;

import com.alibaba.fastjson.JSON;
import com.lansavio.codec.engine.datatype.DataType;
import com.lansavio.codec.engine.datatype.DataTypeBitSet;
import com.lansavio.codec.utils.ByteUtils;
import com.lansavio.codec.utils.StringUtils;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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

public class CodecEngineByte {

	private static Logger log = LoggerFactory.getLogger(CodecEngineByte.class);

	/**
	 * Classpath resource path, given without a leading slash; loadConfigFile prefixes "/" before
	 * reading it.
	 */
	private String protocolFile; 
	// 解码命令项表
	private HashMap<String, CommandItem> decodeCommandItems;
	// 编码命令项表
	public HashMap<String, CommandItem> encodeCommandItems;

	/**
	 * Loading errors are caught and logged inside loadConfigFile, so construction does not throw;
	 * the tables may be empty or partly filled.
	 */
	public CodecEngineByte(String protocolFile) {
		this.protocolFile = protocolFile;
		decodeCommandItems = new HashMap<String, CommandItem>();
		encodeCommandItems = new HashMap<String, CommandItem>();
		loadConfigFile();
		log.info("协议文档[{}]加载完成",protocolFile);
	}

	/**
	 * Returns null when no Decode element declared this code.
	 */
	public CommandItem getDecodeCommandItem(String commandCode) {
		return decodeCommandItems.get(commandCode);
	}

	/**
	 * Returns null when no Encode element declared this code.
	 */
	public CommandItem getEncodeCommandItems(String commandCode) {
		return encodeCommandItems.get(commandCode);
	}

	// 加载配置文件
	@SuppressWarnings("unchecked")
	private void loadConfigFile() {
		// Each root child other than "Option" is a command group; its Decode and Encode children
		// become command items, and their children become data items.
		try {
			if (!protocolFile.isEmpty()) {
				SAXReader reader = new SAXReader();
				InputStream is = this.getClass().getResourceAsStream("/" + protocolFile);
				// 系统资源目录相对于类路劲
				Document document = reader.read(is);
				if (document != null) {
					Element root = document.getRootElement();
					// 命令列表
					Iterator<Element> it = root.elementIterator();
					Element elementCmdItem = null;
					Element element = null;
					while (it.hasNext()) {
						elementCmdItem = it.next();

						if("Option".equals(elementCmdItem.getName())) {
							elementCmdItem.attribute("code");
							
						} else {
							// 命令项集合属性
							List<Attribute> cmdItemAttrs = elementCmdItem.attributes();
							// Group-level code, name and timeOut act as defaults for every child
							// command item, and any other group attributes are copied into each
							// child's attribute map.
							String code = null;
							String name = null;
							String timeOut = null;
							Map<String, String> cmdItemExtraAttrs = new HashMap<>();
							for (Attribute attr : cmdItemAttrs) {
								String value = attr.getValue();
								switch (attr.getName()) {
								case "code":
									code = value;
									break;
								case "name":
									name = value;
									break;
								case "timeOut":
									timeOut = value;
									break;
								default:
									cmdItemExtraAttrs.put(attr.getName(), value);
								}
							}
							
							// Every child builds its own CommandItem, so a group with both a
							// Decode and an Encode child yields two items under the same code, one
							// in each table. A child with any other name is built but stored in
							// neither table.
							Iterator<Element> it_cdt = elementCmdItem.elementIterator();
							// 加载命令项
							while (it_cdt.hasNext()) {
								// A fresh item per child gets the group defaults first; the
								// child's own code, name or timeOut then override them, so the map
								// key is the child's code when it has one.
								CommandItem cmdItem = new CommandItem(code, name);
								cmdItem.setGroupCode(code);
								if(!StringUtils.isEmpty(timeOut))
									cmdItem.setTimeOutSeconds(Integer.valueOf(timeOut));
								if(!cmdItemExtraAttrs.isEmpty())
									cmdItem.getAttributes().putAll(cmdItemExtraAttrs);
								
								element = it_cdt.next();
								String elementName = element.getName();
								// 命令项属性
								List<Attribute> attrs = element.attributes();
								for (Attribute attr : attrs) {
									String value = attr.getValue();
									switch (attr.getName()) {
									case "code":
										cmdItem.setCode(value);
										break;
									case "name":
										cmdItem.setName(value);
										break;
									case "timeOut":
										cmdItem.setTimeOutSeconds(Integer.valueOf(value));
										break;
									default:
										cmdItem.setAttribute(attr.getName(), value);
									}
								}

								// 1 marks decode and 2 marks encode; the value is passed down so
								// that Option children land in the matching option table of the
								// data item.
								int type = 0;
								if ("Decode".equals(elementName)) {
									type = 1;
									decodeCommandItems.put(cmdItem.code, cmdItem);
								} else if ("Encode".equals(elementName)) {
									type = 2;
									encodeCommandItems.put(cmdItem.code, cmdItem);
								}

								Iterator<Element> it_dt = element.elementIterator();
								DataItem dataItem = null;
								// Collects every "@" length or reference code found anywhere in
								// this command's tree, including nested groups. Decode and encode
								// pre-seed these keys so that only referenced items get their
								// values recorded.
								List<String> dynItemCodes = new ArrayList<String>();
								// 加载数据项
								while (it_dt.hasNext()) {
									dataItem = loadDataItem(it_dt.next(), dynItemCodes, type);
	
									cmdItem.dataItems.add(dataItem);
								}
								cmdItem.dynItemCodes = dynItemCodes;
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			log.error("error", ex);
		}
	}

	@SuppressWarnings("unchecked")
	private DataItem loadDataItem(Element elementDataItem, List<String> dynItemCodes, int type) {
		try {
			DataItem dataItem = new DataItem();
			// 数据项属性
			List<Attribute> attrs = elementDataItem.attributes();
			for (Attribute attr : attrs) {
				String value = attr.getValue();
				switch (attr.getName()) {
				case "code":
					dataItem.setCode(value);
					break;
				case "name":
					dataItem.setName(value);
					break;
				case "type":
					if (!StringUtils.isEmpty(value)) {
						// The first character is dropped, so "@count" refers to the item with code
						// "count".
						if (value.contains("@")) { // 使用参考值
							String refCode = value.substring(1);
							dataItem.refCode = refCode;
							dynItemCodes.add(refCode);
						} else {
							// Flags are set by substring match, so any type name containing
							// "BitSet" or "Reserve" sets them.
							if(value.contains("BitSet"))
								dataItem.isBitSet=true;
							if(value.contains("Reserve"))
								dataItem.isReserve=true;
							
							// A parenthesised suffix becomes the params string and is cut off the
							// type name: "Name(a,b)" gives params "a,b" and type "Name".
							int indexExtra = value.indexOf("(");
							if (indexExtra > -1) {
								String params = value.substring(indexExtra).replaceAll("\\(", "").replaceAll("\\)", "");
								dataItem.setParams(params);
								value = value.substring(0, indexExtra);
							}
							dataItem.type = value;
						}
					}
					break;
				case "length":
					if (!StringUtils.isEmpty(value)) {
						// The length is taken at codec time from the recorded value of the item
						// whose code follows "@".
						if (value.contains("@")) { // 使用动态值
							String dynLenCode = value.substring(1);
							dataItem.dynLenCode = dynLenCode;
							dynItemCodes.add(dynLenCode);
						} else {
							dataItem.length = Integer.parseInt(value);
						}
					}
					break;
				case "default":
					dataItem.setDefaultValue(value);
					break;
				// "option" and "mark" set the same field; a value other than the three listed
				// leaves mark unset.
				case "option":
				case "mark":
					if (!StringUtils.isEmpty(value)) {
						switch (value) {
						case "Timing":
							dataItem.setMark(DataItem.MarkType.Timing);
							break;
						case "WhileLoop":
							dataItem.setMark(DataItem.MarkType.WhileLoop);
							break;
						case "ValueLoop":
							dataItem.setMark(DataItem.MarkType.ValueLoop);
							break;
						}
					}
					break;
				default:
					dataItem.setAttribute(attr.getName(), value);
					break;
				}
			}

			// Child elements are Option entries, Group elements keyed by value, or plain items
			// collected into the "default" group.
			Iterator<Element> it_sdi = elementDataItem.elementIterator();
			List<DataItem> defaultSsdis = new ArrayList<DataItem>();
			while (it_sdi.hasNext()) {
				Element sdiElement = it_sdi.next();
				if ("Option".equals(sdiElement.getName())) { // 选项项
					String value = sdiElement.attribute("value").getValue();
					String text = sdiElement.attribute("text").getValue();
					// codecValue falls back to value, so without that attribute the wire value and
					// the shown value are the same.
					String codecValue = value;
					Attribute attr = sdiElement.attribute("codecValue");
					if(attr!=null)
						codecValue = attr.getValue();
					if (type == 1) {
						dataItem.addDecodeOption(new OptionItem(codecValue, value, text));
					} else {
						dataItem.addEncodeOption(new OptionItem(codecValue, value, text));
					}
				} else if ("Group".equals(sdiElement.getName())) { // 子项组项
					// The same list is registered under every code in the comma list; for example,
					// value "1,2" makes groups 1 and 2 share one list.
					String[] formatCodes = sdiElement.attributeValue("value").split(",");

					List<DataItem> ssdis = new ArrayList<DataItem>();
					Iterator<Element> it_ssdi = sdiElement.elementIterator();
					while (it_ssdi.hasNext()) {
						ssdis.add(loadDataItem(it_ssdi.next(), dynItemCodes, type));
					}
					for (String formatCode : formatCodes) {
						dataItem.setSubItemsGroup(formatCode, ssdis);
					}

				} else { // 默认子项
					defaultSsdis.add(loadDataItem(sdiElement, dynItemCodes, type));
				}
			}

			if (defaultSsdis.size() > 0)
				dataItem.setSubItemsGroup("default", defaultSsdis);

			return dataItem;
		} catch (Exception e) {
			log.error("error", e);
		}
		return null;
	}

	/**
	 * 解码
	 * 
	 * @param cmdCode
	 * @param src
	 * @return
	 */
	public DecodeUnit decode(String cmdCode, byte[] src) {
		// On failure the unit keeps whatever items decoded before the bad one.
		DecodeUnit unit = new DecodeUnit();
		// The unit holds the source bytes together with the byte and bit cursors used by every
		// decodeDataItem call.
		unit.bytes = src;
		CommandItem commandItem = decodeCommandItems.get(cmdCode);
		if (commandItem == null) {
			log.error("命令项[{}]信息缺失, 解码失败!", cmdCode);
			unit.setStatus(DecodeUnit.DECODE_FAILED);
		} else {
			unit.commandItem = commandItem;

			// Seeds each referenced code with null. decodeDataItem records a value only for keys
			// already present, which is how it knows which values to keep.
			if (commandItem.dynItemCodes != null) {
				for (String dynItemCode : commandItem.dynItemCodes) {
					unit.addDynItem(dynItemCode, null);
				}
			}

			for (DataItem dataItem : commandItem.dataItems) {
				CodecDataItem cdi = decodeDataItem(unit, dataItem);
				if (cdi == null) {
					log.error("命令项[{}:{}]中的数据项[{}:{}]解码失败!", cmdCode, commandItem.name, dataItem.code, dataItem.name);
					unit.setStatus(DecodeUnit.DECODE_FAILED);
					return unit;
				} else {
					// Reserve items still advance the cursor but are not returned to callers.
					if(!cdi.isReserve())
						unit.addDecodeItem(cdi);
				}
			}
			unit.setStatus(DecodeUnit.DECODE_SUCCESS);
		}
		return unit;
	}

	/**
	 * Decodes one item at the unit's cursor and advances the cursor. It then applies defaults and
	 * options, records referenced values, and decodes any subitem group, repeating the group
	 * according to the item's mark. Any failure returns null.
	 */
	private CodecDataItem decodeDataItem(DecodeUnit unit, DataItem dataItem) {
		try {
			String code = dataItem.code;
			CodecDataItem cdi = new CodecDataItem(code, dataItem.name);
			cdi.setDataItem(dataItem);

			// A reference item takes an earlier item's recorded value and reads no bytes.
			if (dataItem.refCode != null) { // 获取引用值
				String refValue = unit.dynItems.get(dataItem.refCode);
				if (refValue == null) {
					log.error("获取引用项[{}]值失败", dataItem.refCode);
					return null;
				} else {
					cdi.setValue(refValue);
				}
			} else {
				String type = dataItem.type;
				if (!StringUtils.isEmpty(type)) {
					// 解码类型正常,开始解码
					int length = dataItem.length;
					// 获取动态长度
					if (dataItem.dynLenCode != null) {
						String dynValue = unit.dynItems.get(dataItem.dynLenCode);
						if (dynValue == null) {
							log.error("获取引用项[{}]值失败", dataItem.dynLenCode);
							return null;
						} else {
							// The earlier item's value must parse as an int; for example, a
							// recorded "4" makes this item 4 bytes long, or 4 bits for a BitSet
							// type.
							length = Integer.parseInt(dynValue);
						}
					}

					// Checked before any read, so a short buffer fails here rather than inside the
					// DataType.
					if (!unit.hasEnoughRemaing(length, dataItem.isBitSet)) {
						log.error("报文长度有误");
						return null;
					}
					// Reserve items skip value decoding, but the cursor below still moves past
					// them.
					if(dataItem.isReserve) 
						cdi.isReserve(true);
					else {
						if(!dataItem.isBitSet)
							unit.restBitPos();
						
						// The class is resolved by name as this package plus ".datatype.DataType"
						// plus type, so type "Foo" loads datatype.DataTypeFoo. A new instance is
						// made per item, and an unknown name throws and yields null.
						DataType dt = (DataType) (Class.forName(this.getClass()
								.getPackage().getName()
								+ ".datatype.DataType"+type).newInstance());
						dt.setLength(length);
						if (!StringUtils.isEmpty(dataItem.getParams())) {
							dt.setParams(dataItem.getParams());
						}
						dt.setBitPos(unit.bitPos);
						dt.setBytes(unit.bytes, unit.bytePos);
						// The raw decoded string fills codec value, value and text; a matching
						// decode option below may replace value and text.
						String value = dt.getValue();
						cdi.setCodecValue(value);
						cdi.setValue(value);
						cdi.setText(value);
					}
					// The cursor moves by length bits for BitSet items and by length bytes
					// otherwise.
					if(dataItem.isBitSet)
						unit.stepBit(length);
					else
						unit.stepByte(length);
				}
			}

			// The default applies only when nothing was decoded, for instance when the item has no
			// type and no reference.
			if (cdi.getValue() == null && dataItem.getDefaultValue() != null) {
				cdi.setCodecValue(dataItem.getDefaultValue());
				cdi.setValue(dataItem.getDefaultValue());
				cdi.setText(dataItem.getDefaultValue());
			}

			// 选项解码值
			OptionItem optionItem = dataItem.getDecodeOption(cdi.getValue());
			if (optionItem != null) {
				cdi.setValue(optionItem.getValue());
				cdi.setText(optionItem.getText());
			}

			
			
			// Records the value after option mapping, so a dependent length or reference sees the
			// mapped value.
			if (unit.dynItems != null && unit.dynItems.containsKey(code)) // 添加动态项
			{
				unit.addDynItem(code, cdi.getValue());
			}
			// 判断是否需要解码子项,若需要,则解码子项
			if (dataItem.hasSubItemsGroup()) {
				// The subitem group is chosen by this item's final value; finding no group fails
				// the whole item.
				List<DataItem> dis = dataItem.getSubItemsGroup(cdi.getValue());
				if (dis == null) {
					log.error("未找到数据项[{}]值[{}]对应的动态子数据项列表,解析失败", code, cdi.getValue());
					return null;
				}
				
				//子项循环次数
				int loopValue = 1;
				if (dataItem.mark != null) {
					if (dataItem.mark == DataItem.MarkType.ValueLoop) {
						loopValue = Integer.parseInt(cdi.getValue());
					} else if (dataItem.mark == DataItem.MarkType.WhileLoop) {
						loopValue = 999;
					}
				}

				for (int i = 0; i < loopValue; i++) {
					List<CodecDataItem> diGroup = new ArrayList<>();
					boolean isComplete = false;
					for (DataItem di : dis) {
						//拆分最后一帧数据出现空数据项
						if (!unit.hasEnoughRemaing(di.length, di.isBitSet)) {
							isComplete = false;
							break;
						}
						CodecDataItem subCdi = decodeDataItem(unit, di);
						if (subCdi == null) {
							log.error("命令项[{}:{}]中的数据项[{}:{}]解码失败!", unit.commandItem.code, unit.commandItem.name,
									di.code, di.name);
							return null;
						} else {
							if (!subCdi.isReserve()) {
								diGroup.add(subCdi);
							}
						}
						isComplete = true;
					}
					
					// A partial pass, or a group with no items, adds nothing and ends the
					// repetition.
					if (!isComplete) {
						break;
					}
					cdi.addSubItem(diGroup);
				}
				// An item with no value of its own takes subItemsLength() as a string, so later
				// references can use it as a count.
				if (cdi.getValue()==null) {
					cdi.setValue(cdi.subItemsLength()+"");
					cdi.setCodecValue(cdi.getValue());
					cdi.setText(cdi.getValue());
				}
				return cdi;
			}
			return cdi;
		} catch (Exception e) {
			log.error("error", e);
			return null;
		}
	}

	/**
	 * 编码
	 * 
	 * @param cmdCode
	 * @param cdis
	 * @return
	 */
	public EncodeUnit encode(String cmdCode, List<CodecDataItem> cdis) {
		// When the command is missing, the status is left unset and no bytes are written.
		EncodeUnit unit = new EncodeUnit();
		CommandItem commandItem = encodeCommandItems.get(cmdCode);
		if (commandItem == null) {
			log.error("命令项[{}]信息缺失, 编码失败!", cmdCode);
		} else {
			unit.commandItem = commandItem;
			unit.params = cdis;

			if (commandItem.dynItemCodes != null) {
				for (String dynItemCode : commandItem.dynItemCodes) {
					unit.addDynItem(dynItemCode, null);
				}
			}

			boolean status = true;
			// Stops at the first failing item; bytes already appended stay in the unit.
			for (DataItem dataItem : commandItem.dataItems) {
				status = encodeDataItem(unit, dataItem, unit.params);
				if (!status) {
					log.error("命令项[{}:{}]中的数据项[{}:{}]编码失败!", cmdCode, commandItem.name, dataItem.code, dataItem.name);
					break;
				}
			}

			if (status) {
				// Encode status reuses the DecodeUnit constants.
				unit.status = DecodeUnit.DECODE_SUCCESS;
			} else {
				unit.status = DecodeUnit.DECODE_FAILED;
			}
		}
		return unit;
	}

	

	/**
	 * Writes one item and its subitems into the unit. The caller's value is looked up by code in
	 * params, which is the top-level list or one subitem group from the parent. Returns false on a
	 * missing required value, an unresolved length or any exception.
	 */
	private boolean encodeDataItem(EncodeUnit unit, DataItem dataItem, List<CodecDataItem> params) {
		try {
			String code = dataItem.code;
			String format = dataItem.type;
			int length = dataItem.length;
			String value = null;
			CodecDataItem cdi = findDataItem(code, params);
			// An item without a type writes nothing itself, but its subitems may still be encoded
			// below.
			if (!StringUtils.isEmpty(format)) {
				// 获取动态长度
				if (dataItem.dynLenCode != null) {
					String dynValue = unit.dynItems.get(dataItem.dynLenCode);
					if (dynValue == null) {
						log.error("获取动态项[{}]值失败", dataItem.dynLenCode);
						return false;
					} else {
						length = Integer.parseInt(dynValue);
					}
				}
				//保留项
				if (dataItem.isReserve) {
					if(dataItem.isBitSet)
						unit.putBitsetReserve(length);
					else
						unit.putBytes(new byte[length]);
				} else {
					// Timing items always use the current local time, formatted as 14 digits, in
					// place of any value the caller passed.
					if (dataItem.mark != null && dataItem.mark == DataItem.MarkType.Timing) // 特殊处理
					{
						cdi = new CodecDataItem(dataItem.code, dataItem.name, getTimeStr("yyyyMMddHHmmss"));
					}

					// An empty caller value counts as missing; the default is used, and without a
					// default encoding fails.
					if (cdi != null && !StringUtils.isEmpty(cdi.getValue())) //传入值
					{
						value = cdi.getValue();
					} else {
						if (dataItem.defaultValue == null) { // 必须项缺失则停止编码
							log.error("数据项[{}:{}]缺失，编码失败！", code, dataItem.name);
							return false;
						} else {
							value = dataItem.defaultValue;
						}
					}

					// An encode option maps the given value to its wire codecValue before it is
					// recorded and written.
					OptionItem optionItem = dataItem.getEncodeOption(value); // 查找对应的编码值
					if (optionItem != null) {
						value = optionItem.getCodecValue();
					}

					if (unit.dynItems != null && unit.dynItems.containsKey(code)) // 添加动态项
					{
						unit.addDynItem(code, value);
					}

					DataType dt = (DataType) (Class.forName(this.getClass().getPackage().getName()
							+ ".datatype.DataType"+format).newInstance());
					dt.setLength(length);
					if (!StringUtils.isEmpty(dataItem.getParams())) {
						dt.setParams(dataItem.getParams());
					}
					dt.setValue(value);
					// BitSet types are cast to DataTypeBitSet and contribute a bit string rather
					// than bytes.
					if(dataItem.isBitSet) {
						unit.putBitset(((DataTypeBitSet) dt).getBitSetStr());
					} else {
						unit.putBytes(dt.getBytes());
					}
				}
			}

			// Subitems are encoded only when the caller supplied this item, and its subItems lists
			// hold the values for each pass.
			if (cdi != null && dataItem.hasSubItemsGroup()) {
				// 获取数据项对应的子项组
				List<DataItem> dis = dataItem.getSubItemsGroup(value);
				if (dis == null) {
					// 当其子项组不存在的情况下，使用默认的替换
					dis = dataItem.getSubItemsGroup("default");
				}
				if (dis != null) {
					List<List<CodecDataItem>> subItems = cdi.subItems;
					// Each caller subgroup is encoded against the same item list, so n subgroups
					// emit the structure n times; values are looked up only within that subgroup.
					for (List<CodecDataItem> subItem : subItems) {
						for (DataItem di : dis) {
							if (!encodeDataItem(unit, di, subItem)) {
								log.error("数据项[{}:{}]编码失败!", dataItem.code, dataItem.name);
								return false;
							}
						}
					}
				} else {
					log.error("未找到数据项[{}]值[{}]对应的子数据项列表,编码失败", code, cdi.getValue());
					return false;
				}
			}

			return true;
		} catch (Exception e) {
			log.error("error", e);
		}
		return false;
	}

	/**
	 * 查找指定项
	 * 
	 * @param code
	 * @param params
	 * @return
	 */
	private CodecDataItem findDataItem(String code, List<CodecDataItem> params) {
		// Returns the first item whose code matches, or null for a null or empty list.
		CodecDataItem findCdi = null;
		if (params != null && params.size() > 0) {
			for (CodecDataItem cdi : params) {
				if (code.equals(cdi.getCode())) {
					findCdi = cdi;
					break;
				}
			}
		}
		return findCdi;
	}

	// 获取当前时间串
	private String getTimeStr(String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date timeNow = new Date();
		return sdf.format(timeNow);
	}
	/**
	 * Demo entry point: loads a classpath protocol, decodes a sample hex frame, and prints the
	 * decoded items as JSON together with the elapsed milliseconds.
	 */
	public static void main(String[] args) throws DocumentException {
		CodecEngineByte engine = new CodecEngineByte("protocol/WaterNB.xml");
		long ct = System.currentTimeMillis();
		String str = "223230313831313239313233313030303132333132333132333132333132333132CA";
		byte[] bytes = ByteUtils.hexStrToBytes(str, false);
		DecodeUnit unit = engine.decode("042003", bytes);
		System.out.println(JSON.toJSONString(unit.getDecodeItems()));
		System.out.println("耗时:"+(System.currentTimeMillis()-ct));
	}
}
