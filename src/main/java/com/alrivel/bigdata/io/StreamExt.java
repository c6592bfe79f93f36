/*
 * Static helpers that drain an InputStream into a byte array: fully, up to a byte limit, or up to
 * the first occurrence of a byte pattern.
 */
package com.alrivel.bigdata.io;

import com.alrivel.bigdata.container.ArrayExt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamExt {
	
	public static byte[] readStream(InputStream in) throws IOException{
		ByteArrayOutputStream out=new ByteArrayOutputStream();
		byte[] b=new byte[1024];
		int n=-1;
		while((n=in.read(b))!=-1){
			out.write(b,0,n);
		}
		out.close();
		return out.toByteArray();
		
	}
	
	public static byte[] readStreamToLimit(InputStream in,int limit) throws IOException{
		ByteArrayOutputStream out=new ByteArrayOutputStream();
		byte[] b=new byte[1024];
		int n=-1;
		int count=0;
		while((n=in.read(b))!=-1){
			count+=n;
			if(count>limit){
				// Only the bytes up to the limit are kept. For example, limit 1500 with two
				// 1024-byte reads keeps 1024 plus 1024-548=476. Bytes read past the limit are
				// still consumed from the stream.
				out.write(b,0,n-(count-limit));
				break;
			}
			out.write(b,0,n);
		}
		return out.toByteArray();
	}
	
	
	public static byte[] readStreamToEnd(InputStream in) throws IOException{
		return readStream(in);
	}
	
	public static byte[] readStreamToTag(InputStream in,byte[] pattern) throws IOException{
		ByteArrayOutputStream out=new ByteArrayOutputStream();
		byte[] loopScanCache=new byte[pattern.length*2+10];
		int index=0;
		while(in.read(loopScanCache,index,1)!=-1){
			index++;
			if(index<pattern.length){
				continue;
			}
			boolean isFound=ArrayExt.equals(loopScanCache, index-pattern.length, pattern.length, pattern, 0, pattern.length);
			if(isFound){
				out.write(loopScanCache,0,index-pattern.length);
				return out.toByteArray();
			}else{
				// Keeping the last pattern.length-1 bytes lets a pattern that straddles the flush
				// still match. With a 3-byte pattern, the 16-byte buffer writes 14 bytes and keeps
				// 2.
				if(index==loopScanCache.length){
					//缓存的内容已满，向out中写出一部分缓存，重置index,并将剩余字段移到缓存的头部
					out.write(loopScanCache,0,loopScanCache.length-(pattern.length-1));
					index=0;
					for(int j=0;j<pattern.length-1;j++){
						loopScanCache[index]=loopScanCache[loopScanCache.length-(pattern.length-1)+j];
						index++;
					}
					continue;
				}
			}
		}
		// Reaching end of stream without finding the pattern yields null, and the bytes read are
		// dropped.
		return null;
		
	}
	
}
