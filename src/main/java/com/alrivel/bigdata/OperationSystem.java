/*
 * Maps an os.name string to Windows, Linux or Unkonwn by a lowercase prefix match against each
 * constant's key.
 */
package com.alrivel.bigdata;

import java.util.HashMap;
import java.util.Map;

public enum OperationSystem {

	Windows("windows"),Linux("linux"),Unkonwn("unknown");
	private String key;
	private static final Map<String, OperationSystem> map = new HashMap<>();

	static {
		for (OperationSystem metaType : values())
			map.put(metaType.key.toLowerCase(), metaType);
	}

	OperationSystem(String key) {
		this.key = key;
	}

	public String keyValue()
	{
		return this.key;
	}
	@Override
	public String toString() {
		return key;
	}
	public static OperationSystem byKey(String key) {
	    for( Map.Entry<String, OperationSystem> tmp : map.entrySet() )
	    {
		// For example, "Windows 10" lowercases to "windows 10", which starts with "windows"; "Mac
		// OS X" matches no key and yields Unkonwn.
		if( key.toLowerCase().startsWith(tmp.getKey()))
		    return tmp.getValue();
	    }
	    
	    return Unkonwn;
	}
	
}
