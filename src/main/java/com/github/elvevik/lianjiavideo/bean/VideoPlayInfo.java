/*
 * Describes one video to play: an id fixed at construction, a mutable quality that starts as HIGH,
 * and a mobile-network prompt flag that starts on. getAliQuality gives the player SDK the code of
 * the current quality, "HD" for HIGH and "SD" for STAND.
 */
package com.github.elvevik.lianjiavideo.bean;

/**
 * 播放信息：视频 id，清晰度，是否提示移动网络
 */
public class VideoPlayInfo {
    private String id;
    private VideoQuality quality = VideoQuality.HIGH;
    private boolean showMobileNetTip = true;

    public VideoPlayInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public VideoQuality getQuality() {
        return quality;
    }

    /**
     * Accepts null, after which getAliQuality throws a NullPointerException.
     */
    public void setQuality(VideoQuality quality) {
        this.quality = quality;
    }

    public String getAliQuality() {
        return quality.getAliQuality();
    }

    public boolean getShowMobileNetTip() {
        return showMobileNetTip;
    }

    public void setShowMobileNetTip(boolean showMobileNetTip) {
        this.showMobileNetTip = showMobileNetTip;
    }

    /**
     * 清晰度：显示的名字和视频 sdk 的清晰度
     */
    public enum VideoQuality {
        /**
         * Declaration order is the order of values(), so ChangeQualityView lists HIGH before
         * STAND.
         */
        HIGH("高清", "HD"),
        STAND("标清", "SD");

        private final String name;
        private final String aliQuality;

        VideoQuality(String name, String aliQuality) {
            this.name = name;
            this.aliQuality = aliQuality;
        }

        public String getName() {
            return name;
        }

        public String getAliQuality() {
            return aliQuality;
        }
    }
}
