package com.jx.duoduo.ldx.util

import android.app.Activity

/**
 * The app's stack of live activities (the application adds each resumed activity and drops each
 * destroyed one), used to find or close screens from outside them.
 */
class XIActivityUtil private constructor() {
    private val activities = ArrayList<Activity>()

    fun addActivity(activity: Activity) {
        if (!activities.contains(activity)) {
            activities.add(activity)
        }
    }

    /**
     * Removes the activity from the stack and finishes it if it is not finishing already (one that is
     * only being recreated for a configuration change is left to come back).
     */
    fun finishActivity(activity: Activity) {
        activities.remove(activity)
        if (!activity.isFinishing && !activity.isChangingConfigurations) {
            activity.finish()
        }
    }

    /** The newest activity of that class in the stack, or null. */
    fun getActivity(cls: Class<*>): Activity? = activities.lastOrNull { it.javaClass == cls }

    /** Finishes every activity in the stack and empties it. */
    fun popAllActivity() {
        val all = ArrayList(activities)
        activities.clear()
        for (activity in all) {
            if (!activity.isFinishing) {
                activity.finish()
            }
        }
    }

    companion object {
        val INSTANCE: XIActivityUtil = XIActivityUtil()
    }
}
