package com.dev.framework.video;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.dev.framework.net.HttpCode;
import com.dev.framework.net.interfaces.IHttpResult;
import com.github.elvevik.lianjiavideo.bean.AuthRequestBean;
import com.github.elvevik.lianjiavideo.bean.VideoAuthResponseBean;
import com.github.elvevik.lianjiavideo.utils.VideoHelper;

import java.util.UUID;

/**
 * Stand-in for the host app's network framework and its play-auth service (they can't be had
 * here). The answer comes on the main Looper: a failure when the device has no connected network,
 * else a new play auth for the asked video.
 */
public class VideoShareConstants {
    public static final int CODE_NO_NETWORK = -1;

    public static void getAuth(String name, String path, final AuthRequestBean request,
                               final IHttpResult<VideoAuthResponseBean> result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ConnectivityManager manager = (ConnectivityManager) VideoHelper.getContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info == null || !info.isConnected()) {
                    result.onFailed(new HttpCode(CODE_NO_NETWORK));
                    return;
                }
                VideoAuthResponseBean response = new VideoAuthResponseBean();
                response.data = new VideoAuthResponseBean.Data();
                response.data.playAuth = request.videoId + ":" + UUID.randomUUID();
                result.onSuccess(response);
            }
        });
    }
}
