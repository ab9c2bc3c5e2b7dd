package com.BrivoLix.animator.data;

import android.graphics.Bitmap;
import android.util.Log;

import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Writes the frames it is given as one looping animated GIF. The screen size is taken from the
 * first frame. The surface thread captures about ten ticks a second and adds each tick four
 * times, so each frame is shown for a quarter of a tick.
 */
public class AnimatedGifEncoder {
    private static final String TAG = "AnimatedGifEncoder";
    private static final long FRAME_DELAY_MILLIS = 25;
    private OutputStream out;
    private GifEncoder encoder;
    private final ImageOptions options = new ImageOptions().setDelay(FRAME_DELAY_MILLIS, TimeUnit.MILLISECONDS);

    public void start(OutputStream out) {
        this.out = out;
        encoder = null;
    }

    public void addFrame(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            if (encoder == null) {
                encoder = new GifEncoder(out, width, height, 0);
            }
            encoder.addImage(pixels, width, options);
        } catch (IOException e) {
            Log.e(TAG, "frame not written", e);
        }
    }

    public void finish() {
        try {
            if (encoder != null) {
                encoder.finishEncoding();
            }
        } catch (IOException e) {
            Log.e(TAG, "gif not finished", e);
        }
    }
}
