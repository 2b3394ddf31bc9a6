/*
 * Decodes a raw GIF into a Movie and redraws itself on every frame, picking the frame from the
 * time elapsed since the first draw.
 */
package com.torvalio.mobiettesor.utils.gifview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plays an animated GIF resource in a loop.
 */
public class GifMovieView extends View {

    private Movie movie;
    private long movieStart;

    public GifMovieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setMovieResource(int resId) {
        movie = Movie.decodeStream(getResources().openRawResource(resId));
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null)
            return;
        long now = SystemClock.uptimeMillis();
        // 0 means not started, so the first draw sets the start time. It is never reset, so a new
        // resource continues from the same offset.
        if (movieStart == 0)
            movieStart = now;
        // A GIF that reports a duration of 0 is looped every 1000 ms. For example, 2500 ms after
        // the start with a duration of 1000, the frame time is 500.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime((int) ((now - movieStart) % duration));
        // Stretches the movie to the view on each axis separately, without keeping the aspect
        // ratio; Math.max(1, …) keeps the divisor from being zero.
        canvas.scale((float) getWidth() / Math.max(1, movie.width()), (float) getHeight() / Math.max(1, movie.height()));
        movie.draw(canvas, 0, 0);
        // Calling invalidate inside onDraw asks for the next frame, so the view keeps redrawing
        // while it is shown.
        invalidate();
    }
}
