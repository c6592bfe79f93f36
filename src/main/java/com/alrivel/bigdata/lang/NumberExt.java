/*
 * Static number helpers: binary size units, byte-to-int packing, fixed-decimal formatting,
 * histogram step sizing, extraction of digit runs from text, a decimal digit mask, and conversion
 * between long and a base-62 text form using 0-9, a-z and A-Z. The base-62 digit table and its
 * reverse index are filled once in the static block and shared by toRadix62 and valueOfRadix62.
 */
package com.alrivel.bigdata.lang;

import com.alrivel.bigdata.container.JQPair;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 数值的扩展工具类
 *
 */
public class NumberExt {

    /**
     * Each unit is 1024 times the one before; the larger ones are built in long arithmetic because
     * from 1024^4 on they exceed int.
     */
    public static final int _1B = 1;
    public static final int _1K = 1024;
    public static final int _1M = 1024 * 1024;
    public static final long _1G = 1024 * 1024 * 1024l;
    public static final long _1T = 1024l * 1024 * 1024 * 1024;
    public static final long _1P = 1024l * 1024 * 1024 * 1024 * 1024;

    /**
     * byte[] 转换到int[]，一定要注意长度一定是4的倍数，否则截断
     * @param data
     * @return
     */
	public static final int[] byteArray2intArray(byte[] data) {
        // Big-endian packing: bytes 0x01, 0x02, 0x03, 0x04 give 0x01020304. The first byte needs
        // no mask, because shifting by 24 keeps only its low 8 bits.
        int[] intArray = new int[data.length / 4];
        int pos = 0;
        for (int i = 0; i < intArray.length; i++) {
            pos = i * 4;
            intArray[i] = (data[pos] << 24) + ((data[pos + 1] & 0xFF) << 16) + ((data[pos + 2] & 0xFF) << 8) + ((data[pos + 3] & 0xFF) << 0);
        }
        return intArray;
    }

	/**
	 * 按指定的小数位数格式化数字
	 * @param prc precsion精度
	 * @param number
	 * @return
	 */
	public static String formatNumber(int prc, double number) {
		// Pattern is one integer digit plus prc zeros after a point: prc 2 gives "0.00", so
		// 3.14159 prints as "3.14". A prc of 0 or less gives "0" with no point.
		StringBuilder style = new StringBuilder();
		style.append("0"); //$NON-NLS-1$
		if (prc > 0) {
			style.append("."); //$NON-NLS-1$
		}
		for (int i = 0; i < prc; i++) {
			style.append("0"); //$NON-NLS-1$
		}
		DecimalFormat df = new DecimalFormat(style.toString());
		return df.format(number);
	}

	/**
	 * 用来按照最大步长计算直方图
	 *
	 * @param value
	 * @param maxcount
	 * @return
	 */
    public static JQPair<Integer, Integer> computeStep(long value, int maxcount) {
        // E.g. value 1000, maxcount 10 gives step 100 and count 10. Value 5 gives step 0, so step
        // becomes 1 and count 5, one bucket per unit. A maxcount of 0 throws ArithmeticException.
        int step = (int) (value / maxcount);
        int count = maxcount;
        if (step == 0) {
            step = 1;
            count = (int) value;
        }
        return new JQPair<Integer, Integer>(step, count);
    }


    /**
     * Matches whole numbers, a lone digit such as "7" included, and decimals such as "1.5".
     */
    static Pattern p = Pattern.compile("\\d+(\\.\\d+)?"); //$NON-NLS-1$

    // 提取字符串中所有的数字串
    public static List<String> retrieveAllNumber(String string) {
        // E.g. "v1.25 build 30" yields "1.25" and "30"; a minus sign is never part of a match.
        Matcher mc = p.matcher(string);
        List<String> r = new ArrayList<String>();
        while (mc.find()) {
            r.add(mc.group());
        }
        return r;
    }

    /**
     * Keeps only the decimal digits of value whose matching digit in mask, counted from the right,
     * is not 0. For example, (123456, 101) gives 406. Digits beyond the length of mask are zeroed.
     */
    public static long decAndFilte(long value, long mask) {
        StringBuilder valueString = new StringBuilder(String.valueOf(value)).reverse();
        StringBuilder maskString = new StringBuilder(String.valueOf(mask)).reverse();
        for (int i = 0; i < valueString.length(); i++) {
            if (maskString.length() > i) {
                if (maskString.charAt(i) == '0') {
                    valueString.setCharAt(i, '0');
                }
            } else {
                valueString.setCharAt(i, '0');
            }
        }

        String newString = valueString.reverse().toString();
        return Long.parseLong(newString);
    }


    // 编码字母都从0开始偏移
    private static final char[] Radix62Chars = new char[62];
    /**
     * Reverse of Radix62Chars, mapping each digit character to its value.
     */
    private static final Map<Character, Integer> Radix62Index;
    static {
        int i = 0;
        for (char ch ='0'; ch<='9'; ch++){
            Radix62Chars[i++] = ch;
        }
        for (char ch = 'a'; ch<='z'; ch++ ){
            Radix62Chars[i++] = ch;
        }
        for (char ch = 'A'; ch<='Z'; ch++ ){
            Radix62Chars[i++] = ch;
        }

        Radix62Index = new HashMap<Character, Integer>(62);
        for (i = 0; i<Radix62Chars.length; i++){
            Radix62Index.put(Radix62Chars[i], i);
        }
    }

    /**
     * An optional leading minus followed by 1 to 40 digit characters; valueOfRadix62 rejects
     * anything else.
     */
    static Pattern Radix62NumberPattern = Pattern.compile("-?[a-zA-Z0-9]{1,40}");

	/**
	 *
	 * long.MAXVALUE = 9223372036854775807 需要11个字节
	 * long.MINVALUE = -9223372036854775808 需要11个字节， 处理的规则是最高为根据正负决定是否填入'-'
	 *
	 * @param value
	 * @return
	 */
    public static String toRadix62(long value) {
        // Values from -9 to 9 are written the same in base 62 as in base 10, so they return early.
        if (value >= -9 && value <= 9){
            return Long.toString(value);
        }
        boolean isNegative = false;
        if (value < 0){
            value = -value;
            isNegative = true;
        }
        // Eleven base-62 digits cover the magnitude of a long. Long.MIN_VALUE stays negative when
        // negated, so each digit is taken from the remainder's magnitude.
        char[] buff = new char[11];
        int i = 10;
        // Digits fill buff from its right end: 62 gives remainder 0, then 1, so "10", and -10
        // gives "-a".
        do{
            int remainder = (int) Math.abs(value % 62);
            value = value / 62;
            buff[i--] = Radix62Chars[remainder];

        } while (value != 0);
        i++;
        String s = new String(buff, i, buff.length - i);
        return isNegative ? "-" + s : s;
    }

    /**
     * Inverse of toRadix62. Digits are read from the right with place values 1, 62, 62^2 and so
     * on, and reaching the leading '-' negates the total; "10" gives 62 and "-a" gives -10.
     */
    public static long valueOfRadix62(String radix62Str){
        if ((radix62Str == null) || (radix62Str.length() == 0)){
            throw new IllegalArgumentException(radix62Str);
        }
        // 先校验格式
        Matcher m = Radix62NumberPattern.matcher(radix62Str);
        if (!m.matches()){
            throw new IllegalArgumentException(radix62Str);
        }
        long value = 0;
        long multiply = 1;
        for (int i=radix62Str.length() - 1; i >= 0; i--){
            char ch = radix62Str.charAt(i);
            if (ch == '-'){
                value = -value;
                break;
            }
            // Never null here, because the pattern admits only characters present in the index.
            int index = Radix62Index.get(ch);
            value += multiply * index;
            multiply = multiply * 62;
        }

        return value;
    }
}
