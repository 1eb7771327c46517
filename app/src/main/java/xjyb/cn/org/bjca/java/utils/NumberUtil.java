/*
 * Supplies random bytes by creating a new WrapCard on each call and returning its genRandom output
 * unchanged.
 */
package xjyb.cn.org.bjca.java.utils;

import xjyb.cn.org.bjca.framework.SuperUtil;
import xjyb.com.sansec.device.local.WrapCard;

public class NumberUtil extends SuperUtil{
	
	public NumberUtil (String appName)
	{
		super(appName);
	}
	
	public byte[] BJK_GenRandomBytes(int len)
	{
		WrapCard wrapCard = new WrapCard();
		return wrapCard.genRandom(len);
	}
}
