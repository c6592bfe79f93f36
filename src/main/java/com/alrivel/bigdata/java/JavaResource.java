package com.alrivel.bigdata.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.log4j.Logger;

public class JavaResource {
	
	final static Logger LOG=Logger.getLogger(JavaResource.class);
	
	public static InputStream openFromResourceThenFile(Class<?> resClass,String path) throws IOException{
		URL url=getUrlFromResource(resClass, path);
		try {
			return url.openStream();
		} catch (FileNotFoundException e) {
			return new FileInputStream(path);
		}
	}
	/**
	 * 根据一个类所在的位置，返回资源的URL,
	 * 以"/"开头时相对于类的根目录，否则相对于该类的class文件
	 * 
	 * @param resClass 参考的class
	 * @param name 资源的名字
	 */
	public static URL getUrlFromResource(Class<?> resClass,String name) throws IOException{
		// A leading "/" resolves against the code-source root, meaning the jar or the classes
		// directory. Any other name resolves relative to this class's own .class file.
		if(name.startsWith("/")){
			URL url=resClass.getProtectionDomain().getCodeSource().getLocation();
	    	// The decoded location ending in "jar" selects a jar: URL of the form
	    	// jar:<location>!<name>. For that reason name must keep its leading "/".
	    	if(URLDecoder.decode(url.getFile(),"UTF-8").endsWith("jar")){//jar包内的资源
	    		String jarUrl="jar:"+url.toString()+"!"+name;
	    		return new URL(jarUrl);
	    	}else{//类路径下的资源
	    		// For a directory code source, the location URL normally ends with "/", so the
	    		// name is appended directly.
	    		String fileUrl=url.toString()+name;
	    		return new URL(fileUrl);
	    	}
		}else{
			URL url=getCurrentURLofClass(resClass);
			// A relative name replaces the class file's last path segment, so "a.txt" next to
			// com/x/Foo.class resolves to com/x/a.txt.
			return new URL(url,name);
		}
    	
	} 
	
	/**
	 * 获取该类所在的资源的目录,
	 * 
	 * @param resClass
	 * 
	 * @return jar包时是jar的url, 文件系统时返回classPath
     */
	public static URL getRootOfClass(Class<?> resClass){
		return resClass.getProtectionDomain().getCodeSource().getLocation();
	}
	
	/**
	 * 获取该类所在资源的路径
     */
	public static URL getCurrentURLofClass(Class<?> resClass) throws UnsupportedEncodingException, MalformedURLException{
		URL url=resClass.getProtectionDomain().getCodeSource().getLocation();
	    // Maps com.x.Foo to com/x/Foo.class.
	    String path=resClass.getName().replace('.','/')+".class";
		if(URLDecoder.decode(url.getFile(),"UTF-8").endsWith("jar")){//jar包内的资源
    		String jarUrl="jar:"+url.toString()+"!/"+path;
    		return new URL(jarUrl);
    	}else{//类路径下的资源
    		String fileUrl=url.toString()+"/"+path;
    		return new URL(fileUrl);
    	}
    	
	}
	   
   /**
    * 获取类资源的目录下的所有文件和文件夹名,不是正则
    * @throws IOException 
    * @throws URISyntaxException 
    * */
	public static String[] getAllSubNamesFromResourceThenFolder(Class<?> clazz,String path) throws URISyntaxException, IOException{
		return getResourceListing(clazz, path);
   	}
	
	public static final URL findAsResource(Class<?> clz,String path) throws IOException{
		return getUrlFromResource(clz, path);
	}
	
	public static InputStream openFromFileThenResource(Class<?> resClass,String path) throws IOException{
		if(new File(path).exists()){
			return new FileInputStream(path);
		}
		URL url=getUrlFromResource(resClass, path);
		return url.openStream();
	}
	
	/**
     * List directory contents for a resource folder. Not recursive.
     * This is basically a brute-force implementation.
     * Works for regular files and also JARs.
     * 
     * @param clazz Any java class that lives in the same place as the resources you want.
     * @param path Should start with "/".
     * @return Just the name of each member item, not the full paths.
     * @throws URISyntaxException 
     * @throws IOException 
     */
    public static String[] getResourceListing(Class<?> clazz, String path) throws URISyntaxException, IOException {
        URL dirURL = getUrlFromResource(clazz, path);
        // A file: URL is listed straight from the directory. The result is null when the path is
        // not a readable directory.
        if (dirURL != null && dirURL.getProtocol().equals("file")) {
            /* A file path: easy enough */
            return new File(dirURL.toURI()).list();
        } 

        if (dirURL == null) {
            /* 
             * In case of a jar file, we can't actually find a directory.
             * Have to assume the same jar as clazz.
             */
            String me = clazz.getName().replace(".", "/")+".class";
            dirURL = clazz.getClassLoader().getResource(me);
        }
        
        if (dirURL.getProtocol().equals("jar")) {
            /* A JAR path */
            String jarPath = dirURL.getPath().substring(5, dirURL.getPath().indexOf("!")); //strip out only the JAR file
            JarFile jar = new JarFile(URLDecoder.decode(jarPath, "UTF-8"));
            Enumeration<JarEntry> entries = jar.entries(); //gives ALL entries in jar
            Set<String> result = new HashSet<String>(); //avoid duplicates in case it is a subdirectory
            // Jar entry names have no leading "/", so it is removed here. An empty path therefore
            // lists the jar root.
            String pathWithoutRoot=path.substring(1);
            // A trailing "/" keeps "/conf" from matching entries such as "conffoo/x".
            if(!pathWithoutRoot.endsWith("/") && pathWithoutRoot.length()!=0){
            	pathWithoutRoot+="/";
            }
            while(entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith(pathWithoutRoot)) { //filter according to the path
                    // Only the first path segment below the directory is kept, so the listing is
                    // not recursive. The Set collapses the many entries that sit under one
                    // subdirectory.
                    String entry = name.substring(pathWithoutRoot.length());
                    int checkSubdir = entry.indexOf("/");
                    if (checkSubdir >= 0) {
                        // if it is a subdirectory, we just return the directory name
                    	entry = entry.substring(0, checkSubdir);
                    }
                    // The directory entry itself yields an empty name, which is skipped.
                    if(!entry.isEmpty()){
                    	result.add(entry);
                    }
                }
            }
            jar.close();
            return result.toArray(new String[result.size()]);
        } 
        
        // Returns null for protocols other than file and jar.
        return null;
    }
}
