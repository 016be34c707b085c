/*
 * Keeps an ordered list of activities, each paired with a string key, so code can look one up or
 * remove it by key and can finish all of them at exit. New entries go to the tail, and lookups
 * scan from the head. appExit empties the list, finishes each activity, then ends the process.
 */
package com.lanroro.mobile.chinababy.common;

import android.app.Activity;

import java.util.LinkedList;
import java.util.Queue;

public class ActivityManager {

    /**
     * Entries stay in the order they were added, and keys are not checked for duplicates.
     */
    public Queue<ActivityWrapper> activityStacks;

    ActivityManager(){
        activityStacks = new LinkedList<ActivityWrapper>();
    }

    public void addActivity(String key, Activity act){
        activityStacks.add(new ActivityWrapper(key, act));
    }

    /**
     * The loop keeps overwriting aFind, so the last entry with a matching key is chosen, and at
     * most one entry is removed per call.
     */
    public void removeActivity(String key){
        ActivityWrapper aFind = null;
        for (ActivityWrapper a : activityStacks){
            if (a.key.equals(key)){
                aFind = a;
            }
        }
        if(aFind != null){
            activityStacks.remove(aFind);
        }
    }

    /**
     * Returns the first match from the head. For example, with two entries both keyed "main", this
     * returns the older one while removeActivity drops the newer one.
     */
    public Activity getActivity(String key){
        for (ActivityWrapper a : activityStacks){
            if (a.key.equals(key)){
                return a.activity;
            }
        }
        return null;
    }

    public String printStack(){
        int cnt = 0;
        StringBuilder sb = new StringBuilder();
        sb.append("Activity Stack:\n");
        for (ActivityWrapper a : activityStacks){
            sb.append(cnt++ + ". " + a.key);
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * poll empties the queue as it goes, so each wrapped activity is finished once and entries
     * with a null activity are skipped.
     */
    public void appExit(){
        ActivityWrapper aWrapper = activityStacks.poll() ;
        while (aWrapper != null){
            if(aWrapper.activity != null){
                aWrapper.activity.finish();
            }

            aWrapper = activityStacks.poll() ;
        }

        System.exit(0);
    }

    class ActivityWrapper{

        Activity activity;

        String key;

        ActivityWrapper(String k, Activity a){
            this.activity = a;

            this.key = k;
        }
    }
}
