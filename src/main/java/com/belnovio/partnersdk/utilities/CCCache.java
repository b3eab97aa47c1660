/*
 * Keeps up to maxItems values in an Android LruCache, which evicts the least recently used entry
 * when full, and also drops entries left idle longer than a time-to-live. Each value is wrapped
 * with its last access time, and get refreshes that time, so expiry counts from the last read or
 * write, not from insertion. Expired entries are removed only by cleanup, so get can still return
 * an entry whose time has passed. All access to the LruCache is synchronized on it.
 */
package com.belnovio.partnersdk.utilities;

import android.support.v4.util.LruCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Wrapped the LruCache class with an item TTL.
 * @param <K>   Cache key
 * @param <T>   Object type
 */
public class CCCache<K, T> {

    private long timeToLive;
    private LruCache objectCacheMap;

    protected class CCCacheObject {
        public long lastAccessed = System.currentTimeMillis();
        public T value;

        protected CCCacheObject(T value) {
            this.value = value;
        }
    }

    public CCCache(long timeToLive, final long timerInterval, int maxItems){
        // The time-to-live is converted from seconds to milliseconds. For example, with 60, an
        // entry last accessed at 1,000,000 ms is dropped by the first cleanup after now exceeds
        // 1,060,000 ms.
        this.timeToLive = timeToLive * 1000;

        objectCacheMap = new LruCache(maxItems);

        // Without a positive TTL and interval no timer thread starts, and entries leave only
        // through LRU eviction or remove. Otherwise one daemon thread per cache loops for the life
        // of the process. An interrupt only cuts a sleep short, which triggers an early cleanup.
        if(timeToLive > 0 && timerInterval > 0){

            // Background thread that periodically evicts expired entries
            Thread t = new Thread(new Runnable(){
                public void run(){
                    while(true){
                        try{
                            Thread.sleep(timerInterval*1000);
                        }
                        catch (InterruptedException ex){

                        }
                        cleanup();
                    }
                }
            });

            t.setDaemon(true);
            t.start();
        }
    }

    public void put(K key, T value){
        synchronized (objectCacheMap){
            objectCacheMap.put(key, new CCCacheObject(value));
        }
    }

    @SuppressWarnings("unchecked")
    public T get(K key){
        synchronized (objectCacheMap){
            CCCache<K, T>.CCCacheObject c = (CCCacheObject)objectCacheMap.get(key);

            if(c==null)
                return null;
            else{
                c.lastAccessed = System.currentTimeMillis();
                return c.value;
            }
        }
    }

    public void remove(K key){
        synchronized (objectCacheMap){
            objectCacheMap.remove(key);
        }
    }

    public int size(){
        synchronized (objectCacheMap){
            return objectCacheMap.size();
        }
    }

    public List<T> getItemList(){

        List<T> items = new ArrayList<T>();

        synchronized (objectCacheMap) {
            Iterator iter =  objectCacheMap.snapshot().keySet().iterator();
            while(iter.hasNext())
            {
                K key = (K)iter.next();
                // This reads straight from the LruCache, so listing promotes each entry in LRU
                // order but leaves its lastAccessed untouched.
                CCCache<K, T>.CCCacheObject c = (CCCacheObject)objectCacheMap.get(key);
                items.add(c.value);
            }
        }

        return items;
    }

    @SuppressWarnings("unchecked")
    public void cleanup() {

        long now = System.currentTimeMillis();
        ArrayList<K> deleteKey = null;

        synchronized (objectCacheMap) {
            Iterator iter =  objectCacheMap.snapshot().keySet().iterator();

            deleteKey = new ArrayList<K>((objectCacheMap.size() / 2) + 1);
            K key = null;
            CCCache<K, T>.CCCacheObject c = null;

            while(iter.hasNext())
            {
                key = (K)iter.next();
                c = (CCCacheObject)objectCacheMap.get(key);

                if(c != null && (now > (timeToLive + c.lastAccessed)) ) {
                    deleteKey.add(key);
                }
            }
        }

        // Removals take the lock once per key and yield between keys, so other threads can use the
        // cache during a long purge.
        for (K key : deleteKey) {
            synchronized (objectCacheMap) {
                objectCacheMap.remove(key);
            }

            Thread.yield();
        }
    }
}
