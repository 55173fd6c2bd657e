/*
 * Dialog listener whose onClick is empty, so clicks do nothing.
 */
package com.jx.duoduo.ldx.phonecall

import com.jx.duoduo.ldx.dilog.SetTingShowDialog

class VideoListActivityListener : SetTingShowDialog.Linstener {
    override fun onClick() {

    }
}
