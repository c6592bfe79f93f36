/*
 * Runs a subclass's executor() on a separate thread and gives up after a time limit. start wraps
 * executor() in a Callable and runs it on a ResultThread, which stores the return value or the
 * thrown exception, then polls that thread until it ends or the limit passes. A thread still
 * running is interrupted and a TimeoutException thrown; a stored exception is rethrown wrapped in
 * JQException.
 */
package com.alrivel.bigdata.system;

import com.alrivel.bigdata.exception.JQException;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeoutException;

public  abstract class TimeLimitExecutor<T>
{
       /**
        * 可以返回结果并记录异常的线程体
        */
       static class ResultThread<T> extends Thread{
    	   Callable<T> callable = null;
    	   T result= null;
    	   Exception exception= null;
    	   public  ResultThread(Callable<T> callable){
    		   this.callable = callable;
    	   }
    	   
    	   @Override
    	   public void run(){
    		   // The exception is kept instead of thrown so that start can report it on the
    		   // caller's thread.
    		   try {
				result= callable.call();		
    		   } catch (Exception e) {
    			   exception = e;
    		   }
    	   }
    	   
    	   public T getResult(){
    		   return result;
    	   }
    	   public Exception getException(){
    		   return exception;
    	   }
    	   public boolean hasException(){
    		   if(exception!=null)
    			   return true;
    		   return false;
    	   }
       }
       
       public  abstract T executor() throws JQException;
       
       public  T start(long millisecondTimeout)
           throws TimeoutException,JQException
       {
            T result=null;
            Callable<T> cAble = new Callable<T>() {
					public T call() throws Exception {
						return executor();
					}};
            ResultThread<T> t= new ResultThread<T>(cAble);
            t.start();
            int sleepTimes= 0;
            
            // Each round sleeps about 1 ms, so the limit counts polls: a limit of 500 allows 500
            // sleeps before giving up.
            while(sleepTimes< millisecondTimeout)
            {
                if (!t.isAlive())
                    break;
                ThreadExt.sleep(1);
                sleepTimes++;

            }
            // Once isAlive returns false, the Java memory model makes the finished thread's writes
            // to result and exception visible here.
            if (t.isAlive())
            {
                // The interrupt only asks executor() to stop; the thread keeps running until its
                // code reacts to it.
                t.interrupt();
                throw new TimeoutException();
            }else{
            	result =t.getResult();
            	if(t.hasException()){
            		throw new JQException(t.getException());
            	}
            }
            return result;
       }

      
   }
