/*
 * Reads a whole file into memory and decodes it as UTF-8 text. Any I/O failure, including a
 * missing path, reaches the caller as IOException.
 */
package com.landalin.xbrl.xbrljson.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FileUtil {

	/**
	 * 文件内容（UTF-8）
	 */
	public static String readFile(String filePath) throws IOException {
		return new String(Files.readAllBytes(Paths.get(filePath)), StandardCharsets.UTF_8);
	}
}
