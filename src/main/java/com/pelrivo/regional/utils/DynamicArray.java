/*
 * Wraps an ArrayList behind synchronized methods and adds sorted insertion by binary search.
 * contains and both insert methods rely on the list staying in comparator order, so callers using
 * add or set directly must keep that order themselves. getList and getUnfilteredStore hand out the
 * live list, which is then used without the lock.
 */
package com.pelrivo.regional.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DynamicArray{
    private ArrayList list;
    /**
     * When this is null, contains falls back to a linear equals search, and binarySearch uses
     * natural ordering.
     */
    private Comparator comparator;

    public DynamicArray(){
        list = new ArrayList();
    }
    public DynamicArray(int capacity){
        list = new ArrayList(capacity);
    }
    public void setComparator(Comparator comparator){
        this.comparator = comparator;
    }
    public ArrayList getList(){
        return list;
    }
    public ArrayList getUnfilteredStore(){
        return list;
    }
    public synchronized void trimToSize(){
        list.trimToSize();
    }
    public synchronized int size(){
        return list.size();
    }
    public synchronized boolean isEmpty() {
        return (list.size()==0);
    }
    public synchronized boolean contains(Object elem){
        if( comparator == null )
            return (list.indexOf(elem)>=0);
        return (Collections.binarySearch(list,elem,comparator)>=0);
    }
    public synchronized int indexOf(Object elem){
        return list.indexOf(elem);
    }
    public synchronized int indexOfContainingValue(Object value)
    {
        // Returns the binarySearch result unchanged, where a negative value means absent and
        // encodes -(insertion point) - 1.
        int location  = Collections.binarySearch(list, value, comparator);
        return location ;
    }
    public synchronized int lastIndexOf(Object elem){
        return list.lastIndexOf(elem);
    }
    public synchronized Object get(int index){
        return list.get(index);
    }
    public synchronized Object set(int index, Object element){
        return list.set(index, element);
    }
    public synchronized boolean add(Object o){
        return list.add(o);
    }
    public synchronized void add(int index, Object element){
        list.add(index, element);
    }
    /**
     * An element that compares equal replaces the stored entry instead of adding a duplicate. On a
     * miss the search returns -(p+1); for -3 the code computes (-3+1)*-1 = 2 and inserts at index
     * 2. The index used is returned.
     */
    public synchronized int insert(Object element, Comparator comparator){
        int location = Collections.binarySearch(list,element,comparator);
        if(location>=0)
            list.set(location,element);
        else{
            location = (location+1)*-1;
            list.add(location,element);
        }
        return location;
    }
    /**
     * Works like the two-argument insert but uses the comparator stored by setComparator.
     */
    public synchronized int insert(Object element){
        int location = Collections.binarySearch(list,element,comparator);
        if(location>=0)
            list.set(location,element);
        else{
            location = (location+1)*-1;
            list.add(location,element);
        }
        return location;
    }
    public synchronized Object remove(int index){
        return list.remove(index);
    }
    public synchronized boolean remove(Object obj){
        return list.remove(obj);
    }
    public synchronized void clear(){
        list.clear();
    }
}
