/*
 * Checks how TaskRunner reports the outcome of the callable it is built with. A returned value
 * reaches the success listeners on the main looper, and a thrown exception reaches only the
 * failure listeners. The completion listeners run after either outcome. Each test registers its
 * listeners right after construction, pumps the main looper until "complete" is recorded, and then
 * asserts the whole event order as one list.
 */
package app.core.common.util.module.edit.image.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskRunnerTest {

    /**
     * Polls for at most 5 s of wall-clock time, sleeping 5 ms and then draining the paused main
     * looper each round, because the listeners run only when queued main-looper messages are run.
     * On timeout it returns quietly, and the following assertEquals shows which events are
     * missing.
     */
    private static void runUntil(List<String> events, String last) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!events.contains(last) && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void successReachesListenersThenCompletionOnTheMainLooper() throws Exception {
        List<String> events = new ArrayList<>();
        TaskRunner<Integer> runner = new TaskRunner<>(() -> 6 * 7);
        // Records whether the callback runs on the main looper, so the expected "main=true" pins
        // down the delivery thread as well as the value.
        runner.successListeners.add(v -> events.add("success " + v + " main=" + (Looper.myLooper() == Looper.getMainLooper())));
        runner.failureListeners.add(t -> events.add("failure"));
        runner.completionListeners.add(() -> events.add("complete"));
        runUntil(events, "complete");
        assertEquals(Arrays.asList("success 42 main=true", "complete"), events);
    }

    @Test
    public void aThrowingTaskReachesOnlyTheFailureListeners() throws Exception {
        List<String> events = new ArrayList<>();
        TaskRunner<String> runner = new TaskRunner<>(() -> { throw new IllegalStateException("broken"); });
        runner.successListeners.add(v -> events.add("success"));
        runner.failureListeners.add(t -> events.add("failure " + t.getMessage()));
        runner.completionListeners.add(() -> events.add("complete"));
        runUntil(events, "complete");
        assertEquals(Arrays.asList("failure broken", "complete"), events);
    }
}
