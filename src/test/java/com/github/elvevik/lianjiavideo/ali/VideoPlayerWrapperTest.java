/*
 * Drives VideoPlayerWrapper directly on a plain Robolectric Activity and records every callback it
 * makes as text, the method name plus its arguments. Some tests inject player events by calling
 * the wrapper's handlers themselves. Others let the simulated player run by advancing the main
 * looper with idle.
 */
package com.github.elvevik.lianjiavideo.ali;

import static com.github.elvevik.lianjiavideo.example.ExampleActivityTest.idle;
import static com.github.elvevik.lianjiavideo.example.ExampleActivityTest.setNetwork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.ConnectivityManager;

import com.github.elvevik.lianjiavideo.SimpleVideoUi;
import com.github.elvevik.lianjiavideo.bean.VideoPlayInfo;
import com.github.elvevik.lianjiavideo.utils.VideoHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The wrapper's rules: error tips, buffering, quality refusals and the position kept across an error.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerWrapperTest {
    /**
     * One entry per callback, such as "onBufferProgress[98]", or a bare "onLoadingStart" for a
     * call without arguments.
     */
    private final List<String> calls = new ArrayList<>();

    private VideoPlayerWrapper recorded(String videoId) {
        // Set before the wrapper is built, so the wrapper sees Wi-Fi from the start.
        setNetwork(ConnectivityManager.TYPE_WIFI);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoHelper.init(activity);
        VideoPlayerWrapper wrapper = new VideoPlayerWrapper(activity);
        wrapper.setDisplay(new SimpleVideoUi(activity));
        wrapper.setVideoInfo(new VideoPlayInfo(videoId));
        // A dynamic proxy implements every VideoCallBack method at once; returning null works
        // because they all return void.
        wrapper.setCallBack((IVideo.VideoCallBack) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IVideo.VideoCallBack.class}, (proxy, method, args) -> {
                    calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return null;
                }));
        return wrapper;
    }

    private VideoPlayerWrapper playing(String videoId) {
        VideoPlayerWrapper wrapper = recorded(videoId);
        wrapper.play();
        // idle(0) runs the tasks that play posted and that are already due.
        idle(0);
        return wrapper;
    }

    @Test
    public void playerErrorCodesMapToTheirTips() {
        VideoPlayerWrapper wrapper = playing("house-tour");
        wrapper.onError(401, 1, "auth");
        wrapper.onError(504, 1, "gone");
        wrapper.onError(7, 1, "other");
        // All three must arrive with code 2: 401 and 504 get their own tips, and 7 falls back to
        // TIP_UNKNOWN.
        assertEquals(Arrays.asList("onError[2, " + VideoPlayerWrapper.TIP_NOT_NET + "]",
                "onError[2, 糟糕，视频文件找不到了]", "onError[2, " + VideoPlayerWrapper.TIP_UNKNOWN + "]"),
                calls.subList(calls.size() - 3, calls.size()));
    }

    @Test
    public void aRepeatedNinetyNineReportsAHundred() {
        VideoPlayerWrapper wrapper = playing("house-tour");
        calls.clear();
        // 98, 99, 99, 50, 50 must come out as 98, 99, 100, 50: a second 99 in a row is reported as
        // 100, while a repeated 50 is not reported at all.
        for (int percent : new int[]{98, 99, 99, 50, 50}) {
            wrapper.onBufferingUpdate(percent);
        }
        assertEquals(Arrays.asList("onBufferProgress[98]", "onBufferProgress[99]", "onBufferProgress[100]",
                "onBufferProgress[50]"), calls);
    }

    @Test
    public void qualityChangeIsRefusedUnpreparedToTheSameQualityAndWhileChanging() {
        VideoPlayerWrapper wrapper = recorded("house-tour");
        // Before play, a change is refused without a single callback.
        wrapper.changeQuality(VideoPlayInfo.VideoQuality.STAND);
        assertEquals(Arrays.asList(), calls);
        wrapper.play();
        idle(0);
        calls.clear();
        // HIGH is already current and is ignored, STAND starts a change, and the second HIGH
        // arrives mid-change and is ignored.
        wrapper.changeQuality(VideoPlayInfo.VideoQuality.HIGH);
        wrapper.changeQuality(VideoPlayInfo.VideoQuality.STAND);
        wrapper.changeQuality(VideoPlayInfo.VideoQuality.HIGH);
        // the wrapper's and the player's load start of the one change to STAND
        assertEquals(Arrays.asList("onLoadingStart", "onLoadingStart"), calls);
        idle(0);
        assertTrue(calls.contains("onQualityChanged[STAND]"));
    }

    @Test
    public void aFailedQualityChangeResumesOnceWhereItWas() {
        VideoPlayerWrapper wrapper = playing("street-view"); // SD only
        idle(10000);
        // street-view offers SD only, so asking for HIGH ten seconds in must fail.
        wrapper.changeQuality(VideoPlayInfo.VideoQuality.HIGH);
        idle(0);
        assertTrue(wrapper.isError());
        assertTrue(calls.contains("onError[2, " + VideoPlayerWrapper.TIP_UNKNOWN + "]"));

        wrapper.play();
        idle(0);
        assertEquals(10000, wrapper.getCurrentTime());
        // From 10 s, 36 s more passes the end of the 45 s video. The play after completion then
        // starts from 0, so the kept position is used only once.
        idle(36000);
        assertTrue(wrapper.isComplete());
        wrapper.play();
        idle(0);
        assertEquals(0, wrapper.getCurrentTime());
    }
}
