package com.aliyun.vodplayer.media;

/**
 * Stand-in for the video SDK's play-auth source (the SDK can't be had here): the video id, the
 * asked quality and the play auth that the host's service gave.
 */
public class AliyunPlayAuth {
    final String playAuth;
    final String quality;
    final String vid;

    private AliyunPlayAuth(AliyunPlayAuthBuilder builder) {
        playAuth = builder.playAuth;
        quality = builder.quality;
        vid = builder.vid;
    }

    public static class AliyunPlayAuthBuilder {
        private String playAuth;
        private String quality;
        private String vid;

        public void setPlayAuth(String playAuth) {
            this.playAuth = playAuth;
        }

        public void setQuality(String quality) {
            this.quality = quality;
        }

        public void setVid(String vid) {
            this.vid = vid;
        }

        public AliyunPlayAuth build() {
            return new AliyunPlayAuth(this);
        }
    }
}
