/*
 * Lists the history videos from ShowResultUtils in reversed order in a two-column grid, and lets
 * the user check entries and delete them. initView registers for EventBus and wires the buttons,
 * and initData calls init, which shows or hides the edit button and refills mHistoryList through
 * dealData. The first edit click enters edit mode, and later clicks open a confirmation dialog
 * whose confirm runs deleteHistory, then toDelete, then init again. A setCallPhone event only
 * redraws the adapter, and toDelete posts that event itself when the deleted entry matches the
 * stored CallPhoneVideo URL.
 */
package com.jx.duoduo.ldx.ui.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.LogUtils;
import com.jx.duoduo.ldx.R;
import com.jx.duoduo.ldx.adapter.HistoryVideoAdapter;
import com.jx.duoduo.ldx.bean.MessageWrap;
import com.jx.duoduo.ldx.bean.VideoListBean;
import com.jx.duoduo.ldx.dilog.DeleteHistoryDialog;
import com.jx.duoduo.ldx.phonecall.VideoListActivity;
import com.jx.duoduo.ldx.ui.base.BaseActivity;
import com.jx.duoduo.ldx.util.MmkvUtil;
import com.jx.duoduo.ldx.util.ShowResultUtils;
import com.jx.duoduo.ldx.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import kotlin.text.StringsKt;

public final class XCCallHistoryActivity extends BaseActivity {
    /**
     * Starts true and is only ever cleared, so edit mode is entered once per activity instance,
     * and every later edit click opens the delete dialog.
     */
    private boolean canEdit = true;
    /**
     * The same list instance is given to the adapter and to VideoListActivity, so dealData clears
     * and refills it rather than replacing it.
     */
    private List<VideoListBean.DataDTO> mHistoryList = new ArrayList<>();
    private HistoryVideoAdapter videoAdapter;

    private final void dealData() {
        // Cleared first so that a reload after deletion does not append to the old entries.
        this.mHistoryList.clear();
        List<VideoListBean.DataDTO> historyList = ShowResultUtils.INSTANCE.getHistoryList();
        // With no history the grid is hidden and the empty view is shown, and returning here skips
        // creating the adapter, so videoAdapter can stay null.
        if (historyList.size() <= 0) {
            ((RecyclerView) this._$_findCachedViewById(R.id.rcv_call_history)).setVisibility(View.GONE);
            ((LinearLayout) this._$_findCachedViewById(R.id.ll_no_video)).setVisibility(View.VISIBLE);
            return;
        }

        // Reverses the stored order, so stored entries A, B, C are shown as C, B, A.
        Collections.reverse(historyList);
        this.mHistoryList.addAll(historyList);
        // The adapter is created on the first non-empty load only; later loads just notify it,
        // since it was built on this same mHistoryList instance.
        if (this.videoAdapter == null) {
            this.videoAdapter = new HistoryVideoAdapter(this, this.mHistoryList);
            RecyclerView rcv = (RecyclerView) this._$_findCachedViewById(R.id.rcv_call_history);
            rcv.setAdapter(this.videoAdapter);
        } else if (this.videoAdapter != null) {
            this.videoAdapter.notifyDataSetChanged();
        }

        // Both listeners are set on every non-empty load, not only when the adapter is created.
        if (this.videoAdapter != null) {
            HistoryVideoAdapter callHistoryAdapter = this.videoAdapter;
            if (callHistoryAdapter != null) {
                callHistoryAdapter.setOnCheckBoxClickListener(new HistoryVideoAdapter.OnCheckBoxClickListener() {
                    @Override
                    public void onItemClick(String id, CheckBox checkBox) {
                        String ids = "";
                        Log.e("historyIds", "" + id);
                        boolean anySelected = false;

                        // Every row's selection state is scanned, not just the clicked one, so
                        // unchecking the last checked row disables the delete button again.
                        for (VideoListBean.DataDTO history : mHistoryList) {
                            boolean selected = history.isSelected();
                            if (selected) {
                                anySelected = true;
                                if (TextUtils.isEmpty(ids)) {
                                    ids = ids + id;
                                    Log.e("historyIds111", ids);
                                } else {
                                    ids = ids + "," + id;
                                    Log.e("goodsIds222", ids);
                                }
                            }
                        }

                        // Deleting is only possible while at least one item is checked
                        TextView editView = (TextView) _$_findCachedViewById(R.id.tv_edit);
                        editView.setEnabled(anySelected);
                    }
                });
            }

            HistoryVideoAdapter itemClickAdapter = this.videoAdapter;
            if (itemClickAdapter != null) {
                itemClickAdapter.setOnItemClickListener((view, position) -> onHistoryItemClicked(this, view, position));
            }
        }
    }

    private static void onHistoryItemClicked(XCCallHistoryActivity activity, View itemView, int position) {
        // Passes the whole displayed list with the tapped index, so position counts in the
        // reversed order shown in the grid.
        VideoListActivity.Companion.start(activity, activity.mHistoryList, position, "", 0);
    }

    @Override
    public void initData() {
        this.init();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy, so onEvent only runs while the activity
        // is alive.
        EventBus.getDefault().register(this);
        StatusBarUtil.INSTANCE.setPaddingSmart(this, (RelativeLayout) this._$_findCachedViewById(R.id.rl_call_history_top));
        StatusBarUtil.INSTANCE.darkMode(this, true);
        ((RecyclerView) this._$_findCachedViewById(R.id.rcv_call_history)).setLayoutManager(new GridLayoutManager(this, 2));
        ((ImageView) this._$_findCachedViewById(R.id.iv_back)).setOnClickListener(view -> onBackClicked(this, view));
        ((TextView) this._$_findCachedViewById(R.id.tv_edit)).setOnClickListener(view -> onEditClicked(this, view));
    }

    private static void onBackClicked(XCCallHistoryActivity activity, View view) {
        activity.finish();
    }

    // The first click switches to edit mode, later clicks ask to delete the checked items
    private static void onEditClicked(XCCallHistoryActivity activity, View view) {
        if (activity.canEdit) {
            activity.canEdit = false;
            activity.startEditing();
        } else {
            activity.askToDelete();
        }

    }

    @Override
    public void _$_clearFindViewByIdCache() {
        this._$_findViewCache.clear();
    }

    @Override
    public View _$_findCachedViewById(int id) {
        Map<Integer, View> cache = this._$_findViewCache;
        View view = cache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            if (view != null) {
                cache.put(id, view);
            }
        }

        return view;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(MessageWrap event) {
        // Any other message is ignored, and even this one only redraws the existing rows without
        // reloading from ShowResultUtils.
        if (Objects.equals(event.message, "setCallPhone")) {
            LogUtils.d("update list " + event.message);
            HistoryVideoAdapter callHistoryAdapter = this.videoAdapter;
            if (callHistoryAdapter != null) {
                callHistoryAdapter.notifyDataSetChanged();
            }
        }

    }

    private final void askToDelete() {
        DeleteHistoryDialog dialog = new DeleteHistoryDialog(this);
        // Only the sure callback is set here, so deletion runs only after the user confirms.
        dialog.setOnSelectButtonListener(new DeleteHistoryDialog.OnSelectButtonListener() {
            @Override
            public void sure() {
                XCCallHistoryActivity.this.deleteHistory();
            }
        });
        dialog.show();
    }

    private final void startEditing() {
        TextView editView = (TextView) this._$_findCachedViewById(R.id.tv_edit);
        // Stays disabled until a checkbox click finds a checked row, so the delete label cannot
        // act with nothing selected.
        editView.setEnabled(false);
        editView.setText("删除");
        this.setCanEdit(this.canEdit);
        // Rebinds all mHistoryList.size() rows so they are redrawn after the adapter's edit flag
        // changes.
        this.notifyAllRows();
    }

    public final void setCanEdit(boolean canEdit) {
        HistoryVideoAdapter callHistoryAdapter = this.videoAdapter;
        // videoAdapter is null when the list was empty at load time, in which case nothing is
        // passed on.
        if (callHistoryAdapter != null) {
            callHistoryAdapter = this.videoAdapter;
            if (callHistoryAdapter != null) {
                callHistoryAdapter.setCanEdit(canEdit);
            }

        }

    }

    public final void notifyAllRows() {
        HistoryVideoAdapter callHistoryAdapter = this.videoAdapter;
        if (callHistoryAdapter != null) {
            callHistoryAdapter = this.videoAdapter;
            if (callHistoryAdapter != null) {
                callHistoryAdapter.notifyItemRangeChanged(0, this.mHistoryList.size());
            }

        }

    }

    private final void deleteHistory() {
        if (this.mHistoryList.size() > 0) {
            String ids = "";

            for (VideoListBean.DataDTO history : this.mHistoryList) {
                boolean selected = history.isSelected();
                if (selected) {
                    // Each checked id is followed by a comma, so checked ids 7 and 9 give the
                    // string 7,9, with a trailing comma.
                    ids = ids + history.getId() + ",";
                }
            }

            // With nothing checked the string stays empty, and toDelete then does nothing.
            this.toDelete(ids);
        }

    }

    private final void init() {
        // Hides the edit button when there is no history.
        if (ShowResultUtils.INSTANCE.getHistoryList().size() <= 0) {
            TextView editView = (TextView) this._$_findCachedViewById(R.id.tv_edit);
            editView.setVisibility(View.GONE);
        } else {
            TextView editView = (TextView) this._$_findCachedViewById(R.id.tv_edit);
            editView.setVisibility(View.VISIBLE);
        }

        this.dealData();
    }

    private final void toDelete(String ids) {
        if (!TextUtils.isEmpty(ids)) {
            // The split keeps empty pieces, so 7,9, yields 7, 9 and an empty string, and the loop
            // skips the empty one.
            List<String> parts = StringsKt.split(ids, new String[]{","}, false, 0);

            for (String id : parts) {
                if (!TextUtils.isEmpty(id)) {
                    TextView editView = (TextView) this._$_findCachedViewById(R.id.tv_edit);
                    // Disabled because the checked rows are being removed; the next checkbox click
                    // that finds a checked row enables it again.
                    editView.setEnabled(false);

                    ShowResultUtils utils = ShowResultUtils.INSTANCE;
                    String callPhoneVideo = MmkvUtil.getString("CallPhoneVideo");
                    // Clear the ringtone video when its history entry is deleted
                    if (Objects.equals(id, utils.findIdByUrl(callPhoneVideo))) {
                        MmkvUtil.set("CallPhoneVideo", "");
                        // This post also reaches this activity's own onEvent, which redraws the
                        // current rows.
                        EventBus.getDefault().post(MessageWrap.getInstance("setCallPhone"));
                    }

                    // The entry is looked up by id first, and that object is what gets removed
                    // from the stored history.
                    VideoListBean.DataDTO history = utils.findHistoryById(id);
                    utils.deleteHistory(history);
                }
            }

            // Reloads once after all deletions, which refills mHistoryList from the store and
            // hides the edit button if nothing is left.
            this.init();
        }

    }

    @Override
    public int setLayoutId() {
        return 2131427357;
    }

    /**
     * Per-instance map behind _$_findCachedViewById, emptied by _$_clearFindViewByIdCache.
     */
    public Map<Integer, View> _$_findViewCache = new LinkedHashMap<>();
}
