/*
 * Lenient parsers that turn text into booleans, ints, longs and integer pairs, plus a membership
 * test on string arrays. The boolean and number parsers return the caller's default on null or
 * empty input; parseInt and parseLong also return it on malformed input, after logging the error.
 */
package com.alrivel.bigdata.lang;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class ParserExt {

    private static final Logger LOG = Logger.getLogger(ParserExt.class);

    /**
     * 解析字符串到 boolean，字符串为空时返回设定的默认 boolean.
     *
     * @param value
     * @param defaultValue
     * @return
     */
	public static boolean parseBoolean(String value, boolean defaultValue) {
        boolean returnValue = defaultValue;

        if (StringUtils.isNotEmpty(value)) {
            try {
                // Boolean.parseBoolean does not throw: any non-empty text other than "true" in any
                // letter case gives false, not the default.
                returnValue = Boolean.parseBoolean(value);
            } catch (Exception e) {
                LOG.error("parse boolean fail, input: " + value, e); //$NON-NLS-1$
            }
        }

        return returnValue;
    }

    public static int parseInt(String value, int defaultValue) {
        int returnValue = defaultValue;

        if (StringUtils.isNotEmpty(value)) {
            try {
                // E.g. "12x" logs the error and returns defaultValue; null or "" returns it
                // without logging.
                returnValue = Integer.parseInt(value);
            } catch (Exception e) {
                LOG.error("parse integer fail, input: " + value, e); //$NON-NLS-1$
            }
        }

        return returnValue;
    }

    public static long parseLong(String value, long defaultValue) {
        long returnValue = defaultValue;

        if (StringUtils.isNotEmpty(value)) {
            try {
                returnValue = Long.parseLong(value);
            } catch (Exception e) {
                LOG.error("parse long fail, input: " + value, e); //$NON-NLS-1$
            }
        }

        return returnValue;
    }

    /**
     * 检查字符串是否存在在数组中
     *
     * @param strs
     * @param str
     * @return
     */
    public static boolean isExists(String[] strs, String str) {
        // A blank str counts as absent even when the array holds it.
        if (strs == null || StringUtils.isBlank(str))
            return false;
        for (String _str : strs) {
            if (str.equals(_str))
                return true;
        }
        return false;
    }

    public static Integer[] parseIntArray(String value, Integer... defaultValue) {
        // Returns the defaultValue array itself, with its first two slots overwritten when value
        // is given; e.g. "3,5" gives 3 and 5. value needs at least two comma-separated integers
        // and defaultValue at least two slots, otherwise the exception propagates.
        Integer[] returnValue = defaultValue;
        if (value != null && value.trim().length() != 0) {
            String[] tmp = value.split(","); //$NON-NLS-1$
            returnValue[0] = Integer.valueOf(tmp[0]);
            returnValue[1] = Integer.valueOf(tmp[1]);
        }
        return returnValue;
    }

}
