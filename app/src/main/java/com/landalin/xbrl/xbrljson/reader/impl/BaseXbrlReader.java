/*
 * Reads an XBRL instance with dom4j into an insertion-ordered JSONObject of facts, from either a
 * file path or an XML string. Elements in the xbrli and link namespaces are skipped at every
 * level. Every other element is keyed prefix:name and stored as its trimmed text if it has no
 * child elements, or otherwise read recursively into an object that is appended to an array under
 * that key.
 */
package com.landalin.xbrl.xbrljson.reader.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.landalin.xbrl.xbrljson.reader.XbrlReader;

import java.io.File;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * @Title: BaseXbrlReader
 * @Description: dom4j 读取 xbrl：跳过 xbrli（context、unit）与 link（schemaRef）元素，其余为事实
 */
public class BaseXbrlReader implements XbrlReader {
	public static final String XBRLI = "http://www.xbrl.org/2003/instance";
	public static final String LINK = "http://www.xbrl.org/2003/linkbase";

	@Override
	public JSONObject readXbrlDataWithPath(String xbrlFilePath) throws DocumentException {
		return readFacts(SAXReader.createDefault().read(new File(xbrlFilePath)));
	}

	@Override
	public JSONObject readXbrlDataWithXml(String xbrlXml) throws DocumentException {
		return readFacts(DocumentHelper.parseText(xbrlXml));
	}

	private JSONObject readFacts(Document document) {
		return readFacts(document.getRootElement());
	}

	private JSONObject readFacts(Element parent) {
		// The true argument keeps keys in document order.
		JSONObject data = new JSONObject(true);
		for (Element element : parent.elements()) {
			String uri = element.getNamespaceURI();
			if (XBRLI.equals(uri) || LINK.equals(uri)) {
				continue;
			}
			// An element without a prefix gets a key such as :name.
			String key = element.getNamespacePrefix() + ":" + element.getName();
			if (element.elements().isEmpty()) {
				// Repeated leaf elements with the same key overwrite each other, so the last value
				// wins.
				data.put(key, element.getTextTrim());
			} else {
				JSONArray tuples = data.getJSONArray(key);
				if (tuples == null) {
					tuples = new JSONArray();
					data.put(key, tuples);
				}
				// Tuples accumulate instead: two sibling tuple elements with the same key give an
				// array of two objects.
				tuples.add(readFacts(element));
			}
		}
		return data;
	}
}
