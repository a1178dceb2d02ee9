/*
 * A TextureView that an ExoPlayer renders video into. setPlayer detaches any previous player
 * before attaching the new one, and null only detaches.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import com.google.android.exoplayer2.ExoPlayer;

/**
 * 背景视频画面：setPlayer 后由该播放器渲染到本视图，置空时解除。
 * Java 写成：布局的 binding 类先于 Kotlin 编译，要能直接引用它。
 */
public class VideoBackgroundView extends TextureView {
    private ExoPlayer player;

    public VideoBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExoPlayer getPlayer() {
        return player;
    }

    public void setPlayer(ExoPlayer value) {
        // Detaching first keeps the old player from still drawing into this view.
        if (player != null) player.clearVideoTextureView(this);
        player = value;
        if (value != null) value.setVideoTextureView(this);
    }
}
