/*
 * Converts an XBRL report into JSON shaped by a named configuration. The XbrlReader, a
 * BaseXbrlReader unless replaced through the setter, turns a path or an XML string into a JSON
 * object keyed by "ns:element". That object is then reshaped, following the config tree that the
 * XbrlJsonConfigMgr singleton finds by id. Failures are logged and yield null.
 */
package com.landalin.xbrl.xbrljson.convert;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.landalin.xbrl.xbrljson.config.XbrlJsonConfigMgr;
import com.landalin.xbrl.xbrljson.config.model.JsonConfigItem;
import com.landalin.xbrl.xbrljson.config.model.XbrlJsonConfig;
import com.landalin.xbrl.xbrljson.reader.XbrlReader;
import com.landalin.xbrl.xbrljson.reader.impl.BaseXbrlReader;
import com.landalin.xbrl.xbrljson.util.StringUtil;

import java.util.List;
import java.util.logging.Logger;

import org.dom4j.DocumentException;

/**
 * @Title: XbrlToJson
 * @Description: xbrl报告数据转为JSON格式对象
 */
public class XbrlToJson {
	private XbrlReader xbrlReader;
	private static Logger log = Logger.getLogger(XbrlToJson.class.toString());

	//<editor-fold desc="构造函数">
	public XbrlToJson() {
		this.xbrlReader = new BaseXbrlReader();
	}
	//</editor-fold>

	//<editor-fold desc="对外函数">
	/**
	 * 根据xbrl文件路径获取json格式的数据
	 * @param xbrlFilePath  xbrl文件路径
	 * @param configId 配置文件编号
	 * @return
	 */
	public JSONObject convertXbrlJsonDataWithPath(String xbrlFilePath,String configId){
		try {
			JSONObject jsonObject = this.xbrlReader.readXbrlDataWithPath(xbrlFilePath);
			return convertXbrlJsonData(jsonObject,configId);
		} catch (DocumentException e) {
			log.info(e.toString());
		}
		return null;
	}

	/**
	 * 根据xbrl文档获取json格式的数据
	 * @param xbrlXml xbrl文档
	 * @param configId
	 * @return
	 */
	public JSONObject convertXbrlJsonData(String xbrlXml,String configId){
		// Any exception is logged and gives null, and this includes a null from the reader or from
		// the config step reaching toJSONString.
		log.info("==>debug.xbrlXml是否乱码xbrlXml="+xbrlXml);
		try {

			JSONObject jsonObject = this.xbrlReader.readXbrlDataWithXml(xbrlXml);
			log.info("==>debug.xbrlXml是否乱码.jsonObject="+jsonObject.toJSONString());
			JSONObject result=this.convertXbrlJsonData(jsonObject,configId);
			log.info("==>debug.xbrlXml是否乱码.result.jsonObject="+result.toJSONString());
			return result;
		} catch (Exception e) {
			log.warning("convertXbrlJsonData err={}"+e.getMessage());
			log.warning(e.toString());
		}
		return null;
	}

	/**
	 * 转换Xbrl报告中的数据为json格式
	 * @param xbrlJsonData xbrl转json格式的源始数据
	 * @param configId 配置文件编号
	 * @return
	 */
	public JSONObject convertXbrlJsonData(JSONObject xbrlJsonData,String configId){
		// The result is built as an insertion-ordered JSONObject, so its keys follow the config's
		// order.
		if(xbrlJsonData == null)
			return null;

		if(StringUtil.isBlank(configId))
			return null;

		XbrlJsonConfig configObject = XbrlJsonConfigMgr.getInstance().getConfigObject(configId);
		if(configObject == null){
			log.info("没有找到配置文件信息，配置编号["+configId+"]");
			return null;
		}

		JsonConfigItem jsonConfigItem = configObject.getJsonConfig();
		if(jsonConfigItem == null)
			return null;

		JSONObject jsonObject = new JSONObject(true);
		buildJsonObject(jsonConfigItem,xbrlJsonData,jsonObject);
		return jsonObject;
	}

	/**
	 * For each child item, a tuple maps each element of a JSONArray to an ordered object built
	 * from that element, and a non-array value is skipped. A non-tuple item with children nests an
	 * object filled from the same source. A leaf copies the value when present. For example, item
	 * "invoice" with a leaf "no" mapped to ns:No gives {"invoice":{"no":value}}.
	 */
	private void buildJsonObject(JsonConfigItem jsonConfigItem,JSONObject xbrlJsonData,JSONObject parentJsonObject){
		if(jsonConfigItem == null || xbrlJsonData == null)
			return;

		List<JsonConfigItem> childList = jsonConfigItem.getChildList();
		if(childList == null || childList.size() == 0)
			return;

		for(JsonConfigItem item : childList){
			String fieldName = item.getFieldName();
			String elementName = item.getElementNsName() + ":" + item.getElementName();
			String elementType = item.getElementValueType();

			List<JsonConfigItem> nextChildList = item.getChildList();
			if("tuple".equals(elementType)){
				Object obj = xbrlJsonData.get(elementName);
				if(obj != null) {
					if(obj instanceof JSONArray) {
						JSONArray objList = (JSONArray)obj;
						JSONArray tupleList = new JSONArray();
						parentJsonObject.put(fieldName, tupleList);
						for(Object tupleItem : objList){
							JSONObject parentNode = new JSONObject(true);
							tupleList.add(parentNode);
							buildJsonObject(item, (JSONObject)tupleItem, parentNode);
						}
					}
				}
			}else{
				if(nextChildList != null && nextChildList.size() > 0){
					JSONObject parentNode = new JSONObject(true);
					// The nested object is attached even when none of its leaves are found, which
					// leaves it empty.
					parentJsonObject.put(fieldName, parentNode);
					buildJsonObject(item, xbrlJsonData, parentNode);
				}else{
					Object obj = xbrlJsonData.get(elementName);
					if(obj != null) {
						parentJsonObject.put(fieldName, obj);
					}
				}
			}

		}
	}
	//</editor-fold>

	//<editor-fold desc="属性访问器">
	public XbrlReader getXbrlReader() {
		return xbrlReader;
	}
	public void setXbrlReader(XbrlReader xbrlReader) {
		this.xbrlReader = xbrlReader;
	}

	//</editor-fold>

}
