package com.jx.duoduo.ldx.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * Adapter over a list the caller keeps (rows added to it show after notifyDataSetChanged):
 * subclasses create a holder (inflating with getViewByRes) and bind one entry.
 */
abstract class BaseXCAdapter<T, VH : BaseXCViewHolder>(private val list: List<T>?) : RecyclerView.Adapter<VH>() {
    private lateinit var parent: ViewGroup

    val context: Context
        get() = parent.context

    abstract fun onCreateHolder(): VH

    abstract fun onHolder(holder: VH?, dto: T?, i: Int)

    /** Inflates a row layout into the list being filled. */
    fun getViewByRes(@LayoutRes id: Int): View = LayoutInflater.from(context).inflate(id, parent, false)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        this.parent = parent
        return onCreateHolder()
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        onHolder(holder, list?.get(position), position)
    }

    override fun getItemCount(): Int = list?.size ?: 0
}
