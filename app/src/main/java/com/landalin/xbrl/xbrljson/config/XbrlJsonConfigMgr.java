/*
 * Singleton cache of XBRL-JSON mapping configs, each parsed with fastjson from a classpath JSON
 * file on first request and kept in a ConcurrentHashMap.
 */
package com.landalin.xbrl.xbrljson.config;

import com.alibaba.fastjson.JSON;
import com.landalin.xbrl.xbrljson.config.model.XbrlJsonConfig;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @Title: XbrlJsonConfigMgr
 * @Description: 映射配置：类路径 xbrljson/{configId}.json（XbrlJsonConfig 的 json 形式），读取后缓存
 */
public class XbrlJsonConfigMgr {
	private static final XbrlJsonConfigMgr INSTANCE = new XbrlJsonConfigMgr();

	private final Map<String, XbrlJsonConfig> configs = new ConcurrentHashMap<>();

	public static XbrlJsonConfigMgr getInstance() {
		return INSTANCE;
	}

	/**
	 * @return 配置；没有该编号的配置文件时为 null
	 */
	public XbrlJsonConfig getConfigObject(String configId) {
		XbrlJsonConfig config = configs.get(configId);
		// On a cache miss the resource is read and parsed, then stored; a missing resource returns
		// null and is not cached, so each later call looks it up again.
		if (config == null) {
			try (InputStream in = XbrlJsonConfigMgr.class.getClassLoader().getResourceAsStream("xbrljson/" + configId + ".json")) {
				if (in == null) {
					return null;
				}
				config = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), XbrlJsonConfig.class);
				configs.put(configId, config);
			} catch (IOException e) {
				// IO failures are wrapped in an unchecked RuntimeException that names the config
				// id.
				throw new RuntimeException("读取配置文件失败，配置编号[" + configId + "]", e);
			}
		}
		return config;
	}
}
