/*
 * Turns epoch milliseconds into text of the form weekday, month, two-digit day, HH:MM:SS, the
 * default zone's ID when it is not empty, and a year padded to at least four digits. computeFields
 * applies the zone's raw and daylight offsets, then computeGregorian splits the local day count
 * into year, month, day and weekday. Both write into one static fields array that format reads
 * right after, so each call overwrites the last one's results. The time zone is taken from the
 * default on first use and kept for every later call.
 */
package app.playtime;

import java.util.Calendar;
import java.util.TimeZone;

public class DateFormatter {
    static String[] MONTH_NAMES;
    static String[] WEEKDAY_NAMES;
    private static boolean[] fieldSet;
    private static int[] fields;
    /**
     * Zero-based day of the year on which each month starts. The leap table is one higher from
     * March on.
     */
    private static final int[] DAYS_BEFORE_MONTH;
    private static final int[] DAYS_BEFORE_MONTH_LEAP;
    private static TimeZone timeZone;

    static {
        MONTH_NAMES = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        WEEKDAY_NAMES = new String[]{"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
        // Indexed by the java.util.Calendar field constants, up to MILLISECOND (14). The month is
        // zero-based and the weekday counts Sunday as 1.
        fields = new int[15];
        fieldSet = new boolean[fields.length];
        DAYS_BEFORE_MONTH = new int[]{0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        DAYS_BEFORE_MONTH_LEAP = new int[]{0, 31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335};
    }

    private static void computeFields(long time) {
        if (timeZone == null) {
            timeZone = TimeZone.getDefault();
        }
        int zoneOffset = timeZone.getRawOffset();
        // If adding the offset flips the sign of a time of the same sign as the offset, the sum
        // overflowed, so it is clamped to the long limit instead.
        long tzTime = time + zoneOffset;
        if (time > 0 && tzTime < 0 && zoneOffset > 0) {
            tzTime = Long.MAX_VALUE;
        } else if (time < 0 && tzTime > 0 && zoneOffset < 0) {
            tzTime = Long.MIN_VALUE;
        }
        computeGregorian(tzTime);
        // Truncating division leaves a negative remainder before the epoch, so a day is added
        // back. For example, -1 ms becomes 86399999.
        int millisInDay = (int) (tzTime - ((tzTime / 86400000) * 86400000));
        if (millisInDay < 0) {
            millisInDay = millisInDay + 86400000;
        }
        // The date fields must already be set here because getOffset reads them. Era 1 is AD, and
        // subtracting the raw offset leaves only the daylight saving part.
        int gmtOffset = timeZone.getOffset(1, fields[Calendar.YEAR], fields[Calendar.MONTH], fields[Calendar.DAY_OF_MONTH], fields[Calendar.DAY_OF_WEEK], millisInDay) - zoneOffset;
        millisInDay += gmtOffset;
        // If daylight saving pushes the time past midnight, the date is computed again for the
        // next day.
        if (millisInDay >= 86400000) {
            long adjustedTime = tzTime + gmtOffset;
            millisInDay = millisInDay - 86400000;
            if (tzTime > 0 && adjustedTime < 0 && gmtOffset > 0) {
                adjustedTime = Long.MAX_VALUE;
            } else if (tzTime < 0 && adjustedTime > 0 && gmtOffset < 0) {
                adjustedTime = Long.MIN_VALUE;
            }
            computeGregorian(adjustedTime);
        }
        fields[Calendar.MILLISECOND] = millisInDay % 1000;
        int seconds = millisInDay / 1000;
        fields[Calendar.SECOND] = seconds % 60;
        int minutes = seconds / 60;
        fields[Calendar.MINUTE] = minutes % 60;
        int hours = minutes / 60;
        fields[Calendar.HOUR_OF_DAY] = hours;
        fields[Calendar.AM_PM] = hours / 12;
        fields[Calendar.HOUR] = hours % 12;
    }

    // Gregorian calendar from the 1582 cutover on, Julian calendar before it.
    private static final void computeGregorian(long time) {
        int year;
        int dayOfYear;
        boolean isLeap;
        if (time >= -12219292800000L) {
            long gregorianDays = toJulianDay(time) - 1721426L;
            int[] remainder = new int[1];
            // Splits the day count into 400-year cycles of 146097 days, 100-year cycles of 36524,
            // 4-year cycles of 1461 and single years of 365, with each remainder passed on.
            int n400 = floorDivModLong(gregorianDays, 146097, remainder);
            int n100 = floorDivModInt(remainder[0], 36524, remainder);
            int n4 = floorDivModInt(remainder[0], 1461, remainder);
            int n1 = floorDivModInt(remainder[0], 365, remainder);
            year = (((n400 * 400) + (n100 * 100)) + (n4 * 4)) + n1;
            dayOfYear = remainder[0];
            // A count of 4 happens only on the last day of a leap cycle. That day belongs to the
            // year already counted, as day of year 365.
            if (n100 != 4 && n1 != 4) {
                year++;
            } else {
                dayOfYear = 365;
            }
            isLeap = (year & 3) == 0 && (year % 100 != 0 || year % 400 == 0);
            fields[Calendar.DAY_OF_WEEK] = (int) ((gregorianDays + 1) % 7);
        } else {
            long julianDays = toJulianDay(time) - 1721424L;
            // Julian rule, with a leap year every fourth year and no century exception.
            year = (int) floorDivLong((4 * julianDays) + 1464, 1461);
            dayOfYear = (int) (julianDays - ((365 * (year - 1)) + floorDivInt(year - 1, 4)));
            isLeap = (year & 3) == 0;
            fields[Calendar.DAY_OF_WEEK] = (int) ((julianDays - 1) % 7);
        }
        int leapAdjust = 0;
        if (dayOfYear >= (isLeap ? 60 : 59)) {
            leapAdjust = isLeap ? 1 : 2;
        }
        // Adding 2, or 1 in a leap year, after February makes it count as 30 days so the formula
        // fits. Day 59 of a common year gives (12*61+6)/367 = 2, which is March, day 1.
        int month = ((12 * (dayOfYear + leapAdjust)) + 6) / 367;
        int dayOfMonth = (dayOfYear - (isLeap ? DAYS_BEFORE_MONTH_LEAP : DAYS_BEFORE_MONTH)[month]) + 1;
        // The weekday remainder is -6 to 6. This maps it to 1 to 7 with Sunday as 1, so -1 becomes
        // 7.
        fields[Calendar.DAY_OF_WEEK] += fields[Calendar.DAY_OF_WEEK] >= 0 ? 1 : 8;
        fields[Calendar.YEAR] = year;
        // Years before 1 are turned into positive era years, so 0 becomes 1 and -1 becomes 2.
        if (fields[Calendar.YEAR] < 1) {
            fields[Calendar.YEAR] = 1 - fields[Calendar.YEAR];
        }
        fields[Calendar.MONTH] = month;
        fields[Calendar.DAY_OF_MONTH] = dayOfMonth;
    }

    private static int getField(int field) {
        return fields[field];
    }

    public static String format(long time) {
        computeFields(time);
        int weekdayNum = getField(Calendar.DAY_OF_WEEK);
        int month = getField(Calendar.MONTH);
        int day = getField(Calendar.DAY_OF_MONTH);
        int hour = getField(Calendar.HOUR_OF_DAY);
        int minute = getField(Calendar.MINUTE);
        int second = getField(Calendar.SECOND);
        int year = getField(Calendar.YEAR);
        String yearText = Integer.toString(year);
        String timezoneString = timeZone.getID();
        if (timezoneString == null) {
            timezoneString = "";
        }
        StringBuffer s = new StringBuffer(25 + timezoneString.length() + yearText.length());
        s.append(WEEKDAY_NAMES[weekdayNum - 1]).append(' ');
        s.append(MONTH_NAMES[month]).append(' ');
        appendPadded2(s, day).append(' ');
        appendPadded2(s, hour).append(':');
        appendPadded2(s, minute).append(':');
        appendPadded2(s, second).append(' ');
        // An empty zone ID leaves out both the zone and its trailing space.
        if (timezoneString.length() > 0) {
            s.append(timezoneString).append(' ');
        }
        appendPadded4(s, year);
        return s.toString();
    }

    private static final StringBuffer appendPadded4(StringBuffer s, int n) {
        // Years 0 to 999 get leading zeros, so 7 becomes 0007. Other values are written unchanged.
        if (n >= 0 && n < 1000) {
            s.append('0');
            if (n < 100) {
                s.append('0');
            }
            if (n < 10) {
                s.append('0');
            }
        }
        return s.append(n);
    }

    static final StringBuffer appendPadded2(StringBuffer s, int n) {
        // Values below 10 get one leading zero, so 5 becomes 05.
        if (n < 10) {
            s.append('0');
        }
        return s.append(n);
    }

    private static final long toJulianDay(long time) {
        // Floor division puts any time before the epoch on the earlier day.
        return 2440588 + floorDivLong(time, 86400000);
    }

    private static final long floorDivLong(long n, long d) {
        // Floor rather than truncating division for a positive divisor, so -1/7 gives -1, not 0.
        return n < 0 ? ((n + 1) / d) - 1 : n / d;
    }

    private static final int floorDivInt(int n, int d) {
        return n < 0 ? ((n + 1) / d) - 1 : n / d;
    }

    /**
     * For a positive d, the remainder in r[0] lies in 0 to d-1. For -1 and 7, q is -1 and r[0] is
     * 6.
     */
    private static final int floorDivModInt(int n, int d, int[] r) {
        if (n >= 0) {
            r[0] = n % d;
            return n / d;
        }
        int q = ((n + 1) / d) - 1;
        r[0] = n - (q * d);
        return q;
    }

    private static final int floorDivModLong(long n, int d, int[] r) {
        if (n >= 0) {
            r[0] = (int) (n % d);
            return (int) (n / d);
        }
        int q = (int) (((n + 1) / d) - 1);
        r[0] = (int) (n - (q * d));
        return q;
    }
}
