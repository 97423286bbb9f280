/*
 * A Button that paints a progress fill under its own text. With a ClipDrawable background, the
 * clip level is set from progress, a full-size foreground is drawn, and the clip is drawn over it.
 * Without one, the foreground covers the width times progress over max. The foreground is a solid
 * color when the styled drawable is a ColorDrawable and a bitmap of the drawable otherwise.
 */
package com.obleria.zalvovex.fonts.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.obleria.zalvovex.fonts.utils.FontUtil;
import com.bravetix.fonts.R;

@SuppressLint("DrawAllocation")
public class ProgressButton extends Button
{
    private Paint paint;
    private int progress = 0;
    /**
     * Zero means no color, so a fully transparent color value falls back to the bitmap foreground,
     * or to no fill at all.
     */
    private int foregroundColor = 0;
    private int max = 100;
    private int cornerRadius = 0;
    private Bitmap foregroundBitmap = null;
    private ClipDrawable clipDrawable = null;

    public ProgressButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(context, attrs);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.ProgressButton);
        max = typedArray.getInteger(R.styleable.ProgressButton_max, 100);
        progress = typedArray.getInteger(R.styleable.ProgressButton_progress,
                0);
        cornerRadius = typedArray.getInteger(R.styleable.ProgressButton_cornerRadius, 0);
        Drawable drawable = typedArray
                .getDrawable(R.styleable.ProgressButton_foregroundDrawable);
        if (drawable != null) {
            if (drawable instanceof ColorDrawable) {
                foregroundColor = ((ColorDrawable) drawable).getColor();
            } else {
                foregroundBitmap = FontUtil.drawableToBitmap(drawable);
            }
        }

        if (getBackground() instanceof ClipDrawable) {
            clipDrawable = (ClipDrawable) getBackground();
            // 10000 is the ClipDrawable's maximum level, so the whole background shows at the
            // start.
            clipDrawable.setLevel(10000);
        }
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(5.0f);

        if (progress > 0) {
            RectF rectF = new RectF(0, 0, getWidth(), getHeight());

            if (clipDrawable != null) {
                // The level shrinks as progress grows: with max 100 and progress 30, (100 - 30) *
                // 10000 / 100 gives 7000, so 70 percent of the background stays visible over the
                // full-size foreground.
                clipDrawable.setLevel((max - progress) * 10000 / max);
            }

            if (foregroundColor != 0) {
                paint.setColor(foregroundColor);

                // Without a clip background, the fill width uses integer math: a 200 px button at
                // 30 of 100 gets 200 * 30 / 100 = 60 px.
                canvas.drawRoundRect(clipDrawable == null ? new RectF(0, 0, getWidth()
                        * progress / max, getHeight())
                        : new RectF(0, 0, getWidth(), getHeight()), cornerRadius,
                        cornerRadius, paint);
            } else if (foregroundBitmap != null) {

                RectF bitmapRect = clipDrawable == null ? new RectF(0, 0, getWidth()
                        * progress / max, getHeight()) : new RectF(0, 0,
                        getWidth(), getHeight());
                canvas.drawBitmap(foregroundBitmap, null, bitmapRect, paint);
            }

            if (clipDrawable != null) {
                clipDrawable.draw(canvas);
            }
        } else {
            if (clipDrawable != null) {
                clipDrawable.setLevel(10000);
            }
        }

        // Called last, so the button text is drawn over the fill.
        super.onDraw(canvas);
    }

    /**
     * Takes effect on the next draw; it neither clamps the current progress nor redraws.
     */
    public void setMax(int max) {
        this.max = max;
    }

    public void setForeground(int foregroundColor) {
        this.foregroundColor = foregroundColor;
    }

    /**
     * Values above max are ignored, while a negative value is stored but draws like zero. A return
     * to 0 from a nonzero value resets the clip to full, and postInvalidate lets this be called
     * from any thread.
     */
    public void setProgress(int progress) {
        if (progress <= max) {
            if (clipDrawable != null && progress == 0 && this.progress != 0) {
                clipDrawable.setLevel(10000);
            }
            this.progress = progress;
            postInvalidate();
        }
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }
}
