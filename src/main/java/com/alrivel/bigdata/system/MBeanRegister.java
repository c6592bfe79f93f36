package com.alrivel.bigdata.system;

import java.lang.management.ManagementFactory;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

public class MBeanRegister {
	static final Logger LOG = Logger.getLogger(MBeanRegister.class);

	/**
	 * Registers the MBean as "domain:type=name" with the platform MBeanServer, replacing an
	 * earlier one of that name.
	 */
	public static void registerMBean(String domain, String name, Object mbean) {
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		try {
			// A ':' or ',' in domain or name makes a malformed name, which is logged like the
			// other JMX failures.
			ObjectName objectName = new ObjectName(domain + ":type=" + name);
			// Unregistering first lets a second registration under the same name replace the first
			// instead of failing.
			if (server.isRegistered(objectName)) {
				server.unregisterMBean(objectName);
			}
			server.registerMBean(mbean, objectName);
		} catch (JMException e) {
			// Failures are only logged; the caller gets no sign that the MBean is missing.
			LOG.warn(e.getMessage(), e);
		}
	}
}
