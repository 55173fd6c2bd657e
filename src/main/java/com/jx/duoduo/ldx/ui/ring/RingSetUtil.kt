/*
 * Finds the downloaded file for a url through DownloadUtil, registers it in MediaStore as a
 * ringtone entry, and makes that entry the default ringtone. The listener is called only after the
 * setting is read back unchanged. Any exception on the way, such as a missing file or a null uri,
 * ends in a failure toast, and the listener is not called.
 */
package com.jx.duoduo.ldx.ui.ring

import android.content.ContentValues
import android.content.Context
import android.media.RingtoneManager
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.Toast
import com.jx.duoduo.ldx.download.DownloadUtil
import java.io.File

/**
 * Makes a downloaded video the phone's default ringtone: the file is added to MediaStore as a
 * ringtone and set through RingtoneManager (needs WRITE_SETTINGS).
 */
object RingSetUtil {
    interface Listener {
        fun onSuccess()
    }

    fun setDefaultRing(ctx: Context, url: String?, name: String?, singer: String?, listener: Listener) {
        val file = DownloadUtil.getFilePath(url)?.let { File(it) }
        try {
            // A url with no downloaded file fails here, before anything is written to MediaStore.
            if (file == null || !file.isFile) throw IllegalStateException("not downloaded: $url")
            val values = ContentValues()
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
            values.put(MediaStore.MediaColumns.TITLE, name ?: file.name)
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp4")
            values.put(MediaStore.Audio.AudioColumns.ARTIST, singer)
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true)
            val resolver = ctx.contentResolver
            // From Android 10 on, the bytes are copied into a new MediaStore entry under the
            // Ringtones folder. Earlier versions point the entry at the existing file through
            // DATA.
            val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES)
                resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values)?.also { uri ->
                    resolver.openOutputStream(uri)!!.use { out -> file.inputStream().use { it.copyTo(out) } }
                }
            } else {
                @Suppress("DEPRECATION")
                values.put(MediaStore.MediaColumns.DATA, file.absolutePath)
                resolver.insert(MediaStore.Audio.Media.getContentUriForPath(file.absolutePath)!!, values)
            }
            // uri!! throws when the insert returned null, and that lands in the catch.
            RingtoneManager.setActualDefaultRingtoneUri(ctx, RingtoneManager.TYPE_RINGTONE, uri!!)
            // the system ignores a uri whose type it can't read: only a stored ringtone counts
            if (RingtoneManager.getActualDefaultRingtoneUri(ctx, RingtoneManager.TYPE_RINGTONE) != uri) throw IllegalStateException("not taken: $uri")
            listener.onSuccess()
        } catch (e: Exception) {
            Toast.makeText(ctx, "铃声设置失败！", Toast.LENGTH_LONG).show()
        }
    }
}
