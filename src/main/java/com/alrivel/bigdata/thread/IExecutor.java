package com.alrivel.bigdata.thread;

/**
 * The Executor interface.
 * @param <T> the type of the object to process
 * @param <V> the result type
 */
public interface IExecutor<T, V> {
    /** execute the executor.
     * Notice:please catch the Exception in the implemented class, and add try... catch... finally block to handle everything
     * @param target the object to process
     * @return the result
     */
	V execute(final T target);
}
