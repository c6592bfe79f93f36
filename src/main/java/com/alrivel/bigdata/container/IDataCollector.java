package com.alrivel.bigdata.container;

/**
 * Deprecated.
 */
@Deprecated
public interface IDataCollector {
	/**
	 * collect data when mapping traverse data as :
	 * 
	 * <pre>
	 * mapInfo.forEach((k,v)-&gt;{
	 * 	iDataCollector.collect(/*your collect logic is here* /);
	 * 	});
	 * </pre>
	 * 
	 * @param idc
	 */
	public void collect(IDataCollector idc);
}
