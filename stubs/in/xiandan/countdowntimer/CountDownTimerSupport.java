// Stand-in for the countdown timer library in.xiandan.countdowntimer (not served on Maven Central):
// a countdown on the main looper that ticks every interval and reports to its listener; only the
// members the app calls.
package in.xiandan.countdowntimer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class CountDownTimerSupport {
    private final long millisInFuture;
    private final long countDownInterval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnCountDownTimerListener listener;
    private long endTime;
    /** When the running tick was due: the time left it reports is counted from there, not from when it ran. */
    private long tickTime;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            long left = endTime - tickTime;
            if (left <= 0) {
                running = false;
                if (listener != null) listener.onFinish();
                return;
            }
            if (listener != null) listener.onTick(left);
            tickTime += Math.min(countDownInterval, left);
            handler.postAtTime(this, tickTime);
        }
    };

    public CountDownTimerSupport(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public void setOnCountDownTimerListener(OnCountDownTimerListener listener) {
        this.listener = listener;
    }

    /** Starts counting from the full duration; a running countdown starts over. */
    public void start() {
        handler.removeCallbacks(tick);
        tickTime = SystemClock.uptimeMillis();
        endTime = tickTime + millisInFuture;
        running = true;
        tick.run();
    }

    /** Stops a running countdown and reports onCancel; a stopped one stays quiet. */
    public void stop() {
        handler.removeCallbacks(tick);
        if (running) {
            running = false;
            if (listener != null) listener.onCancel();
        }
    }
}
