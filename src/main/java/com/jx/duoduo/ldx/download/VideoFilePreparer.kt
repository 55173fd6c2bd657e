package com.jx.duoduo.ldx.download

import callshow.telephony.call.incall.handler.CursorColumns
import java.io.File
import java.io.IOException

/**
 * The step after a download: moves the finished part file ([tempPath]) to [filePath], the path
 * the app stores and plays, and reports whether a non-empty file is in place there.
 */
object VideoFilePreparer {
    fun prepare(filePath: String?, tempPath: String?, callback: CursorColumns.Callback) {
        callback.onResult(filePath != null && tempPath != null && moveInPlace(File(tempPath), File(filePath)))
    }

    private fun moveInPlace(part: File, target: File): Boolean {
        if (part.length() == 0L) return false
        target.delete()
        if (!part.renameTo(target)) {
            try {
                part.copyTo(target, true)
            } catch (e: IOException) {
                return false
            }
            part.delete()
        }
        return target.length() > 0
    }
}
