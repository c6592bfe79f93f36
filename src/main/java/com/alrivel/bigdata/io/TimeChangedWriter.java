/*
 * Appends lines to a file named prefix.<formatted time> in outputDir, and switches to a new file
 * whenever the formatted current time changes. The DateFormat's granularity therefore decides how
 * often files roll over.
 */
package com.alrivel.bigdata.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;

public class TimeChangedWriter {
	
	private String outputDir;
	private PrintWriter writer;
	private DateFormat format;
	private String lastDate;
	private String prefix="";
	
	public TimeChangedWriter(String outputDir,DateFormat dateFormat){
		File tmp=new File(outputDir);
		if(!tmp.exists()){
			tmp.mkdirs();
		}
		this.outputDir=outputDir;
		this.format=dateFormat;
	}
	
	public TimeChangedWriter(String outputDir,DateFormat dateFormat,String prefix){
		this(outputDir, dateFormat);
		this.prefix=prefix;
	}
	
	public void printObject(Object obj) throws IOException{
		String date=format.format(new Date());
		// Each call formats the current time. With yyyyMMddHH the text changes at each hour, which
		// closes the current file and opens the next one.
		if(writer==null || !date.equals(this.lastDate)){
			this.lastDate=date;
			changeWriter();
		}
		writer.println(obj);
	}
	
	public void close(){
		if(writer!=null){
			writer.close();
			writer=null;
		} 
	}
	
	public void flush(){
		if(writer!=null){
			writer.flush();
		} 
	}
	
	private void changeWriter() throws IOException{
		if(writer!=null){
			writer.close();
			// A failed reopen below then leaves no closed writer behind to drop lines.
			writer=null;
		}
		// Files open in append mode as UTF-8 with autoflush, so each println is flushed and a
		// reopened period's file keeps its earlier lines.
		writer=new PrintWriter(
	    		new OutputStreamWriter(
	    				  new FileOutputStream(new File(outputDir,prefix+"."+this.lastDate),true),"utf-8"),true);
	}

}
