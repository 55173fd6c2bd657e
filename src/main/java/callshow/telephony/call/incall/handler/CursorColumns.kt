package callshow.telephony.call.incall.handler

/** Holds the result hook of the post-download step (com.jx.duoduo.ldx.download.VideoFilePreparer). */
interface CursorColumns {
    interface Callback {
        /** true when the downloaded video is in place and can be used. */
        fun onResult(prepared: Boolean?)
    }
}
