/*
 * Holds a play-auth response as nested public fields, both null until filled in.
 */
package com.github.elvevik.lianjiavideo.bean;

/**
 * 播放凭证响应
 */
public class VideoAuthResponseBean {
    public Data data;

    public static class Data {
        public String playAuth;
    }
}
