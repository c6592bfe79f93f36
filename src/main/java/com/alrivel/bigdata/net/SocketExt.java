/*
 * Probes TCP ports by trying to connect to them, picks a free local port by scanning upward, and
 * looks up a private IPv4 address of this machine. A port counts as open only when a Socket
 * connects to it; any failure counts as closed. chooseUnusedPort builds on isOpened, which in turn
 * calls isRemoteServerOpen for 127.0.0.1. Both IP lookups walk the network interfaces and stop
 * once they hit a 192.168.x.x or 10.x.x.x address.
 */
package com.alrivel.bigdata.net;

import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;

public final class SocketExt {

	/**
	 * 判断指定的host，port上是否有网络服务
	 * 
	 * @param host
	 * @param port
	 * @return
	 */
	public static boolean isRemoteServerOpen(String host, int port) {
		// The constructor connects at once and blocks with no explicit timeout. An unknown host, a
		// refused connection or any other exception gives false.
		Socket client = null;
		try {
			client = new Socket(host, port);
			client.close();
		} catch (Exception e) {
			return false;
		} finally {
			if (client != null)
				try {
					// A second close() on an already closed Socket has no effect. A failure here
					// turns the result into false even after a successful connect.
					client.close();
				} catch (IOException e) {
					return false;
				}
		}

		return true;
	}

	/**
	 * 判断本地的port是否有网络服务
	 * 
	 * @param port
	 * @return
	 */
	public static boolean isOpened(int port) {
		return isRemoteServerOpen("127.0.0.1", port);
	}

	public static String retriveLocalIp2() {
		String ip = "127.0.0.1";
		// 选择内网IPv4地址（192.168.x.x 或 10.x.x.x），找不到则返回127.0.0.1
		try {
			// The outer loop stops once the inner loop breaks on a private address. Because of the
			// inner "continue", a scan that finds none leaves ip holding the last IPv4 address
			// seen, such as a public one, rather than 127.0.0.1.
			for (Enumeration<NetworkInterface> e1 = NetworkInterface
					.getNetworkInterfaces(); e1.hasMoreElements()
					&& (ip.equals("127.0.0.1") || !(ip.matches("192\\.168\\.\\d+\\.\\d+") || ip
							.matches("10\\.\\d+\\.\\d+\\.\\d+")));) {
				NetworkInterface ni = e1.nextElement();

				for (Enumeration<InetAddress> e2 = ni.getInetAddresses(); e2.hasMoreElements();) {
					InetAddress ia = e2.nextElement();
					if (ia instanceof Inet6Address)
						continue; // skip ipv6
					ip = ia.getHostAddress();
					if (ip.equals("127.0.0.1")
							|| !(ip.matches("192\\.168\\.\\d+\\.\\d+") || ip
									.matches("10\\.\\d+\\.\\d+\\.\\d+")))
						continue;
					break;
				}
			}
		} catch (SocketException e) {
			// On failure, whatever address was picked so far is returned.
			e.printStackTrace();
		}
		if (!ip.matches("\\d+\\.\\d+\\.\\d+\\.\\d+")) {
			ip = "127.0.0.1";
		}

		return ip;
	}

	@Deprecated
	public static String retriveLocalIp2(String netSegment) {
		String ip = "127.0.0.1";
		// 选择内网IPv4地址（192.168.x.x 或 10.x.x.x），找不到则返回127.0.0.1
		// The segment's head before its first ".0", or the whole segment when it has none.
		int zero = netSegment.indexOf(".0");
		String netBegin = zero == -1 ? netSegment : netSegment.substring(0, zero);
		try {
			for (Enumeration<NetworkInterface> e1 = NetworkInterface
					.getNetworkInterfaces(); e1.hasMoreElements()
					&& (ip.equals("127.0.0.1")
							|| !(ip.matches("192\\.168\\.\\d+\\.\\d+") || ip
									.matches("10\\.\\d+\\.\\d+\\.\\d+")) || !ip
								.startsWith(netBegin));) {
				NetworkInterface ni = e1.nextElement();
				for (Enumeration<InetAddress> e2 = ni.getInetAddresses(); e2.hasMoreElements();) {
					InetAddress ia = e2.nextElement();
					if (ia instanceof Inet6Address)
						continue; // skip ipv6
					ip = ia.getHostAddress();
					if (ip.equals("127.0.0.1")
							|| !(ip.matches("192\\.168\\.\\d+\\.\\d+") || ip
									.matches("10\\.\\d+\\.\\d+\\.\\d+")))
						continue;
					break;
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
			// Failing to list the interfaces ends the whole JVM with status -1.
			System.exit(-1);
		}
		if (!ip.matches("\\d+\\.\\d+\\.\\d+\\.\\d+")) {
			ip = "127.0.0.1";
		}
		return ip;
	}

	/**
	 * 根据指定的端口，从该端口开始向上（当该端口被占用时）选择未使用的端口。
	 * 
	 * @param fromPortNumber
	 * @return
	 */
	public static int chooseUnusedPort(int fromPortNumber) {
		final int MAX_PORT = 65000;
		// Only ports from 1025 to 64999 are tried, so a start outside that range returns -1 at
		// once. A port is chosen when nothing accepts a connection on it, but it is not reserved.
		for (int port = fromPortNumber; port < MAX_PORT && port > 1024; port++) {
			if (!isOpened(port)) {
				return port;
			}
		}
		return -1;
	}

	public static void main(String[] args) {
		// Expects the start port as the first argument.
		int p = Integer.parseInt(args[0]);
		System.out.println(isOpened(p));
		System.out.println(chooseUnusedPort(p));
	}
}
