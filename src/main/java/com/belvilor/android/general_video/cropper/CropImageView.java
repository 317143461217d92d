/*
 * Shows a bitmap fitted and centred in the view, with a white outline crop rectangle over it that
 * the user drags or resizes by touch. The rectangle is kept in view coordinates. getImageRect maps
 * the drawable's bounds through the image matrix and the padding, and resetCropRect rebuilds the
 * rectangle from that area whenever the bitmap, the aspect settings or the layout change. Touch
 * events record the last point and pass deltas to moveOrResize, which keeps the rectangle inside
 * the image. getCroppedImage inverts the same mapping to cut the matching pixels from the source
 * bitmap.
 */
package com.belvilor.android.general_video.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 图片裁剪视图: 图片居中显示, 上面一个裁剪框; 拖框内移动, 拖右下角缩放 (固定比例时按比例缩放)
 */
public class CropImageView extends ImageView {

    /**
     * Crop rectangle in view pixels, padding included; resetCropRect and moveOrResize change it in
     * place.
     */
    private final RectF mCropRect = new RectF();
    private final Paint mPaint = new Paint();
    /**
     * The ratio parts are used only when mFixAspectRatio is set, and both should then be positive
     * because resetCropRect and moveOrResize divide by them.
     */
    private int mAspectX = 1;
    private int mAspectY = 1;
    private boolean mFixAspectRatio;
    private float mLastX;
    private float mLastY;
    /**
     * Chosen on ACTION_DOWN and kept for the whole gesture: true resizes from the bottom-right
     * corner, false moves the rectangle.
     */
    private boolean mResizing;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(0xFFFFFFFF);
        mPaint.setStrokeWidth(3);
    }

    public void setAspectRatio(int aspectX, int aspectY) {
        mAspectX = aspectX;
        mAspectY = aspectY;
        resetCropRect();
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        mFixAspectRatio = fixAspectRatio;
        resetCropRect();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        resetCropRect();
    }

    /** 框在图片摆好 (有了大小和缩放) 之后放 */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            resetCropRect();
        }
    }

    /** 图片在视图中的显示区域 */
    private RectF getImageRect() {
        // With no drawable this stays an empty rect at 0,0, so resetCropRect collapses the crop
        // rectangle to a point there.
        RectF r = new RectF();
        if (getDrawable() != null) {
            r.set(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
            // Maps the intrinsic bounds through the FIT_CENTER matrix: a 200x100 bitmap in a
            // 400x400 content area scales by 2 and becomes 0,100 to 400,300 before the padding
            // offset.
            getImageMatrix().mapRect(r);
            r.offset(getPaddingLeft(), getPaddingTop());
        }
        return r;
    }

    /** 框取图片中央最大的一块 (固定比例时按 aspectX:aspectY) */
    private void resetCropRect() {
        RectF img = getImageRect();
        float w = img.width();
        float h = img.height();
        if (mFixAspectRatio && w > 0 && h > 0) {
            // Keeps the largest aspectX:aspectY box. For a 400x200 image at 1:1, 400*1 > 200*1, so
            // the width shrinks to 200 and the box is 200x200, centred.
            if (w * mAspectY > h * mAspectX) {
                w = h * mAspectX / mAspectY;
            } else {
                h = w * mAspectY / mAspectX;
            }
        }
        mCropRect.set(img.centerX() - w / 2, img.centerY() - h / 2, img.centerX() + w / 2, img.centerY() + h / 2);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(mCropRect, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press within 48dp of the bottom-right corner on both axes starts a resize; the
                // dp value is turned into pixels by the screen density. A press anywhere else
                // moves the box.
                float corner = 48 * getResources().getDisplayMetrics().density;
                mResizing = Math.abs(x - mCropRect.right) < corner && Math.abs(y - mCropRect.bottom) < corner;
                break;
            case MotionEvent.ACTION_MOVE:
                moveOrResize(x - mLastX, y - mLastY);
                break;
            default:
                break;
        }
        // Saved after every event, DOWN included, so the first MOVE delta is measured from the
        // press point and not from the end of the previous gesture.
        mLastX = x;
        mLastY = y;
        // Consumes every event so the view keeps getting the MOVE events of the gesture.
        return true;
    }

    private void moveOrResize(float dx, float dy) {
        RectF img = getImageRect();
        if (mResizing) {
            if (mFixAspectRatio) {
                // In fixed mode the vertical delta follows the horizontal one: at 16:9, dx 16
                // gives dy 16*9/16 = 9, which keeps the ratio while only the right and bottom
                // edges move.
                dy = dx * mAspectY / mAspectX;
            }
            float right = mCropRect.right + dx;
            float bottom = mCropRect.bottom + dy;
            // 不超出图片, 也不小于 10 像素
            if (right <= img.right && bottom <= img.bottom && right - mCropRect.left > 10 && bottom - mCropRect.top > 10) {
                // A step that breaks any limit is dropped whole, not clamped, so the box can stop
                // short of the image edge by up to one step.
                mCropRect.right = right;
                mCropRect.bottom = bottom;
            }
        } else {
            // Clamps the step so the box stays inside the image. With the crop left at 5, the
            // image left at 0 and dx -20, dx becomes max(-5, -20) = -5.
            dx = Math.max(img.left - mCropRect.left, Math.min(img.right - mCropRect.right, dx));
            dy = Math.max(img.top - mCropRect.top, Math.min(img.bottom - mCropRect.bottom, dy));
            mCropRect.offset(dx, dy);
        }
        invalidate();
    }

    /** 裁剪框里的那部分图片 (原图像素), 没有图片时为 null */
    public Bitmap getCroppedImage() {
        if (!(getDrawable() instanceof BitmapDrawable) || ((BitmapDrawable) getDrawable()).getBitmap() == null) {
            return null;
        }
        Bitmap source = ((BitmapDrawable) getDrawable()).getBitmap();
        // Undoes the view mapping: padding is removed first, because getImageRect added it, and
        // the inverse matrix then gives coordinates in source bitmap pixels.
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        RectF r = new RectF(mCropRect);
        r.offset(-getPaddingLeft(), -getPaddingTop());
        inverse.mapRect(r);
        // Rounds and clips to the bitmap bounds so createBitmap gets a region inside the source;
        // if nothing is left, null is returned.
        int left = Math.max(0, Math.round(r.left));
        int top = Math.max(0, Math.round(r.top));
        int width = Math.min(source.getWidth() - left, Math.round(r.width()));
        int height = Math.min(source.getHeight() - top, Math.round(r.height()));
        if (width <= 0 || height <= 0) {
            return null;
        }
        return Bitmap.createBitmap(source, left, top, width, height);
    }
}
