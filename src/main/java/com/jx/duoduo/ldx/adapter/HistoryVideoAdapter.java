/*
 * Binds the caller's list to rows built from item_history_video, each showing a name, a cover
 * loaded by Glide and a check box. Toggling a box writes the entry's selected flag, so the list
 * itself carries the selection. The check-box listener gets the entry's id and box on every
 * toggle, and the item listener gets taps outside edit mode. setCanEdit does not refresh anything:
 * taps read the flag when they happen, but box visibility changes only on rows bound afterwards.
 */
package com.jx.duoduo.ldx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jx.duoduo.ldx.R;
import com.jx.duoduo.ldx.bean.VideoListBean;

import java.util.List;

/**
 * The call-show history grid. While the screen's canEdit flag is false (edit mode) every entry
 * shows a check box, and a tap checks it; otherwise a tap opens the entry.
 */
public class HistoryVideoAdapter extends RecyclerView.Adapter<HistoryVideoAdapter.Holder> {
    public interface OnCheckBoxClickListener {
        void onItemClick(String id, CheckBox checkBox);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context context;
    private final List<VideoListBean.DataDTO> list;
    private OnCheckBoxClickListener onCheckBoxClickListener;
    private OnItemClickListener onItemClickListener;
    /**
     * True means normal mode, with boxes hidden and taps opening entries; false means edit mode.
     */
    private boolean canEdit = true;

    public HistoryVideoAdapter(Context context, List<VideoListBean.DataDTO> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnCheckBoxClickListener(OnCheckBoxClickListener listener) {
        this.onCheckBoxClickListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_history_video, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        VideoListBean.DataDTO dto = list.get(position);
        holder.name.setText(dto.getNm());
        Glide.with(context).load(dto.getPvurl()).into(holder.cover);
        holder.check.setVisibility(canEdit ? View.GONE : View.VISIBLE);
        // Shows the entry's stored flag, so a recycled row does not keep the previous entry's
        // check.
        holder.check.setChecked(dto.isSelected());
        holder.check.setOnClickListener(v -> {
            // CompoundButton toggles before it calls the click listener, so isChecked is already
            // the new state.
            dto.setSelected(holder.check.isChecked());
            if (onCheckBoxClickListener != null) onCheckBoxClickListener.onItemClick(dto.getId(), holder.check);
        });
        holder.itemView.setOnClickListener(v -> {
            if (!canEdit) {
                // performClick toggles the box and runs its listener, so a row tap in edit mode
                // takes the same path as a box tap.
                holder.check.performClick();
            } else if (onItemClickListener != null) {
                // The position is read when the tap happens, because rows may have moved since
                // binding; it is NO_POSITION (-1) while a change is still being laid out.
                onItemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list must not be null; its size is read on every call, so added entries show after a
        // notify.
        return list.size();
    }

    /**
     * The three views are looked up once per row, so binding never searches the tree.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;
        final CheckBox check;

        Holder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_cover);
            name = itemView.findViewById(R.id.tv_name);
            check = itemView.findViewById(R.id.cb_select);
        }
    }
}
