/*
 * Keeps a single shared list of activities in the order they were added.
 */
package com.vallator.dvr.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's live screens: each adds itself when created and removes itself when destroyed.
 */
public class ActivityCollector {
    private static ActivityCollector instance;
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityCollector getInstance() {
        if (instance == null) {
            instance = new ActivityCollector();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        // There is no duplicate check: an activity added twice needs two removes.
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        // Drops the first match; an activity not in the list is ignored.
        activities.remove(activity);
    }
}
