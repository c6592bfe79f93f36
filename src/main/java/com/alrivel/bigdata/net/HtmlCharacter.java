package com.alrivel.bigdata.net;

import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlCharacter {

	/**
	 * Only five-digit decimal references match, so "&#65;" or hex forms like "&#x4E2D;" are left
	 * untouched; the value is cast to char, so anything above 65535 wraps.
	 */
	static Pattern htmlutf8Pattern = Pattern.compile("&#(\\d{5});");
	/**
	 * 根据字符转义　 <li>&nbsp;表示空格
	 * <li>&lt;表示小于号
	 * <li>&gt;表示大于号
	 * <li>&amp;表示和号
	 * <li>&quot;表示引号
	 * <li>&copy;表示版权号
	 * <li>&reg;表示注册号汉字
	 * <li>＝＝＝＝＝＝＝＝＝
	 * <li>&times;表示乘号
	 * <li>&divide;表示除号
	 */
	static Map<Character, String> char2Escape = new TreeMap<Character, String>();

	static {
		/** ISO 8859-1 符号 */
		char2Escape.put(' ', "&nbsp;");
		char2Escape.put('<', "&lt;");
		char2Escape.put('>', "&gt;");
		char2Escape.put('&', "&amp;");
		char2Escape.put('"', "&quot;");
		char2Escape.put('©', "&copy;");
		char2Escape.put('®', "&reg;");
		char2Escape.put('™', "™");
		char2Escape.put('×', "&times;");
		char2Escape.put('÷', "&divide;");

	}

	public static String getHtmlNotBlankSpace() {
		return "&nbsp;";
	}

	/**
	 * converte html UTF-8字符到正常显示字符
	 * 
	 * @param htmlUTF8
	 * @return
	 */
	public static final String converteHtmlUTF8(String htmlUTF8) {
		StringBuffer sb = new StringBuffer();
		Matcher m = htmlutf8Pattern.matcher(htmlUTF8);
		while (m.find()) {
			m.appendReplacement(sb,
					String.valueOf((char) Integer.parseInt(m.group(1))));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * 将char2Escape中的转义序列替换回对应的字符
	 */
	public static final String unescapeHtml(String html) {
		String h = html;
		// '&' is restored last, so "&amp;lt;" becomes "&lt;" rather than "<". The values are used
		// as regex patterns, which works only while none contains a regex metacharacter.
		for (Map.Entry<Character, String> en : char2Escape.entrySet()) {
			if (en.getKey() != '&')
				h = h.replaceAll(en.getValue(), String.valueOf(en.getKey()));
		}
		return h.replaceAll(char2Escape.get('&'), "&");
	}

	/**
	 * 按char2Escape将字符转义成html格式
	 */
	public static final String escapeHtml(String html) {
		if (html == null)
			return null;

		StringBuilder sb = new StringBuilder();
		for (char c : html.toCharArray()) {
			// Each character is looked up once, so an '&' produced by an earlier replacement is
			// never escaped again.
			if (char2Escape.containsKey(c)) {
				sb.append(char2Escape.get(c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 将纯文本转成html格式
	 * 
	 * @param string
	 * @return
	 */
	public static final String String2html(String string) {

		// Spaces become "&nbsp;" after the newlines are replaced, so the "<br>" tags keep no
		// spaces and stay intact.
		String ret = string.replaceAll("\n", "<br>");
		ret = ret.replaceAll(" ", "&nbsp;");
		return ret;
	}
}
