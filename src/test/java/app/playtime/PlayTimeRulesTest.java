package app.playtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.ui.draw.GameDriver;
import app.ui.util.Geometry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The play-time rules on the canvas's own timer: the record store "pe" (short count; per day int
 * weekday*10000+month*100+day, long ms), the day and week limits (120 and 360 minutes), and the
 * local date near midnight.
 */
public class PlayTimeRulesTest {

	@BeforeClass
	public static void shanghai() {
		// before the game first formats a date: DateFormatter keeps the zone it sees first
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
	}

	private static final long MIN = 60000;

	/** The day daysFromToday away, encoded as PlayTimer encodes it. */
	public static int date(int daysFromToday) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, daysFromToday);
		int weekday = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
		return weekday * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
	}

	/** Another day of this week (Monday to Sunday). */
	static int otherDayThisWeek() {
		return date(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY ? 1 : -1);
	}

	public static void writePe(int[] dates, long[] minutes) throws Exception {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(raw);
		out.writeShort(dates.length);
		for (int i = 0; i < dates.length; i++) {
			out.writeInt(dates[i]);
			out.writeLong(minutes[i] * MIN);
		}
		Geometry.saveRecord("pe", raw.toByteArray());
	}

	public static Hashtable readPe() throws Exception {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(Geometry.loadRecord("pe")));
		Hashtable days = new Hashtable();
		for (int n = in.readShort(); n > 0; n--)
			days.put(new Integer(in.readInt()), new Long(in.readLong()));
		return days;
	}

	@Test
	public void todayCountsOnceTowardTheWeekAndPeRoundTrips() throws Exception {
		GameDriver.start();
		GameDriver.runUntil(5, 200);
		PlayTimer timer = GameDriver.canvas.playTimer;
		int today = date(0), other = otherDayThisWeek();

		writePe(new int[] {today, other}, new long[] {100, 259});
		timer.load();
		assertFalse("100 today + 259 this week is under 360", timer.isExpired());
		writePe(new int[] {today, other}, new long[] {100, 260});
		timer.load();
		assertTrue("the week's 360 minutes", timer.isExpired());
		writePe(new int[] {today}, new long[] {120});
		timer.load();
		assertTrue("the day's 120 minutes", timer.isExpired());

		// written as read: today's time and the other days come back
		writePe(new int[] {other, today}, new long[] {259, 100});
		timer.load();
		timer.save();
		Hashtable days = readPe();
		assertEquals(2, days.size());
		assertEquals(new Long(100 * MIN), days.get(new Integer(today)));
		assertEquals(new Long(259 * MIN), days.get(new Integer(other)));
		timer.load();
		assertEquals(100 * MIN, ((Long) GameDriver.field(timer, "elapsedMillis")).longValue());
		assertFalse(timer.isExpired());

		// a day of another week drops the store
		writePe(new int[] {today, date(-7)}, new long[] {119, 300});
		timer.load();
		assertNull(Geometry.loadRecord("pe"));
		assertEquals(0, ((Long) GameDriver.field(timer, "elapsedMillis")).longValue());
	}

	@Test
	public void theDateIsTheLocalOneNearMidnight() {
		// 16:30 UTC on Thursday 17 December 2026 is 00:30 on Friday the 18th in Shanghai
		long t = 1797525000000L;
		assertEquals("Fri Dec 18 00:30:00 Asia/Shanghai 2026", DateFormatter.format(t));
		assertEquals("Thu Dec 17 23:59:59 Asia/Shanghai 2026", DateFormatter.format(t - 30 * MIN - 1000));
	}
}
