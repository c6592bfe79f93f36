/*
 * Receives one result of type R through a single callback.
 */
package com.alrivel.bigdata.lang;

public interface ICallbacker<R>{
	void callback(R result);
}
