/*
 * Shows a photo scaled to fit the view inside a padding margin, lets the user place, move, rotate
 * and delete sticker bitmaps over it, and draws the stickers into the photo on request. setImgUris
 * reads viewWidth and viewHeight, so it only gives a fitted photo once onMeasure has run. onDraw
 * centres the photo, draws each entry of the public stickers list rotated about its centre, and
 * adds handles to selected entries. onTouchEvent picks a mode on ACTION_DOWN and, on ACTION_MOVE,
 * replaces the chosen StickerBean in stickers with a new one at the same index. getCropBitmap
 * shifts sticker coordinates from view space into photo space.
 */
package com.milavan.hzsc.camera.feature.imagetools.canvas.surface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import com.app.photo.editor.camera.sticker.ui.bean.StickerBean;

import common.util.AppInfo;

/**
 * 贴图View
 */
public class StickerView extends View{

    /**
     * Full-size decoded file; it is kept after mainBitmap is scaled from it.
     */
    public Bitmap sourceBitmap;
    /**
     * Scaled, mutable copy of the photo shown on screen and drawn into by getCropBitmap; null
     * until setImgUris decodes a file.
     */
    public Bitmap mainBitmap;
    public Bitmap cacheBitmap;
    public Paint bitmapPaint;
    /**
     * Spec sizes recorded in onMeasure; zero before the first measure pass.
     */
    public int viewWidth;
    public int viewHeight;
    /**
     * Margin left free on each side of the photo when it is fitted, 10dp.
     */
    public int padding;
    /**
     * Half the side of the square rotate handle that is rebuilt under the finger while rotating.
     */
    public int handleRadius = 0;
    public Paint borderPaint;
    public Bitmap deleteIcon;
    public Bitmap rotateIcon;
    /**
     * 0 none, 1 rotate, 2 delete, 3 move; chosen on ACTION_DOWN and read on ACTION_MOVE.
     */
    public int actionMode = 0;
    /**
     * Position of selectedSticker in stickers, used to swap in the updated copy without changing
     * draw order; -1 when indexOf finds nothing.
     */
    public int selectedIndex = -1;
    /**
     * Point of the last ACTION_DOWN on a non-empty list; move offsets are measured from it.
     */
    public int touchX;
    public int touchY;
    /**
     * Still refers to the sticker as it was at ACTION_DOWN, because ACTION_MOVE puts new objects
     * in the list and leaves this reference unchanged.
     */
    public StickerBean selectedSticker;
    public ArrayList<StickerBean> stickers = new ArrayList<>();

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        bitmapPaint = new Paint();
        bitmapPaint.setColor(Color.parseColor("#f5f5f5"));
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setStyle(Paint.Style.FILL);

        borderPaint = new Paint();
        borderPaint.setColor(Color.parseColor("#FFFFFF"));
        borderPaint.setStrokeWidth(AppInfo.dp(2));
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        padding = AppInfo.dp(10);
        handleRadius = AppInfo.dp(10);

        // delete and rotate handle icons
        deleteIcon = BitmapFactory.decodeResource(getResources(), 2131558510);
        rotateIcon = BitmapFactory.decodeResource(getResources(), 2131558511);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mainBitmap != null) {
            // Centres the photo, for example a 1000 px wide bitmap in a 1080 px view is drawn at
            // left 540 - 500 = 40.
            canvas.drawBitmap(mainBitmap, (viewWidth / 2 - (mainBitmap.getWidth() / 2)), (viewHeight / 2 - (mainBitmap.getHeight() / 2)), bitmapPaint);
        }

        if (stickers != null && !stickers.isEmpty()) {
            for (StickerBean item : stickers) {
                canvas.save();
                // Rotation is about the sticker centre (x, y) in view coordinates, so the bitmap
                // and its border turn together.
                canvas.rotate(item.rotation, item.x, item.y);
                int width = item.bitmap.getWidth();
                int height = item.bitmap.getHeight();
                Rect src = new Rect(0, 0, width, height);
                canvas.drawBitmap(item.bitmap, src, item.bounds, bitmapPaint);
                if (item.selected) {
                    canvas.drawRoundRect(item.bounds, AppInfo.dp(4), AppInfo.dp(4), borderPaint);
                }
                canvas.restore();

                // Handles are drawn after restore, unrotated, at positions already held in view
                // coordinates.
                if (item.selected) {
                    int w = rotateIcon.getWidth();
                    int h = rotateIcon.getHeight();
                    Rect rSrc = new Rect(0, 0, w, h);
                    Rect rDrc = item.rect;
                    canvas.drawBitmap(rotateIcon, rSrc, rDrc, bitmapPaint);

                    w = deleteIcon.getWidth();
                    h = deleteIcon.getHeight();
                    rSrc = new Rect(0, 0, w, h);

                    // Places the delete icon opposite the rotate handle's corner through the
                    // sticker centre; deleteRect is stored here so onTouchEvent can hit-test it,
                    // meaning a sticker has a fresh delete area only after it is drawn selected.
                    int x = calcXOffset(item, item.rect);
                    int y = calcYOffset(item, item.rect);
                    item.deleteRect = new Rect(x - AppInfo.dp(10), y - AppInfo.dp(10), x + AppInfo.dp(10), y + AppInfo.dp(10));

                    rDrc = item.deleteRect;
                    canvas.drawBitmap(deleteIcon, rSrc, rDrc, bitmapPaint);
                }
            }
            // These four bands repaint the area outside the photo in the background colour, over
            // any sticker that extends past it. With no photo there is nothing to frame.
            if (mainBitmap == null) {
                return;
            }
            // Top, left, right and bottom bands around the photo, in that order.
            Rect r1 = new Rect(0, 0, viewWidth, (viewHeight / 2 - (mainBitmap.getHeight() / 2)));
            Rect r2 = new Rect(0, 0, (viewWidth / 2 - (mainBitmap.getWidth() / 2)), viewHeight);
            Rect r3 = new Rect((viewWidth / 2 - (mainBitmap.getWidth() / 2) + mainBitmap.getWidth()), 0, viewWidth, viewHeight);
            Rect r4 = new Rect(0, (viewHeight / 2 - (mainBitmap.getHeight() / 2) + mainBitmap.getHeight()), viewWidth, viewHeight);
            canvas.drawRect(r1, bitmapPaint);
            canvas.drawRect(r2, bitmapPaint);
            canvas.drawRect(r3, bitmapPaint);
            canvas.drawRect(r4, bitmapPaint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Uses the raw spec sizes rather than the dimensions resolved by super.onMeasure.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // With no stickers the gesture is consumed and actionMode is left as it is.
                if (stickers == null || stickers.isEmpty()) {
                    return true;
                }
                touchX = x;
                touchY = y;
                StickerBean sItem = null;
                // With several entries flagged selected, the last one in list order wins.
                for (StickerBean item : stickers) {
                    if (item.selected) {
                        sItem = item;
                    }
                }
                if (sItem == null) {
                    break;
                }
                actionMode = 0;
                // The rotate handle is tested first with 20 px slack, so where it overlaps the
                // delete area, rotation takes priority.
                if (touchX > sItem.rect.left - 20 && touchX < sItem.rect.right + 20 && touchY > sItem.rect.top - 20 && touchY < sItem.rect.bottom + 20) {
                    actionMode = 1; // 准备旋转
                    selectedSticker = sItem;
                } else if (touchX > sItem.deleteRect.left -20 && touchX < sItem.deleteRect.right + 20 && touchY > sItem.deleteRect.top - 20 && touchY < sItem.deleteRect.bottom + 20) {
                    actionMode = 2; // 删除
                    // After removal the last remaining sticker becomes selected; the early return
                    // leaves selectedIndex untouched.
                    stickers.remove(sItem);
                    if (stickers.size() > 0) {
                        stickers.get(stickers.size() - 1).selected = true;
                    }
                    invalidate();
                    return true;
                } else if ((touchY > sItem.bounds.top && touchY < sItem.bounds.bottom && touchX > sItem.bounds.left && touchX < sItem.bounds.right)) {
                    actionMode = 3; // 准备移动
                    selectedSticker = sItem;
                }

                // A tap missing the selected sticker's handles and body selects the first sticker
                // in list order whose unrotated bounds contain it.
                if (actionMode == 0) {
                    for (StickerBean item : stickers) {
                        if (touchY > item.bounds.top && touchY < item.bounds.bottom && touchX > item.bounds.left && touchX < item.bounds.right) {
                            actionMode = 3;
                            sItem.selected = false;
                            item.selected = true;
                            selectedSticker = item;
                            invalidate();
                            Log.e("123:", "===============:" );
                            break;
                        }
                    }
                }
                selectedIndex = stickers.indexOf(selectedSticker);
                Log.e("123:", "location:" + actionMode );
                break;
            case MotionEvent.ACTION_MOVE:
                if (actionMode == 1) {
                    x = (int) event.getX();
                    y = (int) event.getY();
                    // c is the touch distance from the centre and s is the half-diagonal of the
                    // original bounds, so right and bottom are the half-extents scaled by c/s.
                    // Example: bounds 100x60 centred at (200,200), touch (300,200): s ≈ 58.3, c =
                    // 100, right ≈ 85, bottom ≈ 51.
                    int l = x - selectedSticker.x;
                    int t = y - selectedSticker.y;
                    double c = Math.sqrt(t * t + l * l);
                    float ll = selectedSticker.bounds.right / 2.0F - selectedSticker.bounds.left / 2.0F;
                    float tt = selectedSticker.bounds.bottom / 2.0F - selectedSticker.bounds.top / 2.0F;
                    double s = Math.sqrt(tt * tt + ll * ll);
                    int right = (int)((selectedSticker.bounds.right - selectedSticker.x) * c / s);
                    int bottom = (int)((selectedSticker.bounds.bottom - selectedSticker.y) * c / s);

                    // 计算角度

                    int angle;
                    // (Bc, BBc) is the unrotated bottom-right corner of the resized box, one
                    // vertex of the triangle whose angle at the centre is taken below.
                    double Bc = selectedSticker.x + right;
                    double BBc = selectedSticker.y + bottom;
                    double t1 = Math.hypot(selectedSticker.x - Bc, selectedSticker.y - BBc);
                    Log.e("TAG", "c == " + t1 );
                    double t2 = Math.hypot(selectedSticker.x - x, selectedSticker.y - y);
                    Log.e("TAG", "b == " + t2 );
                    double t3 = Math.hypot(x - Bc, y - BBc);
                    Log.e("TAG", "a == " + t3 );
                    // law of cosines: angle at the sticker centre between the corner and the touch point
                    double cos = (t2 * t2 + t1 * t1 - t3 * t3) / (t2 * 2.0 * t1);

                    Log.e("TAG", "cos == " + cos );
                    // acos of anything above 1 or below -1 gives NaN, so values that rounding pushes
                    // past them are clamped. The result is an unsigned angle of 0 to 180 degrees.
                    angle = (int) Math.toDegrees(Math.acos(cos > 1 ? 1 : cos < -1 ? -1 : cos));

                    // The rotate handle follows the finger as a square 2 * handleRadius wide.
                    Rect rect = new Rect(x - handleRadius, y - handleRadius, x + handleRadius, y + handleRadius);
                    RectF tempRect = new RectF(selectedSticker.x - right, selectedSticker.y - bottom, selectedSticker.x + right, selectedSticker.y + bottom);

                    // acos gives no direction, so a touch above the box or right of it turns the
                    // angle negative.
                    if (y < tempRect.top || x > tempRect.right) {
                        angle = -angle;
                    }

                    // deleteRect is carried over unchanged here; onDraw rebuilds it from the new
                    // rect.
                    StickerBean newItem = new StickerBean();
                    newItem.selected = selectedSticker.selected;
                    newItem.radius = selectedSticker.radius;
                    newItem.x = selectedSticker.x;
                    newItem.y = selectedSticker.y;
                    newItem.rotation = angle;
                    newItem.bitmap = selectedSticker.bitmap;
                    newItem.deleteRect = selectedSticker.deleteRect;
                    newItem.rect = rect;
                    newItem.bounds = tempRect;

                    stickers.remove(selectedIndex);
                    stickers.add(selectedIndex, newItem);
                    Log.e("123:", "degrees:" + angle);
                    invalidate();
                } else if (actionMode == 3) {
                    x = (int) event.getX();
                    y = (int) event.getY();
                    // Offsets are applied to the sticker's position at ACTION_DOWN, not
                    // accumulated per event, because selectedSticker still refers to that original
                    // object.
                    int ox = x - touchX;
                    int oy = y - touchY;
                    x = selectedSticker.x + ox;
                    y = selectedSticker.y + oy;

                    RectF tempRect = new RectF(selectedSticker.bounds.left + ox, selectedSticker.bounds.top + oy, selectedSticker.bounds.right + ox, selectedSticker.bounds.bottom + oy);
                    Rect tempRect2 = new Rect(selectedSticker.rect.left + ox, selectedSticker.rect.top + oy, selectedSticker.rect.right + ox, selectedSticker.rect.bottom + oy);


                    StickerBean newItem = new StickerBean();
                    newItem.selected = selectedSticker.selected;
                    newItem.radius = selectedSticker.radius;
                    newItem.x = x;
                    newItem.y = y;
                    newItem.rotation = selectedSticker.rotation;
                    newItem.bitmap = selectedSticker.bitmap;
                    newItem.deleteRect = selectedSticker.deleteRect;
                    newItem.rect = tempRect2;
                    newItem.bounds = tempRect;

                    stickers.remove(selectedIndex);
                    stickers.add(selectedIndex, newItem);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return true;
    }

    public void setImgUris(String filePath) {
        Log.e("123:。。。", "width:" + viewWidth + "===height:" + viewHeight);
        if (filePath == null || filePath.length() == 0) {
            return ;
        }
        sourceBitmap = BitmapFactory.decodeFile(filePath);
        if (sourceBitmap != null && sourceBitmap.getWidth() > 0 && sourceBitmap.getHeight() > 0) {
            int bmpWidth = sourceBitmap.getWidth();
            int bmpHeight = sourceBitmap.getHeight();
            // Keeps the aspect ratio by taking the smaller of the two fit scales. Example: view
            // 1080x1920, padding 30, bitmap 4000x3000: scaleW 0.255, scaleH 0.62, result 1020x765.
            double scaleW = ((viewWidth - 2 * padding) * 1.0 / bmpWidth);
            double scaleH = ((viewHeight - 2 * padding) * 1.0 / bmpHeight);
            double scale = Math.min(scaleW, scaleH);
            mainBitmap = Bitmap.createScaledBitmap(sourceBitmap, (int) (bmpWidth * scale), (int) (bmpHeight * scale), true);
            // A Canvas can only wrap a mutable bitmap, which getCropBitmap needs.
            mainBitmap = mainBitmap.copy(Bitmap.Config.ARGB_8888, true);
            invalidate();
        }
    }

    public final int calcYOffset(StickerBean item, Rect r) {
        int y;
        // Both branches work out to 2 * item.y - r.top - dp(10), the point r.top + dp(10)
        // reflected through the centre. Example: y 100, top 150, dp(10) 30 gives 20.
        if (r.top > item.y) {
            y = item.y;
            y = y - (r.top + AppInfo.dp(10) - item.y);
        } else {
            y = item.y;
            y = y - r.top - AppInfo.dp(10) + y;
        }
        return y;
    }

    /**
     * Like calcYOffset on the horizontal axis: both branches give 2 * item.x - r.left - dp(10).
     */
    public final int calcXOffset(StickerBean item, Rect r) {
        int x;
        if (r.left > item.x) {
            x = item.x;
            x = x - (r.left + AppInfo.dp(10) - item.x);
        } else {
            x = item.x;
            x = x - AppInfo.dp(10) - r.left + x;
        }
        return x;
    }

    public Bitmap getCropBitmap() {

        // Stickers are drawn into mainBitmap itself, and that same instance is returned (null
        // while no photo is set).
        if (mainBitmap == null) {
            return null;
        }
        Canvas canvas = new Canvas(mainBitmap);

        // Each call paints the stickers again over what earlier calls drew into mainBitmap.
        if (stickers != null && !stickers.isEmpty()) {
            for (StickerBean item : stickers) {
                canvas.save();
                // The photo's top-left in the view, as in onDraw; subtracting it turns sticker
                // centre and bounds into photo pixels.
                int x = (viewWidth / 2 - (mainBitmap.getWidth() / 2));
                int y =  (viewHeight / 2 - (mainBitmap.getHeight() / 2));
                canvas.rotate(item.rotation, item.x - x, item.y - y);
                Rect src = new Rect(0, 0, item.bitmap.getWidth(), item.bitmap.getHeight());
                RectF bounds = new RectF(item.bounds.left - x, item.bounds.top - y, item.bounds.right - x, item.bounds.bottom - y);
                canvas.drawBitmap(item.bitmap, src, bounds, bitmapPaint);
                canvas.restore();
            }
        }
        return mainBitmap;
    }
}
