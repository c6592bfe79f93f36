/*
 * Rewrites a URL with its host labels in reverse order, so "a.b.c" becomes "c.b.a". The second
 * method also drops the scheme and anything else before the host. Both return url.toString()
 * unchanged when the URL has no host.
 */
package com.alrivel.bigdata.net;

import java.net.URL;
import java.util.regex.Pattern;

public class UrlExt {
	/**
	 * http://www.example.com/index.html 
	 * -> http://com.example.www/index.html
	 * @return
	 */
	public static String reverseHostUrl(URL url){
		final String host = url.getHost();
		if(host==null|| host.length()==0){
			return url.toString();
		}
		
		String[] hostSegs = host.split("\\.");
		StringBuilder sb = new StringBuilder(128);
		for(int i = hostSegs.length - 1; i >= 0; i --)
		{
			sb.append(hostSegs[i]);
			sb.append(".");
		}
		// This drops the dot appended after the last label.
		String reversedHost = sb.toString().substring(0, sb.length() - 1);
		// Only the host is replaced, not the same text in the path or query.
		return url.toString().replaceFirst(Pattern.quote(url.getHost()), reversedHost);
	}
	
	public static String reverseHostUrlNoProtocol(URL url){
		final String host = url.getHost();
		if(host==null|| host.length()==0){
			return url.toString();
		}
		
		String[] hostSegs = host.split("\\.");
		StringBuilder sb = new StringBuilder(128);
		for(int i = hostSegs.length - 1; i >= 0; i --)
		{
			sb.append(hostSegs[i]);
			sb.append(".");
		}
		String reversedHost = sb.toString().substring(0, sb.length() - 1);
		String rUrl = url.toString().replaceFirst(Pattern.quote(url.getHost()), reversedHost);
		int index = rUrl.indexOf(reversedHost);
		return rUrl.substring(index);
	}
}
