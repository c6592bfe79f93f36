/*
 * Keeps process-wide settings in static fields: the working directory, the log4j config path, the
 * detected operating system and the time the class was loaded. initialGlobalEnvVariable reads
 * system properties into them and applies the log4j file, and the reload thread repeats that every
 * minute.
 */
package com.alrivel.bigdata;

import com.alrivel.bigdata.system.ThreadExt;

import java.io.File;

import org.apache.log4j.PropertyConfigurator;

/**
 * @ClassName: JQEnvVariable
 * @Description: 系统全局变量类
 * 
 */
public final class JQEnvVariable {
    
    static String    workingDirectory = "./";
    static String    logConfigFile = "conf/log4j.properties";
    static OperationSystem os = null;
    static long startTime = System.currentTimeMillis();
    
    
    /**
     * Sets the working directory from dibo.home.dir when it is set, defaults dibo.log.dir to
     * "logs/", then reloads log4j.
     */
    public static void initialGlobalEnvVariable()
    {
	System.getenv();
	
	if( System.getProperty("dibo.home.dir") != null )
	{
	    workingDirectory = System.getProperty("dibo.home.dir");
	}
	
	if( System.getProperty("dibo.log.dir") == null )
	{
	    System.setProperty("dibo.log.dir", "logs/");
	}
	
	initialLog4jConfig();
    }
    
    private static void initialLog4jConfig()
    {
	// A log4j.properties system property replaces the path, and that path stays in the field after
	// the property is cleared; it is resolved against the process's current directory.
	String log4jPropFile = System.getProperty("log4j.properties");
	if( log4jPropFile != null )
	{
	    logConfigFile = log4jPropFile;
	}
	
	File f = new File(logConfigFile);
	if( f.exists() )
	    PropertyConfigurator.configure(logConfigFile);
    }
    public static void startAutoReloadConfigureThread()
    {
	// Each call starts another thread that reruns the setup forever, sleeping 60000 ms between
	// runs.
	final Thread autoReloadConfThread = new Thread()
	{
	    @Override
	    public void run() 
	    {
		while(true)
		{
		    initialGlobalEnvVariable();
		    ThreadExt.sleep(1000 * 60);
		}
	    }
	};
	autoReloadConfThread.start();
    }
    
    public static String getWorkingDirectory()
    {
	// The slash is added to the stored value, so "/opt/app" becomes "/opt/app/" for all later
	// callers.
	if( !workingDirectory.endsWith("/") )
	    
	{
	    workingDirectory = workingDirectory + "/";
	}
	
	return workingDirectory;
    }
    
    public static String getLogConfigFile()
    {
	return logConfigFile;
    }
    
    public static OperationSystem getOs() {
	if (os == null) {
	    String osName = System.getProperty("os.name");
	    if (osName != null)
	    {
		os = OperationSystem.byKey(osName);
	    }
	}	
	return os;
    }
    
    public static long getStartTime()
    {
	return startTime;
    }
}
