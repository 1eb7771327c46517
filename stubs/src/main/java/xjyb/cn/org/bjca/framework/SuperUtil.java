// Stand-in for the vendor's base class of the xjyb crypto utilities: holds the application name and logs per
// application (logger "xjyb.<application>"). It also makes the modern BouncyCastle provider the one under "BC".
package xjyb.cn.org.bjca.framework;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SuperUtil {

	static {
		// the relocated BouncyCastle 1.45 copy calls its provider "BC" too
		if (!(Security.getProvider("BC") instanceof BouncyCastleProvider)) {
			Security.removeProvider("BC");
			Security.addProvider(new BouncyCastleProvider());
		}
	}

	protected String applicationName;

	private final Logger log;

	public SuperUtil(String appName) {
		applicationName = appName;
		log = LoggerFactory.getLogger("xjyb." + appName);
	}

	public void errorlog(String message) {
		log.error(message);
	}

	public void errorlog(String message, Exception e) {
		log.error(message, e);
	}

	public void debuglog(String message) {
		log.debug(message);
	}

	public void debuglog(String message, Exception e) {
		log.debug(message, e);
	}
}
