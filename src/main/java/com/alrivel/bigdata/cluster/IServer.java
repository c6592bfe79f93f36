package com.alrivel.bigdata.cluster;

import java.io.IOException;

public interface IServer {

	/**
	 * Starts the server.
	 * 
	 * @throws IOException
	 */
	public abstract void start() throws IOException;

	/**
	 * Suspend the current request thread until the server shutdown.
	 * 
	 * @throws InterruptedException
	 */
	public abstract void join() throws InterruptedException;

	/**
	 * Stops the server; the counterpart of start, which join waits for.
	 */
	public abstract void stop();

}
