package org.videolan.integrate;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for org.videolan.integrate.MediaView, the video player view that shows the
 * camera's live preview stream. No registry serves that renderer, so this plain view only shows
 * the URL it was asked to play and tells its listener it is playing when asked to play and stopped
 * when stopped.
 */
public class MediaView extends TextView {

    private IStateLisenter mListener;
    private String mUrl;
    private boolean isPlaying;

    public MediaView(Context context) {
        this(context, null);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
    }

    public void setIStateLisenter(IStateLisenter listener) {
        mListener = listener;
    }

    public void playByNet(String url) {
        mUrl = url;
        isPlaying = true;
        setText(url);
        if (mListener != null) {
            mListener.onPlaying();
        }
    }

    public void stop() {
        if (!isPlaying) {
            return;
        }
        isPlaying = false;
        setText(null);
        if (mListener != null) {
            mListener.onPlayStop();
        }
    }

    /**
     * Resumes the last stream when the screen comes back after a stop.
     */
    public void onResume() {
        if (mUrl != null && !isPlaying) {
            playByNet(mUrl);
        }
    }

    public interface IStateLisenter {
        void onPlaying();

        void onPlayStop();

        void onError();

        void onBufferReady();
    }
}
