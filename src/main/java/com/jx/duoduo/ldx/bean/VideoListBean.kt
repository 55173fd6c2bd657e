package com.jx.duoduo.ldx.bean

/**
 * One page of the video list: `{"data":[{"id","nm","url","pvurl","song":{"name","singer"}}]}`.
 */
class VideoListBean {
    var data: MutableList<DataDTO>? = null

    class DataDTO {
        var id: String? = null
        var nm: String? = null
        var url: String? = null
        var pvurl: String? = null
        var song: SongDTO? = null

        /** Checked state in the history grid's edit mode (Java reads it as isSelected()). */
        @get:JvmName("isSelected")
        var selected: Boolean = false

        class SongDTO {
            var name: String? = null
            var singer: String? = null
        }
    }
}
