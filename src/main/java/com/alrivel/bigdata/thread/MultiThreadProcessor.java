/*
 * Hands items from producer threads to a fixed pool of workers, which pass each item to the
 * callback. add() appends to a bounded list and waits while it is full. Each worker polls under
 * the queue lock, counts the item as in flight, and wakes a waiting producer. Idle workers sleep
 * on readLock, which add() and finish() signal. finishQueue() waits on the queue monitor until
 * nothing is queued or in flight. finish() sets the flag, wakes the workers so they drain the
 * queue and exit, then shuts down the pool.
 */
package com.alrivel.bigdata.thread;

import com.alrivel.bigdata.lang.ICallbacker;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

public class MultiThreadProcessor<T> {
    private static final Logger LOG = Logger.getLogger(MultiThreadProcessor.class);
    /**
     * Called once per polled item on a worker thread; exceptions it throws are logged, not
     * propagated.
     */
    private ICallbacker<T> callback;
    private ExecutorService exec;
    private LinkedList<T> queue = new LinkedList<T>();
    /**
     * Volatile because workers read it outside any lock; it is written under readLock so a
     * sleeping worker cannot miss it.
     */
    private volatile boolean finished = false;
    private int maxBufferSize = 10000;
    /**
     * Counts items taken from the queue whose callback has not yet returned.
     */
    private AtomicInteger processingCounter = new AtomicInteger(0);
    private Object readLock = new Object();

    public MultiThreadProcessor(ICallbacker<T> callback, int nThreads, int maxBufferSize) {
        this.callback = callback;
        // A non-positive size is raised to 1, so with 0 the queue still holds one item before
        // add() waits.
        if (maxBufferSize <= 0) {
            maxBufferSize = 1;
        }
        this.maxBufferSize = maxBufferSize;
        this.exec = Executors.newFixedThreadPool(nThreads);
        // Starts one looping worker per pool thread, so processing begins as soon as add() is
        // called.
        for (int i = 0; i < nThreads; i++) {
            exec.execute(new ProcessThread());
        }
    }

    public int getQueueSize() {
        synchronized(this.queue) {
            return this.queue.size();
        }
    }

    public void add(T obj) {
        synchronized(this.queue) {
            try {
                // Woken by a worker after a poll leaves the queue below maxBufferSize; if
                // interrupted, the error is logged and the item is added anyway.
                if (this.queue.size() >= maxBufferSize) {
                    this.queue.wait();
                }
            } catch (InterruptedException e) {
            	LOG.error(e.getMessage(), e);
            }
            this.queue.add(obj);
            // Wakes one idle worker per added item.
            synchronized(this.readLock) {
                this.readLock.notify();
            }
        }
    }

    // blocks until the queue is empty and no item is being processed
    public void finishQueue() {
        synchronized(this.queue) {
            // Rechecks after each wake-up because the queue monitor is also notified when a poll
            // frees room.
            while (this.queue.size() > 0 || this.processingCounter.get() > 0) {
                try {
                    this.queue.wait();
                } catch (InterruptedException e) {
                    LOG.error(e.getMessage(), e);
                }
            }
        }
    }
    
    public void finish(final long timeout, final TimeUnit unit) {
        synchronized(this.readLock) {
            this.finished = true;
            this.readLock.notifyAll();
        }
        // Workers already running keep draining the queue, and awaitTermination returns after the
        // timeout even if they have not finished.
        this.exec.shutdown();
        try {
            this.exec.awaitTermination(timeout, unit);
        } catch (InterruptedException e) {
        	LOG.error(e.getMessage(), e);
        }
    }

    class ProcessThread implements Runnable {
        @Override
        public void run() {
            // After finish(), workers continue until the queue is empty, so items added earlier
            // are still processed.
            while (!finished || queue.size() > 0) {
                T obj = null;
                synchronized(queue) {
                    obj = queue.poll();
                    if (obj != null) {
                        processingCounter.incrementAndGet();
                        // Wakes one producer waiting in add() on a full queue.
                        if (queue.size() < maxBufferSize) {
                            queue.notify();
                        }
                    }
                }
                if (obj == null) {
                    try {
                        synchronized(readLock) {
                            // add() notifies under readLock after adding, so an item added since
                            // the poll is seen here instead of its notify being missed.
                            if (!finished && queue.size() == 0) {
                                readLock.wait();
                            }
                        }
                    } catch (InterruptedException e) {
                    	LOG.error(e.getMessage(), e);
                    }
                    continue;
                }
                try {
                    callback.callback(obj);
                } catch (Exception e) {
                	LOG.error(e.getMessage(), e);
                } finally {
                	processingCounter.decrementAndGet();
                    // The unlocked checks avoid taking the queue lock after most items; the same
                    // conditions are checked again under the lock before finishQueue is woken.
                    if (queue.size() == 0) {
                        if (processingCounter.get() == 0) {
                            synchronized(queue) {
                                if (queue.size() == 0) {
                                    if (processingCounter.get() == 0) {
                                        queue.notify();
                                    }
                                } 
                            }
                        } 
                    } 
                }
            }
        }

    }
}
