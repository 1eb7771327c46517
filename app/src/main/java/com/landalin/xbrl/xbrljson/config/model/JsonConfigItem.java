package com.landalin.xbrl.xbrljson.config.model;

import lombok.Data;

import java.util.List;

/**
 * @Title: JsonConfigItem
 * @Description: json 字段与 xbrl 元素的映射；有子项的非 tuple 项是 json 中的分组对象，tuple 项是数组
 */
@Data
public class JsonConfigItem {
	/** json 字段名 */
	private String fieldName;
	/** xbrl 元素的命名空间前缀 */
	private String elementNsName;
	/** xbrl 元素名 */
	private String elementName;
	/** 值类型：string、monetary、boolean、tuple */
	private String elementValueType;
	private List<JsonConfigItem> childList;
}
