package com.alrivel.bigdata.system.monitor;

/**
 * What an IMonitorService returns; its members are the implementation's own.
 */
public class MonitorInfoBean {
}
