package com.landalin.xbrl.xbrljson.config.model;

import lombok.Data;

import java.util.Map;

/**
 * @Title: XbrlJsonConfig
 * @Description: 一个配置编号（凭证类型）的 xbrl 与 json 映射
 */
@Data
public class XbrlJsonConfig {
	private String configId;
	/** 分类标准入口 */
	private String schemaRef;
	/** 命名空间前缀 → URI */
	private Map<String, String> namespaces;
	/** 根项，其子项是 json 的顶层字段 */
	private JsonConfigItem jsonConfig;
}
