package in.talvivio.bolt;

import java.util.concurrent.TimeUnit;

/**
 * Builds the "time since" text shown for a last update or a last ignition change, e.g.
 * "5 mins ago" or "2 days 3 hrs ago". With allowDays the text counts whole days; without, hours
 * keep counting past a day ("51 hrs 3 mins ago"). A time in the future counts as "just now".
 * Callers use both argument orders; they mean the same.
 */
public class TimeDifference {

    private final String differenceString;

    public TimeDifference(boolean allowDays, long currentTimeMillis, long pastTimeMillis) {
        differenceString = buildDifference(currentTimeMillis - pastTimeMillis, allowDays);
    }

    public TimeDifference(long currentTimeMillis, long pastTimeMillis, boolean allowDays) {
        this(allowDays, currentTimeMillis, pastTimeMillis);
    }

    public String getDifferenceString() {
        return differenceString;
    }

    private static String buildDifference(long elapsedMillis, boolean allowDays) {
        if (elapsedMillis < TimeUnit.MINUTES.toMillis(1)) {
            return elapsedMillis < 0 ? "just now" : TimeUnit.MILLISECONDS.toSeconds(elapsedMillis) + " secs ago";
        }
        long days = allowDays ? TimeUnit.MILLISECONDS.toDays(elapsedMillis) : 0;
        long hours = TimeUnit.MILLISECONDS.toHours(elapsedMillis) - TimeUnit.DAYS.toHours(days);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(elapsedMillis) % 60;

        StringBuilder builder = new StringBuilder();
        if (days > 0) {
            builder.append(unit(days, "day", "days"));
            // With days shown, minutes are left out: "2 days 3 hrs ago".
            if (hours > 0) builder.append(" ").append(unit(hours, "hr", "hrs"));
        } else {
            if (hours > 0) builder.append(unit(hours, "hr", "hrs")).append(" ");
            builder.append(unit(minutes, "min", "mins"));
        }
        return builder.toString().trim() + " ago";
    }

    private static String unit(long value, String one, String many) {
        return value + " " + (value == 1 ? one : many);
    }
}
