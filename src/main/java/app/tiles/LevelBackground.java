/*
 * Draws one world's summary card: a colored fill, a board frame, and three rows of digit frames
 * built from the saved stats. loadResources fills the shared static images from the /r22 frame set
 * and must run before draw, and releaseResources sets them back to null. loadWorld turns the
 * world's stats into frame arrays and stores the zero-based world index. draw uses that index to
 * pick both the fill color and the board frame.
 */
package app.tiles;

import game.SaveManager;
import javax.microedition.lcdui.Graphics;

public class LevelBackground
{
  /**
   * Public because LevelSelect.paint also draws from it, using frame worldIndex + 3 as its page
   * header. It is null until loadResources runs.
   */
  public static app.ui.sprite.MenuCell boardImage;
  private static app.ui.sprite.MenuCell labelImage;

  private static app.ui.sprite.MenuCell hintImage;

  private int[] openFrames = new int[5];
  private int[] scoreFrames;
  private int[] starFrames = new int[5];

  private int worldIndex;

  final int width = 100;
  final int height = 100;

  private static final int[] openOffset =
  { 10, -57};
  private static final int[] scoreOffset =
  { 7, -36};
  private static final int[] starOffset =
  { 7, -14};

  final int[] worldColors =
  { 28337, 40039, 16269360};
  final int[] backgroundOffset =
  { -50, -106};

  public static void loadResources()
  {
    int[] frameDefs1 =
    { 220101, 220102, 220104};
    int[] frameDefs2 =
    { 220101, 220102, 220104};
    game.FrameLoader.load("/r22", frameDefs1, null, (byte) (1) ,
        false);
    game.FrameLoader.load("/r22", frameDefs2, null, (byte) (2) ,
        false);
    // All three images are read back by frame id after both loads, so callers use these fields and
    // never the loader directly.
    boardImage = game.FrameLoader.get(220101);
    labelImage = game.FrameLoader.get(220102);
    hintImage = game.FrameLoader.get(220104);
  }

  public static void releaseResources()
  {
    boardImage = null;
    labelImage = null;
    hintImage = null;
  }

  /**
   * Only worldIndex is read, and the other five ints are ignored. worldIndex is zero-based, and
   * world is the one-based number that SaveManager.getCellStats expects.
   */
  public void loadWorld(int levelId , int unused1 , int unused2 , int unused3 , int unused4 , int worldIndex)
  {
    int world = (worldIndex) + 1;

    int[] stats = SaveManager.getCellStats(world);
    // Frame 10 sits between the digit frames of stats[0] and those of the world's cell count.
    this.openFrames = game.GameCanvas.concatArrays(
        app.ui.util.Geometry.toDigits(stats[0]),
        new int[]
        { 10},
        app.ui.util.Geometry.toDigits(
            SaveManager.cellCounts[worldIndex]));

    this.scoreFrames = app.ui.util.Geometry.toDigits(stats[1]);

    // The star row puts stats[2] against a total of three per cell. With 6 cells, the second
    // number is 18.
    this.starFrames = game.GameCanvas.concatArrays(
        app.ui.util.Geometry.toDigits(stats[2]),
        new int[]
        { 10},
        app.ui.util.Geometry.toDigits(
            3 * SaveManager.cellCounts[worldIndex]));

    // worldColors has three entries, so worldIndex must be 0 to 2 for draw to work.
    this.worldIndex = worldIndex;
  }

  public void draw(Graphics g, int x, int y)
  {
    // The fill is drawn first so that the board frame and the digits land on top of it.
    g.setColor(this.worldColors[this.worldIndex]);
    g.fillRect(x + this.backgroundOffset[0], y + this.backgroundOffset[1],
        width, height);

    boardImage.draw(g, this.worldIndex, 0, x, y);
    labelImage.drawFrames(g, this.openFrames, x + this.openOffset[0], y
        + this.openOffset[1], 0, Graphics.HCENTER | Graphics.BOTTOM);
    hintImage.drawFrames(g, this.scoreFrames, x + this.scoreOffset[0], y
        + this.scoreOffset[1], 0, Graphics.HCENTER | Graphics.BOTTOM);
    hintImage.drawFrames(g, this.starFrames, x + this.starOffset[0], y
        + this.starOffset[1], 0, Graphics.HCENTER | Graphics.BOTTOM);
  }
}
