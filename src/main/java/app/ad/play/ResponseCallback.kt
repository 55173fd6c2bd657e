package app.ad.play

/** Result of the device upload and the token request. */
interface ResponseCallback {
    fun onSuccess(responseBody: String?)

    fun onFailed(message: String?)

    fun error() {}
}
