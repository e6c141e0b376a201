/*
 * A drawing view that loads an image file, scales it to fit centred inside the view, and lets the
 * user paint strokes over it with a finger. Each touch move becomes a short path segment in image
 * coordinates; onDraw burns that segment into a transparent layer bitmap, then shows the image and
 * the layer at the same centred offset. setImgUris needs onMeasure to have stored the view size
 * first, because the fit and the centring both use it. getCropBitmap merges the layer into the
 * scaled image.
 */
package com.milavan.hzsc.camera.feature.imagetools.canvas.surface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import common.util.ActivityUtils;

/**
 * 画笔
 */
public class DrawPaintView extends View {
    public Bitmap sourceBitmap;
    /**
     * Scaled, mutable copy of sourceBitmap; null until setImgUris succeeds, and every draw or
     * touch path checks it first.
     */
    public Bitmap cropBitmap;
    //    画布层
    public Bitmap layerBitmap;
    /**
     * Margin in pixels kept on each side when the image is fitted.
     */
    public int gapSize;
    //画笔
    public Paint backgroundPaint, strokePaint;
    public int viewWidth, viewHeight;
    public Path path;
    /**
     * Bound to layerBitmap, so whatever it draws stays in the layer across frames.
     */
    public Canvas drawCanvas;
    public String textColor = "#ffffff";
    /**
     * Previous touch point in view coordinates, the start of the next segment.
     */
    public int lastX, lastY;

    public DrawPaintView(Context context) {
        this(context, null);
    }


    public DrawPaintView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawPaintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
//        背景画笔 灰色
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.parseColor("#f5f5f5"));
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
//        画笔
        strokePaint = new Paint();
        strokePaint.setColor(Color.parseColor(textColor));
        // Default stroke is 1dp in the colour held in textColor, white by default.
        strokePaint.setStrokeWidth(ActivityUtils.dpToPx(1.0f));// 画笔的宽度
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);// 画笔样式 空心 实心等
        strokePaint.setStrokeCap(Paint.Cap.ROUND);//圆滑
        strokePaint.setStrokeJoin(Paint.Join.MITER);
//        外边剪裁区域剪裁大小

        gapSize = ActivityUtils.dpToPx(10.0f);
        ActivityUtils.dpToPx(10.0f);
    }

    /**
     * Merges the strokes into cropBitmap itself, so the change is permanent and each call draws
     * the layer again. Null while no image is loaded.
     */
    public Bitmap getCropBitmap() {
        if (cropBitmap == null) {
            return null;
        }
        Canvas canvas = new Canvas(cropBitmap);
        canvas.drawBitmap(layerBitmap, 0, 0, backgroundPaint);
        return cropBitmap;
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The layer and its canvas exist only after an image loads, so nothing is drawn before
        // then.
        if (cropBitmap != null && drawCanvas != null) {
            if (path == null) {
                path = new Path();
            }
            // Segments build up in layerBitmap. A segment can be drawn again on a later frame, but
            // it lands on the same pixels.
            drawCanvas.drawPath(path, strokePaint);
            // Centring offset: with viewWidth 1080 and image width 1020, x = 540 - 510 = 30.
            canvas.drawBitmap(cropBitmap, viewWidth / 2 - cropBitmap.getWidth() / 2, viewHeight / 2 - cropBitmap.getHeight() / 2, backgroundPaint);
            canvas.drawBitmap(layerBitmap, viewWidth / 2 - cropBitmap.getWidth() / 2, viewHeight / 2 - cropBitmap.getHeight() / 2, backgroundPaint);

            // These four rectangles fill the margins around the image with the background grey.
            Rect topRect = new Rect(0, 0, viewWidth, viewHeight / 2 - cropBitmap.getHeight() / 2);
            Rect leftRect = new Rect(0, 0, viewWidth / 2 - cropBitmap.getWidth() / 2, viewHeight);
            Rect rightRect = new Rect(viewWidth / 2 - cropBitmap.getWidth() / 2 + cropBitmap.getWidth(), 0, viewWidth, viewHeight);
            Rect bottomRect = new Rect(0, viewHeight / 2 - cropBitmap.getHeight() / 2 + cropBitmap.getHeight(), viewWidth, viewHeight);
            canvas.drawRect(topRect, backgroundPaint);
            canvas.drawRect(leftRect, backgroundPaint);
            canvas.drawRect(rightRect, backgroundPaint);
            canvas.drawRect(bottomRect, backgroundPaint);
        }
    }

    //获取控件宽高
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

    }

    //    画笔滑动
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            // Returning true for DOWN keeps the MOVE events coming to this view.
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (cropBitmap == null) {
                    break;
                }
                // Each move replaces the path with one segment from the last point to the current
                // one. Subtracting the centring offset turns view coordinates into layer-bitmap
                // coordinates.
                path = new Path();
                path.moveTo(lastX - (viewWidth / 2 - cropBitmap.getWidth() / 2), lastY - (viewHeight / 2 - cropBitmap.getHeight() / 2));
                path.lineTo(x - (viewWidth / 2 - cropBitmap.getWidth() / 2), y - (viewHeight / 2 - cropBitmap.getHeight() / 2));
                lastX = x;
                lastY = y;
                invalidate();
                break;
        }
        return true;
    }

    public void setImgUris(String imgUris) {
        Log.e("123:。。。", "width:" + viewWidth + "===height:" + viewHeight);
        // Empty or undecodable paths leave any image already loaded unchanged.
        if (imgUris == null || imgUris.length() == 0) {
            return;
        }
        sourceBitmap = BitmapFactory.decodeFile(imgUris);
        if (sourceBitmap == null || sourceBitmap.getWidth() <= 0 || sourceBitmap.getHeight() <= 0) {
            return;
        }
        int bitmapWidth = sourceBitmap.getWidth();
        int bitmapHeight = sourceBitmap.getHeight();
        // Fit ratio: view 1080x1920, gapSize 30, image 2000x1000 gives min(1020/2000, 1860/1000) =
        // 0.51, so the scaled image is 1020x510.
        double suitedRatio = Math.min(1.0 * (viewWidth - 2 * gapSize) / bitmapWidth, 1.0 * (viewHeight - 2 * gapSize) / bitmapHeight);
        cropBitmap = Bitmap.createScaledBitmap(sourceBitmap, (int) (bitmapWidth * suitedRatio), (int) (bitmapHeight * suitedRatio),
                true).copy(Bitmap.Config.ARGB_8888, true);
        int cropX = viewWidth / 2 - cropBitmap.getWidth() / 2;
        int cropY = viewHeight / 2 - cropBitmap.getHeight() / 2;
        drawCanvas = new Canvas();
        // The transparent layer matches the scaled image pixel for pixel, so touch coordinates map
        // straight onto it.
        layerBitmap = Bitmap.createBitmap(cropBitmap.getWidth(), cropBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        drawCanvas.setBitmap(layerBitmap);
        invalidate();
    }

    public void setStrokeWidth(int strokeWidth) {
        // Width is given in dp and converted to pixels for each call.
        strokePaint.setStrokeWidth(ActivityUtils.dpToPx(strokeWidth * 1.0f));// 画笔的宽度
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse. The field
        // is updated before the call.
        strokePaint.setColor(Color.parseColor(textColor));
    }
}
