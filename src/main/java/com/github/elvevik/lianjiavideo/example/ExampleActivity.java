/*
 * Shows how a host Activity embeds the player. It builds the screen and the controller, fills the
 * window width with the screen's root view, and forwards its lifecycle and configuration changes
 * to the controller. The play position is saved with the instance state and handed back on
 * re-creation.
 */
package com.github.elvevik.lianjiavideo.example;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;

import com.github.elvevik.lianjiavideo.R;
import com.github.elvevik.lianjiavideo.SimpleController;
import com.github.elvevik.lianjiavideo.SimpleVideoUi;
import com.github.elvevik.lianjiavideo.base.IVideoUi;
import com.github.elvevik.lianjiavideo.bean.VideoPlayInfo;
import com.github.elvevik.lianjiavideo.utils.VideoHelper;

/**
 * 示例：宿主 Activity 嵌入视频播放器
 */
public class ExampleActivity extends Activity {
    public static final String EXTRA_VIDEO_ID = "video_id";
    public static final String DEFAULT_VIDEO_ID = "house-tour"; // 播放器目录里的视频
    private static final String KEY_POSITION = "position";

    private SimpleVideoUi ui;
    private SimpleController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before SimpleVideoUi is built, because the library's views inflate their
        // layouts with the context stored here.
        VideoHelper.init(getApplicationContext());

        ui = new SimpleVideoUi(this);
        controller = new SimpleController(this);
        controller.attachUi(ui);
        ui.setTitle(getString(R.string.example_title));
        ui.setOnBackClickListener(new IVideoUi.OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });
        setContentView(ui.getRootView(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        String videoId = getIntent().getStringExtra(EXTRA_VIDEO_ID);
        // An intent without EXTRA_VIDEO_ID plays DEFAULT_VIDEO_ID; ExampleActivityTest expects a
        // total time of 2:00 for it.
        controller.setPlayInfo(new VideoPlayInfo(videoId != null ? videoId : DEFAULT_VIDEO_ID));
        // 重建后从保存的位置继续播放
        if (savedInstanceState != null) {
            controller.setSeekPosition(savedInstanceState.getLong(KEY_POSITION));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // On re-creation onCreate hands this value to setSeekPosition; ExampleActivityTest expects
        // 0:10 after a re-creation at ten seconds.
        outState.putLong(KEY_POSITION, controller.getCurrentPosition());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback follows visibility: start on every resume and stop on every pause.
        controller.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        controller.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown runs in reverse of setup: release the controller, then detach the screen.
        controller.release();
        ui.detach();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        controller.onConfigurationChanged(newConfig);
    }
}
