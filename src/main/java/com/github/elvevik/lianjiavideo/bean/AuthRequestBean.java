/*
 * Carries, in one public field, the id of the video whose play auth is requested.
 */
package com.github.elvevik.lianjiavideo.bean;

/**
 * 播放凭证请求
 */
public class AuthRequestBean {
    public String videoId;

    public AuthRequestBean(String videoId) {
        this.videoId = videoId;
    }
}
