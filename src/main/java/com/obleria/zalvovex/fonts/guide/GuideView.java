/*
 * Draws a dimmed mask over the screen with clear holes where the highlights are. setHighlights
 * joins all highlight bounds into one rectangle, makes an off-screen bitmap of exactly that size
 * filled with the mask colour, and computes a stroke width wide enough to reach every screen edge.
 * onDraw cuts rectangle or oval holes into that bitmap, draws the bitmap at the joined rectangle's
 * position, then strokes a thick rectangle around it so the rest of the screen gets the same dim.
 * setHighlights must run before the view is drawn, and recycle frees the bitmap.
 */
package com.obleria.zalvovex.fonts.guide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import java.util.List;

/**
 * 高亮View
 */
public class GuideView extends RelativeLayout {

    /**
     * Alpha 0xB2 is 178 of 255, so black at about 70% opacity.
     */
    private int maskColor = 0xB2000000;

    /**
     * CLEAR makes the pixels it covers fully transparent, whatever the paint colour.
     */
    private PorterDuffXfermode xfermode;

    /**
     * Draws into the bitmap, not onto the screen; onDraw's own canvas parameter has the same name.
     */
    private Canvas canvas;

    private Bitmap bitmap;

    private List<Highlight> items;

    private Paint paint;

    /**
     * Union of all highlight bounds; it starts empty, and union on an empty RectF simply copies
     * the first bounds in.
     */
    private RectF rect;

    private float strokeWidth;

    public GuideView(Context context) {
        super(context);
        init();
    }

    public GuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GuideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(maskColor);
        // An inner blur of radius 10 softens the edges of the holes toward their inside.
        paint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.INNER));

        rect = new RectF();

        // Clickable so touches stop at the overlay; setWillNotDraw(false) is needed because a
        // ViewGroup skips onDraw by default.
        setClickable(true);
        setWillNotDraw(false);
    }

    public void setHighlights(List<Highlight> highlights) {
        this.items = highlights;
        Log.i("lt","guideView setDate before-"+ rect.toString());
        if (items != null && !items.isEmpty()) {
            for (Highlight item : items) {
                Log.i("lt","guideView setDate inner-"+ item.getBounds().toString());
                rect.union(item.getBounds());
            }
            Log.i("lt","guideView setDate after-"+ rect.toString());

        }

        // Worked example on a 1080x1920 screen with a union of (100,200,500,600): max(100,200)=200
        // and max(1080-500, 1920-600)=1320, so the stroke is 1320. Drawn on expandRect's path, the
        // stroke's inner edge sits on the union and it reaches 1320 px outward, past every screen
        // edge.
        this.strokeWidth = Math.max(Math.max(rect.left, rect.top), Math.max(DensityUtil.getScreenWidth(this.getContext()) - rect.right, DensityUtil.getScreenHeight(this.getContext()) - rect.bottom));
        Log.i("lt","guideView setDate mStrokeWidth- "+ strokeWidth);

        // A union with no width or height, such as bounds taken before layout, throws, so callers
        // must pass measured bounds.
        if (rect.width() > 0 && rect.height() > 0) {
            // Sizes are truncated, so a width of 400.7 gives a 400 px bitmap.
            bitmap = Bitmap.createBitmap((int) rect.width(), (int) rect.height(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            canvas.drawColor(maskColor);
        } else {
            bitmap = Bitmap.createBitmap( 10, 10, Bitmap.Config.ARGB_8888);
            throw new UnsupportedOperationException("需要高亮的view尚未加载完，请调整适当的时机或者延迟");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (items != null && items.size() > 0) {
            paint.setXfermode(xfermode);
            paint.setStyle(Paint.Style.FILL);
            for (Highlight item : items) {
                // 复制一份，避免每次绘制都偏移原始区域
                RectF bounds = new RectF(item.getBounds());
                // Moves the copy into bitmap coordinates: with the union at (100,200), bounds
                // (150,250,300,400) become (50,50,200,200).
                bounds.offset(-rect.left, -rect.top);
                switch (item.getType()) {
                    // Type 0 only logs the radius and cuts no hole, so that region stays masked.
                    case 0: { //圆形
                        Log.i("lt_draw","radius "+item.getRadius());
                        break;
                    }

                    case 1: //矩形
                        // Holes are cut into the bitmap itself, so they persist across redraws.
                        this.canvas.drawRect(bounds, paint);
                        Log.i("lt_draw","TYPE_RECTANGLE rectF "+bounds.toString());
                        break;
                    case 2: //椭圆
                        this.canvas.drawOval(bounds, paint);
                        Log.i("lt_draw","TYPE_OVAL rectF "+bounds.toString());
                        break;
                }
            }
            // The bitmap goes back at the union's origin with no paint, so its own alpha and holes
            // show as they are.
            canvas.drawBitmap(bitmap, rect.left, rect.top, null);
            // The xfermode is cleared so the stroke paints the mask colour instead of erasing.
            paint.setXfermode(null);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            Log.i("lt","guideView setDate fillRect- "+ expandRect(rect).toString());
            canvas.drawRect(expandRect(rect), paint);
        }
    }


    /**
     * Grows bounds by half the stroke on each side so a centred stroke's inner edge lands on the
     * original edge; with a union of (100,200,500,600) and a stroke of 1320 this gives
     * (-560,-460,1160,1260).
     */
    private RectF expandRect(RectF bounds) {
        RectF r = new RectF();
        r.left = bounds.left - strokeWidth / 2;
        r.top = bounds.top - strokeWidth / 2;
        r.right = bounds.right + strokeWidth / 2;
        r.bottom = bounds.bottom + strokeWidth / 2;
        return r;
    }


    /**
     * Frees the mask bitmap. setHighlights must run again before this view draws highlights.
     */
    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
