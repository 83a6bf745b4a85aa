/*
 * Keeps a process-wide stack of activities that callers push in. peek returns the newest entry,
 * and each finish method removes an activity from the stack before calling finish on it. finishAll
 * drains the stack from the top, so activities finish newest first.
 */
package app.util;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity栈管理，用来管理应用中Activity的创建和销毁
 */
public class ActivityStack {

    public static ActivityStack instance;

    public Stack<Activity> activities = new Stack<>();

    public static ActivityStack getInstance() {
        if (null == instance) {
            synchronized (ActivityStack.class) {
                if (null == instance) {
                    instance = new ActivityStack();
                }
            }
        }
        return instance;
    }

    public void push(Activity activity) {
        activities.add(activity);
    }

    public Activity peek() {
        if (activities != null && !activities.empty()) {
            return activities.lastElement();
        }
        return null;
    }

    public void finishActivity(Activity activity) {
        if (activity == null) {
            return;
        }

        // Stack.remove(Object) removes only the first matching entry, so an activity pushed twice
        // leaves its later entry in place.
        if (activities.contains(activity)) {
            activities.remove(activity);
            activity.finish();
        }
    }

    public void finishActivitySafely(Activity activity) {
        if (activity == null || !activities.contains(activity)) {
            return;
        }

        activities.remove(activity);
        activity.finish();
    }

    public void finishAll() {
        finishAllActivities(null);
    }

    public void finishAllActivities(Class cls) {
        Activity activity;
        // Each pass removes one entry through finishActivity, so the loop ends once the stack is
        // empty, even with duplicates.
        while ((activity = peek()) != null) {
            finishActivity(activity);
        }

        activities.clear();
    }

}
