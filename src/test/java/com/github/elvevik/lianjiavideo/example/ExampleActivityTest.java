/*
 * Runs ExampleActivity under Robolectric and uses it as a person and a host would: clicks, taps,
 * drags, seek-bar moves, rotations, network changes and lifecycle steps. It then checks the
 * visible views, icons and time texts. Simulated time on the main looper moves only through idle.
 * The default video lasts 2:00 and street-view 0:45, and the time assertions rely on both.
 * setNetwork and idle are public and static so that VideoPlayerWrapperTest can reuse them.
 */
package com.github.elvevik.lianjiavideo.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.elvevik.lianjiavideo.R;
import com.github.elvevik.lianjiavideo.ali.VideoPlayerWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

/**
 * The example's features, driven as a user and the host would.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleActivityTest {
    private ActivityController<ExampleActivity> host;
    private ExampleActivity activity;
    private View root;

    public static void setNetwork(Integer type) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null leaves no active network, which VideoNetWorkHelper reports as 0; any other type
        // becomes a connected network of that type.
        shadowOf(manager).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    public static void idle(long ms) {
        // Advances the main looper clock by ms and runs every task due by then; idle(0) runs only
        // what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void start(Integer network, String videoId) {
        // Set before the activity is built, so network checks made during setup already see it.
        setNetwork(network);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class);
        if (videoId != null) {
            intent.putExtra(ExampleActivity.EXTRA_VIDEO_ID, videoId);
        }
        host = Robolectric.buildActivity(ExampleActivity.class, intent).setup();
        activity = host.get();
        // The first child of the content view is the screen's root view that onCreate set, and
        // every touch goes to it.
        root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private void startOnWifi() {
        start(ConnectivityManager.TYPE_WIFI, null);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    private int icon(int id) {
        // Resource id that the ImageView's current drawable was created from, so icons compare as
        // mipmap ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private SeekBar seekBar() {
        return activity.findViewById(R.id.seek_bar);
    }

    private void seekBarTo(int percent) {
        // Plays a user drag on the real listener: start tracking, one change marked fromUser, then
        // stop tracking.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar()).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seekBar());
        listener.onProgressChanged(seekBar(), percent, true);
        listener.onStopTrackingTouch(seekBar());
    }

    private boolean touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Every event uses the current uptime as both its down time and its event time; the result
        // tells whether the root handled the event.
        return root.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void tap() {
        // A single tap is confirmed only after the double-tap timeout, which is why the tests idle
        // 500 ms after tap.
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_UP, 100, 100);
    }

    private void doubleTap() {
        tap();
        // The 100 ms gap keeps the second tap within the double-tap timeout, and the final 500 ms
        // lets any pending tap message run.
        idle(100);
        tap();
        idle(500);
    }

    // Moves the finger from (100, 100) by (dx, dy) a step, without lifting it.
    private void drag(float dx, float dy, int steps) {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        for (int i = 1; i <= steps; i++) {
            touch(MotionEvent.ACTION_MOVE, 100 + dx * i, 100 + dy * i);
        }
    }

    private void rotate(int orientation) {
        // Copies the current configuration and changes only the orientation, then hands it to the
        // ActivityController as a configuration change.
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = orientation;
        host.configurationChange(config);
    }

    @Test
    public void startShowsPreparingThenPlaysAndTheTimerMovesTheBar() {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        host = Robolectric.buildActivity(ExampleActivity.class).create();
        activity = host.get();
        // After create alone the loading view is up; start and resume hide it once playback
        // begins.
        assertTrue(shown(R.id.view_loading));

        host.start().resume().visible();
        assertFalse(shown(R.id.view_loading));
        assertEquals("2:00", text(R.id.text_total_time));
        assertEquals(R.mipmap.video_pause, icon(R.id.image_play));
        idle(6600);
        assertEquals("0:06", text(R.id.text_current_time));
        // 6.6 s of 120 s is 5.5 %, and the bar shows 5.
        assertEquals(5, seekBar().getProgress());
    }

    @Test
    public void bottomButtonPausesAndCentreButtonResumes() {
        startOnWifi();
        idle(3600);
        click(R.id.image_play);
        assertEquals(R.mipmap.video_play_small, icon(R.id.image_play));
        assertTrue(shown(R.id.image_play_center));
        // Pausing at 3.6 s freezes the time, so three more seconds still show 0:03.
        idle(3000);
        assertEquals("0:03", text(R.id.text_current_time));

        click(R.id.image_play_center);
        assertFalse(shown(R.id.image_play_center));
        assertEquals(R.mipmap.video_pause, icon(R.id.image_play));
        // Resumed from 3.6 s, four more seconds reach 7.6 s, shown as 0:07.
        idle(4000);
        assertEquals("0:07", text(R.id.text_current_time));
    }

    @Test
    public void doubleTapTogglesPlayback() {
        startOnWifi();
        // Each double tap flips playback: the first pauses and the second resumes.
        doubleTap();
        assertTrue(shown(R.id.image_play_center));
        doubleTap();
        assertFalse(shown(R.id.image_play_center));
        assertEquals(R.mipmap.video_pause, icon(R.id.image_play));
    }

    @Test
    public void singleTapTogglesControlsThatHideAfterThreeSecondsOfPlaying() {
        startOnWifi();
        assertTrue(shown(R.id.view_top));
        idle(3000);
        assertFalse(shown(R.id.view_top));
        assertFalse(shown(R.id.view_bottom));

        tap();
        idle(500);
        assertTrue(shown(R.id.view_bottom));
        tap();
        idle(500);
        assertFalse(shown(R.id.view_bottom));

        tap();
        idle(500);
        // With playback paused, five seconds pass and the controls stay, so auto-hide applies only
        // while playing.
        click(R.id.image_play);
        idle(5000);
        assertTrue(shown(R.id.view_bottom));
    }

    @Test
    public void draggingTheSeekBarSeeksToThatPercent() {
        startOnWifi();
        // 50 % of the 120 s video is 1:00; the loading view stays up until the seek completes,
        // within 600 ms of simulated time.
        seekBarTo(50);
        assertTrue(shown(R.id.view_loading));

        idle(600);
        assertFalse(shown(R.id.view_loading));
        assertEquals("1:00", text(R.id.text_current_time));
    }

    @Test
    public void horizontalSwipeShowsTheSeekOverlayAndSeeksOnLift() {
        startOnWifi();
        drag(20, 0, 5); // 100 px to the right, 80 ms a px
        assertTrue(shown(R.id.view_seek_progress));
        assertEquals("快进", text(R.id.text_seek_direction));
        // 100 px at 80 ms a px is 8 s ahead of the start, shown as 0:08.
        assertEquals("0:08", text(R.id.text_seek_current));
        assertEquals("2:00", text(R.id.text_seek_total));
        // Moving back from 200 to 180 px is 20 px to the left, 1.6 s back. The label follows the
        // latest step, while the target becomes 6.4 s, shown as 0:06.
        touch(MotionEvent.ACTION_MOVE, 180, 100);
        assertEquals("快退", text(R.id.text_seek_direction));
        assertEquals("0:06", text(R.id.text_seek_current));

        // Lifting the finger hides the overlay and seeks to the target shown.
        touch(MotionEvent.ACTION_UP, 180, 100);
        assertFalse(shown(R.id.view_seek_progress));
        idle(600);
        assertEquals("0:06", text(R.id.text_current_time));
    }

    @Test
    public void verticalSwipeRaisesTheVolumeOneStepPerFifteenPixels() {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        startOnWifi();
        // Three 20 px steps up, 60 px in all, must raise the volume from 5 to 8.
        drag(0, -20, 3);
        touch(MotionEvent.ACTION_UP, 100, 40);
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Then 40 px down, with the finger still on the screen, must lower it to 6, so the volume
        // changes during the drag and not on lift.
        drag(0, 20, 2);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void fullScreenButtonTurnsToLandscapeAndPortraitRestoresTheHeight() {
        startOnWifi();
        View surface = activity.findViewById(R.id.surfaceView);
        int portraitHeight = surface.getLayoutParams().height;
        // The portrait surface is three quarters of the screen width high, for example 240 px on a
        // 320 px wide screen.
        assertEquals((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.75), portraitHeight);

        // The button only requests landscape; rotate then delivers the configuration change that
        // stretches the surface and shows the quality label.
        click(R.id.image_full_screen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        rotate(Configuration.ORIENTATION_LANDSCAPE);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, surface.getLayoutParams().height);
        assertEquals(R.mipmap.video_small, icon(R.id.image_full_screen));
        assertTrue(shown(R.id.text_change_quality));
        click(R.id.text_change_quality);
        assertTrue(shown(R.id.view_change_quality));

        click(R.id.image_full_screen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // Back in portrait, the surface returns to its former height, and both the quality label
        // and the open quality panel are hidden.
        rotate(Configuration.ORIENTATION_PORTRAIT);
        assertEquals(portraitHeight, surface.getLayoutParams().height);
        assertEquals(R.mipmap.video_full, icon(R.id.image_full_screen));
        assertFalse(shown(R.id.text_change_quality));
        assertFalse(shown(R.id.view_change_quality));
    }

    private View qualityItem(String name) {
        ViewGroup panel = activity.findViewById(R.id.view_change_quality);
        // Finds a panel item by its shown name, and fails the test with that name when none
        // matches.
        for (int i = 0; i < panel.getChildCount(); i++) {
            if (((TextView) panel.getChildAt(i)).getText().toString().equals(name)) {
                return panel.getChildAt(i);
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void pickingAQualitySwitchesThePlayerAndTheLabel() {
        startOnWifi();
        rotate(Configuration.ORIENTATION_LANDSCAPE);
        assertEquals("高清", text(R.id.text_change_quality));
        click(R.id.text_change_quality);
        assertTrue(qualityItem("高清").isSelected());

        // Choosing an item closes the panel and shows loading until idle(0) completes the switch;
        // the label and the selected item then follow the new quality.
        qualityItem("标清").performClick();
        assertFalse(shown(R.id.view_change_quality));
        assertTrue(shown(R.id.view_loading));
        idle(0);
        assertFalse(shown(R.id.view_loading));
        assertEquals("标清", text(R.id.text_change_quality));
        assertTrue(qualityItem("标清").isSelected());
    }

    @Test
    public void errorsShowTheirTipsAndRetryAsksAgain() {
        // With no active network, the error view shows TIP_NOT_NET with retry and back instead of
        // confirm.
        start(null, null);
        assertTrue(shown(R.id.view_err));
        assertEquals(VideoPlayerWrapper.TIP_NOT_NET, text(R.id.text_err_msg));
        assertFalse(shown(R.id.text_confirm));

        setNetwork(ConnectivityManager.TYPE_WIFI);
        // With Wi-Fi back, retry must hide the error and load the 2:00 video.
        click(R.id.text_retry);
        assertFalse(shown(R.id.view_err));
        assertEquals("2:00", text(R.id.text_total_time));

        // A fresh activity with an unknown id shows the not-found tip instead.
        start(ConnectivityManager.TYPE_WIFI, "no-such-video");
        assertEquals("糟糕，视频文件找不到了", text(R.id.text_err_msg));
    }

    @Test
    public void mobileNetworkAsksFirstAndConfirmPlaysInStandardQuality() {
        start(ConnectivityManager.TYPE_MOBILE, null);
        assertEquals(VideoPlayerWrapper.TIP_MOBILE_NET, text(R.id.text_err_msg));
        assertTrue(shown(R.id.text_confirm));
        assertTrue(shown(R.id.text_cancel));
        assertFalse(shown(R.id.text_retry));

        // Confirm must hide the prompt and start the video in standard quality.
        click(R.id.text_confirm);
        assertFalse(shown(R.id.view_err));
        assertEquals("标清", text(R.id.text_change_quality));
        assertEquals("2:00", text(R.id.text_total_time));

        // performClick fires even though the error view is now hidden, so this checks only that
        // cancel finishes the host.
        click(R.id.text_cancel);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void turningToMobileWhilePlayingPausesShowsTheTipAndConfirmResumesThere() {
        startOnWifi();
        idle(3000);
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        // Changing the shadow network alone notifies nothing; the broadcast is what makes
        // receivers re-read the type.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(3000);
        assertTrue(shown(R.id.view_err));
        assertEquals(VideoPlayerWrapper.TIP_MOBILE_NET, text(R.id.text_err_msg));
        // Playback paused at 3 s, so three more seconds still show 0:03.
        assertEquals("0:03", text(R.id.text_current_time));

        click(R.id.text_confirm);
        idle(1600);
        // Resumed at 3 s, 1.6 s more makes 4.6 s, shown as 0:04.
        assertEquals("0:04", text(R.id.text_current_time));
    }

    @Test
    public void completionShowsReplayAndReplayStartsOver() {
        start(ConnectivityManager.TYPE_WIFI, "street-view");
        // 46 s passes the end of the 45 s street-view video, so the bar reads 100 and the time
        // stops at 0:45.
        idle(46000);
        assertTrue(shown(R.id.text_replay));
        assertEquals(100, seekBar().getProgress());
        assertEquals("0:45", text(R.id.text_current_time));

        click(R.id.text_replay);
        assertFalse(shown(R.id.text_replay));
        // Replay starts from zero: 3.6 s later the time reads 0:03.
        idle(3600);
        assertEquals("0:03", text(R.id.text_current_time));
    }

    @Test
    public void backButtonsCallTheHost() {
        startOnWifi();
        click(R.id.text_back);
        assertTrue(activity.isFinishing());

        // A second activity with no network exposes the error view's back button.
        start(null, null);
        click(R.id.text_err_back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void titleShowsOnTheTopBar() {
        startOnWifi();
        assertEquals("示例视频", text(R.id.text_title));
    }

    @Test
    public void pauseStopsDestroyReleasesAndDetaches() {
        startOnWifi();
        idle(3000);
        // Pausing the host stops playback and shows the controls with the centre play button.
        host.pause();
        assertTrue(shown(R.id.view_bottom));
        assertTrue(shown(R.id.image_play_center));
        idle(3000);
        assertEquals("0:03", text(R.id.text_current_time));

        ImageView playButton = activity.findViewById(R.id.image_play);
        // After stop and destroy the root view has no parent. A double tap on it must leave the
        // paused icon in place, so touches after release no longer toggle playback.
        host.stop().destroy();
        assertNull(root.getParent());
        doubleTap();
        assertEquals(R.mipmap.video_play_small, shadowOf(playButton.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void recreatedHostResumesAtTheSavedPosition() {
        startOnWifi();
        idle(10000);
        // The saved 10 s position must be restored; the 600 ms covers the seek on the new
        // activity.
        host.recreate();
        activity = host.get();
        idle(600);
        assertEquals("0:10", text(R.id.text_current_time));
    }

    @Test
    public void bufferedShareIsTheSecondaryProgress() {
        startOnWifi();
        // 16 s of 120 s is 13.3 %, truncated to 13.
        idle(6000);
        assertEquals(13, seekBar().getSecondaryProgress()); // (6 s + 10 s ahead) of 120 s
    }

    // The rules that these features rest on

    @Test
    public void seekingToTheEndStopsShortAndSeekingAfterCompletionReplaysThere() {
        startOnWifi();
        // A seek to 100 % lands short of the end, so the bar reads 99, and playback completes on
        // its own two seconds later.
        seekBarTo(100);
        idle(600);
        assertEquals(99, seekBar().getProgress());
        idle(2000);
        assertTrue(shown(R.id.text_replay));

        // Seeking after completion plays again from the chosen point, 1:00, and hides replay.
        seekBarTo(50);
        idle(1200);
        assertFalse(shown(R.id.text_replay));
        assertEquals("1:00", text(R.id.text_current_time));
    }

    @Test
    public void controlsStayWhileSeekingAndHideThreeSecondsAfterTheLift() {
        startOnWifi();
        // Holding a 40 px horizontal drag for 4 s must keep the controls, although playback
        // normally hides them after 3 s.
        drag(20, 0, 2);
        idle(4000);
        assertTrue(shown(R.id.view_bottom));
        // The three seconds count from the lift.
        touch(MotionEvent.ACTION_UP, 140, 100);
        idle(3000);
        assertFalse(shown(R.id.view_bottom));
    }

    @Test
    public void volumeDragsCarryTheirRemainderAndKeepTheirFirstDirection() {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        startOnWifi();
        drag(0, -20, 1);
        touch(MotionEvent.ACTION_MOVE, 100, 70);
        touch(MotionEvent.ACTION_UP, 100, 70); // one step, 10 px left over
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        drag(0, 20, 1);
        touch(MotionEvent.ACTION_UP, 100, 120); // 20 px down less the 10 carried
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // A horizontal start locks the drag, so a later move that is mostly vertical, 60 px up,
        // must still seek and leave the volume alone.
        drag(20, 0, 1);
        touch(MotionEvent.ACTION_MOVE, 120, 40);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(shown(R.id.view_seek_progress));
    }

    @Test
    public void singleTapWithTheQualityPanelOpenOnlyClosesIt() {
        startOnWifi();
        rotate(Configuration.ORIENTATION_LANDSCAPE);
        // Opening the panel hides the bottom controls; a tap must close the panel and bring them
        // back.
        click(R.id.text_change_quality);
        assertFalse(shown(R.id.view_bottom));
        tap();
        idle(500);
        assertFalse(shown(R.id.view_change_quality));
        assertTrue(shown(R.id.view_bottom));
    }
}
