/*
 * Collects files under a directory tree into a caller-supplied list by walking subdirectories
 * depth-first. find2 keeps files whose absolute path contains a match for a regex. find keeps
 * files whose path ends with a given suffix, or every file when the suffix is null or blank. Both
 * entry points add a non-directory argument directly, without testing it. They hand directories to
 * a private recursive helper that appends into the same list.
 */
package com.alrivel.bigdata.io;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileExt {
	
	/**
	 * 使用正则表达式来获取文件,递归遍历
	 * @param file 搜索的路径
	 * 
	 * @param regex 要匹配文件绝对路径的正则表达式
	 * 				\.jar$ 匹配所有以.jar结尾的文件
	 * 				
	 * @param files_list 要保存的文件列表
	 */
	public static void find2(File file,String regex,List<File> files_list){
		if(!file.isDirectory()){
			files_list.add(file);
			return;
		}
		iterFile2(file, regex, files_list);
	}
	
	private static void iterFile2(File file, String regex, List<File> files_list){
		File[] files=file.listFiles();
		// listFiles() returns null for an unreadable directory, which is skipped.
		if(files==null){
			return;
		}
		for(File f:files){
			if(!f.isDirectory()){
				// Matcher.find() matches anywhere in the absolute path, so a pattern needs a
				// trailing $ to test only the suffix.
				Pattern p = Pattern.compile(regex);
				Matcher m = p.matcher(f.getAbsolutePath());
	            if(m.find()){
	            	files_list.add(f);
	            }
			}else{
				iterFile2(f, regex, files_list);
			}
		}
	}
	
	public static void main(String[] args) {
		File file=new File("D:\\JQ-BIGDATA\\taobao-tmall-data\\tmall-shop-data");
		List<File> files=new ArrayList<>();
		find2(file, "\\.1SCD$", files);
		for(File f:files){
			System.out.println(f.getAbsolutePath());
		}
	}

	/** 使用结尾来判断是否是要查找的文件，递归遍历
	 * @param file 要遍历的主目录 
	 * @param accpet 要接受的文件的结尾
	 * @param  files_list 遍历后保存的文件列表
	 */
	@Deprecated
	public static void find(File file,String accpet,List<File> files_list){
		if(!file.isDirectory()){
			files_list.add(file);
			return;
		}
		iterFile(file, accpet, files_list);
	}
	
	private static void iterFile(File file, String accpet, List<File> files_list){
		File[] files=file.listFiles();
		if(files==null){
			return;
		}
		for(File f:files){
			if(!f.isDirectory()){
				if(accpet==null || accpet.trim().length()==0){
					files_list.add(f);
				}else{
					if(f.getAbsolutePath().endsWith(accpet)){
						files_list.add(f);
					}
				}
				
			}else{
				iterFile(f, accpet, files_list);
			}
		}
	}
}
