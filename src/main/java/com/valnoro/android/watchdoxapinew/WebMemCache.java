/*
 * Caches the return value of a method call, keyed by the method and its arguments, so that a
 * repeat call soon after can reuse the earlier result. setRecentMethod stores a result with the
 * current time, and getRecentMethod returns it only while it is younger than LAST_CALL_MAX_TIME;
 * an older entry is removed and reported as a miss. Both maps are read and written only while
 * holding the monitor of recentApiCallsReturnResults, so a result and its store time stay paired.
 * A store that comes more than GARBAGE_COLLECTOR_TIME after the previous store empties the whole
 * cache first.
 */
package com.valnoro.android.watchdoxapinew;

import com.valnoro.android.watchdoxapi.utils.ValnoRoProfiler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class WebMemCache {

    /**
     * Result and store time per key; every put, remove and clear in this class touches both maps
     * at once.
     */
    private Map<String, Object> recentApiCallsReturnResults = null;
    private Map<String, Long> recentApiCallsTime = null;
    private long lastCallUpdate = 0;
    private boolean dumpLog = false;
    /**
     * Entry lifetime: a result stored at 1000 ms is returned at 2999 ms (diff 1999) but removed
     * and missed at 3000 ms, because the check is strictly less than.
     */
    public static final Integer LAST_CALL_MAX_TIME = 2000; //milisec
    public final Integer GARBAGE_COLLECTOR_TIME = 2000; //milisec

    public WebMemCache(){
        recentApiCallsReturnResults = new HashMap<>();
        recentApiCallsTime = new HashMap<>();
    }

    public Object getRecentMethod(Method method, Object[] args){
        if(method==null)
            return null;
        Object returnResult;
        Long returnTime;
        String hash = getHashString(method, args);
        long now = System.currentTimeMillis();

        synchronized(recentApiCallsReturnResults) {
            returnResult = recentApiCallsReturnResults.get(hash);
            returnTime = recentApiCallsTime.get(hash);
        }
        // A stored null result counts as a miss, since a null value and an absent key look the
        // same here.
        if(returnResult != null && returnTime != null ) {
            long diff = now - returnTime;
            if (diff < LAST_CALL_MAX_TIME) {
                if(dumpLog)
                    ValnoRoProfiler.logIntervalForEvent("----- RecentMethod GET method:" + method.getName() + " , hash=" + hash);
                return returnResult;
            }else {
                synchronized (recentApiCallsReturnResults) {
                    if(dumpLog)
                        ValnoRoProfiler.logIntervalForEvent("----- RecentMethod GET  clear diff=" + diff);
                    recentApiCallsReturnResults.remove(hash);
                    recentApiCallsTime.remove(hash);
                }
            }
        }
        if(dumpLog)
            ValnoRoProfiler.logIntervalForEvent("----- RecentMethod GET FAILED method:"+method.getName() + " , hash="+hash);

        return null;
    }

    public void setRecentMethod(Method method, Object[] args, Object returnRes){
        if(method==null)
            return ;
        String hash = getHashString(method, args);
        long now = System.currentTimeMillis();
        // lastCallUpdate starts at 0, so the first store always runs this clear. Every entry was
        // stored at or before lastCallUpdate, so when this clear runs all entries are already past
        // LAST_CALL_MAX_TIME.
        if(now-lastCallUpdate > GARBAGE_COLLECTOR_TIME) {
            synchronized (recentApiCallsReturnResults) {
                recentApiCallsReturnResults.clear();
                recentApiCallsTime.clear();
                if(dumpLog)
                    ValnoRoProfiler.logIntervalForEvent("----- RecentMethod SET  clear");
            }
        }
        lastCallUpdate = now;
        synchronized(recentApiCallsReturnResults) {
            recentApiCallsReturnResults.put(hash, returnRes);
            recentApiCallsTime.put(hash, now);
            if(dumpLog)
                ValnoRoProfiler.logIntervalForEvent("----- RecentMethod SET  method:"+method.getName() + " , hash="+hash);
        }
    }

    private String getHashString(Method method, Object[] args){
        // Key example: a method whose hashCode is 42, called with ("a", null), gives
        // "method-42,97, null", since "a".hashCode() is 97. Only hash codes are compared, so
        // arguments with equal hash codes share an entry.
        String hash = "method-"+String.valueOf(method.hashCode());
        if(args!=null){
            for (Object arg : args) {
                if(arg == null){
                    hash+= ", null";
                }else {
                    String serial = null;
                    // Arguments without a string form are hashed by their serialized bytes
                    if(arg.toString()==null) {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        try {
                            ObjectOutputStream oos = new ObjectOutputStream(bos);
                            oos.writeObject(arg);
                            serial = bos.toString();
                            oos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // When serialization produced bytes, their string's hash replaces the object's
                    // own hashCode; a failed serialization leaves serial null and falls back to
                    // arg.hashCode().
                    int num = 0;
                    if(serial==null)
                        num = arg.hashCode();
                    else
                        num = serial.hashCode();
                    hash+=","+String.valueOf(num);
                }
            }
        }
        return hash;

    }

}
