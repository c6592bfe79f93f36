/*
 * Merges any number of sorted pipes into one sorted pipe by pairing them into a tree of
 * TwoPipeMerge nodes. Building happens once in the constructor, and because each TwoPipeMerge
 * reads ahead one object per input, every input pipe is read once before the first nextObject
 * call.
 */
package com.alrivel.bigdata.sort;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class MultiPipeMerge<T> implements IObjectPipe<T> {
    LinkedList<IObjectPipe<T>> pipes = new LinkedList<IObjectPipe<T>>(); 
    Comparator<Object> comparator = null;
    IObjectPipe<T> assembledPipe = null;
    
    public MultiPipeMerge(List<? extends IObjectPipe<T>> pipes, Comparator<Object> comparator){
        this.pipes.addAll(pipes);
        this.comparator = comparator;
        assemblePipes();
    }

    /**
     * Takes pipes two at a time from the front of the queue and appends their merge to the back;
     * with A, B, C this gives AB, then (C, AB), leaving one pipe. A single input is used as is,
     * and an empty list leaves assembledPipe null.
     */
    private void assemblePipes(){
        while(this.pipes.size() > 1){
            IObjectPipe<T> pipe1 = this.pipes.poll();
            IObjectPipe<T> pipe2 = this.pipes.poll();
            TwoPipeMerge<T> merged = new TwoPipeMerge<T> (pipe1, pipe2, this.comparator);
            this.pipes.add(merged);
        }
        this.assembledPipe = this.pipes.poll();
    }

    @Override
    public T nextObject() {
            // With no pipes at all there is nothing to give.
            return this.assembledPipe == null ? null : this.assembledPipe.nextObject();
    }
    
}
