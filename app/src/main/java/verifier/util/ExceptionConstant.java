/*
 * Error message strings, each a code and a description joined by '#'; EVS999 stands for an
 * undefined error.
 */
package verifier.util;

public class ExceptionConstant {
	public static String EVS001 = "EVS001#篡改异常";
	public static String EVS002 = "EVS002#算法标识异常";
	public static String EVS003 = "EVS003#数据结构异常";
	public static String EVS004 = "EVS004#算法异常";
    public static String EVS999 = "EVS999#未定义异常信息";

}
