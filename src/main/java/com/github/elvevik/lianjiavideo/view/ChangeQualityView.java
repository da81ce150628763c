/*
 * Fills itself with one clickable TextView per VideoQuality, in enum order, each tagged with its
 * quality. A click reports that quality to the listener, and setQuality marks the matching item as
 * selected. show and hide switch between VISIBLE and GONE.
 */
package com.github.elvevik.lianjiavideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.elvevik.lianjiavideo.R;
import com.github.elvevik.lianjiavideo.bean.VideoPlayInfo;
import com.github.elvevik.lianjiavideo.utils.VideoHelper;

/**
 * 清晰度选择面板：每个清晰度一项，当前清晰度高亮
 */
public class ChangeQualityView extends LinearLayout {
    private OnChangeQualityClickListener listener;

    public ChangeQualityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (final VideoPlayInfo.VideoQuality quality : VideoPlayInfo.VideoQuality.values()) {
            // Inflated from VideoHelper's context with no parent, so the item's own layout_
            // attributes are dropped and addView gives it default LinearLayout params.
            TextView item = (TextView) View.inflate(VideoHelper.getContext(), R.layout.item_quality, null);
            item.setText(quality.getName());
            item.setTag(quality);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after construction still gets
                    // clicks; with none set, clicks are dropped.
                    if (listener != null) {
                        listener.onQualityClick(v, quality);
                    }
                }
            });
            addView(item);
        }
    }

    public void setQuality(VideoPlayInfo.VideoQuality quality) {
        for (int i = 0; i < getChildCount(); i++) {
            View item = getChildAt(i);
            // Enum constants are single instances, so == on the tag is exact; a null quality
            // deselects every item.
            item.setSelected(item.getTag() == quality);
        }
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * INVISIBLE also counts as not showing.
     */
    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void setChangeQualityClickListener(OnChangeQualityClickListener listener) {
        this.listener = listener;
    }

    public interface OnChangeQualityClickListener {
        void onQualityClick(View view, VideoPlayInfo.VideoQuality quality);
    }
}
