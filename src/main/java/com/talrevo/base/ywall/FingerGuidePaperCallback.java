/*
 * Shows a looping finger-animation toast and removes it when the user leaves via home, recents,
 * lock or assist. start shows the first toast and registers a receiver for
 * ACTION_CLOSE_SYSTEM_DIALOGS. showFingerGuide reposts itself on the main handler every 2800 ms,
 * each time replacing the previous toast. The loop keeps going until the hidden or stopped flag is
 * set or context is cleared. hide, called from the receiver, and stop both unregister and cancel,
 * and stop also drops the context.
 */
package com.talrevo.base.ywall;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.talrevo.luck.mergedep.R;

import lib.base.core.time.TimeHelper;

import lib.base.core.util.DensityUtils;
import lib.base.core.util.PaperCallback;

public class FingerGuidePaperCallback implements PaperCallback{
	public Context context;
	public boolean stopped;
	public boolean hidden;
	/**
	 * Non-null only while registered, so a second unregister call is a no-op.
	 */
	public MenuWatcherReceiver receiver;
	public Toast toast;
	/**
	 * Bound to the main looper so reposted toasts run on the UI thread whatever thread called
	 * start.
	 */
	public final Handler handler;

	public FingerGuidePaperCallback(Context context) {
		this.context = context;
		handler = new Handler(Looper.getMainLooper());
	}

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    private void registerReceiver() {
		// After stop nulls the context, registration is skipped; a registration error is
		// swallowed, leaving the guide with no automatic hide.
		if (context != null) {
			receiver = new MenuWatcherReceiver(this);
			try {
                context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
			} catch (Exception ignored) {}
		}
	}

	private void unregisterReceiver() {
		if (context == null || receiver == null) {
			return;
		}
		try {
			context.unregisterReceiver(receiver);
		} catch (Exception ignored) {}
		// Cleared even when unregisterReceiver threw, so later hide or stop calls do not retry it.
		receiver = null;
	}
	/**
	 * Hides the guide when system dialogs are closed because of the home key, recent apps, lock or assist.
	 */
	public static class MenuWatcherReceiver extends BroadcastReceiver {
		public final FingerGuidePaperCallback owner;


		public MenuWatcherReceiver(FingerGuidePaperCallback owner) {
			this.owner = owner;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (TextUtils.isEmpty(action)) {
				return;
			}

			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra("reason");
				if (!TextUtils.isEmpty(reason)) {
					switch (reason) {
						case "lock":
						case "homekey":
						case "recentapps":
						case "assist":
							onSystemDialogClosed(owner);
							break;
						default:
							break;
					}
				}
			}
		}
	}

	public static void onSystemDialogClosed(FingerGuidePaperCallback callback) {
		callback.hide();
	}

	@Override
	public void start() {
			showFingerGuide();
			registerReceiver();
	}

	@Override
	public void stop() {
		unregisterReceiver();
		// A repost still pending on the handler sees stopped and returns without showing.
		stopped = true;
		if (toast != null) {
			toast.cancel();
		}
		// Releasing the context also turns later registerReceiver and showFingerGuide calls into
		// no-ops.
		context = null;

	}

	public void hide() {
		hidden = true;
		unregisterReceiver();
		if (toast != null) {
			toast.cancel();
		}
	}

	@SuppressLint("WrongConstant")
	public void showFingerGuide() {
		if (!hidden && !stopped && context != null) {
			// re-shows the toast periodically until hidden or stopped
			handler.postDelayed(this::showFingerGuide, 2800L);
			if (toast != null) {
				// Cancels the previous toast so at most one guide toast is on screen.
				toast.cancel();
			}
			toast = new Toast(context);
			toast.setDuration(Toast.LENGTH_LONG);
			View toastRoot = LayoutInflater.from(context).inflate(R.layout.yb_layout_toast_finger_guide, null);
			View lottieFinger = toastRoot.findViewById(R.id.lottie_finger_guide);
			// The FrameLayout.LayoutParams casts below need the Lottie view's parent in the layout
			// to be a FrameLayout.
			ViewGroup.LayoutParams fingerLayoutParams = lottieFinger.getLayoutParams();
			// The top-right variant is used only when TimeHelper.isEnabled() and the SDK is
			// exactly 27 or 28, with -65 dp top and -15 dp right margins. Every other case uses
			// the bottom variant with a -105 dp bottom margin. Negative margins push the finger
			// partly past the toast edge.
			if(TimeHelper.isEnabled()) {
				if(Build.VERSION.SDK_INT == Build.VERSION_CODES.P || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
					((LottieAnimationView) lottieFinger).setImageAssetsFolder("lottie/finger_rt/images");
					((LottieAnimationView) lottieFinger).setAnimation("lottie/finger_rt/data.json");
					toast.setGravity(Gravity.TOP|Gravity.RIGHT, 0, 0);
					((FrameLayout.LayoutParams) fingerLayoutParams).topMargin = -DensityUtils.dp(65);
					((FrameLayout.LayoutParams) fingerLayoutParams).rightMargin = -DensityUtils.dp(15);
				}else{
					((LottieAnimationView) lottieFinger).setImageAssetsFolder("lottie/finger_guide/images");
					((LottieAnimationView) lottieFinger).setAnimation("lottie/finger_guide/data.json");
					toast.setGravity(Gravity.BOTTOM, 0,0);
					((FrameLayout.LayoutParams) fingerLayoutParams).bottomMargin = -DensityUtils.dp(105);
				}
			}else{
				((LottieAnimationView) lottieFinger).setImageAssetsFolder("lottie/finger_guide/images");
				((LottieAnimationView) lottieFinger).setAnimation("lottie/finger_guide/data.json");
				toast.setGravity(Gravity.BOTTOM, 0,0);
				((FrameLayout.LayoutParams) fingerLayoutParams).bottomMargin = -DensityUtils.dp(105);
			}

			// Requests a new layout so the changed margins take effect before the toast is shown.
			lottieFinger.requestLayout();
			((LottieAnimationView) lottieFinger).playAnimation();

			toast.setView(toastRoot);
			toast.show();
		}
	}
}
