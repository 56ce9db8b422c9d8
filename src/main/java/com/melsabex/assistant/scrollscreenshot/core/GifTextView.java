/*
 * Text view that animates trailing dots. While it is attached, a timer fires every 500 ms and
 * posts a runnable to the UI thread. That runnable cycles the text through one, two and three dots
 * appended to the text that was shown at the first tick.
 */
package com.melsabex.assistant.scrollscreenshot.core;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 循环在文字后追加省略号的动态文本控件
 */
public class GifTextView extends AppCompatTextView {

    private Timer timer;
    private int frameIndex = 0;
    private String[] frames;

    public GifTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private String[] buildFrames() {
        String[] frames = new String[3];

        // The base text is read only once, because frames is cached afterwards, so text set later
        // does not change the animated frames.
        String temp = getText().toString();
        frames[0] = new StringBuilder(temp).append(".").toString();
        frames[1] = new StringBuilder(temp).append("..").toString();
        frames[2] = new StringBuilder(temp).append("...").toString();
        return frames;
    }

    private final Runnable frameTicker = new Runnable() {
        public void run() {
            // frameIndex counts ticks, and modulo 3 picks the frame. For example, ticks 0, 1, 2
            // and 3 show ".", "..", "..." and "." again.
            int res = frameIndex++ % 3;
            if (frames == null) {
                frames = buildFrames();
            }
            setText(frames[res]);
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (timer == null) {
            timer = new Timer();
        }
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The timer runs on its own thread, so each tick is posted to the view's UI thread
                // before the text is changed.
                GifTextView.this.post(frameTicker);
            }
        }, 0, 500);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        timer.cancel();
        timer = null;
    }
}
