/*
 * Classifies a mobile number into one of four carrier code strings by its first three digits, and
 * the three is* methods compare that code. execute tests the prefix lists in a fixed order (first
 * group, second group, third group) and returns the first match, or the unknown code.
 */
package com.velravo.lrls.util;

public class PhoneUtil {

    /**
     * The codes are the digit strings "1", "2", "3" and "0", so the equalsIgnoreCase comparisons
     * in the is* methods behave like plain equals.
     */
    private static String CMCC = "1";// 移动
    private static String UNICOM = "2";// 联通
    private static String TELECOM = "3";// 电信
    private static String UNKNOWN = "0";// 未知

    /**
     * 是否是中国移动
     *
     * @param num 手机号码
     * @return 是否是中国移动
     */
    public static boolean isMobile(String num) {
        return execute(num).equalsIgnoreCase(CMCC);
    }

    /**
     * 是否是中国联通
     *
     * @param num 手机号码
     * @return 是否是中国联通
     */
    public static boolean isUnicom(String num) {
        return execute(num).equalsIgnoreCase(UNICOM);
    }

    /**
     * 是否是中国电信
     *
     * @param num 手机号码
     * @return 是否是中国电信
     */
    public static boolean isTelecom(String num) {
        return execute(num).equalsIgnoreCase(TELECOM);
    }

    /**
     * 根据号码前三位返回代表运营商类型的字符串
     *
     * @param num 手机号码
     * @return 运营商类型
     */
    public static String execute(String num) {
        boolean isMobile = false, isCTCC = false, isUnicom = false;
        // The number must have at least three characters: null throws NullPointerException and a
        // shorter string throws StringIndexOutOfBoundsException. Only the first three characters
        // count, so "13812345678" gives "138", which matches the first list and returns "1".
        String top3 = num.substring(0, 3);

        // 中国移动
        isMobile = top3.equals("134") || top3.equals("135") || top3.equals("136") || top3.equals("137")
                || top3.equals("138") || top3.equals("139") || top3.equals("147") || top3.equals("150")
                || top3.equals("151") || top3.equals("152") || top3.equals("157") || top3.equals("158")
                || top3.equals("159") || top3.equals("178") || top3.equals("182") || top3.equals("183")
                || top3.equals("184") || top3.equals("178") || top3.equals("187") || top3.equals("188")
                || top3.equals("198");
        if (isMobile) {
            return CMCC;
        }

        // 中国联通
        isUnicom = top3.equals("130") || top3.equals("131") || top3.equals("132") || top3.equals("145")
                || top3.equals("155") || top3.equals("156") || top3.equals("176") || top3.equals("185")
                || top3.equals("186") || top3.equals("166");
        if (isUnicom) {
            return UNICOM;
        }

        // 中国电信
        isCTCC = top3.equals("133") || top3.equals("153") || top3.equals("149") || top3.equals("181")
                || top3.equals("177") || top3.equals("173") || top3.equals("199") || top3.equals("180")
                || top3.equals("189");
        if (isCTCC) {
            return TELECOM;
        }

        // Any prefix in none of the three lists, for example "170", ends here as "0".
        return UNKNOWN;
    }
}
