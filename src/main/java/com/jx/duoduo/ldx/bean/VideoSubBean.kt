/*
 * Model of the category answer; cols starts as an empty list, and selected is the bar's highlight
 * flag, false until set.
 */
package com.jx.duoduo.ldx.bean

/**
 * The video categories: `{"data":{"cols":[{"id":"..","name":".."}]}}`.
 */
class VideoSubBean {
    var data: DataDTO? = null

    class DataDTO {
        var cols: MutableList<ColsDTO> = arrayListOf()

        class ColsDTO {
            var id: String? = null
            var name: String? = null
            var selected: Boolean = false
        }
    }
}
