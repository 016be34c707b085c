package com.lanroro.mobile.chinababy.common;

import android.content.Context;

import com.lanroro.mobile.chinababy.MainActivity;

import java.util.Calendar;

/**
 * App-wide values: the application, the main screen and this run's start time.
 */
public class Global {

    private static Global instance;

    private Context application;
    private MainActivity mainActivity;
    private long startTime;

    private Global() {
    }

    public static synchronized Global getInstance() {
        if (instance == null) {
            instance = new Global();
        }
        return instance;
    }

    public void init(Context application) {
        this.application = application;
        // taken once, so the value stays the same for the whole run
        startTime = System.currentTimeMillis();
    }

    /**
     * Null before init.
     */
    public Context getAppication() {
        return application;
    }

    /**
     * Holds the activity until replaced.
     */
    public void setMaiAcitivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    // null until MainActivity has been created
    public MainActivity getMainActivity() {
        return mainActivity;
    }

    // this run's start time in ms, fixed at init
    public long getStartTime() {
        return startTime;
    }

    // 1 January 00:00 (local time) of the current year in ms
    public long getStartYear() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // clear() also zeroes the milliseconds, which set() leaves alone, so the result lands
        // exactly on midnight.
        calendar.clear();
        calendar.set(year, Calendar.JANUARY, 1, 0, 0, 0);
        return calendar.getTimeInMillis();
    }
}
