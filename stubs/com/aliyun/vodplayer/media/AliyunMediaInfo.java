package com.aliyun.vodplayer.media;

import java.util.List;

/**
 * Stand-in for the video SDK's media info (the SDK can't be had here): the qualities of the
 * prepared video.
 */
public class AliyunMediaInfo {
    private final List<String> qualities;

    AliyunMediaInfo(List<String> qualities) {
        this.qualities = qualities;
    }

    public List<String> getQualities() {
        return qualities;
    }
}
