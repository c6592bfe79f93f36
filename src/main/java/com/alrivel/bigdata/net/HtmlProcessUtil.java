/*
 * Static helpers for crawled HTML: guessing a page's charset from a meta tag, normalizing URL
 * paths by collapsing slashes and removing "." and ".." segments, collecting anchor and frame tags
 * and reading their href values, and reducing a page to plain text. The regex patterns are
 * compiled once into static fields, except in findCharset, which compiles its pattern on each
 * call. htmlToPlainText runs its patterns in a fixed order and hands the result to
 * HtmlCharacter.unescapeHtml.
 */
package com.alrivel.bigdata.net;

import com.alrivel.bigdata.io.StreamExt;
import com.alrivel.bigdata.lang.CharsetExt;
import com.alrivel.bigdata.lang.StringExt;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HtmlProcessUtil {
	/**
	 * 查找最后一个 / 的后的字符串，如果有html等后缀，则去除后缀。
	 * 
	 * @param url
	 * @return
	 */
	public static String getUrlLastName(String url) {
		// 去除最后一个/
		if (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}

		int lastPos = url.lastIndexOf("/", url.length() - 1);
		// With no slash at all, the whole input is returned, suffix included.
		if (lastPos == -1) {
			return url;
		}

		String name = url.substring(lastPos + 1, url.length());
		// This cuts at the first dot, so "v1.2.html" yields "v1".
		lastPos = name.indexOf(".");
		if (lastPos != -1) {
			return name.substring(0, lastPos);
		}
		return name;
	}

	public static Charset findCharset(byte[] pageBytes, Charset defaultCharset) {
		Charset charset = defaultCharset;
		if (charset == null) {
			charset = CharsetExt.CHARSET_UTF_8;
		}
		// Inputs shorter than 10 bytes or null return the caller's default, or UTF-8 without one.
		if (pageBytes != null && pageBytes.length >= 10) {
			// Only the first 2000 bytes are read, and they are decoded as UTF-8 whatever the
			// page's real encoding is, so a meta tag further down is not seen.
			String p = new String(pageBytes, 0,
					pageBytes.length > 2000 ? 2000 : pageBytes.length,
					CharsetExt.CHARSET_UTF_8);
			// The tag name must be all lower or all upper case. The lazy group stops at the first
			// quote, slash, whitespace or '>', so `<meta charset="gbk">` gives "gbk" and
			// `content="text/html; charset=utf-8"` gives "utf-8".
			Pattern pattern = Pattern.compile(
					"<(meta|META)[^>]*?charset=[\"']?(.*?)['\"/\\s>]",
					Pattern.MULTILINE | Pattern.DOTALL);
			Matcher matcher = pattern.matcher(p);
			// Group 2 is the charset name. An unsupported, empty or illegal name leaves the default
			// in place.
			if (matcher.find() && matcher.groupCount() >= 1) {
				try {
					charset = Charset.forName(matcher.group(2));
				} catch (UnsupportedCharsetException | IllegalCharsetNameException e) {
					e.printStackTrace();
				}
			}
		}

		return charset;
	}

	/**
	 * 去除uri中的相对路径
	 * 
	 * @param uri
	 * @return
	 */
	public static String refine(String uri) {
		// The "://" prefix is left out of the slash collapsing so that its double slash survives.
		// A URI without one is collapsed from its start.
		int t = uri.indexOf("://");
		if (t == -1) {
			t = 0;
		}else {
			t+=3;
		}
		String s1 = uri.substring(0, t);
		String s2 = uri.substring(t, uri.length());
		String result = s1+ s2.replaceAll("/+", "/");
	
		result = result.replaceAll("/\\./", "/");
		
		int c = 0;
		//循环去除../的相对路径,超过20次后直接删除剩余的../
		while (result.indexOf("/../") != -1|| result.endsWith("/..")) {
			c++;
			// Each pass removes one segment together with the "/../" after it. "/a/b/../../c"
			// becomes "/a/../c" on the first pass and "/c" on the next. A segment must hold a
			// character other than a dot, so ".." is never taken as a parent.
			result = result.replaceAll("/\\.*?[^\\./]+\\.*?/\\.\\./", "/");
			if(result.endsWith("..")){
				// A trailing "/.." is folded as well: "/a/b/.." becomes "/a/".
				result = result.replaceAll("/\\.*?[^\\./]+\\.*?/\\.\\.$", "/");
			}
			// A "/../" with no parent segment, as in "/../x", never shrinks. After 20 passes the
			// leftovers are replaced with "/", giving "/x", and the loop ends.
			if(c>20){
				result = result.replaceAll("/\\.\\./", "/");
				break;
			}
		}
		return result;
	}

	/**
	 * <a href=xxxxxx></a> <i|f>rame .*?>
	 */
	public final static Pattern ANCHOR_PATTERN = Pattern.compile(
			"<a[^>]+>.*?</a>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	public final static Pattern FRAME_PATTERN = Pattern.compile(
			"<i?frame.*?>", Pattern.CASE_INSENSITIVE);

	/** 匹配<a> 和 <iframe>、<frame>标签 */
	public static Collection<String> findAllATags(String html) {
		// A HashSet drops duplicate tags and keeps no document order.
		Set<String> aanchors = new HashSet<String>();
		Matcher fm = FRAME_PATTERN.matcher(html);
		while (fm.find()) {
			// Frames are rewritten as anchors so that retrieveHref can read them: `<iframe
			// src="x.html">` becomes `<a href="x.html">frame</a>`.
			aanchors.add(fm.group().replaceFirst("(?i)i?frame", "a")
					.replaceFirst("(?i)\\s*src\\s*=", " href=") + "frame</a>");
		}
		Matcher am = ANCHOR_PATTERN.matcher(html);
		while (am.find()) {
			aanchors.add(am.group());
		}
		return aanchors;
	}

	/**
	 * <a href="http://www.baidu.com" />
	 * 
	 * @param aTag
	 * @return
	 */
	public static String retrieveHref(String aTag) {
		// The value runs lazily up to an optional quote followed by whitespace or '>', so
		// `href="x.html">` yields x.html.
		final String REG = "href=[\\r\\s]*[\"']?(.{1,}?)[\"']?[\\r\\n\\s>]";
		String href = StringExt.retrivePattern(aTag, REG);
		// The condition is "> 0", so a double quote at position 0 is kept.
		if (href.indexOf("\"") > 0) {
			href = href.substring(0, href.indexOf("\""));
		}
		return href.trim();
	}

	public final static Pattern ANCHOR_HREF = Pattern.compile(
			"<a.*?href.*?=(.*?)\\s?.*?>(.*?)</a>", Pattern.CASE_INSENSITIVE
					| Pattern.DOTALL);

	/**
	 * 去除html标签，转成纯文本。
	 * 
	 * @param html
	 * @return
	 */
	static Pattern scriptStyleTags = Pattern.compile(
			"<(script|style)[^>]*?>.*?</(script|style)>", Pattern.CASE_INSENSITIVE
					| Pattern.MULTILINE | Pattern.DOTALL);

	static Pattern commentTags = Pattern.compile("<!--.*?-->", Pattern.MULTILINE
			| Pattern.DOTALL);

	static Pattern twoNewLineTags = Pattern.compile("</p>", Pattern.CASE_INSENSITIVE
			| Pattern.MULTILINE | Pattern.DOTALL);

	static Pattern newLineTags = Pattern.compile("<(br/?|/tr)>", Pattern.CASE_INSENSITIVE
			| Pattern.MULTILINE | Pattern.DOTALL);
	static Pattern commonTags = Pattern
			.compile("<[^>]+?>", Pattern.MULTILINE | Pattern.DOTALL);

	public static String htmlToPlainText(String html) {
		// Script and style bodies are removed first, so their code does not survive as text when
		// the tags are stripped.
		String text = StringExt.rePlaceAllPattern(html, scriptStyleTags, "");
		text = StringExt.rePlaceAllPattern(text, commentTags, "");
		// Paragraph ends, line breaks and row ends become newlines before the generic tag strip at
		// the next steps, which would otherwise drop them with no trace.
		text = StringExt.rePlaceAllPattern(text, twoNewLineTags, "\n\n");
		text = StringExt.rePlaceAllPattern(text, newLineTags, "\n");
		text = StringExt.rePlaceAllPattern(text, commonTags, "");
		// Entities are decoded last, so an escaped "&lt;b&gt;" ends up as literal text and is not
		// stripped as a tag.
		text = HtmlCharacter.unescapeHtml(text);
		return text.trim();
	}

	public static void main(String[] args) throws IOException {
		URL url = new URL("http://trip.vip.com/product-list.html?toCities=1393&f=cartrip");
		// The bytes are decoded with the platform default charset, not with findCharset.
		byte[] bs = StreamExt.readStreamToEnd(url.openStream());
		String s = new String(bs);
		String t = htmlToPlainText(s);
		System.out.println(t);
	}
}
