package com.jx.duoduo.ldx.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Row holder of BaseXCAdapter; subclasses look up their own views. */
open class BaseXCViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
