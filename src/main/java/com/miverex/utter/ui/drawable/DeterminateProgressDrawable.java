/*
 * Draws a fixed-size round control in two modes: a load mode with a circle, a clockwise progress
 * arc and a download, pause or file icon, and a play mode with a filled circle and a play or pause
 * icon. The status setters keep one of loadStatus and playStatus set and the other null, then
 * updateBitmap picks the icon and updatePosition works out where it sits. setPosition sets the
 * bounds, and onBoundsChange then sizes the ring and the background rectangle. Progress changes go
 * through an ObjectAnimator on the "progress" property. Every redraw request ends in
 * invalidateProgress.
 */
package com.miverex.utter.ui.drawable;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.animation.DecelerateInterpolator;

import com.miverex.utter.Dimens;
import com.miverex.utter.R;
import com.miverex.utter.model.MediaType;
import com.miverex.utter.util.FileUtils;
import com.miverex.utter.util.Fonts;
import com.miverex.utter.ui.listener.AnimatorEndListener;

/*
 * Round progress drawable: either a load ring with download/pause/file icons,
 * or a play/pause button for media content, optionally over a background image.
 */
public class DeterminateProgressDrawable extends Drawable implements Drawable.Callback {
    /**
     * The setters keep loadStatus set and playStatus null in load mode, and the reverse in play
     * mode.
     */
    public enum LoadStatus {
        NO_LOAD,
        PAUSE,
        PROCEED_LOAD,
        LOADED
    }
    public enum PlayStatus {
        PLAY,
        PAUSE
    }
    /**
     * BLACK draws a shadow circle with a white arc and icons. Any other value, or null, uses the
     * light fill with blue icons.
     */
    public enum ColorRange {
        BLUE, BLACK
    }

    public static final int DEFAULT_SIZE = Dimens.PROGRESS_DEFAULT_SIZE;
    public static final int SIZE = Dimens.PROGRESS_SIZE;
    private static final int STROKE_WIDTH = Dimens.PROGRESS_STROKE_WIDTH;
    private static final float PADDING = Dimens.PROGRESS_PADDING;
    /**
     * Twice the padding cast to int, added to both width and height when padded.
     */
    private static final int EXTRA_SIZE = (int) PADDING << 1;
    /**
     * Integer halving, so an odd stroke of 3 gives 1. The ring is inset by half a stroke so the
     * stroke stays inside the SIZE box.
     */
    private static final float HALF_STROKE = STROKE_WIDTH >> 1;
    private static final float RING_END = SIZE - HALF_STROKE;
    private static final float RING_END_PADDED = RING_END + PADDING;
    private static final float RING_START_PADDED = HALF_STROKE + PADDING;

    private static final BitmapDrawable DOWNLOAD_ICON = FileUtils.getBitmapDrawable(R.mipmap.ic_download);
    private static final BitmapDrawable PAUSE_ICON = FileUtils.getBitmapDrawable(R.mipmap.ic_pause);
    private static final BitmapDrawable DOWNLOAD_BLUE_ICON = FileUtils.getBitmapDrawable(R.mipmap.ic_download_blue);
    private static final BitmapDrawable PAUSE_BLUE_ICON = FileUtils.getBitmapDrawable(R.mipmap.ic_file_pause_blue);
    private static final BitmapDrawable FILE_ICON = FileUtils.getBitmapDrawable(R.mipmap.ic_file);
    private static final BitmapDrawable PLAY_ICON = FileUtils.getBitmapDrawable(R.mipmap.ic_play);
    /**
     * These paints are static and shared by every instance, so changing one changes all drawables.
     */
    private static final Paint FILL_PAINT;
    private static final Paint LIGHT_FILL_PAINT;
    private static final Paint SHADOW_PAINT;
    //for progress and stroke part
    private static final Paint WHITE_STROKE_PAINT;
    private static final Paint STROKE_PAINT;

    private static final Paint BITMAP_PAINT;

    static {
        FILL_PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);
        FILL_PAINT.setColor(0xFF68ADE1);
        FILL_PAINT.setStyle(Paint.Style.FILL_AND_STROKE);
        FILL_PAINT.setStrokeWidth(STROKE_WIDTH);
        LIGHT_FILL_PAINT = new Paint(FILL_PAINT);
        LIGHT_FILL_PAINT.setColor(0xFFF0F6FA);

        SHADOW_PAINT = new Paint(FILL_PAINT);
        SHADOW_PAINT.setColor(0x4D000000);

        WHITE_STROKE_PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);
        WHITE_STROKE_PAINT.setColor(0xFFFFFFFF);
        WHITE_STROKE_PAINT.setStyle(Paint.Style.STROKE);
        WHITE_STROKE_PAINT.setStrokeWidth(STROKE_WIDTH);

        STROKE_PAINT = new Paint(WHITE_STROKE_PAINT);
        STROKE_PAINT.setColor(0xFF68ADE1);

        BITMAP_PAINT = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    private RectF ringBounds = new RectF();
    private Rect bitmapBounds = new Rect();

    /**
     * Volatile because the Async methods and animator callbacks may write these fields from
     * another thread than the one drawing. showIcon and maxProgress are not volatile.
     */
    private volatile LoadStatus loadStatus;
    private volatile PlayStatus playStatus;
    private volatile boolean iconOnProceed = true;
    private volatile ColorRange colorRange;
    volatile MediaType contentType;
    private volatile BitmapDrawable backgroundImage;//setting bitmap ref are atomic
    private volatile Bitmap contentBitmap;
    private volatile int bitmapX;
    private volatile int bitmapY;
    private boolean showIcon = true;
    private int startOffset = 0;
    /**
     * Full scale for progress: the arc sweeps 360 * progress / maxProgress, so progress 25 gives
     * 90 degrees.
     */
    private int maxProgress = 100;
    private volatile float progress = 0;
    private volatile boolean padded;
    private volatile boolean visible = true;
    private volatile boolean paused = false;


    public DeterminateProgressDrawable() {
        super();
        // The callback methods below are empty, so invalidateSelf has no effect and redraws only
        // happen through invalidateProgress.
        setCallback(this);
    }

    /**
     * Resets progress to 0 and leaves play mode. The optional flag defaults to true when omitted.
     * No redraw is requested here.
     */
    public void setLoad(LoadStatus loadStatus, ColorRange colorRange, MediaType contentType, boolean... iconOnProceed) {
        this.progress = 0;
        this.loadStatus = loadStatus;
        this.playStatus = null;
        this.colorRange = colorRange;
        this.contentType = contentType;
        this.iconOnProceed = iconOnProceed.length > 0 ? iconOnProceed[0] : true;

        updateBitmap();
    }

    public void setPlay(PlayStatus playStatus, ColorRange colorRange, MediaType contentType, boolean... iconOnProceed) {
        this.progress = 0;
        this.loadStatus = null;
        this.playStatus = playStatus;
        this.colorRange = colorRange;
        this.contentType = contentType;
        this.iconOnProceed = iconOnProceed.length > 0 ? iconOnProceed[0] : true;

        updateBitmap();
    }

    /**
     * A null loadStatus always selects play mode, even when playStatus is null too.
     */
    public void setAll(LoadStatus loadStatus, PlayStatus playStatus,
                       ColorRange colorRange, MediaType contentType, boolean iconOnProceed, boolean padded) {
        if (loadStatus != null) setLoadWithFlags(loadStatus, colorRange, contentType, iconOnProceed, padded);
        else setPlayWithFlags(playStatus, colorRange, contentType, iconOnProceed, padded);
    }

    public void setLoadWithFlags(LoadStatus loadStatus, ColorRange colorRange,
                                 MediaType contentType, boolean iconOnProceed, boolean padded) {
        // padded is set before setLoad because updatePosition, reached through updateBitmap,
        // centres the icon using it.
        this.padded = padded;
        setLoad(loadStatus, colorRange, contentType, iconOnProceed);
    }

    public void setPlayWithFlags(PlayStatus playStatus, ColorRange colorRange,
                                   MediaType contentType, boolean iconOnProceed, boolean padded) {
        this.padded = padded;
        setPlay(playStatus, colorRange, contentType, iconOnProceed);
    }

    /**
     * Clears content and both statuses. It leaves progress, padded and visibility unchanged, and
     * after it draw paints nothing.
     */
    public void reset() {
        contentBitmap = null;
        backgroundImage = null;
        contentType = null;
        colorRange = null;
        playStatus = null;
        loadStatus = null;
    }

    public boolean isPadded() {
        return padded;
    }

    public MediaType getContentType() {
        return contentType;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidateProgress();
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Call this after changing padded: the size differs with padding, so setBounds triggers
     * onBoundsChange, which rebuilds the ring for the new padding.
     */
    public void setPosition(int x, int y) {
        if (padded) setBounds(x, y, x + SIZE + EXTRA_SIZE, y + SIZE + EXTRA_SIZE);
        else setBounds(x, y, x + SIZE, y + SIZE);
    }

    public void setVisibility(boolean visible) {
        this.visible = visible;
    }

    /**
     * In load mode with BLACK, LOADED hides the icon and clears contentBitmap, which also removes
     * the ring in draw. Other colours always show an icon, and LOADED shows the file icon. If both
     * statuses are null, the previous bitmap stays.
     */
    private void updateBitmap() {
        if (loadStatus != null) {
            if (colorRange == ColorRange.BLACK) {
                switch (loadStatus) {
                    case NO_LOAD:
                    case PAUSE: showIcon = true; contentBitmap = DOWNLOAD_ICON.getBitmap(); break;
                    case PROCEED_LOAD: showIcon = iconOnProceed; contentBitmap = PAUSE_ICON.getBitmap(); break;
                    case LOADED: showIcon = false; contentBitmap = null; break;
                }
            } else {
                showIcon = true;
                switch (loadStatus) {
                    case NO_LOAD:
                    case PAUSE: contentBitmap = DOWNLOAD_BLUE_ICON.getBitmap(); break;
                    case PROCEED_LOAD: contentBitmap = PAUSE_BLUE_ICON.getBitmap(); break;
                    case LOADED: contentBitmap = FILE_ICON.getBitmap(); break;
                }
            }
        }
        if (playStatus != null) {
            showIcon = true;
            switch (playStatus) {
                case PLAY: contentBitmap = PLAY_ICON.getBitmap(); break;
                case PAUSE: contentBitmap = PAUSE_ICON.getBitmap(); break;
            }
        }

        updatePosition();
    }

    private void updatePosition() {
        int xSize = DeterminateProgressDrawable.SIZE;
        int ySize = DeterminateProgressDrawable.SIZE;

        if (padded) {
            xSize = DeterminateProgressDrawable.SIZE + EXTRA_SIZE;
            ySize = DeterminateProgressDrawable.SIZE + EXTRA_SIZE;
        }

        if (contentBitmap != null) {
            if (playStatus == PlayStatus.PLAY) {
                int bitmapWidth =contentBitmap.getWidth();
                // Centres the icon and adds the stroke width before halving. With a 48 box, a 24
                // wide icon and a 4 stroke: (48 - 24 + 4) >> 1 = 14.
                int centralize = (xSize - bitmapWidth + DeterminateProgressDrawable.STROKE_WIDTH) >> 1;
//                это центровка с учетом нарисованного по окружности точечного треугольника
                bitmapX = centralize + (int) Math.ceil(bitmapWidth * 0.577350269 - (bitmapWidth >> 1));
            } else {
                bitmapX = (xSize - contentBitmap.getWidth() + DeterminateProgressDrawable.STROKE_WIDTH) >> 1;
            }
            bitmapY = (ySize - contentBitmap.getHeight() + DeterminateProgressDrawable.STROKE_WIDTH) >> 1;
        }
    }

    /**
     * A null drawable, or one without a bitmap, is ignored, so this cannot clear the image; reset
     * does that.
     */
    public void setBackgroundImage(BitmapDrawable bitmapDrawable) {
        if (bitmapDrawable != null && bitmapDrawable.getBitmap() != null) {
            this.backgroundImage = bitmapDrawable;
        }
    }

    public void setBackgroundImageAsync(BitmapDrawable bitmapDrawable) {
        setBackgroundImage(bitmapDrawable);

        // Redraw is requested through Fonts.post rather than directly on the calling thread.
        postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // Setting visible false hides everything, including the background image. The show and
        // animate methods set it back to true.
        if (!visible) return;

        final Rect bounds = getBounds();
        canvas.save();
        // From here on, all drawing uses coordinates local to the bounds, matching ringBounds,
        // bitmapBounds and bitmapX/bitmapY.
        canvas.translate(bounds.left, bounds.top);

        //if have...
        if (backgroundImage != null)
            canvas.drawBitmap(backgroundImage.getBitmap(), null, bitmapBounds, BITMAP_PAINT);

        //работаем c контентом
        if (contentBitmap != null) {
            // Load mode: a filled circle first, then the progress arc on top, starting at -90
            // degrees (top) and sweeping clockwise.
            if (playStatus == null) {
                final Paint clearCircle = colorRange == DeterminateProgressDrawable.ColorRange.BLACK ? SHADOW_PAINT : LIGHT_FILL_PAINT;
                canvas.drawOval(ringBounds, clearCircle);
                final Paint roundedStroke = colorRange == DeterminateProgressDrawable.ColorRange.BLACK ? WHITE_STROKE_PAINT : STROKE_PAINT;
                canvas.drawArc(ringBounds, -90.0f, 360.0f * progress / maxProgress, false, roundedStroke);
            } else {
                //без LIGHT_FILL_PAINT, тупо продолжение фона
                Paint ringPaint = colorRange == DeterminateProgressDrawable.ColorRange.BLACK ? SHADOW_PAINT : FILL_PAINT;
                canvas.drawOval(ringBounds, ringPaint);
            }

            if (showIcon)
                canvas.drawBitmap(contentBitmap, bitmapX, bitmapY, null);
        }
        canvas.restore();
    }

    @Override
    protected void onBoundsChange(final Rect bounds) {
        // The ring comes from constants, not from bounds, so its size is fixed. Only the
        // background rectangle follows the bounds' width and height.
        if (padded) ringBounds.set(RING_START_PADDED, RING_START_PADDED, RING_END_PADDED, RING_END_PADDED);
        else ringBounds.set(HALF_STROKE, HALF_STROKE, RING_END, RING_END);
        bitmapBounds.set(0, 0, bounds.width(), bounds.height());
    }

    /**
     * Alpha and colour filters are ignored; drawing always uses the static paints.
     */
    @Override
    public void setAlpha(int alpha) {
        //не используется
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        //не используется
    }

    @Override
    public int getOpacity() {
        //не используется
        return 0;
    }

    /**
     * Together with setCallback(this) in the constructor, this drops every invalidation raised on
     * the drawable itself.
     */
    @Override
    public void invalidateDrawable(Drawable who) {
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
    } @Override public void unscheduleDrawable(Drawable who, Runnable what) {
    }


    /**
     * Defers invalidateProgress to whatever Fonts.post runs it on.
     */
    private void postInvalidate() {
        Fonts.post(new Runnable() {
            @Override
            public void run() {
                invalidateProgress();
            }
        });
    }

    /**
     * updateBitmap runs before progress is zeroed. Reaching LOADED resets progress to 0, while
     * other statuses keep it. No redraw is requested here.
     */
    public void setLoadStatus(LoadStatus loadStatus) {
        this.loadStatus = loadStatus;
        this.playStatus = null;
        updateBitmap();
        if (loadStatus == LoadStatus.LOADED) progress = 0;
    }

    public PlayStatus getPlayStatus() {
        return playStatus;
    }

    public LoadStatus getLoadStatus() {
        return loadStatus;
    }

    public void setLoadStatusAndRefresh(LoadStatus loadStatus) {
        setLoadStatus(loadStatus);
        invalidateProgress();
    }

    public void setPlayStatus(PlayStatus playStatus) {
        this.playStatus = playStatus;
        this.loadStatus = null;
        updateBitmap();
    }

    public void setPlayStatusAndRefresh(PlayStatus playStatus) {
        setPlayStatus(playStatus);
        invalidateProgress();
    }

    /**
     * setProgress, the AndRefresh methods and postInvalidate all call this, so overriding it is
     * the only way those paths redraw anything.
     */
    public void invalidateProgress() {
        // no-op by default
    }

    /**
     * Defers showProgress through Fonts.post. The arguments are captured when this is called.
     */
    public void showProgressAsync(final float progress, final boolean... withReset) {
        Fonts.post(new Runnable() {
            @Override
            public void run() {
                DeterminateProgressDrawable.this.showProgress(progress, withReset);
            }
        });
    }

    public void showProgress(final float progress, final boolean... withReset) {
        visible = true;//важно, далее может и не вызваться анимация обновления прогресса

        // NO_LOAD is moved to PROCEED_LOAD first, because animateProgress ignores every load
        // status except PROCEED_LOAD and PAUSE.
        if (loadStatus == LoadStatus.NO_LOAD) setLoadStatus(LoadStatus.PROCEED_LOAD);

        animateProgress(progress, withReset);
    }

    public void animateProgressAsync(final float progress, final boolean... withReset) {
        Fonts.post(new Runnable() {
            @Override
            public void run() {
                DeterminateProgressDrawable.this.animateProgress(progress, withReset);
            }
        });
    }

    public void animateProgress(final float progress, final boolean... withReset) {
        visible = true;//важно, далее может и не вызваться анимация обновления прогресса

        // The optional reset flag defaults to false.
        boolean withResetFlag = withReset.length > 0 ? withReset[0] : false;
        // Outside PROCEED_LOAD and PAUSE, including play mode and LOADED, nothing is animated and
        // progress is left unchanged.
        if (loadStatus == LoadStatus.PROCEED_LOAD || loadStatus == LoadStatus.PAUSE) {

            // The cast truncates, so 99.7 becomes 99 and still animates toward 100. Exactly 100
            // without reset returns early.
            if ((int) progress >= maxProgress && !withResetFlag) return;//!!!Проверка обязательно на int'ах

            // Only an end value is given, so the animator reads the start from getProgress. Each
            // frame calls setProgress, which calls invalidateProgress.
            ObjectAnimator progressAnimator = ObjectAnimator.ofFloat(this, "progress", progress);
            progressAnimator.setDuration(300);
            progressAnimator.setInterpolator(new DecelerateInterpolator());

            // A full value with reset switches mode once the animation ends. VIDEO and AUDIO
            // content becomes a play button; anything else becomes LOADED, which sets progress
            // back to 0.
            if ((int) progress >= maxProgress && withResetFlag)
                progressAnimator.addListener(new AnimatorEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (contentType == MediaType.VIDEO || contentType == MediaType.AUDIO)
                            setPlayStatusAndRefresh(DeterminateProgressDrawable.PlayStatus.PLAY);
                        else setLoadStatusAndRefresh(LoadStatus.LOADED);
                    }
                });

            progressAnimator.start();
        }
    }

}
