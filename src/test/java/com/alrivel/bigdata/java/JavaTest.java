/*
 * Tests reflection helpers on a small bean. It covers POJOHelper's cache per class, property
 * listing, typed setting from bytes, text or objects, annotation lookup, filling from a map, and
 * copying set values from one bean to another. It then checks JavaResource's lookups in a
 * classpath folder and inside a jar. Person supplies the properties, and Mark is the runtime
 * annotation that both annotation lookups read.
 */
package com.alrivel.bigdata.java;

import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.alrivel.bigdata.io.StreamExt;

public class JavaTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * RUNTIME retention is needed, or reflection could not see Mark on the field or setter.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	public @interface Mark {
		String value();
	}

	/**
	 * Every field has a getter and a setter. active uses the "is" form, and extra has a wildcard
	 * generic type.
	 */
	public static class Person {
		@Mark("field")
		private String name;
		private int age;
		private byte[] data;
		private Date birth;
		private boolean active;
		private Map<?, ?> extra;

		public String getName() {
			return name;
		}

		@Mark("setter")
		public void setName(String name) {
			this.name = name;
		}

		public int getAge() {
			return age;
		}

		public void setAge(int age) {
			this.age = age;
		}

		public byte[] getData() {
			return data;
		}

		public void setData(byte[] data) {
			this.data = data;
		}

		public Date getBirth() {
			return birth;
		}

		public void setBirth(Date birth) {
			this.birth = birth;
		}

		public boolean isActive() {
			return active;
		}

		public void setActive(boolean active) {
			this.active = active;
		}

		public Map<?, ?> getExtra() {
			return extra;
		}

		public void setExtra(Map<?, ?> extra) {
			this.extra = extra;
		}
	}

	@Test
	public void pojoHelperGetsAndSetsByFieldName() throws Exception {
		POJOHelper h = POJOHelper.getPOJOHelper(Person.class);
		// Helpers are cached per class, so a second request returns the same instance.
		assertSame(h, POJOHelper.getPOJOHelper(Person.class));
		java.util.Set<POJOHelper> helpers = java.util.concurrent.ConcurrentHashMap.newKeySet();
		java.util.concurrent.CountDownLatch go = new java.util.concurrent.CountDownLatch(1);
		List<Thread> threads = new ArrayList<>();
		// Eight threads are released together by the latch and ask for one new class at once. The
		// set then checks that the race still produces a single helper.
		for (int i = 0; i < 8; i++) {
			threads.add(new Thread(() -> {
				try {
					go.await();
				} catch (InterruptedException e) {
				}
				helpers.add(POJOHelper.getPOJOHelper(java.text.DecimalFormatSymbols.class));
			}));
			threads.get(i).start();
		}
		go.countDown();
		for (Thread t : threads) {
			t.join();
		}
		assertEquals("one helper for a class", 1, helpers.size());
		// Properties with both a getter and a setter come back sorted by name.
		assertEquals(Arrays.asList("active", "age", "birth", "data", "extra", "name"), h.getBothGetSetFields());
		// "class", from Object.getClass, has no setter and is not listed among the getter fields.
		assertTrue(h.getGetFields().contains("class") == false && h.containSetField("age"));
		Person p = new Person();
		// For the int field, the bytes "42" are parsed as text. For the byte[] field below, the
		// array is stored as given.
		h.setFieldValue(p, "age", "42".getBytes());
		assertEquals(42, p.getAge());
		h.setFieldValue(p, "data", new byte[] { 1, 2 });
		assertArrayEquals(new byte[] { 1, 2 }, p.getData());
		// Text is converted to the property type, so a yyyy-MM-dd string fills the Date and "true"
		// fills the boolean.
		h.setFieldTxtValue(p, "birth", "2024-02-29");
		assertNotNull(p.getBirth());
		h.setFieldTxtValue(p, "active", "true");
		assertTrue((Boolean) h.getFieldValue(p, "active"));
		// An unknown property name is expected to be ignored without an exception.
		h.setFieldTxtValue(p, "nosuch", "x");
		h.setFieldObjectValue(p, "name", "ann");
		assertEquals("ann", h.getFieldValue(p, "name"));
		h.setFieldValue(p, "extra", Collections.singletonMap("k", "v"));
		assertEquals("v", p.getExtra().get("k"));
		assertEquals(int.class, h.getFieldType("age"));
		// Annotations are looked up separately on the field and on the setter. An unannotated or
		// unknown property gives null.
		assertEquals("field", h.getFieldAnnotation("name", Mark.class).value());
		assertEquals("setter", h.getMethodSetAnnotation("name", Mark.class).value());
		assertNull(h.getFieldAnnotation("age", Mark.class));
		assertNull(h.getFieldAnnotation("nosuch", Mark.class));
		// The text form lists properties as name=value followed by ", ". An unset reference shows
		// as "null".
		assertTrue(POJOHelper.printObject(p).contains("age=42, "));
		assertTrue(h.toObjectString(new Person()).contains("name=null, "));

		Map<String, Object> m = new HashMap<>();
		m.put("age", 7);
		m.put("name", "bob");
		m.put("active", "null");
		m.put("unknown", 1);
		Person filled = new Person();
		// Keys without a matching property, such as "unknown", are expected to be skipped. Numbers
		// and strings fill age and name.
		POJOHelper.fillObjectwithMap(filled, m);
		assertEquals(7, filled.getAge());
		assertEquals("bob", filled.getName());
	}

	@Test
	public void updateNoNullDataCopiesOnlySetNonDefaultValues() throws Exception {
		Person main = new Person();
		main.setName("old");
		main.setAge(30);
		Person update = new Person();
		update.setName("new");
		// Returns true because name changed. age in update is still 0, so the 30 in main survives.
		assertTrue(POJOHelper.updateNoNullData(update, main));
		assertEquals("new", main.getName());
		assertEquals("default age does not overwrite", 30, main.getAge());
		// Nothing differs any more, so the call reports no change.
		assertFalse(POJOHelper.updateNoNullData(Person.class, update, main));

		update.setName("vetoed");
		// A filter that always returns false blocks every copy, so name stays "new".
		assertFalse(POJOHelper.updateNoNullData(Person.class, update, main, (n, o, f) -> false));
		assertEquals("new", main.getName());
		// Letting only the "name" field through copies "vetoed" into main.
		assertTrue(POJOHelper.updateNoNullData(Person.class, update, main, (n, o, f) -> f.equals("name")));
		assertEquals("vetoed", main.getName());
	}

	@Test
	public void resourcesAreFoundAndListed() throws Exception {
		// The root of a test class is expected to be the folder the build compiles tests into.
		assertTrue(JavaResource.getRootOfClass(JavaTest.class).toString().endsWith("test-classes/"));
		try (InputStream in = JavaResource.getCurrentURLofClass(JavaTest.class).openStream()) {
			assertTrue(in.read() >= 0);
		}
		assertTrue(new File(JavaResource.findAsResource(JavaTest.class, "/sample.rar").toURI()).exists());
		// A name without a leading slash resolves next to the class, so "JavaTest.class" is found
		// in its own package folder.
		assertTrue(new File(JavaResource.getUrlFromResource(JavaTest.class, "JavaTest.class").toURI()).exists());
		List<String> folder = Arrays.asList(JavaResource.getAllSubNamesFromResourceThenFolder(JavaTest.class, "/"));
		assertTrue(folder.containsAll(Arrays.asList("sample.rar", "com")));
		// Listing also works inside a jar: the JUnit jar's org/junit holds Test.class and the
		// runner package, and its URLs use the jar: scheme.
		List<String> jar = Arrays.asList(JavaResource.getResourceListing(Test.class, "/org/junit"));
		assertTrue(jar.containsAll(Arrays.asList("Test.class", "runner")));
		assertTrue(JavaResource.getUrlFromResource(Test.class, "/org/junit/Test.class").toString().startsWith("jar:"));

		File f = tmp.newFile("a.txt");
		Files.write(f.toPath(), "from file".getBytes());
		// An absolute file path works with both lookup orders.
		try (InputStream in = JavaResource.openFromFileThenResource(JavaTest.class, f.getAbsolutePath())) {
			assertEquals("from file", new String(StreamExt.readStream(in)));
		}
		try (InputStream in = JavaResource.openFromResourceThenFile(JavaTest.class, f.getAbsolutePath())) {
			assertEquals("from file", new String(StreamExt.readStream(in)));
		}
		// A classpath path works with both lookup orders too. Either way the stream yields the
		// 128-byte sample archive.
		for (InputStream in : new InputStream[] { JavaResource.openFromFileThenResource(JavaTest.class, "/sample.rar"),
				JavaResource.openFromResourceThenFile(JavaTest.class, "/sample.rar") }) {
			assertEquals(128, StreamExt.readStream(in).length);
			in.close();
		}
	}
}
