package app.playtime;

import game.GameCanvas;
import game.menu.ButtonPanel;

import app.ui.util.Geometry;
import app.ui.draw.data.IntObjectMap;

import app.ui.draw.BaseCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Tracks play time against per-day and per-week limits, keeping per-day totals for the current
 * week and pausing the listener once a limit is reached.
 */
public class PlayTimer {
    private long elapsedMillis;
    private boolean paused;
    private IntObjectMap storedTimes;
    private long baseDayLimitMillis;
    private long weekLimitMillis;
    private Date startDate;
    private int[] startDateParts;
    private long dayLimitMillis;
    private long totalStoredMillis;
    private long extensionMillis;
    private long extensionStepMillis;
    private int reminderLimit;
    private int reminderCount;
    private long lastTickMillis;
    private Pausable listener;

    public PlayTimer(Pausable listener) {
        this.storedTimes = new IntObjectMap();
        this.startDate = new Date();
        this.startDateParts = toDateParts(this.startDate);
        this.listener = listener;
        this.lastTickMillis = System.currentTimeMillis();
    }

    public int getReminderCount() {
        return this.reminderCount;
    }

    /**
     * Call before setSchedule, which copies baseDayLimitMillis into the per-day limit.
     */
    public void setBounds(int dayMinutes, int weekMinutes) {
        this.baseDayLimitMillis = minutesToMillis(dayMinutes);
        this.weekLimitMillis = minutesToMillis(weekMinutes);
    }

    /**
     * Each reminder extends both limits by extensionMillis minus reminderCount steps, so the
     * extension shrinks and can go negative. With an extension of 60 and a step of 15 minutes,
     * reminders 1, 2 and 5 add 45, 30 and -15 minutes.
     */
    private void addReminder() {
        this.reminderCount++;
        long adjustMillis = this.extensionMillis - (this.reminderCount * this.extensionStepMillis);
        this.dayLimitMillis += adjustMillis;
        this.weekLimitMillis += adjustMillis;
    }

    public void setSchedule(int extensionMinutes, int extensionStepMinutes, int threshold) {
        this.reminderLimit = threshold;
        this.extensionMillis = minutesToMillis(extensionMinutes);
        this.extensionStepMillis = minutesToMillis(extensionStepMinutes);
        this.dayLimitMillis = this.baseDayLimitMillis;
    }

    /**
     * Adds wall-clock time only while the listener runs and the timer is not paused.
     * lastTickMillis is refreshed either way, so paused spans are never counted. Returns the
     * paused flag as it stands after resumeOnStart.
     */
    public boolean update() {
        long currentMillis = System.currentTimeMillis();
        if (this.listener.isRunning() && !this.paused) {
            this.elapsedMillis += currentMillis - this.lastTickMillis;
            if (isExpired()) {
                pause(false);
            }
        }
        this.lastTickMillis = currentMillis;
        if (this.paused) {
            resumeOnStart();
        }
        return this.paused;
    }

    /**
     * Only a false argument adds a reminder and extends the limits.
     */
    public void pause(boolean paused) {
        if (!paused) {
            addReminder();
        }
        this.listener.setPaused(paused);
        this.paused = true;
    }

    /**
     * Expired once today's time reaches the per-day limit, or once today plus the other stored
     * days reaches weekLimitMillis.
     */
    public boolean isExpired() {
        if (this.elapsedMillis >= this.dayLimitMillis) {
            return true;
        }
        if (this.elapsedMillis + this.totalStoredMillis >= this.weekLimitMillis) {
            return true;
        }
        return false;
    }

    /**
     * Stays paused and retries on the next update until the canvas is ready. onTimeout fires only
     * after reminderLimit reminders.
     */
    private void resumeOnStart() {
        if (GameCanvas.isStartPressed()) {
            if (this.reminderCount >= this.reminderLimit) {
                this.listener.onTimeout();
            }
            this.paused = false;
            ButtonPanel.layoutButtons();
            BaseCanvas.screens.clearKeys();
        }
    }

    public void renderFrame(Graphics graphics) {
        if (this.paused) {
            this.listener.render(graphics);
        }
    }

    /**
     * Layout is a short count, then per entry an int encoded date and a long duration in
     * milliseconds. A single entry outside the start date's week discards every entry and deletes
     * the store. A read error keeps the entries read so far.
     */
    public void load() {
        boolean delete = false;
        // Cleared first so a reload never mixes in entries from an earlier load.
        this.storedTimes.clear();
        try {
            byte[] data = Geometry.loadRecord("pe");
            if (data == null) {
                loadElapsed();
                return;
            }
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            short count = in.readShort();
            for (int i = 0; i < count; i++) {
                int encodedDate = in.readInt();
                long duration = in.readLong();
                if (!(isSameWeek(decodeDate(encodedDate), this.startDateParts))) {
                    delete = true;
                    break;
                }
                this.storedTimes.put(encodedDate, new Long(duration));
            }
            in.close();
        } catch (Exception error) {
            error.printStackTrace();
        }
        if (delete) {
            this.storedTimes.clear();
            clearRecords();
        }
        loadElapsed();
    }

    /**
     * Sums every stored day but the start date's into totalStoredMillis, and resumes elapsedMillis
     * from the start date's entry, or from 0 if there is none.
     */
    private void loadElapsed() {
        this.totalStoredMillis = 0;
        Enumeration durations = this.storedTimes.elements();
        while (durations.hasMoreElements()) {
            this.totalStoredMillis += ((Long) durations.nextElement()).longValue();
        }
        this.elapsedMillis = 0;
        Long value = (Long) this.storedTimes.get(encodeDate(this.startDateParts));
        if (value != null) {
            this.elapsedMillis = value.longValue();
            this.totalStoredMillis -= this.elapsedMillis;
        }
    }

    /**
     * Writes the layout load reads, with the start date's entry set to elapsedMillis.
     */
    public void save() {
        this.storedTimes.put(encodeDate(this.startDateParts), new Long(this.elapsedMillis));
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(raw);
            out.writeShort(this.storedTimes.size());
            Enumeration keys = this.storedTimes.keys();
            while (keys.hasMoreElements()) {
                int encodedDate = ((Integer) keys.nextElement()).intValue();
                out.writeInt(encodedDate);
                out.writeLong(((Long) this.storedTimes.get(encodedDate)).longValue());
            }
            Geometry.saveRecord("pe", raw.toByteArray());
            out.close();
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    private void clearRecords() {
        try {
            RecordStore.deleteRecordStore("pe");
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    // Weekday, month and day of month of the given date.
    private static final int[] toDateParts(Date d) {
        // Relies on format output beginning with weekday, month and day tokens separated by single
        // spaces.
        String[] parts = splitString(DateFormatter.format(d.getTime()), " ");
        return new int[]{parseWeekday(parts), parseMonth(parts), parseDay(parts)};
    }

    /**
     * Int arithmetic: inputs above 35791 minutes overflow before the caller widens to long.
     */
    private int minutesToMillis(int m) {
        return (m * 60) * 1000;
    }

    private static final int parseWeekday(String[] fields) {
        return weekdayIndex(fields[0]);
    }

    private static final int parseMonth(String[] fields) {
        return monthIndex(fields[1]);
    }

    private static final int parseDay(String[] fields) {
        return Integer.parseInt(fields[2]);
    }

    /**
     * Packs the parts as decimal digits: weekday 3, month 3 and day 5 give 30305, and decodeDate
     * reverses this.
     */
    private static final int encodeDate(int[] parts) {
        return (parts[0] * 10000) + (parts[1] * 100) + parts[2];
    }

    private static final int[] decodeDate(int encoded) {
        int[] result = new int[3];
        result[0] = encoded / 10000;
        result[1] = (encoded % 10000) / 100;
        result[2] = encoded % 100;
        return result;
    }

    /**
     * Both dates move to the Sunday before their Monday-based week, so dates in the same week
     * match. Anchors of different weeks in one month lie 7 days apart, beyond the 5-day tolerance.
     * That tolerance absorbs the up-to-3-day error from the 31-day wrap.
     */
    private static final boolean isSameWeek(int[] a, int[] b) {
        a = toWeekAnchor(a);
        b = toWeekAnchor(b);
        if (a[1] != b[1]) {
            return false;
        }
        if (Math.abs(a[2] - b[2]) > 5) {
            return false;
        }
        return true;
    }

    // Steps the day back by the weekday index, wrapping into the previous month.
    private static final int[] toWeekAnchor(int[] parts) {
        int month = parts[1];
        // Monday is 1, so a Monday 9th gives 8, and a Sunday 15th (7) also gives 8. Every month
        // counts as 31 days: a Wednesday 2nd becomes day 30 of the month before. The returned
        // weekday is fixed at 1 and never compared.
        int day = parts[2] - parts[0];
        if (day <= 0) {
            day = 31 + day;
            month--;
            if (month == 0) {
                month = 12;
            }
        }
        return new int[]{1, month, day};
    }

    /**
     * Monday 1 through Sunday 7. Unrecognised names give 0, which leaves the day unshifted in
     * toWeekAnchor.
     */
    private static int weekdayIndex(String d) {
        if (d.equals("Sun")) {
            return 7;
        }
        if (d.equals("Mon")) {
            return 1;
        }
        if (d.equals("Tue")) {
            return 2;
        }
        if (d.equals("Wed")) {
            return 3;
        }
        if (d.equals("Thu")) {
            return 4;
        }
        if (d.equals("Fri")) {
            return 5;
        }
        if (d.equals("Sat")) {
            return 6;
        }
        return 0;
    }

    private static int monthIndex(String d) {
        if (d.equals("Jan")) {
            return 1;
        }
        if (d.equals("Feb")) {
            return 2;
        }
        if (d.equals("Mar")) {
            return 3;
        }
        if (d.equals("Apr")) {
            return 4;
        }
        if (d.equals("May")) {
            return 5;
        }
        if (d.equals("Jun")) {
            return 6;
        }
        if (d.equals("Jul")) {
            return 7;
        }
        if (d.equals("Aug")) {
            return 8;
        }
        if (d.equals("Sep")) {
            return 9;
        }
        if (d.equals("Oct")) {
            return 10;
        }
        if (d.equals("Nov")) {
            return 11;
        }
        if (d.equals("Dec")) {
            return 12;
        }
        return 0;
    }

    /**
     * Input without the separator yields one element, and adjacent separators yield empty strings.
     * With a one-character separator, the last segment starts right after the final separator.
     */
    private static String[] splitString(String s, String separator) {
        Vector segments = new Vector();
        int start = 0;
        int location = s.indexOf(separator);
        while (location < s.length() && location != -1) {
            segments.addElement(s.substring(start, location));
            start = location + separator.length();
            location = s.indexOf(separator, start);
        }
        segments.addElement(s.substring((start + 1) - separator.length()));
        int elementCount = segments.size();
        String[] strArray = new String[elementCount];
        for (int counter = 0; counter < elementCount; counter++) {
            strArray[counter] = (String) segments.elementAt(counter);
        }
        return strArray;
    }
}
