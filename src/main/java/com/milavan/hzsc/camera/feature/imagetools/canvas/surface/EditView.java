/*
 * Shows an image file scaled to fit the view and centred, with one text label laid over it inside
 * a rounded frame, a rotate/scale handle on the frame's bottom-right corner and a delete icon on
 * the opposite corner. setImgUris loads and scales the image and places the label at the image
 * centre; setText replaces the label and clears its layout. onDraw rebuilds the cleared frame and
 * handle from centerX/centerY and the text bounds. onTouchEvent then picks a mode on touch-down
 * and rescales, rotates or drags the label on each move. getCropBitmap draws the text into the
 * scaled bitmap with the same rotation and centre.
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

import app.shared.common.text.StringUtil;

import common.util.AppInfo;

public class EditView extends View {
    public Paint framePaint;   //画笔
    public Paint borderPaint;      //画笔
    public Paint textPaint;    //文字画笔
    public int viewHeight;     //控件高度
    public int viewWidth;      //控件宽度
    public int imageTop;       // 显示在最中央时，view的top点
    public int imageBottom;    //            view的bottom点
    public int imageLeft;      //            view的left点
    public int imageRight;     //           view的right点


    /**
     * Label centre in view coordinates; it is the rotation pivot and the point that scaling and
     * mirroring are measured from.
     */
    public int centerX;            //文字的中点
    public int centerY;            //文字的中点
    public int touchDownX;         //点击时的x坐标
    public int touchDownY;         //点击时的y坐标
    public int textSize;           //文字大小
    /**
     * Frame saved at a rotate touch-down; each move scales from it, not from the frame produced by
     * the previous move.
     */
    public RectF frameAtTouchDown;
    public int startTextSize;      //开始时文字的大小
    public RectF textFrame;        //文字的矩形
    /**
     * Set only from an acos result, so it stays between -180 and 180.
     */
    public int rotationDegrees = 0;     //文字旋转角度（角度）

    public int touchPadding = 0;       //点击操作的缓冲区域
    /**
     * Hit area and drawn position of the rotate handle; null until the first draw with text, and
     * again after resetLayout.
     */
    public Rect rotateHandleRect;      //旋转按钮区域

    /**
     * 0 means no action, 1 rotate/scale, 2 delete, 3 drag; set on ACTION_DOWN and read on
     * ACTION_MOVE.
     */
    public int touchMode = 0;
    /**
     * Half the frame diagonal at touch-down, the length that a finger distance is divided by to
     * get the scale factor.
     */
    public double diagonalLength = 0;
    /**
     * Height of a newly built frame; also sets the starting text size to half of it.
     */
    public int handleSize;
    public String text = "";
    public ArrayList<Bitmap> bitmapList;
    public Bitmap placeholderBitmap;
    public Bitmap sourceBitmap;
    public Bitmap rawBitmap;
    public Bitmap deleteIcon;          //删除图标
    public Bitmap rotateIcon;          //旋转图标
    /**
     * Rebuilt on every draw that has text, by mirroring the rotate handle through the label
     * centre.
     */
    public Rect deleteButtonRect;      //删除图标区域
    /**
     * Kept as a string so setText can reapply it to textPaint through Color.parseColor.
     */
    public String textColor = "#ffffff";       //文字颜色
    /**
     * Margin kept free on each side when the image is scaled to fit.
     */
    public int padding;        //四周缩进

    public EditView(Context context) {
        this(context, null);
    }

    public EditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * onDraw reads the sizes of rotateIcon and deleteIcon without a null check, so both resources
     * have to decode here.
     */
    public EditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        framePaint = new Paint();
        framePaint.setColor(Color.parseColor("#f5f5f5"));
        framePaint.setAntiAlias(true);
        framePaint.setStyle(Paint.Style.FILL);

        borderPaint = new Paint();
        borderPaint.setColor(Color.parseColor("#FFFFFF"));
        borderPaint.setStrokeWidth(AppInfo.dp(2.0F));
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);


        padding = AppInfo.dp(10.0F);
        handleSize = AppInfo.dp(50.0F);    //手柄的大小
        textSize = handleSize / 2;     //初始文字大小
        touchPadding = AppInfo.dp(10.0F);     //操作区缓冲区域

        //设置按钮图片（删除图标、旋转图标）
        deleteIcon = BitmapFactory.decodeResource(getResources(), 2131558510);
        rotateIcon = BitmapFactory.decodeResource(getResources(), 2131558511);
    }

    /**
     * 获得裁剪下来的图
     */
    public Bitmap getCropBitmap() {
        // The text is drawn onto sourceBitmap itself, so it must be mutable; setImgUris makes it
        // so with copy(..., true). The same object is returned, or null while no image is loaded.
        if (sourceBitmap == null) {
            return null;
        }
        Canvas canvas = new Canvas(sourceBitmap);
        canvas.save();
        // Top-left of the centred bitmap in view coordinates, matching the offset onDraw uses;
        // subtracting it maps the view-space centre into bitmap space. With a 1080 px view, a 1020
        // px bitmap and centerX 540, xx is 30 and the pivot x is 510.
        int xx = viewWidth / 2 - sourceBitmap.getWidth() / 2;
        int yy = viewHeight / 2 - sourceBitmap.getHeight() / 2;
        canvas.rotate(rotationDegrees, centerX - xx, centerY - yy);

        textPaint.setTextSize(textSize);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float ascent = fm.top;
        float descent = fm.bottom;
        // Centres the font's full top-to-bottom extent on the label centre; with top -30 and
        // bottom 8 the baseline lands 11 px below centerY.
        int y = (int) (centerY - yy - ascent / 2 - descent / 2);
        // Only the text goes into the bitmap; the frame and handles are on-screen aids and are
        // left out.
        canvas.drawText(text, centerX - xx, y, textPaint);
        canvas.restore();
        return sourceBitmap;
    }

    /**
     * 获得修改后的文字
     */
    public String getText() {
        return text;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sourceBitmap != null) {
            canvas.drawBitmap(sourceBitmap,
                    viewWidth / 2 - sourceBitmap.getWidth() / 2
                    , viewHeight / 2 - sourceBitmap.getHeight() / 2, framePaint);
        }

        // With no text the frame and handles are never built, so textFrame stays null and
        // touch-down ignores every touch.
        if (text == null || text.isEmpty()) {
            return;
        }

        canvas.save();
        // The frame and text turn about the label centre, but the hit tests in onTouchEvent use
        // the unrotated textFrame.
        canvas.rotate(rotationDegrees, centerX, centerY);

        textPaint.setTextSize(textSize);
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        int textWidth = bounds.width();
        int textHeight = bounds.height();
        // Built only while null: text width plus AppInfo.dp(25.0F) on each side, handleSize tall,
        // centred on the label. Touch moves replace it and resetLayout clears it.
        if (textFrame == null) {
            textFrame = new RectF(
                    centerX - textWidth / 2 - AppInfo.dp(25.0F),
                    centerY - handleSize / 2,
                    centerX + textWidth / 2 + AppInfo.dp(25.0F),
                    centerY + handleSize / 2);
        }
        //画文字边框
        canvas.drawRoundRect(textFrame, AppInfo.dp(4.0F), AppInfo.dp(4.0F), borderPaint);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float ascent = fm.top;
        float descent = fm.bottom;
        // Same baseline rule as getCropBitmap, centred on the frame; the frame is centred on
        // centerX/centerY, so both land in the same place.
        int y = (int) (textFrame.centerY() - ascent / 2 - descent / 2);
        canvas.drawText(text, textFrame.centerX(), y, textPaint);
        // Restored before the icons, so the handle and delete icons are drawn upright at their
        // unrotated rects.
        canvas.restore();

        //画选择框操作按钮
        int handleWidth = rotateIcon.getWidth();
        int handleHeight = rotateIcon.getHeight();
        Rect handleSourceRect = new Rect(0, 0, handleWidth, handleHeight);
        // The first handle is a square of twice the AppInfo.dp(10.0F) offset, centred on the
        // frame's bottom-right corner.
        if (rotateHandleRect == null) {
            rotateHandleRect = new Rect(
                    (int) (textFrame.right - AppInfo.dp(10.0F)),
                    (int) (textFrame.bottom - AppInfo.dp(10.0F)),
                    (int) (textFrame.right + AppInfo.dp(10.0F)),
                    (int) (textFrame.bottom + AppInfo.dp(10.0F))
            );
        }
        canvas.drawBitmap(rotateIcon, handleSourceRect, rotateHandleRect, framePaint);

        //画删除图标
        float rotateDistance = (float) Math.sqrt((textFrame.right / 2 - textFrame.left / 2) * (textFrame.right / 2 - textFrame.left / 2)
                + (textFrame.bottom / 2 - textFrame.top / 2) * (textFrame.bottom / 2 - textFrame.top / 2));

        int deleteHandleWidth = deleteIcon.getWidth();
        int deleteHandleHeight = deleteIcon.getHeight();
        Rect deleteHandleSourceRect = new Rect(0, 0, deleteHandleWidth, deleteHandleHeight);

        // Reflects the handle centre through the label centre, which puts the delete icon on the
        // frame's top-left corner while the handle sits on the bottom-right.
        int mirrorX = mirrorXOfRect(rotateHandleRect);
        int mirrorY = mirrorYOfRect(rotateHandleRect);
        deleteButtonRect = new Rect(
                mirrorX - AppInfo.dp(10.0F),
                mirrorY - AppInfo.dp(10.0F),
                mirrorX + AppInfo.dp(10.0F),
                mirrorY + AppInfo.dp(10.0F)
        );
        canvas.drawBitmap(deleteIcon, deleteHandleSourceRect, deleteButtonRect, framePaint);

        //遮住图片以外的区域
        if (sourceBitmap == null) {
            return;
        }
        //上边
        Rect r =
                new Rect(0,
                        0,
                        viewWidth
                        , viewHeight / 2 - sourceBitmap.getHeight() / 2);
        //左边
        Rect leftCover =
                new Rect(0,
                        0,
                        viewWidth / 2 - sourceBitmap.getWidth() / 2,
                        viewHeight);
        //右边
        Rect rightCover =
                new Rect(viewWidth / 2 - sourceBitmap.getWidth() / 2 + sourceBitmap.getWidth(),
                        0,
                        viewWidth,
                        viewHeight);
        //下边
        Rect bottomCover =
                new Rect(0,
                        viewHeight / 2 - sourceBitmap.getHeight() / 2 + sourceBitmap.getHeight(),
                        viewWidth,
                        viewHeight);

        canvas.drawRect(r, framePaint);
        canvas.drawRect(leftCover, framePaint);
        canvas.drawRect(rightCover, framePaint);
        canvas.drawRect(bottomCover, framePaint);

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // setImgUris scales the image from these values, so it needs a measure pass first to see a
        // real size.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);//控件宽度
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);//控件高度
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int eventX = (int) event.getX();
        int eventY = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Nothing can be hit before a draw has built the frame; returning true still keeps
                // this touch's later events coming to the view.
                if (rotateHandleRect == null || textFrame == null) {
                    return true;
                }
                touchDownX = eventX;
                touchDownY = eventY;
                touchMode = 0;
                // The rotate handle is tested first, with 20 px of slack, so it wins where it
                // overlaps the delete area.
                if (eventX > rotateHandleRect.left - 20 && eventX < rotateHandleRect.right + 20 &&
                        eventY > rotateHandleRect.top - 20 && eventY < rotateHandleRect.bottom + 20) {
                    touchMode = 1;
                    diagonalLength = Math.sqrt((textFrame.right / 2 - textFrame.left / 2) * (textFrame.right / 2 - textFrame.left / 2)
                            + (textFrame.bottom / 2 - textFrame.top / 2) * (textFrame.bottom / 2 - textFrame.top / 2));
                    // This reference keeps the touch-down frame because each move assigns a new
                    // RectF to textFrame instead of changing it in place.
                    frameAtTouchDown = textFrame;
                    startTextSize = textSize;
                    return true;
                }
                // Delete empties the text and clears the layout; mode 2 has no move behaviour.
                if (touchDownX > deleteButtonRect.left - 20 && touchDownX < deleteButtonRect.right + 20 &&
                        touchDownY > deleteButtonRect.top - 20 && touchDownY < deleteButtonRect.bottom + 20) {
                    touchMode = 2;
                    text = "";
                    resetLayout();
                    invalidate();
                    return true;
                }
                // A drag starts only inside the frame's vertical span and within a band, as wide
                // as the frame is tall, around centerX; other touches in that span leave mode 0.
                if (touchDownY > textFrame.top && touchDownY < textFrame.bottom) {
                    if (touchDownX > centerX - (textFrame.bottom - textFrame.top) / 2 &&
                            touchDownX < centerX + (textFrame.bottom - textFrame.top) / 2) {
                        touchMode = 3;
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    int eventTouchX = (int) event.getX();
                    int eventTouchY = (int) event.getY();
                    // The finger's distance from the centre over diagonalLength is the scale
                    // factor. With a 200×50 frame the half-diagonal is about 103.1; at a distance
                    // of 206.2 the factor is 2, giving half-sizes 200 and 50 and doubling the text
                    // size.
                    double baseHypotenuse_ = Math.sqrt((eventTouchY - centerY) * (eventTouchY - centerY) + (eventTouchX - centerX) * (eventTouchX - centerX));
                    int baseRight = (int) (baseHypotenuse_ * (frameAtTouchDown.right - centerX) / diagonalLength);
                    int baseBottom = (int) (baseHypotenuse_ * (frameAtTouchDown.bottom - centerY) / diagonalLength);

                    // c is the distance from the centre to the scaled, unrotated corner, b the
                    // distance to the finger, and a the distance between them. The law of cosines
                    // on these gives the angle at the centre.
                    double c = Math.hypot(centerX - (baseRight + centerX), centerY - (baseBottom + centerY));
                    Log.e("TAG", "c == " + c);

                    double b = Math.hypot(centerX - (eventTouchX), centerY - (eventTouchY));
                    Log.e("TAG", "b == " + b);

                    double a = Math.hypot((eventTouchX) - (baseRight + centerX), (eventTouchY) - (baseBottom + centerY));
                    Log.e("TAG", "a == " + a);

                    double cos = (b * b + c * c - a * a) / (2 * b * c);
                    Log.e("TAG", "cos == " + cos);

                    // Rounding can push cos just past 1 or -1, where acos returns NaN.
                    if (cos >= 1) {
                        cos = 1;
                    } else if (cos <= -1) {
                        cos = -1;
                    }

                    // acos gives 0 to pi, so the magnitude is 0 to 180 degrees and the sign is
                    // chosen below.
                    double angle = Math.acos(cos);
                    // 以弧度为单位的角则乘以180并除以pi
                    int degrees = (int) Math.toDegrees(angle);
                    int desiredTextSize = (int) (startTextSize * baseHypotenuse_ / diagonalLength);
                    // A size below this minimum drops the whole move: the handle, the frame and
                    // the rotation all stay as they were.
                    if (desiredTextSize < AppInfo.dp(8.0F)) {
                        return true;
                    }

                    textSize = desiredTextSize;
                    // The handle follows the finger directly, using touchPadding as its half-size.
                    rotateHandleRect = new Rect(
                            eventTouchX - touchPadding,
                            eventTouchY - touchPadding,
                            eventTouchX + touchPadding,
                            eventTouchY + touchPadding
                    );

                    textFrame = new RectF(
                            centerX - baseRight,
                            centerY - baseBottom,
                            centerX + baseRight,
                            centerY + baseBottom);

                    // The angle is made negative when the finger is above the new frame's top or
                    // right of its right edge.
                    if (eventTouchY < textFrame.top || eventTouchX > textFrame.right) {
                        degrees = -degrees;
                    }
                    rotationDegrees = degrees;

                    Log.e("123:", StringUtil.buildName("degrees:").append(rotationDegrees).toString());
                    invalidate();

                } else if (touchMode == 3) {
                    int eventTouchX = (int) event.getX();
                    int eventTouchY = (int) event.getY();
                    // The delta is measured from the current centre, not from the touch-down
                    // point, so the label centre jumps to the finger. The frame and handle shift
                    // by the same delta to keep their offsets.
                    int deltaX = eventTouchX - centerX;
                    int deltaY = eventTouchY - centerY;
                    centerX += deltaX;
                    centerY += deltaY;
                    textFrame = new RectF(textFrame.left + deltaX, textFrame.top + deltaY, textFrame.right + deltaX, textFrame.bottom + deltaY);
                    rotateHandleRect = new Rect(
                            rotateHandleRect.left + deltaX,
                            rotateHandleRect.top + deltaY,
                            rotateHandleRect.right + deltaX,
                            rotateHandleRect.bottom + deltaY
                    );
                    invalidate();
                }
                break;
        }
        return true;
    }


    public void setImgUris(String imgUrl) {
        Log.e("123:。。。", StringUtil.buildName("width:").append(viewWidth)
                .append("===height:").append(viewHeight).toString());
        if (imgUrl == null || imgUrl.length() == 0) {
            return;
        }
        // A decode failure returns below and leaves any earlier bitmap and layout in place.
        rawBitmap = BitmapFactory.decodeFile(imgUrl);

        if (rawBitmap == null || rawBitmap.getWidth() <= 0 || rawBitmap.getHeight() <= 0) {
            return;
        }
        int oWidth = rawBitmap.getWidth();
        int oHeight = rawBitmap.getHeight();

        // Fit scale inside the padded area. With a 1080×1920 view, 30 px padding and a 4000×3000
        // image, the ratios are 0.255 and 0.62, so the image becomes 1020×765.
        double scale = Math.min((viewWidth - (padding * 2)) * 1.0 / oWidth, (viewHeight - (padding * 2)) * 1.0 / oHeight);

        int sWidth = (int) (oWidth * scale);
        int sHeight = (int) (oHeight * scale);
        sourceBitmap = Bitmap.createScaledBitmap(rawBitmap, sWidth, sHeight, true).copy(Bitmap.Config.ARGB_8888, true);

        imageTop = viewHeight / 2 - sourceBitmap.getHeight() / 2;
        imageBottom = viewHeight / 2 + sourceBitmap.getHeight() / 2;
        imageLeft = viewWidth / 2 - sourceBitmap.getWidth() / 2;
        imageRight = viewWidth / 2 + sourceBitmap.getWidth() / 2;
        // Only the first load, while the centre is still 0,0, puts the label at the image centre;
        // later loads keep its position.
        if (centerX == 0 && centerY == 0) {
            centerX = imageLeft + (imageRight - imageLeft) / 2;
            centerY = imageTop + (imageBottom - imageTop) / 2;
        }
        invalidate();
    }

    public void setText(String str) {
        // The stored colour is applied again so the new text uses the last colour set.
        textPaint.setColor(Color.parseColor(textColor));
        text = str;
        // Clearing the layout makes the next draw size the frame to the new text at the default
        // size, with no rotation.
        resetLayout();
        invalidate();
    }

    public void setTextColor(String color) {
        // parseColor throws IllegalArgumentException on an unknown colour string, which leaves the
        // field unchanged.
        textPaint.setColor(Color.parseColor(color));
        this.textColor = color;
        invalidate();
    }

    public void setEditType(int type) {

    }

    /**
     * Both branches give 2*centerX - r.left - AppInfo.dp(10.0F). The handle's left edge plus that
     * offset is the handle centre, so the result is that centre reflected through centerX; taking
     * the offset as 10, centerX 300 and left 390, the result is 200.
     */
    public final int mirrorXOfRect(Rect r) {
        if (r.left > centerX) {
            return centerX - (AppInfo.dp(10.0F) + r.left - centerX);
        }
        return 2 * centerX - AppInfo.dp(10.0F) - r.left;
    }

    /**
     * Vertical counterpart of mirrorXOfRect: both branches give 2*centerY - r.top -
     * AppInfo.dp(10.0F).
     */
    public final int mirrorYOfRect(Rect r) {
        if (r.top > centerY) {
            return centerY - (AppInfo.dp(10.0F) + r.top - centerY);
        }
        return 2 * centerY - r.top - AppInfo.dp(10.0F);
    }

    /**
     * Keeps centerX/centerY, so the label stays where it was. Until the next draw rebuilds
     * textFrame and rotateHandleRect, touch-down ignores touches.
     */
    public final void resetLayout() {
        handleSize = AppInfo.dp(50.0F);
        textSize = handleSize / 2;
        textFrame = null;
        rotateHandleRect = null;
        rotationDegrees = 0;
    }
}
