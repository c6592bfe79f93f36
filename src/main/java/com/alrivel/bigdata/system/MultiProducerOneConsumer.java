/*
 * Fans one argument out to every registered producer and merges their answers for a single waiting
 * caller. process() puts a new MpcTask on each producer's queue, counts how many queues accepted
 * it, then blocks on the task's products queue until that many results arrive or the timeout
 * passes. Each named producer owns one queue and its own SingleProcess threads, which take tasks,
 * run the producer's processor and save either its result or EMPTY_PRODUCER_RESULT. The products
 * monitor is the lock shared by the consumer and all producer threads, and collectResult merges
 * whatever has arrived.
 */
package com.alrivel.bigdata.system;

import com.alrivel.bigdata.container.IDataCollector;
import com.alrivel.bigdata.exception.JQException;
import com.alrivel.bigdata.lang.IProcessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

public class MultiProducerOneConsumer<A> implements IProcessor<A, MultiProducerOneConsumer<A>.MpcTask>{
	/**
	 * Per-call state: the argument, how many producers must answer, their results in products and
	 * any exceptions they threw. producerNumber starts at -1, so no save can match the count
	 * before the consumer has set it.
	 */
	public class MpcTask{		
		A taskData;
		int producerNumber=-1;
		IDataCollector result=null;
		/**
		 * Synchronized because threads of different producers can fail on the same task at the
		 * same time.
		 */
		List<Exception> exceptions = Collections.synchronizedList(new LinkedList<Exception>());
		
		void addException(Exception e){
			exceptions.add(e);
		}
		public List<Exception> getExceptins(){
			return exceptions;
		}
		public boolean allSuccessful(){
			if(exceptions.size()==0){
				return true;
			}
			return false;
		}
		
		
		LinkedBlockingQueue<IDataCollector> products = new LinkedBlockingQueue<IDataCollector>();
		MpcTask(A argument){
			taskData = argument;
		}

		A getTaskData(){
			return taskData;
		}
		
		int getProducerNumber(){
			return producerNumber;
		}

		/**
		 * Compares the count under the same lock that saves take, so results that all arrived
		 * before this call skip the wait; otherwise a notify from a save or from
		 * setProducerNumber, or the timeout, ends it.
		 */
		void waitUntilFinished(long timeOut) throws InterruptedException{
			synchronized (products) {
				if(producerNumber!=products.size()){//可能已经都返回了
					products.wait(timeOut);
				}
			}
		}
		
		/**
		 * Producers may finish before the count is known, and until then saves compare against -1;
		 * so if all 3 results are already in when the count 3 is set, the notify happens here.
		 */
		void setProducerNumber(int producerNumber){
			synchronized (products) {
				this.producerNumber = producerNumber;
				if(this.producerNumber==products.size()){
					products.notify();
				}
			}
		}
		
		public IDataCollector getResult() {
			return result;
		}

		/**
		 * Uses the first non-empty result as the accumulator and passes every later non-empty one
		 * to its collect method; for example, results [EMPTY, r1, r2] give r1 after
		 * r1.collect(r2). If every result is EMPTY, or none arrived, result stays null.
		 */
		void collectResult(){
			IDataCollector rs = result;
			idatacollector:
			while(rs==null&&!products.isEmpty()){
				IDataCollector dc = products.poll();
				if(dc == EMPTY_PRODUCER_RESULT)
					continue idatacollector;
				rs = dc;
			}
			while(!products.isEmpty()){
				IDataCollector dc = products.poll();
				if(dc == EMPTY_PRODUCER_RESULT)
					continue;
				rs.collect(dc);
			}
			if(rs==null)
				System.out.println("Error");
			result = rs;
		}
		
		/**
		 * Called once per producer that accepted the task, for failures and drained tasks too, so
		 * the size can reach producerNumber; the notify fires on the save that makes them equal.
		 */
		void saveProducerResultThenNotify(IDataCollector result){
			synchronized (products) {
				products.add(result);
				if(products.size()==producerNumber){
					products.notify();
				}
			}
		}		
	}
	
	
	/**
	 * Producer name to that producer's task queue; process() sends to these values, so a producer
	 * gets tasks only while its queue is registered here.
	 */
	Map<String,BlockingQueue<MpcTask>> producerFeeds= new ConcurrentHashMap<String,BlockingQueue<MpcTask>>();
	
	class MultiThreadProducer{
		int processThreadNum = 1;
		IProcessor<A,IDataCollector> processor = null;
		List<ExceptionThread> processThreads = new ArrayList<ExceptionThread>();
		BlockingQueue<MpcTask> taskQueue = null;
		
		MultiThreadProducer(IProcessor<A,IDataCollector> processor,BlockingQueue<MpcTask> taskQueue,
				int processThreadNum){
			this.processor = processor;
			this.taskQueue = taskQueue;
			this.processThreadNum = processThreadNum;
			for(int i=0;i<this.processThreadNum;i++){
				ExceptionThread t = new SingleProcess(processor,taskQueue);
				processThreads.add(t);
				t.start();
			}
		}
		
		public void stop(){
			// Each thread exits on the first LAST_TASK it takes, so twice as many markers as
			// threads leaves one for every thread, and the joins then wait for all of them to end.
			for(int i=0;i<processThreadNum*2;i++){
				taskQueue.offer(LAST_TASK);
			}
			for(ExceptionThread t: processThreads){
				try {
					t.join();
				} catch (InterruptedException e) {
					LOG.warn(e.getMessage(), e);
				}
			}			
		}
	}
	
	Map <String, MultiThreadProducer> producersMap = new ConcurrentHashMap<String,MultiThreadProducer>();
	long taskTimeout = 1000;
	int threadsNumofProducer= 1;
	
	/**
	 * Identity marker for a producer that gave no result (a failure, a rejected offer or removal);
	 * it counts toward the expected total, but collectResult skips it.
	 */
	public static final IDataCollector EMPTY_PRODUCER_RESULT = new IDataCollector() {			public void collect(IDataCollector data) {}};
	
	/**
	 * Stop marker compared by identity; as an instance field, each consumer has its own.
	 */
	public final MpcTask LAST_TASK = new MpcTask(null);
	
	class SingleProcess extends ExceptionThread{
		BlockingQueue<MpcTask> argumentsQueue = null;
		IProcessor<A,IDataCollector> processor = null;
		
		public SingleProcess(IProcessor<A,IDataCollector> processor,BlockingQueue<MpcTask> taskQueue){
			argumentsQueue = taskQueue;
			this.processor = processor;
		}
				
		void addTask(MpcTask task){
			boolean added = argumentsQueue.offer(task);//也许无法添加成功，比如队列满了
			if(!added)
				task.saveProducerResultThenNotify(EMPTY_PRODUCER_RESULT);
		}
		
		@Override
		public void run() {
			MpcTask task;
			// An exception of the processor is recorded first, then saved as an empty result, so
			// the consumer never wakes before it is recorded.
			while(!shouldShutDown()){
				try {
					task = argumentsQueue.take();
					if(task==LAST_TASK){//停止标记，退出线程
						break;
					}
					try {
						IDataCollector dc = processor.process(task.getTaskData());
						task.saveProducerResultThenNotify(dc);
					} catch (Exception e) {
						task.addException(e);
						task.saveProducerResultThenNotify(EMPTY_PRODUCER_RESULT);
						LOG.warn(e.getMessage(), e);
					}
				} catch (InterruptedException e) {
					LOG.warn(e.getMessage() ,e);
				} catch (Exception e) {
					LOG.warn(e.getMessage(),e);
				}
			}
		}
	}
	
	
	public MultiProducerOneConsumer(long consumerWaitMaxMilli){
		this.taskTimeout = consumerWaitMaxMilli;
	}
	
	public MultiProducerOneConsumer(long consumerWaitMaxMilli,int threadNumofProducer){
		this.threadsNumofProducer = threadNumofProducer;
		this.taskTimeout = consumerWaitMaxMilli;
	}
	
	public void addProducer(String name,IProcessor<A,IDataCollector> producer){
		addProducer(name,producer,threadsNumofProducer);
	}
	
	/**
	 * A second call with the same name removes the old producer first, stopping its threads.
	 */
	public void addProducer(String name,IProcessor<A,IDataCollector> producer,int threadNum){
		if(producersMap.containsKey(name))
			removeProducer(name);
		BlockingQueue<MpcTask> newQueue = new LinkedBlockingQueue<MultiProducerOneConsumer<A>.MpcTask>();
		// The threads start inside this constructor before the queue is put in producerFeeds, so
		// they block on take until process() can reach the queue.
		MultiThreadProducer mproducer = new MultiThreadProducer(producer,newQueue,threadNum);
		this.producersMap.put(name,mproducer);
		this.producerFeeds.put(name,newQueue);
		
	}
	
	public IProcessor<A,IDataCollector> removeProducer(String name){
		MultiThreadProducer mproducer= producersMap.remove(name);
		if(mproducer==null){
			LOG.warn("Remove producer error."
					+"Does NOT found producer named:"+name);
			return null;
		}
		// Stops the threads before draining, so each leftover task is answered with
		// EMPTY_PRODUCER_RESULT here and its consumer stops waiting for this producer.
		mproducer.stop();
		BlockingQueue<MpcTask> queue = producerFeeds.remove(name);
		while(!queue.isEmpty()){
			try {
				queue.take().saveProducerResultThenNotify(EMPTY_PRODUCER_RESULT);
			} catch (InterruptedException e) {
				LOG.warn(e.getMessage(),e);
			}
		}
		return mproducer.processor;
	}
	
	static final Logger LOG = Logger.getLogger(MultiProducerOneConsumer.class);

	@Override
	public MpcTask process(A argument) throws JQException {
		MpcTask task= new MpcTask(argument);
		int producerNumber = 0;
		// A queue that rejects the offer is not counted, so the wait covers only producers that
		// will answer; with no producers the count is 0 and the wait returns at once.
		for(BlockingQueue<MpcTask> bq:this.producerFeeds.values()){
			if(bq.offer(task))
				producerNumber++;
		}
		task.setProducerNumber(producerNumber);
		try {
			task.waitUntilFinished(taskTimeout);
		} catch (InterruptedException e) {
			throw new JQException(e.getMessage(),e);
		}
		task.collectResult();
		return task;
	}
}
