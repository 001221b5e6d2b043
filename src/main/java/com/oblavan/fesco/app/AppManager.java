/*
 * Keeps one process-wide stack of the activities that register themselves. Code can then finish
 * the most recent one, every instance of a class, or all except the main screen. An entry leaves
 * the stack only when it is finished through these methods.
 */
package com.oblavan.fesco.app;

import android.app.Activity;

import com.oblavan.fesco.MainActivity;

import java.util.Stack;

/**
 * Activity 栈管理
 */
public class AppManager {

    private static AppManager instance;
    private Stack<Activity> activityStack = new Stack<Activity>();

    public static AppManager getAppManager() {
        if (instance == null) {
            // Created on first use; later calls return the same instance.
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 结束最后加入的 Activity
     */
    public void finishActivity() {
        if (!activityStack.isEmpty()) {
            activityStack.pop().finish();
        }
    }

    /**
     * 结束该类的所有 Activity
     */
    public void finishActivity(Class<?> cls) {
        // Walks from the top down so that remove(i) never shifts an index still to be visited.
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            if (activityStack.get(i).getClass().equals(cls)) {
                activityStack.remove(i).finish();
            }
        }
    }

    /**
     * 结束除主界面外的所有 Activity
     */
    public void finishAllActivityExceptMain() {
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            // Uses instanceof, so subclasses of MainActivity are kept as well.
            if (!(activityStack.get(i) instanceof MainActivity)) {
                activityStack.remove(i).finish();
            }
        }
    }
}
