/*
 * Runs the level-select screen for one world. It is a singleton that builds one ItemSprite per
 * level, lays the sprites out nine to a page, and slides between pages with two MoveTrackers, one
 * for the nodes and one for the backdrop. A GridCursor over levelGrid holds the current level id,
 * which is one-based and picks levelNodes[id - 1]. update reads the arrow keys, page buttons and
 * soft keys once the node slide has stopped, and enterLevel either changes scene or shows the
 * locked hint. loadWorld must run before update or paint, since both read levelNodes.
 */
package app.tiles;

import app.play.MoveTracker;
import app.scene.SaveData;
import game.SaveManager;
import game.menu.Button;
import game.menu.ButtonPanel;
import javax.microedition.lcdui.Graphics;

public class LevelSelect implements game.menu.ButtonListener
{
  private static LevelSelect sharedInstance = null;

  public static LevelSelect getInstance()
  {
    if (sharedInstance == null)
    {
      sharedInstance = new LevelSelect();
    }

    return sharedInstance;
  }


  private ItemSprite[] levelNodes;

  public int worldIndex;
  private int pageIndex;
  private int pageCount;
  private boolean lockedHintShown;

  /**
   * Cursor ids by row. Ids 1 to 9 fill the first page's three columns and ids 10 to 18 fill the
   * second page, so moving right from column three (for example id 3 to id 10) crosses a page.
   */
  public final int[][] levelGrid =
  {
    { 1,  2,  3, 10, 11, 12}, 
    { 4,  5,  6, 13, 14, 15}, 
    { 7,  8,  9, 16, 17, 18} 
  };

  private GridCursor gridCursor;

  /**
   * These are final instance fields, so the canvas offsets are read once, when the singleton is
   * built.
   */
  private final int gridOriginX = 40 + game.GameCanvas.offsetX;
  private final int gridOriginY = 100 + game.GameCanvas.offsetY;

  private final int cellWidth = 48;
  private final int cellHeight = 62;
  private final int cellGap = 32;
  private final int pageMargin = 10;
  private final int columnCount = 3;
  private final int rowCount = 3;
  private final int levelsPerPage = columnCount * rowCount;

  private int levelCount;
  private Button prevPageButton;
  private Button nextPageButton;

  private int[] backdropOffsets;
  private int[] nodeOffsets;

  /**
   * Per-page horizontal spans. backdropSpan is spread across all pages. nodeSpan is applied once
   * per page.
   */
  private final int backdropSpan = -60;
  private final int nodeSpan = -240;

  /**
   * nodeOffset moves the level nodes and also gates input in update. backdropOffset moves the page
   * image a shorter distance per page.
   */
  private MoveTracker nodeOffset;
  private MoveTracker backdropOffset;

  private LevelSelect()
  {
    this.gridCursor = new GridCursor(this.levelGrid);
    this.nodeOffset = new MoveTracker();
    this.backdropOffset = new MoveTracker();

    app.ui.sprite.MenuCell arrowAsset = game.FrameLoader.get(5010013);
    this.nextPageButton = new Button(arrowAsset, 1, 1, false);
    this.prevPageButton = new Button(arrowAsset, 0, 0, false);

    this.prevPageButton.setPosition(15, app.ui.draw.ScreenConfig.halfHeight);
    this.nextPageButton.setPosition(app.ui.draw.ScreenConfig.screenWidth - 13, app.ui.draw.ScreenConfig.halfHeight);
  }

  private void initPageLayout()
  {
    this.backdropOffsets = new int[this.pageCount];
    this.nodeOffsets = new int[this.pageCount];

    for (int pageIndex = 0; pageIndex < this.pageCount; ++pageIndex)
    {
      // With 3 pages, backdrop offsets are 0, -30 and -60, and node offsets are 0, -240 and -480.
      this.backdropOffsets[pageIndex] = pageIndex * this.backdropSpan / (this.pageCount - 1);
      this.nodeOffsets[pageIndex] = pageIndex * this.nodeSpan;
    }

    this.nodeOffset.setSpeed(this.columnCount + 7, this.rowCount + 2);
    this.backdropOffset.setSpeed(this.columnCount, 0);

    // The backdrop is placed at -30, which is the middle offset when there are three pages, while
    // the nodes start at 0.
    this.backdropOffset.jumpTo(-30, 0);
    this.nodeOffset.jumpTo(0, 0);

    this.backdropOffset.start(0, 0, 0, 0);
    this.nodeOffset.start(0, 0, 0, 0);
  }

  public void loadWorld(int world)
  {
    // world is one-based, and worldIndex becomes zero-based for SaveManager.cellCounts and
    // GuideScreen.pageImages.
    this.worldIndex = -1 + world;
    // This runs initPageLayout with the previous pageCount. initPageLayout therefore runs again at
    // the end of loadWorld, once the new pageCount is known.
    this.resetPageSelection();

    int totalLevels = SaveManager.cellCounts[this.worldIndex];
    this.levelCount = totalLevels;
    this.levelNodes = new ItemSprite[totalLevels];

    // Ceiling division. For example, 20 levels give 2 full pages plus 1 extra, so pageCount is 3,
    // while 18 levels give exactly 2.
    int totalPages = totalLevels / levelsPerPage;
    byte extraPage = totalLevels % levelsPerPage == 0 ? (byte) 0 : 1;
    this.pageCount = totalPages + extraPage;

    // levelIndex is the one-based level number, and each node is stored at levelIndex - 1 so that
    // cursor id n finds levelNodes[n - 1]. The x and y set here are only a starting place, because
    // paint moves every node each frame.
    for (int levelIndex = 1; levelIndex <= this.levelNodes.length; ++levelIndex)
    {
      int x = this.gridOriginX + (levelIndex % columnCount) * 80
          + (levelIndex / levelsPerPage) * 80 * columnCount;
      int y = this.gridOriginY + (levelIndex % levelsPerPage / columnCount) * 72;

      SaveData data = SaveManager.getCell(world, levelIndex);
      this.levelNodes[-1 + levelIndex] = ItemSprite.create(
          levelIndex, levelIndex, data.grade, world,
          data.stars, data.active, x, y);
      this.levelNodes[-1 + levelIndex].setListener(this);
    }

    this.initPageLayout();
  }

  private void resetPageSelection()
  {
    this.gridCursor.reset();
    this.initPageLayout();
    this.pageIndex = 0;
  }

  public void update()
  {
    // While the locked hint is shown, either soft key closes it
    if (this.lockedHintShown)
    {
      if (ButtonPanel.upButton.isPressed() || ButtonPanel.downButton.isPressed())
      {
        this.lockedHintShown = false;
      }

      return;
    }

    // Both trackers advance every frame, and only the up to nine nodes of the current page are
    // updated.
    nodeOffset.step();
    backdropOffset.step();

    for (int i = 0; i < levelsPerPage; ++i)
    {
      int idx = pageIndex * levelsPerPage + i;
      if (idx < levelNodes.length)
        levelNodes[idx].update();
    }

    // Keys and page buttons are ignored while the nodes are still sliding, so a second page turn
    // cannot start mid-slide.
    if (!nodeOffset.isFinished())
      return;

    nextPageButton.update();
    prevPageButton.update();

    if (game.GameCanvas.isUpPressed())
    {
      gridCursor.moveUp();

      return;
    }

    if (game.GameCanvas.isDownPressed())
    {
      gridCursor.moveDown();

      return;
    }

    if (game.GameCanvas.isLeftPressed())
    {
      gridCursor.moveLeft();

      // A page turn happens only when the move crosses a page boundary. For example, if the cursor
      // goes from 10 to 3, then previous > 9 and current <= 9 for i = 1, so turnPage(-1) runs
      // once.
      for (int i = 1; i < this.pageCount; ++i)
      {
        if ((this.gridCursor.getPrevious() > this.levelsPerPage * i)
            && (this.gridCursor.getCurrent() <= this.levelsPerPage * i))
        {
          this.turnPage(-1);

          break;
        }
      }

      return;
    }

    if (this.prevPageButton.isPressed())
    {
      this.turnPage(-1);
      // After a button turn, the cursor lands on the first level of the new page. On page 1 that
      // is 9 * 1 + 1 = 10.
      this.gridCursor.select(this.levelsPerPage * this.pageIndex + 1);

      return;
    }

    if (game.GameCanvas.isRightPressed())
    {
      gridCursor.moveRight();

      for (int i = 1; i < this.pageCount; ++i)
      {
        if ((this.gridCursor.getPrevious() <= this.levelsPerPage * i)
            && (this.gridCursor.getCurrent() > this.levelsPerPage * i))
        {
          this.turnPage(1);

          break;
        }
      }

      return;
    }

    if (this.nextPageButton.isPressed())
    {
      this.turnPage(1);
      this.gridCursor.select(this.levelsPerPage * this.pageIndex + 1);

      return;
    }

    if (ButtonPanel.upButton.isPressed())
    {
      this.enterLevel();

      return;
    }

    if (ButtonPanel.downButton.isPressed())
    {
      GuideScreen.getInstance().setState((byte) (0) );

      return;
    }
  }

  /**
   * Turning past either end is clamped and starts no slide, so the call does nothing on the first
   * or last page. Otherwise both trackers slide from the old page's offsets, at pageIndex - dir,
   * to the new page's offsets.
   */
  private void turnPage(int dir)
  {
    this.pageIndex += dir;

    if (this.pageIndex < 0)
    {
      this.pageIndex = 0;

      return;
    }

    if (this.pageIndex >= this.pageCount)
    {
      this.pageIndex = this.pageCount - 1;

      return;
    }

    this.backdropOffset.start(this.backdropOffsets[this.pageIndex - dir], 0,
        this.backdropOffsets[this.pageIndex], 0);
    this.nodeOffset.start(this.nodeOffsets[this.pageIndex - dir], 0,
        this.nodeOffsets[this.pageIndex], 0);
  }

  public void onPress(Button btn)
  {
    // The keys may have moved the cursor off the focused node since it was touched, so the
    // cursor is moved back to the pressed node before it is entered.
    this.onSelect(btn);
    this.enterLevel();
  }

  public void onSelect(Button btn)
  {
    // The node's cursorId is passed to the cursor as the selected id. Focus then moves to this node
    // alone.
    this.gridCursor.select(((ItemSprite) btn).cursorId);

    int idx = 0;
    while (idx < this.levelNodes.length)
    {
      this.levelNodes[idx].setFocused(false);
      idx++;
    }

    ((ItemSprite) btn).setFocused(true);
  }

  public void paint(Graphics g)
  {
    // The backdrop follows backdropOffset plus the canvas offset. The nodes follow nodeOffset
    // added to their grid slots.
    int offsetX = backdropOffset.getCurX() + game.GameCanvas.offsetX;
    int offsetY = backdropOffset.getCurY() + game.GameCanvas.offsetY;
    int mapX = nodeOffset.getCurX();
    int mapY = nodeOffset.getCurY();

    GuideScreen.pageImages[worldIndex].paintAt(g, offsetX, offsetY);
    LevelBackground.boardImage.draw(g, worldIndex + 3, 0, app.ui.draw.ScreenConfig.halfWidth,
        30 + game.GameCanvas.offsetY);

    for (int idx = 0; idx < levelNodes.length; ++idx)
    {
      // This is the same slot layout as in loadWorld, but taken from the zero-based idx. For idx
      // 10: column 1, page 1 and row 0 give x = gridOriginX + 80 + 240 + mapX. When mapX has
      // reached -240, that node sits in the second column of the screen.
      int nodeX = gridOriginX + (idx % columnCount) * 80
          + (idx / levelsPerPage) * 80 * columnCount + mapX;
      int nodeY = gridOriginY + (idx % levelsPerPage / columnCount) * 72 + mapY;

      levelNodes[idx].moveTo(nodeX, nodeY);
      levelNodes[idx].paint(g);
    }

    // The arrows show only after the slide has stopped, and only when a page exists in that
    // direction.
    if (this.nodeOffset.isFinished())
    {
      if (this.pageIndex > 0)
      {
        this.prevPageButton.paint(g);
      }

      if (this.pageIndex < this.pageCount - 1)
      {
        this.nextPageButton.paint(g);
      }
    }

    game.GameCanvas.drawTopCell(g,
        this.levelNodes[this.gridCursor.getCurrent() - 1].getX(),
        this.levelNodes[this.gridCursor.getCurrent() - 1].getY() - 31);

    // The page indicator takes a one-based page number.
    game.GameCanvas.getInstance().drawCellRow(
        g,
        app.ui.draw.ScreenConfig.halfWidth,
        app.ui.draw.ScreenConfig.screenHeight - 5,
        this.pageCount, this.pageIndex + 1);

    if (this.lockedHintShown)
    {
      game.menu.TextPanel.getInstance().draw(g);
    }

    ButtonPanel.paintButton(g, (byte) (1) );
    ButtonPanel.paintButton(g, (byte) (2) );
  }

  /**
   * The save data is read again here rather than taken from the node, so the lock check uses the
   * current state. An active level 1 calls restartWithLevel unless defaultLayout is 18, and every
   * other active level changes scene directly. A locked level sets lockedHintShown, and update
   * then takes no other input until a soft key closes the hint.
   */
  private void enterLevel()
  {
    ItemSprite node = levelNodes[gridCursor.getCurrent() - 1];
    SaveData data = SaveManager.getCell(node.world, node.level);
    if (data.active)
    {
      GuideScreen.getInstance().release();

      if (node.level != 1)
      {
        app.scene.SceneManager.getInstance().changeScene(
            node.world,
            node.level);
      }
      else if ((node.level == 1)
          && (app.ui.draw.ScreenConfig.defaultLayout == 18))
      {
        app.scene.SceneManager.getInstance().changeScene(
            node.world,
            node.level);
      }
      else
      {
        game.GameMain.getInstance().restartWithLevel(node.world);
      }
    }
    else
    {
      this.lockedHintShown = true;
      game.menu.TextPanel.getInstance().setText("关卡尚未开启！");
    }
  }
}
