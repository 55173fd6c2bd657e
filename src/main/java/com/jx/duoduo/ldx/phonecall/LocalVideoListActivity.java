/*
 * Lists local videos lasting 15 to 30 seconds from the MediaStore in a two-column grid and lets
 * the user pick one as the call video. Tapping an item records its content URI and calls
 * requestDefaultDialer, which either shows the confirm dialog at once or asks the system to make
 * this app the default dialer, with the answer arriving in onActivityResult. Confirming the dialog
 * saves the URI under "CallPhoneVideo", posts a "setCallPhone" event, returns RESULT_OK and
 * finishes. Views are looked up through a per-activity cache keyed by resource id.
 */
package com.jx.duoduo.ldx.phonecall;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telecom.TelecomManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.blankj.utilcode.util.LogUtils;
import com.jx.duoduo.ldx.R;
import com.jx.duoduo.ldx.adapter.VideoXCLocalListAdapter;
import com.jx.duoduo.ldx.bean.MessageWrap;
import com.jx.duoduo.ldx.bean.VideoInfo;
import com.jx.duoduo.ldx.dilog.SetTingShowDialog;
import com.jx.duoduo.ldx.ui.base.BaseActivity;
import com.jx.duoduo.ldx.util.MmkvUtil;
import com.jx.duoduo.ldx.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import com.callshow.phone.dialer.util.DefaultDialerChecker;

public final class LocalVideoListActivity extends BaseActivity {

    /**
     * Filled by loadLocalVideos and handed to the adapter on first load, so later additions show
     * after notifyDataSetChanged.
     */
    public final List<VideoInfo> videoList = new ArrayList<>();

    public VideoXCLocalListAdapter videoAdapter;
    /**
     * The same code is checked in onActivityResult to match the default-dialer request.
     */
    public final int requestCodeDefaultDialer;
    /**
     * Order matters: loadLocalVideos reads index 0 as the id column and index 1 as the duration
     * column.
     */
    public final String[] projection;
    public final String selection;
    public final String[] selectionArgs;
    /**
     * Null until an item is tapped, and read when the confirm dialog's button is pressed.
     */
    public String selectedVideoUri; //被选则的那一个视频路径

    public Map<Integer, View> findViewCache;

    /**
     * index is the adapter position in videoList, so the tapped VideoInfo's content URI is stored
     * before the dialer check starts.
     */
    public static final void onVideoItemClick(LocalVideoListActivity activity, BaseQuickAdapter<?, ?> adapter, View view, int index) {
        activity.selectedVideoUri = String.valueOf(activity.videoList.get(index).getContentUri());
        activity.requestDefaultDialer();
    }

    public static final void onBackClick(LocalVideoListActivity activity, View view) {
        activity.finish();
    }

    public LocalVideoListActivity() {
        this.findViewCache = new LinkedHashMap<>();
        this.requestCodeDefaultDialer = 102;
        this.projection = new String[]{"_id", "duration"};
        // only videos lasting between 15 and 30 seconds
        this.selection = "duration between ? and ?";
        // MediaStore durations are in milliseconds, giving the arguments "15000" and "30000". SQL
        // BETWEEN is inclusive, so videos of exactly 15000 or 30000 ms are kept.
        this.selectionArgs = new String[]{String.valueOf(TimeUnit.MILLISECONDS.convert(15L, TimeUnit.SECONDS)), String.valueOf(TimeUnit.MILLISECONDS.convert(30L, TimeUnit.SECONDS))};
    }

    @Override
    public void initData() {
        // The query runs once here, and the grid fills only if it returns rows.
        loadLocalVideos();
    }

    @Override
    public void initView(Bundle bundle) {
        StatusBarUtil statusBarUtil = StatusBarUtil.INSTANCE;
        // Pads the top bar so it sits below the status bar.
        RelativeLayout topLayout = (RelativeLayout) _$_findCachedViewById(R.id.rl_local_history_top);
        statusBarUtil.setPaddingSmart(this, topLayout);
        statusBarUtil.darkMode(this, true);
        ((ImageView) _$_findCachedViewById(R.id.iv_back))
                .setOnClickListener(view -> onBackClick(this, view));
        ((RecyclerView) _$_findCachedViewById(R.id.rcv_local_video))
                .setLayoutManager(new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        LogUtils.d("set default callback " + resultCode);
        if (requestCode == this.requestCodeDefaultDialer) {
            // RESULT_OK means the user accepted this app as default dialer. Any other result,
            // including backing out, shows the explanation dialog.
            if (resultCode == RESULT_OK) {
                showSetCallVideoDialog();
            } else {
                showNotDefaultDialerDialog();
            }
        }
    }

    /**
     * Below API 23 only a toast appears. If the app is already the default dialer, the confirm
     * dialog shows directly. Otherwise the system change-dialer screen opens and its result comes
     * back through onActivityResult.
     */
    public final void requestDefaultDialer() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (DefaultDialerChecker.INSTANCE.isDefaultDialer(this)) {
                showSetCallVideoDialog();
                return;
            }
            Intent intent = new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER);
            intent.putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, getPackageName());
            // Checking resolveActivity keeps startActivityForResult from throwing when no activity
            // handles the intent. In that case a toast says the phone cannot set a default phone
            // app.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, this.requestCodeDefaultDialer);
            } else {
                Toast.makeText(this, "该手机暂不支持设置默认电话应用！", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "Android 6.0 以上才支持修改默认电话应用！", Toast.LENGTH_LONG).show();
        }
    }

    public final void loadLocalVideos() {
        // With a null sort order, rows come in the provider's default order.
        Cursor videos = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, this.projection, this.selection, this.selectionArgs, null);
        if (videos != null) {
            // try-with-resources closes the cursor even if getColumnIndexOrThrow throws because a
            // column is missing.
            try (Cursor cursor = videos) {
                int idColumn = cursor.getColumnIndexOrThrow(this.projection[0]);
                int durationColumn = cursor.getColumnIndexOrThrow(this.projection[1]);
                while (cursor.moveToNext()) {
                    VideoInfo videoInfo = new VideoInfo();
                    long id = cursor.getLong(idColumn);
                    videoInfo.setId(id);
                    videoInfo.setDuration(cursor.getInt(durationColumn));
                    // Appending the row id gives a per-video URI, e.g. id 42 becomes
                    // EXTERNAL_CONTENT_URI followed by "/42".
                    videoInfo.setContentUri(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id));
                    LogUtils.e("local video " + videoInfo);
                    this.videoList.add(videoInfo);
                }
                // An empty result hides the grid and shows the empty-state layout.
                if (this.videoList.size() <= 0) {
                    ((RecyclerView) _$_findCachedViewById(R.id.rcv_local_video)).setVisibility(View.GONE);
                    ((LinearLayout) _$_findCachedViewById(R.id.ll_no_video)).setVisibility(View.VISIBLE);
                } else {
                    ((RecyclerView) _$_findCachedViewById(R.id.rcv_local_video)).setVisibility(View.VISIBLE);
                    ((LinearLayout) _$_findCachedViewById(R.id.ll_no_video)).setVisibility(View.GONE);
                    // The adapter is built and wired only on the first non-empty load. Later loads
                    // just refresh the shared list.
                    if (this.videoAdapter == null) {
                        this.videoAdapter = new VideoXCLocalListAdapter();
                        ((RecyclerView) _$_findCachedViewById(R.id.rcv_local_video)).setAdapter(this.videoAdapter);
                        this.videoAdapter.setNewInstance(this.videoList);
                        this.videoAdapter.setOnItemClickListener((adapter, view, index) ->
                                onVideoItemClick(LocalVideoListActivity.this, adapter, view, index));
                    } else {
                        this.videoAdapter.notifyDataSetChanged();
                    }
                    // Shown on every load that finds at least one video.
                    Toast.makeText(this, "已为您过滤掉比较大的本地视频！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public final void showNotDefaultDialerDialog() {
        // The confirm button of this type 1 dialog does nothing beyond what the dialog itself
        // does.
        SetTingShowDialog dialog = new SetTingShowDialog(this, 1);
        dialog.setSureListener(new SetTingShowDialog.Linstener() {
            @Override
            public void onClick() {
            }
        });
        dialog.show();
    }

    public final void showSetCallVideoDialog() {
        // In this type 0 dialog, confirming saves the choice and closes the screen.
        SetTingShowDialog dialog = new SetTingShowDialog(this, 0);
        dialog.setSureListener(new SetTingShowDialog.Linstener() {
            @Override
            public void onClick() {
                // The stored URI string is the value other code reads back under the
                // "CallPhoneVideo" key.
                MmkvUtil.set("CallPhoneVideo", LocalVideoListActivity.this.selectedVideoUri);
                EventBus.getDefault().post(MessageWrap.getInstance("setCallPhone"));
                // Lets the launching screen know a video was chosen before this activity finishes.
                LocalVideoListActivity.this.setResult(RESULT_OK);
                LocalVideoListActivity.this.finish();
            }
        });
        dialog.show();
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        // Drops cached view references so stale views are not reused.
        this.findViewCache.clear();
    }

    @Override
    public View _$_findCachedViewById(int id) {
        Map<Integer, View> map = this.findViewCache;
        View view = map.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                map.put(id, view);
            } else {
                view = null;
            }
        }
        return view;
    }

    @Override
    public int setLayoutId() {
        return 2131427360;
    }
}
