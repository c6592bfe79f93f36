/*
 * Base JUnit case for version readers: copies the working copy's .svn/entries into the reader's
 * resource file, then checks that a newly built reader holds values other than the defaults.
 */
package com.alrivel.bigdata;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import junit.framework.TestCase;

import org.apache.commons.io.IOUtils;

public abstract class VersionInfoEntriesTestcase extends TestCase {

    public void copyVersion() throws FileNotFoundException, IOException
    {
	AbstractVersionInfo vi = newVersion();
	if( vi.getSvnFile().exists() )
	    vi.getSvnFile().delete();
	
        InputStream in = new FileInputStream(".svn/entries");
	OutputStream out = new FileOutputStream(vi.getSvnFile());
	IOUtils.copy(in, out);
	in.close();
	out.flush();
	out.close();	
    }
    
    protected abstract AbstractVersionInfo newVersion() throws IOException ;

    public void testRead() throws FileNotFoundException, IOException 
    {
	copyVersion();
	// The reader is built after the copy, so newVersion must return an object whose fields are
	// already read, since the asserts follow at once.
	AbstractVersionInfo vi = newVersion();
	// The values read must differ from the defaults.
	assertFalse(-1 == vi.getVerNum());
	assertFalse("noset".equals(vi.getModifyTimeString()));
	assertFalse("".equals(vi.getSvnPath()));
	
	System.out.println(vi.getVerNum());
	System.out.println(vi.getModifyTimeString());
	System.out.println(vi.getSvnPath());
    }
    
}
