// Stand-in for the vendor's file utility of the xjyb crypto toolkit: reads a whole file.
package xjyb.cn.org.bjca.java.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import xjyb.cn.org.bjca.framework.SuperUtil;

public class FileUtil extends SuperUtil {

	public FileUtil(String appName) {
		super(appName);
	}

	/** @return the file's bytes, null when it cannot be read */
	public byte[] readFile(String path) {
		try {
			return Files.readAllBytes(Paths.get(path));
		} catch (IOException e) {
			errorlog("cannot read file " + path, e);
			return null;
		}
	}
}
