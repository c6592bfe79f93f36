package com.alrivel.bigdata.system;

/**
 * 供MBean进行属性值变更进行引知的监听器接口
 */
public interface IMBeanValueListener {
    /**
     * 属性值变更时调用此方法
     * @param value
     */
    public void valueChanged(Object value);
}
