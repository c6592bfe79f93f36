/*
 * Reporting contract for named values: set, read and remove a value and bump integer counters,
 * with report returning the previous value.
 */
package com.alrivel.bigdata.system;

import com.alrivel.bigdata.exception.JQException;

public interface IReport {
    /**
     * 返回原来值
     * @param key
     * @param value
     * @return
     */
    public Object report(String key, Object value);
    
    public Object getReportValue(String key);
    
    public Object removeReport(String key);
    
    /**
     * Both counter methods return the new total and throw JQException when the stored value cannot
     * serve as a counter.
     */
    public int reportAddOne(String key) throws JQException ;
    public int reportAdd(String key, int addValue) throws JQException ;
}
