/*
 * Runs the settings screen: initView shows the cache size and app version, then wires the back,
 * update-check, cache-clearing, account-deletion and weekend-reminder controls. The update-check
 * click sends an UpdateRequest through the MainViewModel, and startObserve turns the reply on the
 * update LiveData into either a version dialog or a toast. Account deletion needs two DeleteDialog
 * confirmations in a row; agreeing to the second posts mExitAppTask on the main-thread handler,
 * which calls popAllActivity three seconds later. The weekend-reminder switch reads and writes its
 * flag through DataStorageManager.
 */
package com.jx.duoduo.ldx.ui.mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.jx.duoduo.ldx.R;
import com.jx.duoduo.ldx.bean.UpdateInfoBean;
import com.jx.duoduo.ldx.bean.UpdateRequest;
import com.jx.duoduo.ldx.dilog.DeleteCacheDialog;
import com.jx.duoduo.ldx.dilog.DeleteDialog;
import com.jx.duoduo.ldx.dilog.FxVersionDialog;
import com.jx.duoduo.ldx.ui.base.BaseVMActivity;
import com.jx.duoduo.ldx.util.AppSizeUtils;
import com.jx.duoduo.ldx.util.ChannelUtil;
import com.jx.duoduo.ldx.util.RxUtils;
import com.jx.duoduo.ldx.util.StatusBarUtil;
import com.jx.duoduo.ldx.util.XIActivityUtil;
import com.jx.duoduo.ldx.vm.MainViewModel;
import com.umeng.analytics.MobclickAgent;

import app.data.local.storage.DataStorageManager;
import kotlin.jvm.internal.Reflection;
import androidx.lifecycle.ViewModelProvider;
import org.koin.android.ext.android.AndroidKoinScopeExtKt;
import org.koin.androidx.viewmodel.ext.android.GetViewModelFactoryKt;

public final class XCMineActivity extends BaseVMActivity<MainViewModel> {
    /**
     * Both deletion dialogs are created lazily on the first tap and then kept, so later taps reuse
     * the same instance.
     */
    private DeleteDialog unRegistAccountDialogTwo; //注销账号
    private DeleteDialog unRegistAccountDialog; //注销账号
    private boolean isShowWeekend; //是否显示周末
    private boolean isWeekend;//当前是否为周末
    private FxVersionDialog versionDialog;
    /**
     * Bound to the main looper so the delayed exit task runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable mExitAppTask = () -> {
        XIActivityUtil.Companion.getINSTANCE().popAllActivity();
    };

    @Override
    public void initData() {

    }

    @Override
    public int setLayoutId() {
        return R.layout.act_mine_xc;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        // Logged every time the screen is built, not only on the first visit.
        MobclickAgent.onEvent(this, "setting");
        StatusBarUtil.INSTANCE.setPaddingSmart(this, findViewById(R.id.rl_top));
        StatusBarUtil.INSTANCE.darkMode(this, true);
        // Read once here; the label changes again only after a confirmed clear below.
        String cacheSize = AppSizeUtils.Companion.getCacheSize(this);
        ((TextView) findViewById(R.id.iv_sz_qchc)).setText(cacheSize);
        ((TextView) findViewById(R.id.iv_update_right)).setText("V " + AppUtils.getAppVersionName());

        RxUtils.INSTANCE.doubleClick(findViewById(R.id.iv_back), new RxUtils.OnEvent() {
            @Override
            public void onEventClick() {
                finish();
            }
        });
        RxUtils.INSTANCE.doubleClick(findViewById(R.id.rl_update), new RxUtils.OnEvent() {
            @Override
            public void onEventClick() {
                MobclickAgent.onEvent(XCMineActivity.this, "jcgx");
                UpdateRequest updateRequest = new UpdateRequest();
                // appSource and configKey are fixed strings, and only the channel name varies,
                // taken from ChannelUtil. The reply is not handled here; it arrives on the update
                // LiveData observed in startObserve.
                updateRequest.setAppSource("xcldx");
                updateRequest.setChannelName(ChannelUtil.getChannel(XCMineActivity.this));
                updateRequest.setConfigKey("version_message_info");
                getMViewModel().getMainUpdate(updateRequest);
            }
        });
        RxUtils.INSTANCE.doubleClick(findViewById(R.id.rl_sz_qchc), new RxUtils.OnEvent() {
            @Override
            public void onEventClick() {
                MobclickAgent.onEvent(XCMineActivity.this, "qchc");
                String cacheTotalSize = AppSizeUtils.Companion.getCacheSize(XCMineActivity.this);
                // This compares the formatted size text, so the dialog is skipped only when
                // getCacheSize returns exactly "0.00B"; any other text opens the dialog.
                if (cacheTotalSize.equals("0.00B")){
                    Toast.makeText(XCMineActivity.this,"您的应用已经很干净了！",Toast.LENGTH_SHORT).show();
                    return;
                }
                DeleteCacheDialog deleteDialog = new DeleteCacheDialog(XCMineActivity.this);
                deleteDialog.setSuListen(new DeleteCacheDialog.Linsten() {
                    @Override
                    public void onClick() {
                        // The size is read again after clearing rather than set to zero, so the
                        // label shows whatever remains.
                        AppSizeUtils.Companion.clearCache(XCMineActivity.this);
                        String cacheTotalSize2 = AppSizeUtils.Companion.getCacheSize(XCMineActivity.this);
                        ((TextView) findViewById(R.id.iv_sz_qchc)).setText(cacheTotalSize2);
                    }
                });
                deleteDialog.show();
            }
        });
        RxUtils.INSTANCE.doubleClick(findViewById(R.id.rl_delete), new RxUtils.OnEvent() {
            @Override
            public void onEventClick() {
                if (unRegistAccountDialog == null)
                    unRegistAccountDialog = new DeleteDialog(XCMineActivity.this, 0);
                // The listener is set again on every tap. Agreeing opens the second confirmation
                // instead of deleting at once.
                unRegistAccountDialog.setSurekListen(new DeleteDialog.OnClickListen() {
                    @Override
                    public void onClickAgree() {
                        showUnRegistAccoutTwo();
                    }
                });
                unRegistAccountDialog.show();
            }
        });
        // 周末提醒开关
        ((CheckBox) findViewById(R.id.cb_switch)).setChecked(DataStorageManager.Companion.instance().getIsShowWeekend());
        ((CheckBox) findViewById(R.id.cb_switch)).setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Each toggle is written straight to storage. The setChecked call above runs before
            // this listener is attached, so restoring the saved state does not write it back.
            DataStorageManager.Companion.instance().setIsShodWeekend(isChecked);
        });
    }

    @Override
    public MainViewModel initVM() {
        // Builds the ViewModel through a Koin factory bound to this activity's Koin scope, so
        // MainViewModel gets its dependencies from Koin and not from a no-argument constructor.
        return new ViewModelProvider(this, GetViewModelFactoryKt.getViewModelFactory(this, Reflection.getOrCreateKotlinClass(MainViewModel.class),
                null, null, null, AndroidKoinScopeExtKt.getKoinScope(this))).get(MainViewModel.class);
    }

    @Override
    public void startObserve() {
        MainViewModel viewModel = getMViewModel();
        if (viewModel == null) return;
        viewModel.getUpdateLiveData().observe(this, result -> {
            // The config value is parsed before the status is checked, so parsing runs for every
            // reply.
            UpdateInfoBean updateInfoBean = new Gson().fromJson(result.getConfigValue(), UpdateInfoBean.class);
            // Status 1 with a newer versionId opens the version dialog, and any other status shows
            // the latest-version toast. With status 1 but a null bean or versionId, nothing is
            // shown at all.
            if (result.getStatus() == 1) {
                if (updateInfoBean != null && updateInfoBean.getVersionId() != null) {
                    // isUpdata gets the installed version name and the remote versionId; its
                    // result alone decides between the dialog and the toast.
                    if (AppSizeUtils.Companion.isUpdata(AppUtils.getAppVersionName(), updateInfoBean.getVersionId())) {
                        String versionId = updateInfoBean.getVersionId();
                        String versionBody = updateInfoBean.getVersionBody();
                        String downloadUrl = updateInfoBean.getDownloadUrl();
                        String mustUpdate = updateInfoBean.getMustUpdate();
                        // A new dialog replaces versionDialog on each reply that reaches this
                        // branch.
                        versionDialog = new FxVersionDialog(this, versionId, versionBody, downloadUrl, mustUpdate);
                        versionDialog.show();
                    } else {
                        ToastUtils.showShort("您已是最新版本");
                    }
                }
            } else {
                ToastUtils.showShort("您已是最新版本");
            }
        });
    }

    /**
     * The setters below are the only places in this class that write these two flags.
     */
    public final boolean isShowWeekend() {
        return this.isShowWeekend;
    }

    public final boolean isWeekend() {
        return this.isWeekend;
    }

    public final void setShowWeekend(boolean isShowWeekend) {
        this.isShowWeekend = isShowWeekend;
    }

    public final void setWeekend(boolean isWeekend) {
        this.isWeekend = isWeekend;
    }

    /**
     * 注销账号二次确认
     */
    public final void showUnRegistAccoutTwo() {
        // Created with 1, where the first dialog used 0, and reused on later calls.
        if (unRegistAccountDialogTwo == null)
            unRegistAccountDialogTwo = new DeleteDialog(XCMineActivity.this, 1);
        unRegistAccountDialogTwo.setSurekListen(new DeleteDialog.OnClickListen() {
            @Override
            public void onClickAgree() {
                Toast.makeText(XCMineActivity.this, "已注销，3s后将自动退出应用", Toast.LENGTH_SHORT).show();
                // The 3000 ms delay matches the 3 s in the toast. Each further confirmation posts
                // the task again.
                handler.postDelayed(mExitAppTask, 3000);
            }
        });
        unRegistAccountDialogTwo.show();
    }
}
