/*
 * Sealed result type: Success carries data, Error wraps an exception and ErrorMessage carries
 * text. toString prints the bare message for ErrorMessage and a labelled form otherwise.
 */
package com.jx.duoduo.ldx.bean.base

sealed class ResultData<out T : Any> {
    data class Success<out T : Any>(val data: T) : ResultData<T>()
    data class Error(val exception: Exception) : ResultData<Nothing>()
    data class ErrorMessage(val message: String) : ResultData<Nothing>()

    override fun toString(): String {
        return when (this) {
            is Success -> "Success[data=$data]"
            is Error -> "Error[exception=$exception]"
            is ErrorMessage -> message
        }
    }
}
