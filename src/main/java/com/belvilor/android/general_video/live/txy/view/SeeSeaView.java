/*
 * Draws an animated seaside scene: a tinted sky with a drifting cloud and pulsing sunlight, an
 * ocean and an island rising from the bottom edge, bubbles and fish that appear once the island
 * has risen, a pair of flapping birds flying along a curve, and a text image revealed left to
 * right, then an overlay that starts to blink. initRes decodes the bitmaps and builds the
 * animators that need only the screen size. The first measure pass then calls initRects, which
 * builds the rects and the size-dependent animators and either reports readiness to the listener
 * or calls start. Each update listener writes animated state into fields that onDraw reads to
 * place every layer, and all except the cloud's also request a redraw. stop recycles the bitmaps
 * and drops the animators, after which onDraw draws nothing and measuring no longer rebuilds.
 */
package com.belvilor.android.general_video.live.txy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener;
import com.belvilor.android.general_video.R;
import com.belvilor.android.framework.utils.ScreenUtil;


/**
 * The code-only constructor takes a total duration, while the XML constructor uses 6000 ms; that
 * duration only sets the delay before the text reveal. Nothing is drawn until a measure pass has
 * run initRects and start has set started.
 */
public class SeeSeaView extends View {

    private Context context;

    /**
     * Full screen size from the display metrics, used for the scale factor and for the birds'
     * flight path; the scene layers are instead laid out against realWidth and realHeight, the
     * measured size of the view.
     */
    private Point screenPoint;
    private float density, realScale;
    /**
     * Besides the decoded resources, six of these are off-screen bitmaps (bird1AllResult,
     * bird2AllResult, birdAllResult, bubbleArea, wordAllResult, wordFrontAllResult) that onDraw
     * composes into first and then copies onto the view canvas.
     */
    private Bitmap islandBitmap, oceanBitmap, bubbleBitmap, fish1Bitmap,
            fish2Bitmap, fish3Bitmap, fish4Bitmap, birdBodyBitmap,
            birdLeftBitmap, birdRightBitmap, sunlightBitmap, cloudBitmap,
            bird1AllResult, bird2AllResult, birdAllResult, bubbleArea,
            wordBitmap, wordFrontBitmap, wordAllResult, wordFrontAllResult;
    /**
     * Source and destination rectangles built in initRects; onDraw moves several destination rects
     * each frame by editing their edges from the animated values, while the bird rects are
     * reallocated each frame.
     */
    private Rect islandRect, islandCurRect, oceanRect, oceanCurRect,
            bubbleRect, bubbleCurRect, bubbleAreaRect, birdBodyRect,
            birdBodyCurRect, bird1AllRect, bird2AllRect, bird1AllCurRect,
            bird2AllCurRect, birdAllRect, birdAllCurRect, sunlightRect,
            sunlightCurRect, cloudRect, cloudCurRect, wordSrcRect, wordDstRect,
            wordAllSrcRect, wordAllDstRect, wordAllCurRect, waterFrontSrcRect,
            waterFrontDstRect, wordFrontDstRect, wordFrontAllRect,
            wordFrontAllCurRect, bird2BodyRect, bird2BodyCurRect;
    /**
     * realWidth and realHeight hold the last measured size; islandMaxTop is two thirds of
     * realHeight and sets how far the island's animator lifts it.
     */
    private int realWidth, realHeight, birdLeft, birdTop, islandMaxTop;
    /**
     * Values written by animator update listeners and read in onDraw; wordFrontAlpha starts at
     * 255, so the overlay is drawn fully opaque until the blinking animator first changes it.
     */
    int beachTopOffset, oceanCurTop, bubbleCurTop, birdWaveRadius, wordOffset,waterFrontOffset, cloudCurLeft, wordFrontAlpha = 255;
    private float fish1Y, fish2Y;
    float fish3Y, fish4Y, fish1X, fish2X, fish3X, fish4X;
    /**
     * Offsets that place each wing inside its bird bitmap; they are set in initRects and applied
     * after the wing rotation, so the rotation pivots are in the wing's own coordinates.
     */
    private int bird1LeftWingTransX, bird1LeftWingTransY, bird1RightWingTransX,
            bird1RightWingTransY, bird2LeftWingTransX, bird2LeftWingTransY,
            bird2RightWingTransX, bird2RightWingTransY, bird2AllLeft,
            bird2AllTop, wordLeft, wordTop,waterFrontCurLeft,waterFrontCurTop,
            wordFrontLeft, wordFrontTop,wordFrontCurTop;
    /**
     * The ocean, bubble, bird, wing, text and blink animators are built once in initRes;
     * beachAnim, cloudAnim, sunlightAnimator and the fish animators depend on the measured size
     * and are rebuilt by initRects.
     */
    private ValueAnimator beachAnim, oceanAnimator,
            birdWaveAnim, birdAnimator, wordAnimator, sunlightAnimator, cloudAnim;
    ValueAnimator bubbleAnimator, fish1Animator, fish2Animator, fish3Animator, fish4Animator,
            fish3YAnimator, fish4YAnimator, wordFrontAnimator,wordFrontShinningAnim;
    /**
     * Multiplies both the drawn width and height of the combined birds bitmap, so the pair appears
     * 20% larger than birdAllResult.
     */
    private float birdAllLeftOffset = 1.2f;
    float sunlightScale;
    /**
     * Measures birdPath so the bird animator can map a travelled distance to an x,y point.
     */
    PathMeasure birdPathMeasure;
    private Path birdPath;
    /**
     * Each canvas wraps one of the off-screen bitmaps; onDraw creates fresh ones for the bird and
     * word bitmaps each frame.
     */
    private Canvas bubbleCanvas, bird1Canvas, bird2Canvas, birdAllCanvas,
            wordAllCanvas,wordFrontAllCanvas;
    /**
     * bird1Paint, bird2Paint, birdAllPaint and bubblePaint get a CLEAR xfermode and are used only
     * to wipe their off-screen bitmaps before redrawing; wordFrontPaint carries the blinking
     * alpha.
     */
    private final Paint bird1Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint birdAllPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint birdPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint beachPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bird2Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wordFrontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused each frame; setRotate resets a matrix before postTranslate appends the offset, so no
     * rotation accumulates between frames.
     */
    private final Matrix bird1RightWingMatrix = new Matrix(), bird1LeftWingMatrix = new Matrix(), bird2RightWingMatrix = new Matrix(), bird2LeftWingMatrix = new Matrix();
    private int wordFrontCurLeft;
    /**
     * Filled by getPosTan with the birds' current x and y on the path; onDraw uses it as the
     * bottom-left corner of the drawn birds.
     */
    float[] birdPos = new float[2];
    /**
     * drawBubble stays false until the island has finished rising, which hides bubbles and fish;
     * birdAnimatorEnd turns true after the single flight and stops the birds being drawn.
     */
    boolean drawBubble, birdAnimatorEnd = false;
    /**
     * onDraw returns at once while this is false, both before start and after stop, when the
     * bitmaps have been recycled.
     */
    private boolean started = false;
    /**
     * Receives lifecycle callbacks; whether it is set when initRects runs decides whether the
     * scene waits for the caller or starts itself.
     */
    HeavyAnimationViewListener listener;

    /**
     * totalDuringTime is passed to initRes, where it sets how long the text waits before its
     * reveal.
     */
    public SeeSeaView(Context context, long totalDuringTime) {
        super(context);
        this.context = context;
        initRes(totalDuringTime);
    }

    /**
     * Views inflated from XML use 6000 ms, which gives the text reveal a 2000 ms start delay.
     */
    public SeeSeaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initRes(6000L);
    }

    /**
     * Runs from both constructors, before any size is known, so everything here is sized from the
     * screen or from the bitmaps; the scene does not run until initRects, called from onMeasure,
     * has built the rest.
     */
    public void initRes(long totalDuringTime) {
        screenPoint = new Point(getResources().getDisplayMetrics().widthPixels, ScreenUtil.getScreenHeight(context));
        density = ScreenUtil.getDensity(context);
        // Scale applied to the island, cloud, ocean and bubble bitmaps, e.g. a 1080 px wide screen
        // at density 3 gives 1080 / 627 × 3 / 3 − 0.4 ≈ 1.32; the ocean uses this plus 0.3, the
        // bubble height this minus 0.2.
        realScale = screenPoint.x / 627f * 3f / density - 0.4f;
        islandBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.island);
        oceanBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ocean);
        bubbleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ocean_bubble);
        fish1Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ocean_fish1);
        fish2Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ocean_fish2);
        fish3Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ocean_fish3);
        fish4Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ocean_fish4);
        birdLeftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bird_left_wing);
        birdBodyBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bird_body);
        birdRightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bird_right_wing);
        wordBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.love_words);
        wordFrontBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.word_shinning);
        cloudBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.island_cloud);
        sunlightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sun_light);

        // c is the wing's diagonal and a its angle above the horizontal, and d = c·cos(a + 22°)
        // becomes the bird bitmap's height; e.g. a 100×40 wing gives a ≈ 21.8°, c ≈ 107.7 and d ≈
        // 77.7.
        double a = Math.atan((double) birdRightBitmap.getHeight() / birdRightBitmap.getWidth());
        double b = Math.toRadians(22);// 向上扇动22度打底
        double c = Math.sqrt(Math.pow(birdRightBitmap.getHeight(), 2) + Math.pow(birdRightBitmap.getWidth(), 2));
        double d = Math.cos(a + b) * c;
        // Each bird bitmap is two diagonals wide, room for a wing on each side; with the 100×40
        // wing that is 215×77.
        bird1AllResult = Bitmap.createBitmap((int) (2 * c), (int) d, Config.ARGB_8888);
        bird2AllResult = Bitmap.createBitmap((int) (2 * c), (int) d, Config.ARGB_8888);
        // The combined bitmap is twice each bird bitmap in both directions, 430×154 in the same
        // example, so both birds fit in it at their offsets.
        birdAllResult = Bitmap.createBitmap(2 * (int) (2 * c), 2 * (int) d, Config.ARGB_8888);
        // The word bitmaps are the same size as their source images, so the reveal clip can be
        // measured in the image's own pixels.
        wordAllResult = Bitmap.createBitmap(wordBitmap.getWidth(), wordBitmap.getHeight(), Config.ARGB_8888);
        wordFrontAllResult = Bitmap.createBitmap(wordFrontBitmap.getWidth(), wordFrontBitmap.getHeight(), Config.ARGB_8888);

        // Same size as the scaled ocean; bubbles are drawn into it so anything moving outside its
        // bounds is cut off.
        bubbleArea = Bitmap.createBitmap((int) (oceanBitmap.getWidth() * (realScale + 0.3f)), (int) (oceanBitmap.getHeight() * (realScale + 0.3f)), Config.ARGB_8888);

        // Animates how far the ocean has risen, from 0 to its full scaled height over 2 s; onDraw
        // subtracts this from the bottom edge.
        oceanAnimator = ValueAnimator.ofInt(0, (int) (oceanBitmap.getHeight() * (realScale + 0.3f)));
        oceanAnimator.addUpdateListener(new AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                oceanCurTop = (int) animation.getAnimatedValue();
                postInvalidate();
            }

        });
        oceanAnimator.setDuration(2000);
        // Runs over twice the ocean height scaled by realScale, accelerating and repeating
        // forever, so each bubble rises from the bottom of the bubble area to above its top and
        // starts again.
        bubbleAnimator = ValueAnimator.ofInt(0, (int) (oceanBitmap.getHeight() * realScale * 2));
        bubbleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        bubbleAnimator.setInterpolator(new AccelerateInterpolator());
        bubbleAnimator.addUpdateListener(new AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                bubbleCurTop = (int) animation.getAnimatedValue();
                postInvalidate();
            }

        });
        bubbleAnimator.setDuration(5000);
        // The path starts one combined-bird width left of the screen at half its height, curves
        // through a control point at 38.2% of the width and a third of the height, and ends at the
        // right edge at a quarter height.
        float startPoint_x = -birdAllResult.getWidth(), startPoint_y = screenPoint.y / 2;
        float endPoint_x = screenPoint.x, endPoint_y = screenPoint.y / 4;
        float anchorPoint_x = screenPoint.x * 0.382f, anchorPoint_y = screenPoint.y / 3;
        birdPath = new Path();
        birdPath.moveTo(startPoint_x, startPoint_y);
        birdPath.quadTo(anchorPoint_x, anchorPoint_y, endPoint_x, endPoint_y);
        birdPathMeasure = new PathMeasure();
        birdPathMeasure.setPath(birdPath, false);
        // Animates distance along the curve rather than a coordinate, so the birds move at a
        // steady speed along the path.
        birdAnimator = ValueAnimator.ofFloat(0.0f, birdPathMeasure.getLength());
        birdAnimator.addUpdateListener(new AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                birdPathMeasure.getPosTan(value, birdPos, null);
                postInvalidate();
            }
        });
        // Only the end callback matters: it sets birdAnimatorEnd so onDraw stops drawing the birds
        // once they reach the end of the path.
        birdAnimator.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                birdAnimatorEnd = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        birdAnimator.setDuration(12000);
        // No repeat count is set, so the restart mode has no effect and the flight plays once over
        // 12 s.
        birdAnimator.setRepeatMode(ValueAnimator.RESTART);
        // Wing angle from 0 to 22 degrees and back every 1.2 s, forever; the two birds use it in
        // opposite phase.
        birdWaveAnim = ValueAnimator.ofInt(0, 22);
        birdWaveAnim.addUpdateListener(new AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                birdWaveRadius = (int) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        birdWaveAnim.setRepeatMode(ValueAnimator.REVERSE);
        birdWaveAnim.setRepeatCount(ValueAnimator.INFINITE);
        birdWaveAnim.setDuration(600);

        // Blink alpha from 255 down to 0 and back, each way taking 1 s, forever; started only
        // after the overlay reveal ends.
        wordFrontShinningAnim = ValueAnimator.ofInt(255,0);
        wordFrontShinningAnim.addUpdateListener(new AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                wordFrontAlpha = (int) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        wordFrontShinningAnim.setDuration(1000);
        wordFrontShinningAnim.setRepeatMode(ValueAnimator.REVERSE);
        wordFrontShinningAnim.setRepeatCount(ValueAnimator.INFINITE);

        // Reveal width of the text image in its own pixels, from 0 to its full width over 1 s.
        wordAnimator = ValueAnimator.ofInt(0, wordBitmap.getWidth());
        wordAnimator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                wordOffset = (int) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        // When the text is fully shown the overlay reveal starts; the field is read when the
        // callback fires, by which time it has been assigned further down.
        wordAnimator.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                wordFrontAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        // The reveal waits totalDuringTime minus 4000 ms when that is at least 4000, e.g. 6000
        // gives 2000; shorter values are used whole, e.g. 3000 waits 3000.
        if(totalDuringTime >= 4000L){
            wordAnimator.setStartDelay(totalDuringTime - 4000L);
        }else{
            wordAnimator.setStartDelay(totalDuringTime);
        }
        wordAnimator.setDuration(1000);

        // Reveal width of the overlay image, from 0 to its full width over 1 s; its value goes
        // into waterFrontOffset.
        wordFrontAnimator = ValueAnimator.ofInt(0,wordFrontBitmap.getWidth());
        wordFrontAnimator.addUpdateListener(new AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                waterFrontOffset = (int) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        // When the overlay is fully shown it starts blinking and the listener hears that the scene
        // has completed.
        wordFrontAnimator.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                wordFrontShinningAnim.start();
                if (listener != null) {
                    listener.onAnimationComplete();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        wordFrontAnimator.setDuration(1000);
    }

    //初始化所有rect
    private void initRects() {
        // A rebuild for a new size first cancels the animators built here for the old size.
        for (ValueAnimator anim : new ValueAnimator[]{beachAnim, cloudAnim, sunlightAnimator, fish1Animator,
                fish2Animator, fish3Animator, fish4Animator, fish3YAnimator, fish4YAnimator}) {
            // Listeners are removed before cancel so the old beachAnim's end callback, which
            // starts the bubble and fish animators, cannot fire during the cancel.
            if (anim != null) {
                anim.removeAllListeners();
                anim.cancel();
            }
        }
        // New canvases over the off-screen bitmaps; they draw into those bitmaps, not onto the
        // view.
        bubbleCanvas = new Canvas(bubbleArea);
        bird1Canvas = new Canvas(bird1AllResult);
        bird2Canvas = new Canvas(bird2AllResult);
        birdAllCanvas = new Canvas(birdAllResult);
        bird2Paint.setAntiAlias(true);
        // bird2Paint keeps CLEAR from here on and is used in onDraw only to wipe the second bird's
        // bitmap.
        bird2Paint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
        islandMaxTop = realHeight * 2 / 3;
        // The cloud's bottom edge sits 8 dp below the final top of the ocean, so the two overlap
        // once the ocean has risen.
        int offset = ScreenUtil.dip2px(context, 8);
        //初始化云
        cloudRect = new Rect(0, 0, (int) (cloudBitmap.getWidth() * realScale),
                (int) (cloudBitmap.getHeight() * realScale));
        // Top is the view's height minus the scaled ocean height minus the scaled cloud height,
        // plus the 8 dp offset; left and right are moved every frame from cloudCurLeft.
        cloudCurRect = new Rect(cloudCurLeft, (int) (realHeight - oceanBitmap.getHeight() * (realScale + 0.3f)) - (int) (cloudBitmap.getHeight() * realScale) + offset,
                (int) (cloudBitmap.getWidth() * realScale) + cloudCurLeft, offset + (int) (realHeight - oceanBitmap.getHeight() * (realScale + 0.3f)));
        sunlightRect = new Rect(0, 0, sunlightBitmap.getWidth(), sunlightBitmap.getHeight());
        sunlightCurRect = new Rect(0, 0, sunlightBitmap.getWidth(), sunlightBitmap.getHeight());
        // Centres the scaled island horizontally in the measured width.
        int curLeft = (realWidth - (int) (islandBitmap.getWidth() * realScale)) / 2;
        islandRect = new Rect(0, 0, (int) (islandBitmap.getWidth() * realScale),
                (int) (islandBitmap.getHeight() * realScale));
        // The island starts with its top at realHeight, just below the view; onDraw recomputes top
        // and bottom every frame, so only left and right carry over.
        islandCurRect = new Rect(curLeft, realHeight, (int) (islandBitmap.getWidth() * realScale) + curLeft, (int) (islandBitmap.getWidth() * realScale) + realHeight);
        // The body is centred within twice the right wing's width, which is where the two wings
        // meet when both are the same width, and its bottom sits on the bitmap's bottom.
        curLeft = (birdRightBitmap.getWidth() * 2 - birdBodyBitmap.getWidth()) / 2;
        int curTop = bird1AllResult.getHeight() - birdBodyBitmap.getHeight();
        birdBodyRect = new Rect(0, 0, birdBodyBitmap.getWidth(), birdBodyBitmap.getHeight());
        birdBodyCurRect = new Rect(curLeft, curTop, birdBodyBitmap.getWidth() + curLeft, birdBodyBitmap.getHeight() + curTop);
        bird1LeftWingTransX = 0;
        // Each wing's bottom sits half a body height above the bitmap's bottom, level with the
        // body's middle.
        bird1LeftWingTransY = bird1AllResult.getHeight() - birdLeftBitmap.getHeight() - birdBodyBitmap.getHeight() / 2;
        // The right wing starts where the left wing ends, so their inner bottom corners, which are
        // also their rotation pivots, meet.
        bird1RightWingTransX = birdLeftBitmap.getWidth();
        bird1RightWingTransY = bird1AllResult.getHeight() - birdRightBitmap.getHeight() - birdBodyBitmap.getHeight() / 2;
        curLeft = (birdRightBitmap.getWidth() * 2 - birdBodyBitmap.getWidth()) / 2;
        curTop = bird2AllResult.getHeight() - birdBodyBitmap.getHeight();
        bird2BodyRect = new Rect(0, 0, birdBodyBitmap.getWidth(), birdBodyBitmap.getHeight());
        bird2BodyCurRect = new Rect(curLeft, curTop, birdBodyBitmap.getWidth() + curLeft, birdBodyBitmap.getHeight() + curTop);
        bird2LeftWingTransX = 0;
        bird2LeftWingTransY = bird2AllResult.getHeight() - birdLeftBitmap.getHeight() - birdBodyBitmap.getHeight() / 2;
        bird2RightWingTransX = birdLeftBitmap.getWidth();
        bird2RightWingTransY = bird2AllResult.getHeight() - birdRightBitmap.getHeight() - birdBodyBitmap.getHeight() / 2;
        // In the combined bitmap the first bird is placed one bird height down from the top; the
        // second is shifted right by 3/8 of a bird width and down by 1/6 of a bird height, so they
        // overlap as a pair.
        bird1AllRect = new Rect(0, 0, bird1AllResult.getWidth() * 4 / 3, bird1AllResult.getHeight() * 4 / 3);
        bird1AllCurRect = new Rect(0, bird2AllResult.getHeight(), bird1AllResult.getWidth(), bird1AllResult.getHeight() + bird2AllResult.getHeight());
        bird2AllLeft = (int) (0.75f * bird1AllResult.getWidth() / 2);
        bird2AllTop = bird1AllResult.getHeight() / 6;
        bird2AllRect = new Rect(0, 0, bird2AllResult.getWidth() * 5 / 3, bird2AllResult.getHeight() * 5 / 3);
        bird2AllCurRect = new Rect(bird2AllLeft,
                bird2AllTop, bird2AllResult.getWidth() + bird2AllLeft, bird2AllResult.getHeight() + bird2AllTop);
        birdLeft = 300;
        birdTop = 300;
        birdAllRect = new Rect(0, 0, birdAllResult.getWidth(), birdAllResult.getHeight());
        birdAllCurRect = new Rect(birdLeft, birdTop, birdAllResult.getWidth() + birdLeft, birdAllResult.getHeight() + birdTop);
        wordSrcRect = new Rect(0, 0, wordBitmap.getWidth(), wordBitmap.getHeight());
        wordDstRect = new Rect(0, 0, wordBitmap.getWidth(), wordBitmap.getHeight());
        wordLeft = wordTop = 0;
        wordAllCurRect = new Rect(wordLeft, wordTop, wordBitmap.getWidth() + wordLeft, wordBitmap.getHeight() + wordTop);
        // Text is centred horizontally and its middle is a sixth of the way down the view; the
        // overlay below uses the same centre so it lies on the text.
        curLeft = realWidth / 2 - wordBitmap.getWidth() / 2;
        curTop = realHeight / 6 - wordBitmap.getHeight() / 2;
        wordAllSrcRect = new Rect(0, 0, wordBitmap.getWidth(), wordBitmap.getHeight());
        wordAllDstRect = new Rect(curLeft, curTop, wordBitmap.getWidth() + curLeft, wordBitmap.getHeight() + curTop);
        waterFrontCurLeft = waterFrontCurTop = 0;
        waterFrontSrcRect = new Rect(0, 0, wordFrontBitmap.getWidth(), wordFrontBitmap.getHeight());
        waterFrontDstRect = new Rect(waterFrontCurLeft, waterFrontCurTop, wordFrontBitmap.getWidth() + waterFrontCurLeft, wordFrontBitmap.getHeight() + waterFrontCurTop);
        wordFrontLeft = wordFrontTop = 0;
        wordFrontDstRect = new Rect(wordFrontLeft, wordFrontTop, wordFrontBitmap.getWidth() + wordFrontLeft, wordFrontBitmap.getHeight() + wordFrontTop);
        wordFrontCurLeft = (realWidth - wordFrontBitmap.getWidth()) / 2;
        wordFrontCurTop = realHeight / 6 - wordFrontBitmap.getHeight() / 2;
        wordFrontAllRect = new Rect(0, 0, wordFrontBitmap.getWidth(), wordFrontBitmap.getHeight());
        wordFrontAllCurRect = new Rect(wordFrontCurLeft, wordFrontCurTop, wordFrontBitmap.getWidth() + wordFrontCurLeft, wordFrontBitmap.getHeight() + wordFrontCurTop);
        // Fish 1 swims along the bottom edge and fish 2 four of its heights above it; fish 3 and 4
        // get their heights from their own animators.
        fish1Y = realHeight - fish1Bitmap.getHeight();
        fish2Y = realHeight - fish2Bitmap.getHeight() * 4;
        // The ocean is drawn at full view width scale plus 0.3 and starts just below the view,
        // like the island.
        oceanRect = new Rect(0, 0, (int) (oceanBitmap.getWidth() * (realScale + 0.3f)), (int) (oceanBitmap.getHeight() * (realScale + 0.3f)));
        oceanCurRect = new Rect(0, realHeight, (int) (oceanBitmap.getWidth() * (realScale + 0.3f)), realHeight + (int) (oceanBitmap.getHeight() * (realScale + 0.3f)));
        // Bubble is centred horizontally in the bubble area; its height uses the smaller scale
        // realScale − 0.2.
        float w = bubbleBitmap.getWidth() * realScale, h = bubbleBitmap.getHeight() * (realScale - 0.2f);
        float bubbleLeft = ((int) (oceanBitmap.getWidth() * (realScale + 0.3f)) - (int) w) / 2;
        bubbleRect = new Rect(0, 0, (int) w, (int) h);
        bubbleCurRect = new Rect((int) bubbleLeft, 0, (int) w + (int) bubbleLeft, (int) h);
        // The area spans from the scaled ocean height above the bottom edge to 0.3 ocean heights
        // below it, a total height that matches bubbleArea, so the bubble bitmap is copied at
        // about 1:1.
        bubbleAreaRect = new Rect(0, realHeight - (int) (oceanBitmap.getHeight() * realScale),
                (int) (oceanBitmap.getWidth() * (realScale + 0.3f)), realHeight + (int) (oceanBitmap.getHeight() * 0.3f));
        // Moves the cloud from the left edge until its right side reaches the right edge, over 15
        // s; it does not request redraws itself and relies on the other running animators.
        cloudAnim = ValueAnimator.ofInt(0, (int) (realWidth - cloudBitmap.getWidth() * realScale));
        cloudAnim.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                cloudCurLeft = (int) animation.getAnimatedValue();
            }
        });
        cloudAnim.setDuration(15000);
        // Lifts the island by islandMaxTop minus a fifth of its unscaled height, e.g. realHeight
        // 1920 and a 600 px image give 1280 − 120 = 1160, so its top ends at 760.
        beachAnim = ValueAnimator.ofInt(0, (islandMaxTop - islandBitmap.getHeight() / 5));
        beachAnim.addUpdateListener(new AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                beachTopOffset = (int) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        beachAnim.addListener(new AnimatorListener() {


            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            // Bubbles and fish appear only after the island has finished rising: drawBubble
            // enables their drawing and their animators start together.
            @Override
            public void onAnimationEnd(Animator animation) {
                drawBubble = true;
                bubbleAnimator.start();
                fish1Animator.start();
                fish2Animator.start();
                fish3Animator.start();
                fish4Animator.start();
                fish3YAnimator.start();
                fish4YAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        beachAnim.setDuration(1500);
        // Fish 1 swims right to left, starting fully off the right edge and ending fully off the
        // left, every 2 s.
        fish1Animator = ValueAnimator.ofFloat(realWidth + fish1Bitmap.getWidth(), -fish1Bitmap.getWidth());
        fish1Animator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fish1X = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        fish1Animator.setDuration(2000);
        fish1Animator.setRepeatCount(ValueAnimator.INFINITE);
        // Fish 2 also swims right to left, but starts half a view width past the right edge, so it
        // is off screen for part of each 4 s cycle.
        fish2Animator = ValueAnimator.ofFloat(1.5f * realWidth, -fish2Bitmap.getWidth());
        fish2Animator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fish2X = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        fish2Animator.setDuration(4000);
        fish2Animator.setRepeatCount(ValueAnimator.INFINITE);
        // Fish 3 swims left to right, ending half a view width past the right edge; its height
        // animator has the same 5 s period, so each crossing traces the same diagonal.
        fish3Animator = ValueAnimator.ofFloat(-fish3Bitmap.getWidth(), 1.5f * realWidth);
        fish3Animator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fish3X = (float) animation.getAnimatedValue();
                postInvalidate();
            }

        });
        fish3Animator.setDuration(5000);
        fish3Animator.setRepeatCount(ValueAnimator.INFINITE);
        // Fish 4 swims left to right from half a view width off the left edge, every 4 s, matched
        // by its 4 s height animator.
        fish4Animator = ValueAnimator.ofFloat(-realWidth / 2, realWidth + fish4Bitmap.getWidth());
        fish4Animator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fish4X = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        fish4Animator.setDuration(4000);
        fish4Animator.setRepeatCount(ValueAnimator.INFINITE);
        // Fish 3 climbs from two to six of its heights above the bottom edge during each crossing,
        // then jumps back down on repeat.
        fish3YAnimator = ValueAnimator.ofFloat(realHeight - fish3Bitmap.getHeight() * 2, realHeight - fish3Bitmap.getHeight() * 6);
        fish3YAnimator.addUpdateListener(new AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fish3Y = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        fish3YAnimator.setDuration(5000);
        fish3YAnimator.setRepeatCount(ValueAnimator.INFINITE);
        fish4YAnimator = ValueAnimator.ofFloat(realHeight - fish4Bitmap.getHeight() * 2, realHeight - fish4Bitmap.getHeight() * 5);
        fish4YAnimator.addUpdateListener(new AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fish4Y = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        fish4YAnimator.setDuration(4000);
        fish4YAnimator.setRepeatCount(ValueAnimator.INFINITE);
        // Sunlight size factor from 0.5 to 1 and back, each way taking 4 s, forever.
        sunlightAnimator = ValueAnimator.ofFloat(0.5f, 1.0f);
        sunlightAnimator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sunlightScale = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        sunlightAnimator.setDuration(4000);
        sunlightAnimator.setRepeatMode(ValueAnimator.REVERSE);
        sunlightAnimator.setRepeatCount(ValueAnimator.INFINITE);
        // With a listener the caller is told the scene is ready and must call start; without one
        // the scene starts itself, and a later size change calls start again on the rebuilt
        // animators.
        if(listener != null){
            listener.onAnimationReady();
        }else{
            start();
        }
    }

    /**
     * Requires initRects to have built beachAnim and cloudAnim, i.e. at least one measure pass,
     * and the animators still present, i.e. no earlier stop.
     */
    public void start(){
        started = true;
        if(listener != null){
            listener.onStart();
        }
        // The island animator starts the bubble and fish chain when it ends, and the text animator
        // starts the overlay and blink chain after its start delay, so these calls drive the whole
        // scene.
        beachAnim.start();
        oceanAnimator.start();
        birdWaveAnim.start();
        birdAnimator.start();
        wordAnimator.start();
        sunlightAnimator.start();
        cloudAnim.start();
    }

    /**
     * Ends the scene for good: started and drawBubble are cleared first so no further frame draws
     * the bitmaps that destroying then recycles.
     */
    public void stop(){
        started = false;
        drawBubble = false;
        if(listener != null){
            listener.onStop();
        }
        destroying();
    }

    /**
     * Each bitmap is recycled and nulled only if present and not yet recycled, so a second call
     * does nothing to them; the listener hears onDestroy last.
     */
    private void destroying(){
        if(islandBitmap != null && !islandBitmap.isRecycled()){
            islandBitmap.recycle();
            islandBitmap = null;
        }
        if(oceanBitmap != null && !oceanBitmap.isRecycled()){
            oceanBitmap.recycle();
            oceanBitmap = null;
        }
        if(bubbleBitmap != null && !bubbleBitmap.isRecycled()){
            bubbleBitmap.recycle();
            bubbleBitmap = null;
        }
        if(birdBodyBitmap != null && !birdBodyBitmap.isRecycled()){
            birdBodyBitmap.recycle();
            birdBodyBitmap = null;
        }
        if(birdRightBitmap != null && !birdRightBitmap.isRecycled()){
            birdRightBitmap.recycle();
            birdRightBitmap = null;
        }
        if(birdLeftBitmap != null && !birdLeftBitmap.isRecycled()){
            birdLeftBitmap.recycle();
            birdLeftBitmap = null;
        }
        if(sunlightBitmap != null && !sunlightBitmap.isRecycled()){
            sunlightBitmap.recycle();
            sunlightBitmap = null;
        }
        if(cloudBitmap != null && !cloudBitmap.isRecycled()){
            cloudBitmap.recycle();
            cloudBitmap = null;
        }
        if(fish1Bitmap != null && !fish1Bitmap.isRecycled()){
            fish1Bitmap.recycle();
            fish1Bitmap = null;
        }
        if(fish2Bitmap != null && !fish2Bitmap.isRecycled()){
            fish2Bitmap.recycle();
            fish2Bitmap = null;
        }
        if(fish3Bitmap != null && !fish3Bitmap.isRecycled()){
            fish3Bitmap.recycle();
            fish3Bitmap = null;
        }
        if(fish4Bitmap != null && !fish4Bitmap.isRecycled()){
            fish4Bitmap.recycle();
            fish4Bitmap = null;
        }
        if(wordBitmap != null && !wordBitmap.isRecycled()){
            wordBitmap.recycle();
            wordBitmap = null;
        }
        if(wordFrontBitmap != null && !wordFrontBitmap.isRecycled()){
            wordFrontBitmap.recycle();
            wordFrontBitmap = null;
        }
        if(bird1AllResult != null && !bird1AllResult.isRecycled()){
            bird1AllResult.recycle();
            bird1AllResult = null;
        }
        if(bird2AllResult != null && !bird2AllResult.isRecycled()){
            bird2AllResult.recycle();
            bird2AllResult = null;
        }
        if(birdAllResult != null && !birdAllResult.isRecycled()){
            birdAllResult.recycle();
            birdAllResult = null;
        }
        if(bubbleArea != null && !bubbleArea.isRecycled()){
            bubbleArea.recycle();
            bubbleArea = null;
        }
        if(wordAllResult != null && !wordAllResult.isRecycled()){
            wordAllResult.recycle();
            wordAllResult = null;
        }
        if(wordFrontAllResult != null && !wordFrontAllResult.isRecycled()){
            wordFrontAllResult.recycle();
            wordFrontAllResult = null;
        }
        // Update and end listeners are removed before each cancel, so cancelling cannot run end
        // callbacks that start other animators or notify the listener of completion.
        if(beachAnim != null){
            beachAnim.removeAllUpdateListeners();
            beachAnim.removeAllListeners();
            beachAnim.cancel();
            beachAnim = null;
        }
        if(wordFrontShinningAnim != null){
            wordFrontShinningAnim.removeAllUpdateListeners();
            wordFrontShinningAnim.removeAllListeners();
            wordFrontShinningAnim.cancel();
            wordFrontShinningAnim = null;
        }
        if(cloudAnim != null){
            cloudAnim.removeAllUpdateListeners();
            cloudAnim.removeAllListeners();
            cloudAnim.cancel();
            cloudAnim = null;
        }
        if(oceanAnimator != null){
            oceanAnimator.removeAllUpdateListeners();
            oceanAnimator.removeAllListeners();
            oceanAnimator.cancel();
            oceanAnimator = null;
        }
        if(birdAnimator != null){
            birdAnimator.removeAllUpdateListeners();
            birdAnimator.removeAllListeners();
            birdAnimator.cancel();
            birdAnimator = null;
        }
        if(wordAnimator != null){
            wordAnimator.removeAllUpdateListeners();
            wordAnimator.removeAllListeners();
            wordAnimator.cancel();
            wordAnimator = null;
        }
        if(wordFrontAnimator != null){
            wordFrontAnimator.removeAllUpdateListeners();
            wordFrontAnimator.removeAllListeners();
            wordFrontAnimator.cancel();
            wordFrontAnimator = null;
        }
        if(sunlightAnimator != null){
            sunlightAnimator.removeAllUpdateListeners();
            sunlightAnimator.removeAllListeners();
            sunlightAnimator.cancel();
            sunlightAnimator = null;
        }
        if(fish1Animator != null){
            fish1Animator.removeAllUpdateListeners();
            fish1Animator.removeAllListeners();
            fish1Animator.cancel();
            fish1Animator = null;
        }
        if(fish2Animator != null){
            fish2Animator.removeAllUpdateListeners();
            fish2Animator.removeAllListeners();
            fish2Animator.cancel();
            fish2Animator = null;
        }
        if(fish3Animator != null){
            fish3Animator.removeAllUpdateListeners();
            fish3Animator.removeAllListeners();
            fish3Animator.cancel();
            fish3Animator = null;
        }
        if(fish4Animator != null){
            fish4Animator.removeAllUpdateListeners();
            fish4Animator.removeAllListeners();
            fish4Animator.cancel();
            fish4Animator = null;
        }
        if(fish3YAnimator != null){
            fish3YAnimator.removeAllUpdateListeners();
            fish3YAnimator.removeAllListeners();
            fish3YAnimator.cancel();
            fish3YAnimator = null;
        }
        if(fish4YAnimator != null){
            fish4YAnimator.removeAllUpdateListeners();
            fish4YAnimator.removeAllListeners();
            fish4YAnimator.cancel();
            fish4YAnimator = null;
        }
        if(bubbleAnimator != null){
            bubbleAnimator.removeAllUpdateListeners();
            bubbleAnimator.removeAllListeners();
            bubbleAnimator.cancel();
            bubbleAnimator = null;
        }
        if(birdWaveAnim != null){
            birdWaveAnim.removeAllUpdateListeners();
            birdWaveAnim.removeAllListeners();
            birdWaveAnim.cancel();
            birdWaveAnim = null;
        }
        if(listener != null){
            listener.onDestroy();
        }
    }

    /**
     * Set this before the first measure pass to receive onAnimationReady and control start;
     * otherwise initRects starts the scene itself.
     */
    public void setListener(HeavyAnimationViewListener listener) {
        this.listener = listener;
    }

    /**
     * Layers are painted back to front: sky tint, cloud, sunlight, ocean, bubbles and fish, text,
     * overlay, birds, and last the island, which covers whatever lies beneath it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(!started)return;
        // Fills the whole canvas with blue at alpha 80 of 255 as the sky, under every other layer.
        canvas.drawARGB(80, 0x02, 0xa5, 0xef);
        cloudCurRect.left = cloudCurLeft;
        cloudCurRect.right = cloudCurLeft + (int) (cloudBitmap.getWidth() * realScale);
        canvas.drawBitmap(cloudBitmap, cloudRect, cloudCurRect,
                beachPaint);
        // Sunlight stays anchored at the top-left corner and only its right and bottom edges
        // scale, e.g. a 400 px image is drawn 200 px wide at factor 0.5.
        sunlightCurRect.right = (int) (sunlightBitmap.getWidth() * sunlightScale);
        sunlightCurRect.bottom = (int) (sunlightBitmap.getHeight() * sunlightScale);
        canvas.drawBitmap(sunlightBitmap, sunlightRect, sunlightCurRect, beachPaint);
        // E.g. realHeight 1920 and a 500 px scaled ocean: at value 0 the top is 1920, just below
        // the view, and at 500 it is 1420, with the bottom on the view's bottom edge.
        oceanCurRect.top = realHeight - oceanCurTop;
        oceanCurRect.bottom = (int) (oceanCurRect.top + oceanBitmap.getHeight() * (realScale + 0.3f));
        canvas.drawBitmap(oceanBitmap, oceanRect, oceanCurRect, beachPaint);
        if (drawBubble) {
            // The bubble area is wiped to transparent each frame before the bubble is drawn again,
            // so the previous frame's bubble leaves no trail.
            bubblePaint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
            bubbleCanvas.drawPaint(bubblePaint);
            // E.g. ocean height 300 and realScale 1.3225: the top goes from 396 down to 396 − 793
            // = −397, so the bubble rises from the area's bottom to fully above its top.
            bubbleCurRect.top = (int) (oceanBitmap.getHeight() * realScale)
                    - bubbleCurTop;
            bubbleCurRect.bottom = (int) (bubbleCurRect.top + bubbleBitmap
                    .getHeight() * (realScale - 0.2f));
            bubbleCanvas.drawBitmap(bubbleBitmap, bubbleRect,
                    bubbleCurRect, beachPaint);
            // A null source copies the whole bubble bitmap into bubbleAreaRect.
            canvas.drawBitmap(bubbleArea, null, bubbleAreaRect, null);
            canvas.drawBitmap(fish1Bitmap, fish1X, fish1Y, beachPaint);
            canvas.drawBitmap(fish2Bitmap, fish2X, fish2Y, beachPaint);
            canvas.drawBitmap(fish3Bitmap, fish3X, fish3Y, beachPaint);
            canvas.drawBitmap(fish4Bitmap, fish4X, fish4Y, beachPaint);
        }

        // The clip's right edge is wordOffset pixels from the left, so only that much of the text
        // is drawn into wordAllResult, which is never cleared; the result is then centred onto the
        // view.
        wordAllCanvas = new Canvas(wordAllResult);
        wordAllCurRect.right = wordLeft + wordOffset;
        wordAllCanvas.clipRect(wordAllCurRect);
        wordAllCanvas.drawBitmap(wordBitmap, wordSrcRect,
                wordDstRect, null);
        canvas.drawBitmap(wordAllResult, wordAllSrcRect,
                wordAllDstRect, null);

        wordFrontAllCanvas = new Canvas(wordFrontAllResult);
        // Same reveal for the overlay, driven by waterFrontOffset; its alpha is applied only when
        // the finished bitmap is copied onto the view.
        wordFrontDstRect.right = wordFrontLeft + waterFrontOffset;
        wordFrontAllCanvas.clipRect(wordFrontDstRect);
        wordFrontPaint.setAlpha(wordFrontAlpha);
        wordFrontAllCanvas.drawBitmap(wordFrontBitmap, waterFrontSrcRect,
                waterFrontDstRect, null);
        canvas.drawBitmap(wordFrontAllResult, wordFrontAllRect,
                wordFrontAllCurRect, wordFrontPaint);
        // Once the flight has ended the birds are no longer drawn at all.
        if (!birdAnimatorEnd) {
            birdLeft = (int) birdPos[0];
            // The path point is the bottom-left corner, so the birds start fully off the left edge
            // when the path starts one combined width to the left.
            birdTop = (int) birdPos[1] - birdAllResult.getHeight();
            birdAllRect = new Rect(0, 0, birdAllResult.getWidth(), birdAllResult.getHeight());
            // Drawn 1.2 times the bitmap size, e.g. 430×154 becomes 516 wide and about 184 high.
            birdAllCurRect = new Rect(birdLeft, birdTop,
                    (int) (birdAllResult.getWidth() * birdAllLeftOffset + birdLeft), (int) (birdAllResult.getHeight() * birdAllLeftOffset + birdTop));
            birdAllCanvas = new Canvas(birdAllResult);
            bird1Canvas = new Canvas(bird1AllResult);
            bird2Canvas = new Canvas(bird2AllResult);
            // The first bird's angle is 22 − birdWaveRadius and the second's is birdWaveRadius, so
            // when one bird's wings are up at 22 degrees the other's are at 0.
            bird1RightWingMatrix.setRotate(-(22 - birdWaveRadius), 0, birdRightBitmap.getHeight());
            bird1RightWingMatrix.postTranslate(bird1RightWingTransX, bird1RightWingTransY);
            // The right wing pivots on its bottom-left corner with a negative angle and the left
            // wing on its bottom-right corner with a positive one, so both tips lift in mirror
            // image.
            bird1LeftWingMatrix.setRotate((22 - birdWaveRadius), birdLeftBitmap.getWidth(), birdLeftBitmap.getHeight());
            bird1LeftWingMatrix.postTranslate(bird1LeftWingTransX, bird1LeftWingTransY);
            bird1Paint.setAntiAlias(true);
            bird1Paint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
            // Each bird bitmap is wiped before its wings and body are redrawn, so earlier wing
            // angles do not remain.
            bird1Canvas.drawPaint(bird1Paint);
            bird1Canvas.drawBitmap(birdLeftBitmap, bird1LeftWingMatrix, null);
            bird1Canvas.drawBitmap(birdBodyBitmap, birdBodyRect,
                    birdBodyCurRect, null);
            bird1Canvas.drawBitmap(birdRightBitmap, bird1RightWingMatrix, null);
            bird2RightWingMatrix.setRotate(-birdWaveRadius, 0,
                    birdRightBitmap.getHeight());
            bird2RightWingMatrix.postTranslate(bird2RightWingTransX,
                    bird2RightWingTransY);
            bird2LeftWingMatrix.setRotate(birdWaveRadius,
                    birdLeftBitmap.getWidth(), birdLeftBitmap.getHeight());
            bird2LeftWingMatrix.postTranslate(bird2LeftWingTransX,
                    bird2LeftWingTransY);
            bird2Canvas.drawPaint(bird2Paint);
            bird2Canvas.drawBitmap(birdLeftBitmap, bird2LeftWingMatrix, null);
            bird2Canvas.drawBitmap(birdBodyBitmap, bird2BodyRect,
                    bird2BodyCurRect, null);
            bird2Canvas.drawBitmap(birdRightBitmap, bird2RightWingMatrix, null);
            birdAllPaint.setAntiAlias(true);
            birdAllPaint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
            // The combined bitmap is wiped, then both birds are drawn into it at their fixed
            // offsets, then it is copied onto the view at the path position.
            birdAllCanvas.drawPaint(birdAllPaint);
            birdAllCanvas.drawBitmap(bird1AllResult, bird1AllRect,
                    bird1AllCurRect, null);
            birdAllCanvas.drawBitmap(bird2AllResult, bird2AllRect,
                    bird2AllCurRect, null);
            canvas.drawBitmap(birdAllResult, birdAllRect,
                    birdAllCurRect, birdPaint);
        }
        // The island rises as beachTopOffset grows; its bottom follows the top by the scaled image
        // height.
        islandCurRect.top = (int) realHeight - beachTopOffset;
        islandCurRect.bottom = islandCurRect.top
                + (int) (islandBitmap.getHeight() * realScale);
        canvas.drawBitmap(islandBitmap, islandRect, islandCurRect,
                null);

    }


    /**
     * EXACTLY returns the given size; otherwise the result is the horizontal padding, capped by
     * the size under AT_MOST. E.g. EXACTLY 1080 gives 1080, and AT_MOST 1080 with no padding gives
     * 0.
     */
    private int measure(int measureSpec) {
        int result = 0;

        int mode = MeasureSpec.getMode(measureSpec);
        int usefull = MeasureSpec.getSize(measureSpec);

        if (mode == MeasureSpec.EXACTLY) {
            result = usefull;
        } else {
            result = getPaddingLeft() + getPaddingRight();
            if (mode == MeasureSpec.UNSPECIFIED) {
                return result;
            } else if (MeasureSpec.AT_MOST == mode) {
                result = Math.min(result, usefull);
            }

        }
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measure(widthMeasureSpec);
        int height = measure(heightMeasureSpec);
        // initRects runs on the first measure pass and again only when the measured size changes.
        // It rebuilds the canvases, the rects and the cloud, beach, fish and sunlight animators
        // (cancelling the old ones).
        // When no listener is set, it also calls start() again. After stop() it is skipped.
        boolean rebuild = islandBitmap != null && (beachAnim == null || width != realWidth || height != realHeight);
        // The rebuild test above compares against the previous size, so it has to run before these
        // assignments; initRects then reads the new values.
        realWidth = width;
        realHeight = height;
        if (rebuild) {
            initRects();
        }

        this.setMeasuredDimension(realWidth, realHeight);
    }

    /**
     * onAnimationReady replaces the automatic start in initRects, onStart and onStop come from
     * start and stop, onAnimationComplete fires when the overlay reveal ends, and onDestroy fires
     * at the end of destroying.
     */
    public interface HeavyAnimationViewListener {
        void onAnimationReady();
        void onAnimationComplete();
        void onStart();
        void onStop();
        void onDestroy();
    }
}
