/*
 * Stand-in for the cssky front-ads page SDK (an ad service, not rebuilt here): a plain page that asks the
 * app for numberOfAds rewarded ads, one per tap on its button, counts them through addNum() and calls
 * complete() when the last one is counted. The button rests for buttonCooldown ms after a tap; a tap that
 * gets no ad within AD_WAIT_MS is reported through showToast unless removeCallback() came first.
 */
package com.cssky.splash.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.cssky.splash.data.SplashAdData;
import org.json.JSONArray;

public class SplashFragment extends Fragment {
    public static final long AD_WAIT_MS = 10000;
    private static final String ARG_DATA = "data";
    private static final String ARG_SHOW_FLOAT = "showFloat";

    public interface SplashEventListener {
        void showReward(int hasLookAdNum);
        void showToast(String msg);
        void complete();
        void loadImg(ImageView img, String url);
        void setImg(ImageView img);
        void loadImg2(ImageView img, String url);
        void jumpUrl();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable adWait = () -> {
        if (this.listener != null) this.listener.showToast("广告加载失败，请重试");
    };
    private final Runnable cooldownEnd = () -> this.setButtonEnabled(true);
    private SplashEventListener listener;
    private SplashAdData data;
    private int hasLookAdNum;
    private TextView progress;
    private TextView button;
    private ImageView image;

    public static SplashFragment newInstance(SplashAdData data, boolean showFloat) {
        SplashFragment fragment = new SplashFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_DATA, data);
        args.putBoolean(ARG_SHOW_FLOAT, showFloat);
        fragment.setArguments(args);
        return fragment;
    }

    public void setSplashEventListener(SplashEventListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        data = (SplashAdData) requireArguments().getSerializable(ARG_DATA);
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(Color.rgb(0x21, 0x21, 0x21));
        image = new ImageView(requireContext());
        root.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(text(data.titleOfAds != null ? data.titleOfAds : "观看广告解锁全部功能", 20));
        if (data.isAdult && data.adultPromptText != null) root.addView(text(data.adultPromptText, 14));
        ImageView progressImage = new ImageView(requireContext());
        root.addView(progressImage);
        progress = text("", 16);
        root.addView(progress);
        button = text("观看广告", 18);
        button.setBackgroundColor(Color.rgb(0xE9, 0x1E, 0x63));
        button.setOnClickListener(v -> onButton());
        root.addView(button);
        if (requireArguments().getBoolean(ARG_SHOW_FLOAT)) {
            ImageView floatButton = new ImageView(requireContext());
            floatButton.setBackgroundColor(Color.rgb(0xFF, 0xC1, 0x07));
            floatButton.setOnClickListener(v -> listener.jumpUrl());
            root.addView(floatButton, new LinearLayout.LayoutParams(120, 120));
            listener.loadImg2(floatButton, data.floatingTrafficIcon);
        }
        listener.setImg(progressImage);
        updata();
        return root;
    }

    private void onButton() {
        if (listener == null || hasLookAdNum >= data.numberOfAds) return;
        setButtonEnabled(false);
        handler.postDelayed(cooldownEnd, Math.max(0, data.buttonCooldown));
        handler.postDelayed(adWait, AD_WAIT_MS);
        listener.showReward(hasLookAdNum);
    }

    /** One more ad was watched; the last one completes the page. */
    public void addNum() {
        hasLookAdNum++;
        updata();
        if (hasLookAdNum >= data.numberOfAds && listener != null) listener.complete();
    }

    public void removeCallback() {
        handler.removeCallbacks(adWait);
    }

    /** Shows the count and the image for the current step. */
    public void updata() {
        if (progress == null) return;
        progress.setText("已观看 " + hasLookAdNum + "/" + data.numberOfAds);
        listener.loadImg(image, pick(data.imageJson));
    }

    /** The settings' image fields hold a JSON array of URLs, one per step, or a single URL. */
    private String pick(String json) {
        if (json == null || !json.trim().startsWith("[")) return json;
        try {
            JSONArray urls = new JSONArray(json);
            return urls.length() == 0 ? null : urls.optString(Math.min(hasLookAdNum, urls.length() - 1));
        } catch (Exception e) {
            return null;
        }
    }

    private void setButtonEnabled(boolean enabled) {
        button.setEnabled(enabled);
        button.setAlpha(enabled ? 1f : 0.5f);
    }

    private TextView text(String value, int sizeSp) {
        TextView view = new TextView(requireContext());
        view.setText(value);
        view.setTextColor(Color.WHITE);
        view.setTextSize(sizeSp);
        view.setGravity(Gravity.CENTER);
        view.setPadding(24, 24, 24, 24);
        return view;
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}
