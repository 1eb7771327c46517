package com.landalin.xbrl.xbrljson.reader;

import com.alibaba.fastjson.JSONObject;

import org.dom4j.DocumentException;

/**
 * @Title: XbrlReader
 * @Description: 读取 xbrl 实例的事实：键为 "前缀:元素名"，tuple 为对象数组
 */
public interface XbrlReader {

	JSONObject readXbrlDataWithPath(String xbrlFilePath) throws DocumentException;

	JSONObject readXbrlDataWithXml(String xbrlXml) throws DocumentException;
}
