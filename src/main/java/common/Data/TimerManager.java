/*
 * Shares one java.util.Timer across callers. resetTimer cancels and purges the previous timer,
 * ignoring errors, then hands out a new one, so tasks scheduled on the old timer no longer run.
 */
package common.Data;

import java.util.Timer;

public class TimerManager {
    private static TimerManager instance;
    private Timer timer;

    public static TimerManager getInstance() {
        if (instance == null) {
            instance = new TimerManager();
        }
        return instance;
    }

    public Timer resetTimer() {
        if (this.timer != null) {
            try {
                this.timer.cancel();
                this.timer.purge();
            } catch (Exception e) {
            }
            this.timer = null;
        }
        this.timer = new Timer();
        return this.timer;
    }
}
