/*
 * Exercises the HTML, socket and URL helpers of the net package through static calls, checking
 * each result against fixed inputs. The HTML tests cover an escape/unescape round trip, URL path
 * names, charset detection from page bytes, path normalising, link extraction and plain-text
 * conversion. The socket test needs a live loopback listener while the port checks run, so its
 * checks sit inside the try block that keeps the listener open.
 */
package com.alrivel.bigdata.net;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

import org.junit.Test;

public class NetTest {

	@Test
	public void htmlEscapeThenUnescapeGivesTheTextBack() {
		// Mixes markup characters, quotes and non-ASCII symbols so the round trip covers all three
		// kinds of text.
		String text = "a < b & c > \"d\" © ® × ÷";
		String escaped = HtmlCharacter.escapeHtml(text);
		assertFalse(escaped.contains("<"));
		assertEquals(text, HtmlCharacter.unescapeHtml(escaped));
		// Only one level of escaping is undone: the amp entity becomes an ampersand and the text
		// after it stays as it is.
		assertEquals("&lt;", HtmlCharacter.unescapeHtml("&amp;lt;"));
		assertNull(HtmlCharacter.escapeHtml(null));
		// Numeric references are decoded by value, so the leading zeros in the second reference
		// still give A.
		assertEquals("中A&#65;", HtmlCharacter.converteHtmlUTF8("&#20013;&#00065;&#65;"));
		assertEquals("a<br>b&nbsp;c", HtmlCharacter.String2html("a\nb c"));
		assertEquals("&nbsp;", HtmlCharacter.getHtmlNotBlankSpace());
	}

	@Test
	public void htmlProcessing() {
		// The last path segment comes back without its extension; a trailing slash yields the
		// directory name, and a string with no slash comes back whole.
		assertEquals("page", HtmlProcessUtil.getUrlLastName("http://h.com/dir/page.html"));
		assertEquals("dir", HtmlProcessUtil.getUrlLastName("http://h.com/dir/"));
		assertEquals("plain", HtmlProcessUtil.getUrlLastName("plain"));

		byte[] gbk = "<html><head><meta charset=\"GBK\"></head>".getBytes();
		// A meta charset declaration wins; with no declaration and a null default UTF-8 is
		// expected, a short input falls back to the given default, and an empty declared charset
		// counts as absent.
		assertEquals("GBK", HtmlProcessUtil.findCharset(gbk, null).name());
		assertEquals(StandardCharsets.UTF_8, HtmlProcessUtil.findCharset("<html><body>no meta</body>".getBytes(), null));
		assertEquals(StandardCharsets.ISO_8859_1, HtmlProcessUtil.findCharset("short".getBytes(), StandardCharsets.ISO_8859_1));
		assertEquals(StandardCharsets.UTF_8, HtmlProcessUtil.findCharset("<meta charset=\"\"><body>empty</body>".getBytes(), null));

		// Doubled slashes after the host collapse, dot segments drop and each parent segment
		// removes the one before it, so a/./b/../c//d becomes a/c/d.
		assertEquals("http://h.com/a/c/d", HtmlProcessUtil.refine("http://h.com//a/./b/../c//d"));
		assertEquals("http://h.com/a/", HtmlProcessUtil.refine("http://h.com/a/b/.."));

		// The anchor and the iframe both count as link tags, so two tags are expected and each
		// must yield an address on this host.
		String html = "<p>x <a href=\"http://h.com/1\">one</a> <iframe src=\"http://h.com/2\"></iframe></p>";
		Collection<String> tags = HtmlProcessUtil.findAllATags(html);
		assertEquals(2, tags.size());
		assertTrue(tags.contains("<a href=\"http://h.com/1\">one</a>"));
		for (String tag : tags) {
			assertTrue(tag, HtmlProcessUtil.retrieveHref(tag).startsWith("http://h.com/"));
		}
		// A tag without href gives an empty string, not null.
		assertEquals("", HtmlProcessUtil.retrieveHref("<a name=x>"));

		String page = "<html><script>var a=1;</script><style>p{}</style><!-- note -->"
				+ "<p>Hello &amp; welcome</p>line<br>next</html>";
		// Script and style bodies and the comment are dropped, the entity is decoded, the
		// paragraph end gives a blank line and the br gives one newline.
		assertEquals("Hello & welcome\n\nline\nnext", HtmlProcessUtil.htmlToPlainText(page));
	}

	@Test
	public void aListeningLocalPortIsOpenAndSkipped() throws Exception {
		// Port 0 asks the system for any free port, and binding to loopback keeps the listener
		// local.
		try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
			int port = server.getLocalPort();
			assertTrue(SocketExt.isOpened(port));
			assertTrue(SocketExt.isRemoteServerOpen("localhost", port));
			int free = SocketExt.chooseUnusedPort(port);
			assertTrue(free > port);
			assertFalse(SocketExt.isOpened(free));
		}
		assertEquals(-1, SocketExt.chooseUnusedPort(80));
		assertTrue(SocketExt.retriveLocalIp2().matches("\\d+\\.\\d+\\.\\d+\\.\\d+"));
		assertTrue(SocketExt.retriveLocalIp2("10.1").matches("\\d+\\.\\d+\\.\\d+\\.\\d+"));
		SocketExt.main(new String[] { "40000" });
	}

	@Test
	public void onlyTheHostIsReversed() throws Exception {
		// The query repeats the host so the test shows only the host part is reversed: a.b.com
		// becomes com.b.a while the query keeps a.b.com.
		URL url = new URL("http://a.b.com/x?ref=a.b.com");
		assertEquals("http://com.b.a/x?ref=a.b.com", UrlExt.reverseHostUrl(url));
		assertEquals("com.b.a/x?ref=a.b.com", UrlExt.reverseHostUrlNoProtocol(url));
		// A file URL has no host, so it is expected back unchanged.
		assertEquals("file:/tmp/x", UrlExt.reverseHostUrl(new URL("file:/tmp/x")));
	}
}
