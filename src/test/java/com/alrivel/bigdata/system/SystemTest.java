/*
 * Covers cryptographic helpers, a dispatcher for named mains, a time-limited executor, an
 * interruptible sleep and a timing log. The tests share only mainArgs, a static list that the Echo
 * main fills and the dispatcher test clears first. The timing log test also runs two threads on
 * one mark to check that shared use raises no exception.
 */
package com.alrivel.bigdata.system;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.junit.Test;

import com.alrivel.bigdata.container.JQPair;
import com.alrivel.bigdata.exception.JQException;

public class SystemTest {

	@Test
	public void desRoundTripAndBadKey() throws Exception {
		// An eight-byte key is used; a three-byte key must fail both ways, as must ciphertext
		// whose 11 bytes are not a whole 8-byte DES block.
		byte[] key = "12345678".getBytes();
		byte[] secret = DESEncriptTool.des_crypt(key, "secret text".getBytes());
		assertEquals("secret text", new String(DESEncriptTool.des_decrypt(key, secret)));
		// Each pair holds a key and a ciphertext, and every pair must raise JQException rather
		// than a raw cryptography exception.
		for (byte[][] bad : new byte[][][] { { "123".getBytes(), secret }, { key, "not a block".getBytes() } }) {
			try {
				DESEncriptTool.des_decrypt(bad[0], bad[1]);
				fail();
			} catch (JQException e) {
			}
		}
		try {
			DESEncriptTool.des_crypt("123".getBytes(), secret);
			fail();
		} catch (JQException e) {
		}
	}

	@Test
	public void rsaRoundTripAlsoThroughARebuiltKey() throws Exception {
		JQPair<PublicKey, PrivateKey> kv = RSAEncriptTool.generateRSAKey(1024);
		// In the returned pair, getName holds the public key and getValue the private one.
		byte[] c = RSAEncriptTool.rsaEncrypt("hi".getBytes(), kv.getName());
		assertEquals("hi", new String(RSAEncriptTool.rsaDecrypt(c, kv.getValue())));

		JQPair<RSAPublicKeySpec, RSAPrivateKeySpec> spec = RSAEncriptTool.generateRSAKeySpec(1024);
		BigInteger modulus = spec.getName().getModulus();
		// The public key is rebuilt from the spec's modulus and exponent alone, while the private
		// key comes straight from the JDK factory, so decryption succeeds only if the rebuilt key
		// matches.
		PublicKey rebuilt = RSAEncriptTool.generatePublicKey(modulus, spec.getName().getPublicExponent());
		PrivateKey pri = KeyFactory.getInstance("RSA").generatePrivate(spec.getValue());
		assertEquals("spec", new String(RSAEncriptTool.rsaDecrypt(RSAEncriptTool.rsaEncrypt("spec".getBytes(), rebuilt), pri)));

		// Standard output is swapped to capture what main prints and restored in finally even if
		// main throws.
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		try {
			RSAEncriptTool.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		assertTrue(out.toString().contains("RSA public key"));
	}

	/**
	 * Echo appends its arguments here, which lets the dispatcher test see which main ran and with
	 * what.
	 */
	static List<String> mainArgs = new ArrayList<>();

	public static class Echo {
		public static void main(String[] args) {
			mainArgs.addAll(Arrays.asList(args));
		}
	}

	public static class Broken {
		public static void main(String[] args) {
			throw new IllegalStateException("broken");
		}
	}

	@Test
	public void multiMainRunsTheNamedMain() throws Exception {
		MultiMain mm = new MultiMain();
		mm.add("echo", new Echo(), "prints");
		mm.add("broken", new Broken(), "throws");
		// A plain string has no main method, so invoking it must fail in the same way as an
		// unknown name.
		mm.add("none", "no main here", "nothing");
		// Help lists entries sorted by name, each as name, two tabs and description, one per line.
		assertEquals("broken\t\tthrows\necho\t\tprints\nnone\t\tnothing\n", mm.listHelp());
		mainArgs.clear();
		mm.pmain(new String[] { "echo", "a", "b" });
		assertEquals(Arrays.asList("a", "b"), mainArgs);
		mm.pmain(new String[] { "-h" });
		for (String name : new String[] { "broken", "none", "missing" }) {
			try {
				// A main that throws, an object without main and an unknown name must all surface
				// as JQException.
				mm.invokeMain(name, new String[0]);
				fail(name);
			} catch (JQException e) {
			}
		}
	}

	@Test
	public void timeLimitExecutorGivesResultTimeoutOrException() throws Exception {
		assertEquals("ok", new TimeLimitExecutor<String>() {
			@Override
			public String executor() {
				return "ok";
			}
		}.start(5000));
		// With a 50 ms limit and a 10 s body, start must throw TimeoutException.
		try {
			new TimeLimitExecutor<String>() {
				@Override
				public String executor() {
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {
					}
					return "late";
				}
			}.start(50);
			fail();
		} catch (TimeoutException e) {
		}
		try {
			new TimeLimitExecutor<String>() {
				@Override
				public String executor() throws JQException {
					throw new JQException("failed");
				}
			}.start(5000);
			fail();
		} catch (JQException e) {
			// The exception from executor comes back wrapped, so its message is on the cause.
			assertEquals("failed", e.getCause().getMessage());
		}
		// With the interrupt flag already set, the sleep must return at once and clear the flag
		// rather than wait five seconds.
		Thread.currentThread().interrupt();
		long start = System.currentTimeMillis();
		ThreadExt.sleep(5000);
		assertTrue(System.currentTimeMillis() - start < 4000);
		assertFalse(Thread.interrupted());
	}

	@Test
	public void timeLogMeasuresEachMark() throws Exception {
		TimeLog.timeStart("mark");
		Thread.sleep(20);
		// GettimeEnd returns the elapsed milliseconds and removes the mark, so a second read gives
		// -1.
		assertTrue(TimeLog.GettimeEnd("mark") >= 20);
		assertEquals(-1, TimeLog.GettimeEnd("mark"));
		String id = TimeLog.timeStart();
		TimeLog.printTimeEndOnStdOut(id);
		assertEquals(-1, TimeLog.GettimeEnd(id));
		id = TimeLog.timeStart();
		TimeLog.printTimeEndOnStdOutWithMark(id, "info");
		id = TimeLog.timeStart();
		TimeLog.printTimeEnd2Log(id, "info");
		assertEquals(-1, TimeLog.GettimeEnd(id));

		// newTimeStart keys its mark by the caller's class and method name, which this string
		// rebuilds so the test can read that mark directly.
		String callerMark = getClass().getName() + "_timeLogMeasuresEachMark";
		TimeLog.newTimeStart();
		assertTrue(TimeLog.GettimeEnd(callerMark) >= 0);
		TimeLog.newTimeStart();
		TimeLog.newTimeEnd2Log("caller");
		assertEquals(-1, TimeLog.GettimeEnd(callerMark));

		// two threads sharing one mark
		List<Throwable> errors = java.util.Collections.synchronizedList(new ArrayList<>());
		List<Thread> threads = new ArrayList<>();
		// Two threads each start and end the same mark 200000 times; any exception goes into
		// errors, which must stay empty.
		for (int t = 0; t < 2; t++) {
			threads.add(new Thread(() -> {
				try {
					for (int i = 0; i < 200000; i++) {
						TimeLog.timeStart("shared");
						TimeLog.GettimeEnd("shared");
					}
				} catch (Throwable e) {
					errors.add(e);
				}
			}));
		}
		for (Thread t : threads) {
			t.start();
		}
		for (Thread t : threads) {
			t.join();
		}
		assertEquals(new ArrayList<Throwable>(), errors);
	}
}
