/*
 * Declares a source of monitoring data, returned as a MonitorInfoBean.
 */
package com.alrivel.bigdata.system.monitor;

public interface IMonitorService {

	MonitorInfoBean getMonitorInfoBean() throws Exception;
}
