/*
 * Checks a properties wrapper through text, stream, file and XML round trips, merging and copying,
 * then its numeric report counters, and finally its exposure as a dynamic MBean on the platform
 * server. The MBean test registers under fixed object names and unregisters both at its end, so
 * later registrations in the same JVM do not collide.
 */
package com.alrivel.bigdata.system;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.alrivel.bigdata.exception.JQException;

public class JQPropertiesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void loadStoreAndMerge() throws Exception {
		JQProperties p = new JQProperties();
		p.load(new StringReader("a=1\nb=two\n"));
		assertEquals("1", p.getProperty("a"));
		assertNull(p.getProperty("none"));
		assertEquals("d", p.getProperty("none", "d"));
		assertTrue(p.contains("b") && p.containsKey("b"));
		assertEquals(2, p.size());

		// Each format that store writes is read back by a fresh instance, so a lost key shows up
		// as a null lookup.
		File f = tmp.newFile();
		p.store(f, "c");
		JQProperties fromFile = new JQProperties();
		fromFile.load(f.getPath());
		assertEquals("two", fromFile.getProperty("b"));
		StringWriter w = new StringWriter();
		p.store(w, null);
		assertTrue(w.toString().contains("b=two"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		p.store(out, null);
		JQProperties fromStream = new JQProperties();
		fromStream.load(new ByteArrayInputStream(out.toByteArray()));
		assertEquals("1", fromStream.getProperty("a"));

		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		p.storeToXML(xml, "x");
		JQProperties fromXml = new JQProperties();
		fromXml.loadFromXML(new ByteArrayInputStream(xml.toByteArray()));
		assertEquals("two", fromXml.getProperty("b"));
		File xf = tmp.newFile();
		java.nio.file.Files.write(xf.toPath(), xml.toByteArray());
		JQProperties fromXmlFile = new JQProperties();
		fromXmlFile.loadFromXML(xf);
		assertEquals("1", fromXmlFile.getProperty("a"));
		ByteArrayOutputStream xml2 = new ByteArrayOutputStream();
		p.storeToXML(xml2, "x", "UTF-8");
		// The UTF-8 output is searched for the literal entry element of key a.
		assertTrue(xml2.toString("UTF-8").contains("<entry key=\"a\">1</entry>"));

		// setProperty returns the previous value, null for a new key, and remove returns the
		// stored Integer rather than a string.
		assertNull(p.setProperty("c", 3));
		assertEquals(3, p.remove("c"));
		// The order of propertyNames is not fixed, so the names are sorted before comparing; c is
		// already gone after remove.
		List<String> names = new ArrayList<>(p.propertyNames());
		names.sort(null);
		assertEquals(Arrays.asList("a", "b"), names);
		assertEquals(2, p.getAllNames().size());
		p.setProperty("prefix.x", 1);
		assertEquals(Arrays.asList("prefix.x"), p.getAllNamewithPrefix("prefix."));

		JQProperties other = new JQProperties(new Properties());
		other.setProperty("b", "merged");
		// Merging copies the other instance's entries over existing ones, so b takes the merged
		// value.
		p.MergeProperties(other);
		assertEquals("merged", p.getProperty("b"));
		JQProperties copy = new JQProperties(p);
		assertEquals("merged", copy.getProperty("b"));
		assertEquals("1", copy.toJavaProperties().getProperty("a"));
	}

	@Test
	public void reportsCount() throws Exception {
		JQProperties p = new JQProperties();
		// report returns the previous value, so the first call gives null and the second gives the
		// 1 set before it.
		assertNull(p.report("r", 1));
		assertEquals(1, p.report("r", 2));
		// reportAdd adds to the stored number, 2 + 1 = 3, and reportAddOne then gives 4; a missing
		// key starts from zero, so fresh becomes 1.
		assertEquals(3, p.reportAdd("r", 1));
		assertEquals(4, p.reportAddOne("r"));
		assertEquals(1, p.reportAddOne("fresh"));
		assertEquals("4", p.getReportValue("r"));
		assertEquals(4, p.removeReport("r"));
		// A non-numeric report value makes a later add fail with JQException.
		p.report("text", "x");
		try {
			p.reportAddOne("text");
			fail();
		} catch (JQException e) {
		}
	}

	@Test
	public void readAndSetThroughThePlatformMBeanServer() throws Exception {
		JQProperties p = new JQProperties();
		p.load(new StringReader("k=v\n"));
		List<Object> heard = new ArrayList<>();
		// The listener on k should hear the new value once when it is set through the MBean
		// server.
		p.registeValueChangeListener("k", heard::add);
		p.registeMBean();
		// A second registration under the same name is expected not to throw.
		p.registeMBean();
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		ObjectName name = new ObjectName("com.alrivel:type=configuration");
		assertEquals("v", server.getAttribute(name, "k"));
		server.setAttribute(name, new Attribute("k", "v2"));
		assertEquals("v2", p.getProperty("k"));
		assertEquals(Arrays.asList("v2"), heard);
		p.report("added", 5);
		assertEquals("5", server.getAttribute(name, "added"));
		// After reporting added, the bean lists two attributes, k and added, so reported values
		// show up alongside loaded properties.
		assertEquals(2, server.getMBeanInfo(name).getAttributes().length);
		// A bulk read skips unknown names instead of failing, while a single read of one throws
		// AttributeNotFoundException.
		assertEquals(1, server.getAttributes(name, new String[] { "k", "missing" }).size());
		try {
			server.getAttribute(name, "missing");
			fail();
		} catch (javax.management.AttributeNotFoundException e) {
		}
		p.registeMBean("other");
		assertTrue(server.isRegistered(new ObjectName("com.alrivel:type=other")));
		server.unregisterMBean(name);
		server.unregisterMBean(new ObjectName("com.alrivel:type=other"));

		// false builds a read-only bean: setAttribute must throw MBeanException and leave k
		// unchanged.
		SDMapDynamicMBean readOnly = new SDMapDynamicMBean(false);
		readOnly.setInnerMap(new java.util.HashMap<>(java.util.Collections.singletonMap("k", (Object) "v")));
		try {
			readOnly.setAttribute(new Attribute("k", "x"));
			fail();
		} catch (javax.management.MBeanException e) {
		}
		assertEquals("v", readOnly.getAttribute("k"));
	}
}
