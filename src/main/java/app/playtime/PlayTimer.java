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
 * Tracks play time against per-session and overall limits, keeping per-day totals for the current
 * week and pausing the listener once a limit is reached.
 */
public class PlayTimer {
    private long elapsedMillis;
    private boolean paused;
    private IntObjectMap storedTimes;
    private long minMillis;
    private long maxMillis;
    private Date startDate;
    private int[] startDateParts;
    private long lastRecordedMillis;
    private long totalStoredMillis;
    private long limitMillis;
    private long lengthMillis;
    private int tickThreshold;
    private int tickCount;
    private long lastTickMillis;
    private Pausable listener;

    public PlayTimer(Pausable who) {
        this.storedTimes = new IntObjectMap();
        this.startDate = new Date();
        this.startDateParts = toDateParts(this.startDate);
        this.listener = who;
        this.lastTickMillis = System.currentTimeMillis();
    }

    public int getTickCount() {
        return this.tickCount;
    }

    /**
     * Call before setSchedule, which copies minMillis into the per-session limit.
     */
    public void setBounds(int minMinutes, int maxMinutes) {
        this.minMillis = (long) minutesToMillis(minMinutes);
        this.maxMillis = (long) minutesToMillis(maxMinutes);
    }

    /**
     * Each tick extends both limits by limitMillis minus tickCount lengths, so the extension
     * shrinks and can go negative. With limit 60 and length 15 minutes, ticks 1, 2 and 5 add 45,
     * 30 and -15 minutes.
     */
    private void advanceTick() {
        this.tickCount++;
        long adjustMillis = this.limitMillis - (((long) this.tickCount) * this.lengthMillis);
        this.lastRecordedMillis += adjustMillis;
        this.maxMillis += adjustMillis;
    }

    public void setSchedule(int limitMinutes, int lengthMinutes, int threshold) {
        this.tickThreshold = threshold;
        this.limitMillis = (long) minutesToMillis(limitMinutes);
        this.lengthMillis = (long) minutesToMillis(lengthMinutes);
        this.lastRecordedMillis = this.minMillis;
    }

    /**
     * Adds wall-clock time only while the listener runs and the timer is not paused.
     * lastTickMillis is refreshed either way, so paused spans are never counted. Returns the
     * paused flag as it stands after endSession.
     */
    public boolean update() {
        long currentMillis = System.currentTimeMillis();
        if (this.listener.isRunning() && !this.paused) {
            this.elapsedMillis += currentMillis - this.lastTickMillis;
            if (isExpired()) {
                setPausedState(false);
            }
        }
        this.lastTickMillis = currentMillis;
        if (this.paused) {
            endSession();
        }
        return this.paused;
    }

    /**
     * Only a false argument advances the tick and extends the limits.
     */
    public void setPausedState(boolean paused) {
        if (!paused) {
            advanceTick();
        }
        this.listener.setPaused(paused);
        this.paused = true;
    }

    /**
     * Expired once today's time reaches the per-day limit, or once today plus the other stored
     * days reaches maxMillis.
     */
    public boolean isExpired() {
        if (this.elapsedMillis >= this.lastRecordedMillis) {
            return true;
        }
        if (this.elapsedMillis + this.totalStoredMillis >= this.maxMillis) {
            return true;
        }
        return false;
    }

    /**
     * Stays paused and retries on the next update until the canvas is ready. onTimeout fires only
     * after tickThreshold ticks.
     */
    private void endSession() {
        if (GameCanvas.isStartPressed()) {
            if (this.tickCount >= this.tickThreshold) {
                this.listener.onTimeout();
            }
            this.paused = false;
            ButtonPanel.layoutButtons();
            BaseCanvas.screens.update();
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
            ByteArrayInputStream raw = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(raw);
            short count = in.readShort();
            for (int i = 0; i < count; i++) {
                int encodedDate = in.readInt();
                long duration = in.readLong();
                if (!(isNearDate(decodeDate(encodedDate), this.startDateParts))) {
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
        Enumeration variableLength = this.storedTimes.elements();
        while (variableLength.hasMoreElements()) {
            long duration = ((Long) variableLength.nextElement()).longValue();
            this.totalStoredMillis += duration;
        }
        this.elapsedMillis = 0;
        int key = encodeDate(this.startDateParts);
        Long value = (Long) this.storedTimes.get(key);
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
    private static final boolean isNearDate(int[] a, int[] b) {
        a = toPreviousDate(a);
        b = toPreviousDate(b);
        if (a[1] != b[1]) {
            return false;
        }
        if (Math.abs(a[2] - b[2]) > 5) {
            return false;
        }
        return true;
    }

    // Steps the day back by the weekday index, wrapping into the previous month.
    private static final int[] toPreviousDate(int[] parts) {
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
     * toPreviousDate.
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
        int temp = 0;
        int location = s.indexOf(separator);
        while (location < s.length() && location != -1) {
            segments.addElement(s.substring(temp, location));
            temp = location + separator.length();
            location = s.indexOf(separator, temp);
        }
        segments.addElement(s.substring((temp + 1) - separator.length()));
        int elementCount = segments.size();
        String[] strArray = new String[elementCount];
        for (int counter = 0; counter < elementCount; counter++) {
            strArray[counter] = (String) segments.elementAt(counter);
        }
        return strArray;
    }
}
