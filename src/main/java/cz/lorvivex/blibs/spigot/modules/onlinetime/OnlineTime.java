/*
 * Holds a player's previously stored online time in milliseconds plus the moment this session
 * began, so the total keeps growing with the clock without any updates.
 */
package cz.lorvivex.blibs.spigot.modules.onlinetime;

public class OnlineTime {

    private final long start;
    private final long time; // in millis

    public OnlineTime(long time) {
        this.time = time;
        this.start = System.currentTimeMillis();
    }

    public long getOnlineTime() {
        // Stored time plus this session's elapsed time; for example, 5000 stored and created 2000
        // ms ago gives 7000.
        return time + getActiveTime();
    }

    public long getActiveTime() {
        return System.currentTimeMillis() - start;
    }

    public long getStart() {
        return start;
    }

    public long getTime() {
        return time;
    }
}
