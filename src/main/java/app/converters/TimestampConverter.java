package app.converters;

import java.util.Date;

/** Stores dates as epoch milliseconds; null stays null both ways. */
public final class TimestampConverter {
    private TimestampConverter() {}

    public static Date fromTimestamp(Long value) {
        return value == null ? null : new Date(value);
    }

    public static Long toTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }

    public static Long dateToTimestamp(Date date) {
        return toTimestamp(date);
    }
}
