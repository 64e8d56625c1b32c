package com.ralvano.app.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that plays a GIF from res/raw, scaled to fit and centred. Where the GIF cannot be
 * decoded as a movie, its first frame is shown as a still image.
 */
public class AnimatedGifImageView extends ImageView {

    public enum GifScaleType {
        FIT_CENTER
    }

    private Movie movie;
    private long movieStart;

    public AnimatedGifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimatedGif(int rawRes, GifScaleType scaleType) {
        // The resource is opened again for the bitmap because this decode has consumed the first
        // stream.
        movie = Movie.decodeStream(getResources().openRawResource(rawRes));
        // Resetting the start makes a new GIF play from its first frame.
        movieStart = 0;
        if (movie == null) {
            setImageBitmap(BitmapFactory.decodeStream(getResources().openRawResource(rawRes)));
        } else {
            setImageDrawable(null);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A zero width or height would divide by zero in the scale below.
        if (movie == null || movie.width() == 0 || movie.height() == 0) {
            super.onDraw(canvas);
            return;
        }

        long now = SystemClock.uptimeMillis();
        // Zero means not started yet, so the first drawn frame sets the clock.
        if (movieStart == 0) {
            movieStart = now;
        }
        int duration = movie.duration();
        // Some GIFs report no duration. Using 1000 ms avoids a modulo by zero.
        if (duration == 0) {
            duration = 1000;
        }
        // For example, with 2500 ms elapsed and a 1000 ms duration, the frame at 500 ms is shown.
        movie.setTime((int) ((now - movieStart) % duration));

        // fit the frame inside the view and centre it
        float scale = Math.min((float) getWidth() / movie.width(),
                (float) getHeight() / movie.height());
        float left = (getWidth() - movie.width() * scale) / 2f;
        float top = (getHeight() - movie.height() * scale) / 2f;
        canvas.save();
        canvas.translate(left, top);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();

        // Redrawing after every frame keeps the animation running.
        invalidate();
    }
}
