/*
 * Stand-in for the cssky ad SDK (an ad service, not rebuilt here). Every ad "loads" at once and plays its
 * callbacks in their order: show, then, after PLAY_MS (or a tap on the close word), the end and close.
 * A rewarded video that runs to its end is verified (onReward with isRewardValid = true) before it closes.
 * Full-screen ads show a plain placeholder dialog; native and splash ads put a placeholder view into the
 * container the app gives.
 */
package com.cssky.adadapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.cssky.adadapter.listener.InterstitialAdListener;
import com.cssky.adadapter.listener.NativeAdListener;
import com.cssky.adadapter.listener.RewardAdListener;
import com.cssky.adadapter.listener.SplashAdListener;
import com.cssky.adadapter.model.AdEcpmInfo;
import java.util.UUID;

public final class CsAdSdk {
    public static final long PLAY_MS = 3000;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private CsAdSdk() {}

    public static void init(Context context, String appId, Runnable onReady) {
        MAIN.post(onReady);
    }

    /** Web ads: the page hands over its background WebView; this stand-in loads nothing into it. */
    public static void initWebAd(WebView webView) {}

    /** Preloading: the stand-in loads each ad when it is shown, so there is nothing to fetch ahead. */
    public static void loadAd(Activity activity, String placementId) {}

    public static void showRewardAd(Activity activity, String placementId, RewardAdListener listener) {
        if (activity == null || activity.isFinishing()) {
            listener.onAdLoadError(-1, "no activity to show the ad");
            return;
        }
        AdEcpmInfo info = info("reward", placementId);
        String transId = UUID.randomUUID().toString();
        fullScreen(activity, "激励视频广告", () -> listener.onAdClick(info, transId), watched -> {
            if (watched) listener.onReward(info, transId, true, 0, null);
            listener.onAdClose(info, transId);
        });
        listener.onAdShow(info, transId);
    }

    public static void showInterstitialAd(Activity activity, String placementId, InterstitialAdListener listener) {
        if (activity == null || activity.isFinishing()) return;
        AdEcpmInfo info = info("interstitial", placementId);
        String transId = UUID.randomUUID().toString();
        fullScreen(activity, "插屏广告", () -> listener.onAdClick(info, transId), watched -> {
            if (watched) listener.onVideoComplete(info, transId);
            else listener.onSkippedVideo(info, transId);
            listener.onAdClose(info, transId);
        });
        listener.onAdShow(info, transId);
    }

    public static void showNativeAd(Activity activity, ViewGroup container, String placementId, NativeAdListener listener) {
        AdEcpmInfo info = info("native", placementId);
        String transId = UUID.randomUUID().toString();
        TextView view = placeholder(activity, "信息流广告", Color.rgb(0x2E, 0x7D, 0x32));
        view.setOnClickListener(v -> listener.onAdClick(info, transId));
        container.removeAllViews();
        container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(activity, 120)));
        listener.onAdShow(info, transId);
    }

    public static void showSplashAd(Activity activity, ViewGroup container, String placementId, SplashAdListener listener) {
        AdEcpmInfo info = info("splash", placementId);
        listener.onLoadSuccess(info);
        TextView view = placeholder(activity, "开屏广告", Color.rgb(0x15, 0x65, 0xC0));
        view.setOnClickListener(v -> listener.onAdClick(info));
        container.removeAllViews();
        container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onShowSuccess(info);
        MAIN.postDelayed(() -> {
            container.removeView(view);
            listener.onAdClose(1, info);
        }, PLAY_MS);
    }

    private interface End { void on(boolean watched); }

    /** A full-screen placeholder: it ends by itself after PLAY_MS (watched), or earlier by its close word. */
    private static void fullScreen(Activity activity, String title, Runnable click, End end) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(activity);
        root.addView(placeholder(activity, title, Color.rgb(0x4A, 0x14, 0x8C)));
        TextView close = new TextView(activity);
        close.setText("关闭");
        close.setTextColor(Color.WHITE);
        close.setPadding(dp(activity, 16), dp(activity, 16), dp(activity, 16), dp(activity, 16));
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        dialog.setContentView(root);
        dialog.setCancelable(false);
        boolean[] ended = {false};
        Runnable finish = () -> {
            if (ended[0]) return;
            ended[0] = true;
            dialog.dismiss();
            end.on(true);
        };
        close.setOnClickListener(v -> {
            if (ended[0]) return;
            ended[0] = true;
            MAIN.removeCallbacks(finish);
            dialog.dismiss();
            end.on(false);
        });
        root.getChildAt(0).setOnClickListener(v -> click.run());
        dialog.show();
        MAIN.postDelayed(finish, PLAY_MS);
    }

    private static TextView placeholder(Context context, String text, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(20);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(color);
        return view;
    }

    private static AdEcpmInfo info(String adType, String placementId) {
        AdEcpmInfo info = new AdEcpmInfo();
        info.setAdType(adType);
        info.setPlacementId(placementId);
        info.setRequestId(UUID.randomUUID().toString());
        return info;
    }

    private static int dp(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
