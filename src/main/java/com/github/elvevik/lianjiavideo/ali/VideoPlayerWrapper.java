/*
 * Plays one video through a replaceable Aliyun VOD player and reports its state to a
 * VideoCallBack. play() chooses a first prepare, a retry after an error or a restart after
 * completion. prepare() picks a quality from the network type and may stop to show the mobile-data
 * prompt; otherwise it requests a play auth over HTTP, and the reply feeds setAuthInfo and
 * prepareAsync. Player events update the shared flags forcePause, isError, complete and waitSeek,
 * and the error and completion events rebuild the player through resetPlayer(). setVideoInfo() and
 * setDisplay() have to run before prepare or reset, because both dereference playInfo and
 * surfaceView.
 */
package com.github.elvevik.lianjiavideo.ali;

import android.app.Activity;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.dev.framework.net.HttpCode;
import com.dev.framework.net.interfaces.IHttpResult;
import com.dev.framework.video.VideoShareConstants;
import com.github.elvevik.lianjiavideo.base.IVideoUi;
import com.github.elvevik.lianjiavideo.base.LJVideo;
import com.github.elvevik.lianjiavideo.bean.AuthRequestBean;
import com.github.elvevik.lianjiavideo.bean.VideoAuthResponseBean;
import com.github.elvevik.lianjiavideo.bean.VideoPlayInfo;
import com.github.elvevik.lianjiavideo.utils.VideoLog;
import com.github.elvevik.lianjiavideo.utils.VideoNetWorkHelper;

/**
 * Wraps one AliyunVodPlayer and registers itself for all its events. After an error, a failed
 * quality change, a switch to mobile data or completion, the player field is released and replaced
 * with a new instance, so the boolean flags below carry the state across that swap.
 */
public class VideoPlayerWrapper implements IVideo, IAliyunVodPlayer.OnBufferingUpdateListener,
        IAliyunVodPlayer.OnChangeQualityListener,
        IAliyunVodPlayer.OnCompletionListener,
        IAliyunVodPlayer.OnErrorListener,
        IAliyunVodPlayer.OnFirstFrameStartListener,
        IAliyunVodPlayer.OnLoadingListener,
        IAliyunVodPlayer.OnPreparedListener,
        IAliyunVodPlayer.OnVideoSizeChangedListener,
        VideoNetWorkHelper.OnNetChangeListener {
    /**
     * Messages passed to callBack.onError. The mobile-data prompt is sent with code 1, and the
     * failure messages with code 2.
     */
    public static final String TIP_NOT_NET = "网络未连接,请检查网络设置";
    public static final String TIP_UNKNOWN = "未知错误";
    public static final String TIP_MOBILE_NET = "您正在使用移动网络,继续播放将消耗手机流量。\r\n\r\n是否继续播放?";

    /**
     * Last buffer percent sent to the UI, kept so repeated values are not sent again.
     */
    private int bufferUpdatePercent;
    private AliyunVodPlayer player;
    private VideoPlayInfo playInfo;
    private SurfaceView surfaceView;
    private SurfaceHolder.Callback surfaceCallback;

    /**
     * Starts as EMPTY, and release() puts EMPTY back, so events that come after release do not
     * reach the old UI.
     */
    private IVideo.VideoCallBack callBack = IVideo.VideoCallBack.EMPTY;
    /**
     * Only grows, because onPrepared keeps the maximum. It survives player resets and bounds
     * seek() targets.
     */
    private long duration;
    private VideoNetWorkHelper netWorkHelper;

    /**
     * Set when the mobile-data prompt is raised. The next play() counts as consent and turns the
     * tip off in playInfo.
     */
    private boolean shownMobileTip;
    private boolean complete;
    /**
     * Set by pause() and cleared by play(). onPrepared checks it so that an async prepare
     * finishing late does not start a paused video.
     */
    private boolean forcePause;
    /**
     * -1 means no pending seek. It is filled from the position before a reset or from setSeek(),
     * and onFirstFrameStart applies it.
     */
    private long waitSeek = -1;
    private boolean changingQuality;
    /**
     * True only from the first frame until the next reset; changeQuality() refuses to run while it
     * is false.
     */
    private boolean prepared;
    /**
     * Sends the next play() through playAfterError() and keeps onPaused and onLoadingEnd from
     * hiding the error UI.
     */
    private boolean isError;
    /**
     * Null after release(). play(), initPlayer() and the auth reply treat null as released.
     */
    private Activity activity;

    /**
     * Tracks buffering between onLoadStart and onLoadEnd, so that resuming shows loading instead
     * of started.
     */
    private boolean loadingState;

    private void initPlayer() {
        // With no activity nothing is created; isError is set and the UI gets the unknown-error
        // message.
        if (activity == null) {
            isError = true;
            callBack.onError(2, TIP_UNKNOWN);
            return;
        }


        //创建播放器对象
        player = new AliyunVodPlayer(activity);
        VideoLog.debug("视频sdk版本：%s", AliyunVodPlayer.getSDKVersion());

        // Listeners belong to one instance, so each player built by resetPlayer() needs them
        // attached again.
        initVideoListener();
    }

    private void initVideoListener() {
        //准备完成事件
        player.setOnPreparedListener(this);
        //缓冲比例
        player.setOnBufferingUpdateListener(this);
        //视频大小改变事件
        player.setOnVideoSizeChangedListener(this);
        //清晰度切换事件
        player.setOnChangeQualityListener(this);
        //视频播放完成事件
        player.setOnCompletionListener(this);
        //第一帧事件
        player.setOnFirstFrameStartListener(this);
        //缓冲事件
        player.setOnLoadingListener(this);
        //播放错误事件
        player.setOnErrorListener(this);
    }

    private void initNetWorkHelper(Activity context) {
        netWorkHelper = new VideoNetWorkHelper(context);
        netWorkHelper.setOnNetChangeListener(this);
    }

    public VideoPlayerWrapper(Activity context) {
        this.activity = context;
        //创建播放器对象
        initPlayer();
        initNetWorkHelper(context);
    }


    @Override
    public int getCurrentProgress() {
        // Computed in float so that large millisecond values keep their precision. Example:
        // position 30000 of 120000 gives 25. A -1 from either read replaces the result with 0.
        int p = (int) ((float) player.getCurrentPosition() * 100 / player.getDuration());
        if (player.getCurrentPosition() == -1 || player.getDuration() == -1) {
            p = 0;
        }
        return p;
    }

    @Override
    public long getCurrentTime() {
        // After completion the reset player's position is not meaningful, so the stored duration
        // is reported instead. max() turns a -1 position into 0.
        return Math.max(0, complete ? getDuration() : player.getCurrentPosition());
    }

    private AliyunPlayAuth buildPlayAuth(String playAuthStr) {
        AliyunPlayAuth.AliyunPlayAuthBuilder builder = new AliyunPlayAuth.AliyunPlayAuthBuilder();
        builder.setPlayAuth(playAuthStr);
        // On network type 1 the auth always asks for standard quality. Otherwise it uses the
        // quality that prepare() stored in playInfo.
        if (netWorkHelper.getNetworkType() == 1) {
            builder.setQuality(VideoPlayInfo.VideoQuality.STAND.getAliQuality());
        } else {
            builder.setQuality(playInfo.getAliQuality());
        }
        callBack.onQualityChanged(playInfo.getQuality());
        builder.setVid(playInfo.getId());

        return builder.build();
    }

    @Override
    public void setCallBack(VideoCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void setDisplay(IVideoUi ui) {
        //把界面的SurfaceView设置给播放器用来显示视频
        surfaceView = ui.getSurfaceView();
        // The SurfaceView is kept so that resetPlayer() can attach the same surface to each new
        // player.
        setDisplayInternal(surfaceView.getHolder());
    }

    private void setDisplayInternal(SurfaceHolder holder) {
        player.setDisplay(holder);

        // The callback reads the player field when it fires, so it follows the player recreated by
        // resetPlayer(). Re-attaching on surfaceCreated restores output after the surface is
        // rebuilt. The previous callback is removed first, so the holder keeps only one.
        surfaceView.getHolder().removeCallback(surfaceCallback);
        surfaceCallback = new SurfaceHolder.Callback() {

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                player.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // Size changes are forwarded to whichever player the field holds at that moment.
                player.surfaceChanged();
            }
        };
        surfaceView.getHolder().addCallback(surfaceCallback);
    }

    @Override
    public void play() {
        if (activity == null) {
            isError = true;
            callBack.onError(2, TIP_UNKNOWN);
            return;
        }
        forcePause = false;
        // Reaching play() after the prompt means the user chose to continue. Turning the tip off
        // lets prepare() go on to requestPlayAuth() instead of returning again.
        if (shownMobileTip) {
            shownMobileTip = false;
            playInfo.setShowMobileNetTip(false);
        }

        // An error takes priority over completion. Both paths re-prepare the rebuilt player, and
        // waitSeek restores the position at the first frame.
        if (isError) {
            isError = false;
            playAfterError();
        } else if (complete) {
            complete = false;
            playAfterComplete();
        } else {
            normalPlay();
        }

    }

    private void normalPlay() {
        // Only Idle, Paused and Prepared lead to an action. Any other state does nothing, so
        // calling play() while the video runs changes nothing.
        switch (player.getPlayerState()) {
            case Idle:
                prepare();
                break;
            case Paused:
            case Prepared:
                // If buffering was in progress when playback paused, the UI shows loading on
                // resume instead of started.
                if (loadingState) {
                    callBack.onLoadingStart();
                } else {
                    callBack.onStarted();
                }
                player.start();
                break;
        }
    }

    private void playAfterError() {
        VideoLog.debug("isError");

        // The error handler already rebuilt the player, so prepare() starts from a fresh instance.
        callBack.onLoadingStart();
        callBack.onRefreshDisplay();

        prepare();
    }

    private void playAfterComplete() {
        VideoLog.debug("complete");
        callBack.onRefreshDisplay();
        //播放结束后重新初始化重新播放
        prepare();
    }

    private void prepare() {
        VideoLog.debug("prepare，准备开始播放视频");
        // A new prepare starts with no pending quality switch, so changeQuality() is no longer
        // blocked by an earlier one.
        changingQuality = false;
        callBack.onPreparing();
        //移动网络下使用普清，否则使用高清
        if (netWorkHelper.getNetworkType() == 1) {
            playInfo.setQuality(VideoPlayInfo.VideoQuality.STAND);
            callBack.onQualityChanged(VideoPlayInfo.VideoQuality.STAND);
            // Returning here skips the auth request. The user's next play() clears the tip and
            // comes back through this method.
            if (playInfo.getShowMobileNetTip()) {
                shownMobileTip = true;
                //提示正在使用移动网络
                callBack.onError(1, TIP_MOBILE_NET);
                return;
            }
        } else {
            playInfo.setQuality(VideoPlayInfo.VideoQuality.HIGH);
            //渲染清晰度切换文本
            callBack.onQualityChanged(VideoPlayInfo.VideoQuality.HIGH);
        }
        requestPlayAuth();
    }

    private void requestPlayAuth() {
        // This is asynchronous. Playback starts in onPrepared, and only if pause() or release() was
        // not called meanwhile.
        VideoShareConstants.getAuth("getPlayAuth",
                "api/v4/online/aliyun/video/playAuth",
                new AuthRequestBean(playInfo.getId()),
                new IHttpResult<VideoAuthResponseBean>() {
                    @Override
                    public void onSuccess(VideoAuthResponseBean videoAuthResponseBean) {
                        // A late answer after release() is dropped.
                        if (activity == null) {
                            return;
                        }
                        VideoLog.debug("权限获取成功");
                        player.setAuthInfo(buildPlayAuth(videoAuthResponseBean.data.playAuth));
                        player.prepareAsync();
                    }

                    public void onFailed(HttpCode httpCode) {
                        isError = true;
                        VideoLog.debug("权限获取失败");
                        callBack.onError(2, TIP_NOT_NET);
                    }
                });
    }

    private boolean checkMobileNet(int netType) {
        boolean show;
        // True only on network type 1 while the tip is still enabled. Once play() turns the tip
        // off, later changes to type 1 return false.
        if (netType == 1) {
            show = playInfo.getShowMobileNetTip();
        } else {
            show = false;
        }

        return show;
    }

    public void pause() {
        forcePause = true;
        player.pause();
        // While an error is showing, the paused callback is skipped so the error UI stays.
        if (!isError) {
            callBack.onPaused();
        }

    }

    public void release() {
        // The callback is swapped before stop and release, so nothing fired during teardown
        // reaches the UI.
        callBack = IVideo.VideoCallBack.EMPTY;
        player.stop();
        player.release();
        netWorkHelper.release();
        if (surfaceView != null) {
            // The surface holder outlives this object, so the callback that refers to the player
            // is removed here.
            surfaceView.getHolder().removeCallback(surfaceCallback);
        }
        surfaceView = null;
        activity = null;
    }

    public void seek(long target) {
        // A completed video's player has already been reset and cannot seek. Example: seek(5000)
        // stores 5000, play() re-prepares, and onFirstFrameStart seeks to 5000.
        if (complete) {
            waitSeek = target;
            play();
            return;
        }
        // A target outside 0..duration is ignored, but play() still runs.
        if (target >= 0 && target <= duration) {
            player.seekTo((int) target);
        }
        play();
    }

    public long getDuration() {
        return duration;
    }

    public void setVideoInfo(VideoPlayInfo info) {
        playInfo = info;
    }

    public boolean isPlaying() {
        // Reflects the user's intent, not the player state, so it is true even while preparing.
        return !forcePause && !complete;
    }

    public void changeQuality(VideoPlayInfo.VideoQuality quality) {
        if (changingQuality || !prepared) {
            VideoLog.debug("切换过程中或播放器没有准备好不让切换清晰度");
            return;
        }

        // Compares the Aliyun quality string with the player's current quality; switching to the
        // same quality does nothing.
        if (quality.getAliQuality().equals(player.getCurrentQuality())) {
            VideoLog.debug("不让切换到相同清晰度");
            return;
        }
        VideoLog.debug("切换到清晰度：%s", quality.getName());
        changingQuality = true;
        callBack.onLoadingStart();
        player.changeQuality(quality.getAliQuality());
    }

    public void setSeek(long target) {
        // Zero and negative targets are ignored, so the -1 "no seek" value cannot be overwritten
        // here.
        if (target > 0) {
            waitSeek = target;

        }
    }

    @Override
    public boolean isError() {
        return isError;
    }

    @Override
    public boolean isComplete() {
        return complete;
    }

    @Override
    public void onNetChange(int netType) {
        VideoLog.debug("网络状态改变：%d", netType);
        if (checkMobileNet(netType)) {
            // isError suppresses the pause callback and makes the next play() re-prepare the reset
            // player at the kept position. shownMobileTip then disables the tip so it is not shown
            // twice.
            isError = true;
            shownMobileTip = true;
            this.pause();
            // A -1 position keeps whatever waitSeek already held.
            if (player.getCurrentPosition() >= 0) {
                waitSeek = player.getCurrentPosition();
            }
            // The player is rebuilt before the prompt is sent, so answering it with play() meets a
            // fresh instance.
            resetPlayer();
            callBack.onError(1, TIP_MOBILE_NET);
        }

    }

    //-------event-------------

    /**
     * 准备完成
     */
    @Override
    public void onPrepared() {
        Log.i(LJVideo.TAG, "onPrepared，视频准备完毕");
        VideoLog.debug("视频支持的清晰度：%s", player.getMediaInfo().getQualities().toString());

        // max() stops a rebuilt player from shrinking the known duration.
        duration = Math.max(duration, player.getDuration());
        if (!forcePause) {
            VideoLog.debug("视频开始播放");
            player.start();
        } else {
            VideoLog.debug("视频准备过程中被强制暂停");
        }


    }

    @Override
    public void onBufferingUpdate(int percent) {
        // Only changes are forwarded. Example: 98, 99, 99 is reported as 98, 99, 100, because a
        // repeated 99 counts as finished.
        if (bufferUpdatePercent != percent) {
            bufferUpdatePercent = percent;
            callBack.onBufferProgress(bufferUpdatePercent);
        } else {
            if (bufferUpdatePercent == 99) {
                callBack.onBufferProgress(100);
            }
        }

    }


    /**
     * 视频宽高变化触发
     *
     * @param width
     * @param height
     */
    @Override
    public void onVideoSizeChanged(int width, int height) {
        Log.i(LJVideo.TAG, String.format("onVideoSizeChanged, width= %d, height= %d", width, height));
        callBack.onVideoSizeChanged(width, height);
    }

    /**
     * 清晰度切换成功
     *
     * @param finalQuality
     */
    @Override
    public void onChangeQualitySuccess(String finalQuality) {

        Log.i(LJVideo.TAG, "finalQuality= " + finalQuality);
        changingQuality = false;
        callBack.onRefreshDisplay();
        // Only the HIGH and STAND strings are mapped; any other result leaves playInfo and the UI
        // label unchanged.
        if (VideoPlayInfo.VideoQuality.HIGH.getAliQuality().equals(finalQuality)) {
            playInfo.setQuality(VideoPlayInfo.VideoQuality.HIGH);
            callBack.onQualityChanged(VideoPlayInfo.VideoQuality.HIGH);
        } else if (VideoPlayInfo.VideoQuality.STAND.getAliQuality().equals(finalQuality)) {
            playInfo.setQuality(VideoPlayInfo.VideoQuality.STAND);
            callBack.onQualityChanged(VideoPlayInfo.VideoQuality.STAND);
        }

    }

    /**
     * 清晰度切换失败
     *
     * @param code
     * @param msg
     */
    @Override
    public void onChangeQualityFail(int code, String msg) {
        changingQuality = false;
        Log.i(LJVideo.TAG, "onChangeQualityFail,code= " + code + ", msg= " + msg);
        //切换失败后不能播放视频了，所以记录当前进度并重置播放器，重新播放时再去申请新的凭证
        isError = true;
        if (player.getCurrentPosition() >= 0) {
            waitSeek = player.getCurrentPosition();
        }
        resetPlayer();
        callBack.onError(2, TIP_UNKNOWN);
    }

    /**
     * 第一帧回调
     */
    @Override
    public void onFirstFrameStart() {
        Log.i(LJVideo.TAG, "onFirstFrameStart");
        // prepared is set on the first frame rather than in onPrepared, so quality changes wait
        // until video is on screen.
        prepared = true;
        callBack.onPrepared();
        if (waitSeek >= 0) {

            VideoLog.debug("视频需要快进到：%d", waitSeek);
            // complete is already false here because play() cleared it, so seek() goes straight to
            // seekTo. waitSeek is reset afterwards so that the seek runs once.
            this.seek(waitSeek);
            waitSeek = -1;
        }
    }

    @Override
    public void onLoadStart() {
        Log.i(LJVideo.TAG, "onLoadStart");
        this.loadingState = true;
        callBack.onLoadingStart();
    }

    @Override
    public void onLoadEnd() {
        Log.i(LJVideo.TAG, "onLoadEnd");
        this.loadingState = false;
        // When the player is paused or in error, the end of loading is not reported, so that the
        // UI state stays as it is.
        if (player.getPlayerState() == IAliyunVodPlayer.PlayerState.Paused || isError) {
            //已经是暂停或者是错误状态了，不要再弹loading
        } else {
            callBack.onLoadingEnd();
        }
    }

    @Override
    public void onLoadProgress(int percent) {
        callBack.onProgressUpdate(percent);
    }

    /**
     * 播放错误信息回调
     *
     * @param errorCode
     * @param errorLevel
     * @param errorMsg
     */
    @Override
    public void onError(int errorCode, int errorLevel, String errorMsg) {
        VideoLog.debug("drrCode= %d, errType= %d, str= %s", errorCode, errorLevel, errorMsg);
        isError = true;
        // The position is saved before the reset because the new player starts at zero; play()
        // restores it at the first frame.
        if (player.getCurrentPosition() >= 0) {
            waitSeek = player.getCurrentPosition();
        }
        resetPlayer();
        // The player is rebuilt before the message is chosen, so a retry through play() starts
        // clean whichever message is shown.
        switch (errorCode) {
            case 401:
            case 511:
                callBack.onError(2, TIP_NOT_NET);
                break;
            case -1002:
            case 504:
            case 510:
            case 600:
            case 601:
                callBack.onError(2, "糟糕，视频文件找不到了");
                break;
            default:
                callBack.onError(2, TIP_UNKNOWN);
                break;
        }

    }

    private void resetPlayer() {
        VideoLog.debug("释放播放器，new一个新的播放器对象");
        // prepared is cleared so changeQuality() is refused until the new player shows a frame.
        prepared = false;
        player.release();
        initPlayer();
        // Needs surfaceView, so setDisplay() must have run. setDisplayInternal also moves the
        // surface callback to the new player.
        setDisplayInternal(surfaceView.getHolder());
    }

    /**
     * 播放完成回调
     */
    @Override
    public void onCompletion() {
        Log.i(LJVideo.TAG, "onCompletion");
        // Set before the reset so that getCurrentTime() reports the full duration and the next
        // play() takes the restart path.
        complete = true;
        callBack.onCompletion();
        //播放结束后重置播放器
        resetPlayer();
    }


}
