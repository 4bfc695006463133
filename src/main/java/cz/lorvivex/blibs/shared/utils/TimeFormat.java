package cz.lorvivex.blibs.shared.utils;

/**
 * Which units StringUtils.setTimeSecondsToString may use, from years down to seconds.
 */
public final class TimeFormat {
    /**
     * years, months, weeks, days, hours, minutes, seconds
     */
    final boolean[] units;

    /**
     * Every unit on, or every unit off. With none on the whole time is shown in seconds.
     */
    public TimeFormat(boolean all) {
        this(all, all, all, all, all, all, all);
    }

    public TimeFormat(boolean years, boolean months, boolean weeks, boolean days, boolean hours, boolean minutes, boolean seconds) {
        this.units = new boolean[]{years, months, weeks, days, hours, minutes, seconds};
    }
}
