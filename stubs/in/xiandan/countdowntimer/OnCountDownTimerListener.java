// Stand-in for the countdown timer library in.xiandan.countdowntimer (not served on Maven Central):
// the listener the app's countdowns report to.
package in.xiandan.countdowntimer;

public interface OnCountDownTimerListener {
    void onTick(long millisUntilFinished);

    void onFinish();

    void onCancel();
}
