package com.alrivel.bigdata.container;

import java.util.LinkedHashSet;

/**
 * simple pool keeping idle and working elements
 */
public class JQPool<E> {
	LinkedHashSet<E> idelSet = new LinkedHashSet<E>();
	LinkedHashSet<E> workingSet = new LinkedHashSet<E>();
	public JQPool(){
		
	}
	/**
	 * get one elements from pool, and it will be not usable in pool & it will be added to working pool
	 * @return  E or null when pool is empty
	 */
	public synchronized E get(){
		if (idelSet.size()>0){
			// Hands out the oldest idle element, since LinkedHashSet keeps insertion order.
			E e = idelSet.iterator().next();
			if (e!= null){
				idelSet.remove(e);
				workingSet.add(e);
			}
			return e;
		}else{
			return null;
		}
	}
	/**
	 * element will be removed from working pool & it added into pool of usage
	 * @param e
	 */
	public synchronized void put(E e){
		// put does not check that e came from get, so any new element joins the idle set.
		if (e!= null){
			workingSet.remove(e);
			idelSet.add(e);
		}
	}
	/**
	 * The size methods are not synchronized, so their values may be stale while another thread
	 * calls get or put.
	 */
	public int idelSize(){
		return idelSet.size();
	}
	public int workingSize(){
		return workingSet.size();
	}
	public boolean hasMore(){
		if (idelSize()>0){
			return true;
		}
		return false;
	}
	public int size(){
		return workingSize()+idelSize();
	}
}
