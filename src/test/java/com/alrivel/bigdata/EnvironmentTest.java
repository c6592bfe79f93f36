/*
 * Tests that JQEnvVariable derives the working directory, log directory and log4j config file from
 * system properties, and that OperationSystem matches OS names by prefix.
 */
package com.alrivel.bigdata;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EnvironmentTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Copied when JUnit builds the test instance, before any test changes properties.
	 */
	Properties saved = (Properties) System.getProperties().clone();

	@After
	public void restore() {
		// Restores the properties and the static fields each test may change, so later tests start
		// from the defaults.
		System.setProperties(saved);
		JQEnvVariable.workingDirectory = "./";
		JQEnvVariable.logConfigFile = "conf/log4j.properties";
	}

	@Test
	public void homeDirLogDirAndLog4jConfig() throws Exception {
		File home = tmp.newFolder("home");
		File console = tmp.newFile("console.properties");
		Files.write(console.toPath(), "log4j.rootLogger=INFO, c\nlog4j.appender.c=org.apache.log4j.ConsoleAppender\nlog4j.appender.c.layout=org.apache.log4j.SimpleLayout\n".getBytes());
		System.setProperty("dibo.home.dir", home.getPath());
		System.clearProperty("dibo.log.dir");
		System.setProperty("log4j.properties", console.getPath());
		JQEnvVariable.initialGlobalEnvVariable();
		// The test expects "/" appended to the home directory and a cleared dibo.log.dir filled
		// with the default "logs/".
		assertEquals(home.getPath() + "/", JQEnvVariable.getWorkingDirectory());
		assertEquals("logs/", System.getProperty("dibo.log.dir"));
		assertEquals(console.getPath(), JQEnvVariable.getLogConfigFile());

		File logs = tmp.newFolder("logs");
		System.clearProperty("log4j.properties");
		System.setProperty("dibo.log.dir", logs.getPath());
		JQEnvVariable.logConfigFile = "conf/log4j.properties";
		// With log4j.properties cleared and logConfigFile reset, the test expects log lines to
		// land in bigdata.log under the new dibo.log.dir.
		JQEnvVariable.initialGlobalEnvVariable();
		Logger.getLogger(EnvironmentTest.class).info("to the file");
		assertTrue(new String(Files.readAllBytes(new File(logs, "bigdata.log").toPath())).contains("to the file"));

		System.clearProperty("dibo.log.dir");
		System.setProperty("log4j.properties", console.getPath());
		JQEnvVariable.startAutoReloadConfigureThread();
		// The reload thread sets the property asynchronously, so poll up to 500 times 10 ms, five
		// seconds, before asserting.
		for (int i = 0; i < 500 && System.getProperty("dibo.log.dir") == null; i++) {
			Thread.sleep(10);
		}
		assertEquals("logs/", System.getProperty("dibo.log.dir"));
	}

	@Test
	public void operationSystemByPrefix() {
		assertEquals(OperationSystem.Linux, OperationSystem.byKey("Linux 5.x"));
		assertEquals(OperationSystem.Windows, OperationSystem.byKey("Windows 10"));
		// Names matching no known prefix map to Unkonwn.
		assertEquals(OperationSystem.Unkonwn, OperationSystem.byKey("Mac OS X"));
		assertEquals(OperationSystem.byKey(System.getProperty("os.name")), JQEnvVariable.getOs());
		assertEquals("linux", OperationSystem.Linux.keyValue());
	}
}
