/*
 * Mutable record for one script command, holding a type code, int arguments and timing fields; the
 * static helpers store flags as 1 or 0 and read any nonzero value as true.
 */
package game.menu2;

public final class CommandData {
   public short type;
   public short tag;
   public int[] values;
   public int ticks;
   public int duration;
   public int delay;
   public boolean repeat;

   public CommandData() {
   }

   public CommandData(int cmdType) {
      type = (short)cmdType;
   }

   public static int toInt(boolean flag) {
      return flag ? 1 : 0;
   }

   public static boolean toBoolean(int value) {
      return value != 0;
   }
}
