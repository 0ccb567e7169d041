package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The seek bar of a playback tile; the tile moves it as the surface reports progress.
 */
public class PlaySeekBar extends SeekBar {
    public PlaySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
