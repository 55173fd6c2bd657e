package com.jx.duoduo.ldx.util

import android.content.Context
import java.io.File
import java.util.Locale

/** Size and clearing of the app's cache folders, and the version compare of the update check. */
class AppSizeUtils {
    companion object {
        private val UNITS = arrayOf("B", "KB", "MB", "GB", "TB")

        /** Bytes in the internal and external cache folders, e.g. "0.00B", "1.50KB". */
        fun getCacheSize(context: Context): String {
            var size = cacheDirs(context).sumOf { sizeOf(it) }.toDouble()
            var unit = 0
            while (size >= 1024 && unit < UNITS.size - 1) {
                size /= 1024
                unit++
            }
            return String.format(Locale.US, "%.2f%s", size, UNITS[unit])
        }

        /** Deletes everything inside the cache folders (the folders themselves stay). */
        fun clearCache(context: Context) {
            for (dir in cacheDirs(context)) {
                dir.listFiles()?.forEach { it.deleteRecursively() }
            }
        }

        /** True when [latest] is a newer version than [current], compared part by part ("1.2" = "1.2.0"). */
        fun isUpdata(current: String, latest: String): Boolean {
            val now = current.split(".")
            val next = latest.split(".")
            for (i in 0 until maxOf(now.size, next.size)) {
                val a = now.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
                val b = next.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
                if (a != b) return b > a
            }
            return false
        }

        private fun cacheDirs(context: Context): List<File> =
            listOfNotNull(context.cacheDir, context.externalCacheDir)

        private fun sizeOf(file: File): Long =
            if (file.isDirectory) file.listFiles()?.sumOf { sizeOf(it) } ?: 0L else file.length()
    }
}
