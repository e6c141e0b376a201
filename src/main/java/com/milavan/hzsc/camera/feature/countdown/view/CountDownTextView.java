/*
 * Shows a live countdown of days, hours, minutes and seconds whose numbers are drawn in an accent
 * color at 22dp. Calling setCDownDuration cancels any running timer and starts a new one that
 * rebuilds the spanned text every second. When the timer completes, onFinish shows a plain zero
 * text and notifies the listener. Detaching the view cancels the timer.
 */
package com.milavan.hzsc.camera.feature.countdown.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.milavan.hzsc.camera.R;

public class CountDownTextView extends AppCompatTextView {
    public CountDownTimer mCountDownTimer;
    /**
     * Read when each tick creates its spans, so a later color change shows from the next tick on.
     */
    public int mCDownTextColor = Color.parseColor("#61ADFC");
    public CountDownFinishListener mCountDownFinishListener;

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // If the font resource resolves to null, the default typeface stays.
        Typeface typeface = ResourcesCompat.getFont(context, R.font.phonetic_phonics_est);
        if (typeface != null) {
            this.setTypeface(typeface);
        }
    }

    private void applyNumberStyle(SpannableStringBuilder builder, int start, int end) {
        // indexOf gives -1 when a marker is missing; such ranges are skipped, since setSpan would
        // reject them.
        if (start < 0 || end <= start || end > builder.length()) {
            return; // If indices are invalid, return without modification
        }
        builder.setSpan(new ForegroundColorSpan(mCDownTextColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(dp2px(22)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static int dp2px(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // Uses the system density and rounds to nearest; at density 2.75, 22dp gives 60.5 + 0.5 =
        // 61 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public void setCDownDuration(long millisInFuture) {
        // Cancelling first keeps two timers from writing text at once.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        mCountDownTimer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // For example, 90,061,000 ms gives 1 day, 1 hour, 1 minute and 1 second, shown as
                // "1天 01时 01分 01秒".
                long seconds = (millisUntilFinished / 1000) % 60;
                long minutes = (millisUntilFinished / (1000 * 60)) % 60;
                long hours = (millisUntilFinished / (1000 * 60 * 60)) % 24;
                long days = millisUntilFinished / (1000 * 60 * 60 * 24);
                String countDownText = String.format("%d天 %02d时 %02d分 %02d秒", days, hours, minutes, seconds);
                SpannableStringBuilder textBuilder = new SpannableStringBuilder();
                textBuilder.append(countDownText);
                applyNumberStyle(textBuilder, 0, countDownText.indexOf("天"));
                // Each range starts just after the previous marker, so it also covers the space
                // before the digits.
                applyNumberStyle(textBuilder, countDownText.indexOf("天") + 1, countDownText.indexOf("时"));
                applyNumberStyle(textBuilder, countDownText.indexOf("时") + 1, countDownText.indexOf("分"));
                applyNumberStyle(textBuilder, countDownText.indexOf("分") + 1, countDownText.indexOf("秒"));
                setText(textBuilder);
            }

            @Override
            public void onFinish() {
                // Plain text with no spans.
                setText("0天0小时0分0秒");
                if (mCountDownFinishListener != null) {
                    mCountDownFinishListener.countDownFinishListener();
                }
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
            }
        };
        mCountDownTimer.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The screen holding the view is gone: its countdown stops, and the finish listener no
        // longer fires.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    public void setCDownTextColor(int colorInt) {
        mCDownTextColor = colorInt;
    }

    /**
     * Only one listener is kept; a new call replaces it, and null turns notification off.
     */
    public void setCountDownFinishListener(CountDownFinishListener listener) {
        mCountDownFinishListener = listener;
    }

    public interface CountDownFinishListener {
        void countDownFinishListener();
    }
}
