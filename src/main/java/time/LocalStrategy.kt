package time

import com.google.gson.Gson
import com.talrevo.base.mode.YLuckRelevantEntry
import com.talrevo.base.ybase.YBastApp

/** The switch config that ships with the app (assets/local_strategy.json), for when the server gives none. */
object LocalStrategy {
    fun getAdPlay(): YLuckRelevantEntry? = try {
        YBastApp.yApp.assets.open("local_strategy.json").bufferedReader().use {
            Gson().fromJson(it, YLuckRelevantEntry::class.java)
        }
    } catch (e: Exception) {
        null
    }
}
