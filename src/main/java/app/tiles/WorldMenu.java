/*
 * A vertical carousel with one button per action id. The focused button sits at gameBottom - 40,
 * and its wrap-around neighbours are drawn 30 pixels above and below it. A WindowCursor tracks the
 * focused index. The arrow keys move it, fire presses the focused button, and onPress passes the
 * matching action id to the owning GameCanvas through handleMenuAction. update places only the
 * focused button, while paint places the two neighbours.
 */
package app.tiles;

import app.ui.geom.Rect;
import app.ui.sprite.MenuCell;
import game.GameCanvas;
import game.menu.Button;
import game.menu.ButtonListener;
import game.menu.ButtonPanel;
import game.menu2.WindowCursor;
import javax.microedition.lcdui.Graphics;

public class WorldMenu implements ButtonListener
{
  private GameCanvas owner;
  private MenuCell sheetImage;
  private byte[] actionIds;
  private Rect palette;
  private int worldNumber;
  private Button[] buttons;
  private int frameWidth;
  private WindowCursor selector;

  /**
   * Each id in actionIds becomes one button. The button order follows the array order.
   */
  public WorldMenu(GameCanvas owner, MenuCell sheet,
      byte[] actionIds, Rect palette, int worldNumber)
  {
    this.owner = owner;
    this.sheetImage = sheet;
    this.actionIds = actionIds;
    this.palette = palette;
    this.worldNumber = worldNumber;

    this.buttons = new Button[actionIds.length];
    this.buildButtons();
  }

  private void buildButtons()
  {
    for (int idx = 0; idx < this.actionIds.length; ++idx)
    {
      // Each action id owns five frames in a row, starting at 5 * (id - 1). For example, id 2 uses
      // frames 5 to 9.
      int base = -5 + 5 * this.actionIds[idx];
      int active = base + 1;
      int inactive = base + 2;
      int pressed = base + 3;
      int unpressed = base + 4;

      this.buttons[idx] = new Button(this.sheetImage, base, unpressed,
          false);

      this.buttons[idx].setFocusAnims(active, inactive, pressed);

      this.buttons[idx].setX(app.ui.draw.ScreenConfig.halfWidth);
      this.buttons[idx].setListener(this);
    }

    this.frameWidth = this.sheetImage.getFrame(0, 0).width;

    this.selector = new WindowCursor(this.buttons.length, 1);

    // reset runs last, so the menu always starts on button 0 with that button focused.
    this.reset();
  }

  public void reset()
  {
    this.selector.selectIndex(0);
    this.selectButton(0);
  }

  public void selectButton(int index)
  {
    for (int i = 0; i < this.buttons.length; ++i)
    {
      if (i == index)
      {
        this.buttons[i].setFocused(true);
      }
      else
      {
        this.buttons[i].setFocused(false);
      }
    }
  }

  public void update()
  {
    this.handleInput();

    Button current = this.currentButton();
    // Only the focused button gets the centre position and an update. The neighbours are only
    // moved and drawn in paint.
    current.setPosition(app.ui.draw.ScreenConfig.halfWidth,
        GameCanvas.gameBottom - 40);
    current.update();
  }

  private Button currentButton()
  {
    return this.buttons[this.selector.getIndex()];
  }

  public void handleInput()
  {
    if (game.GameCanvas.isUpPressed())
    {
      this.selector.retreat(1);
      this.selectButton(this.selector.getIndex());
    }
    else if (game.GameCanvas.isDownPressed())
    {
      this.selector.advance(1);
      this.selectButton(this.selector.getIndex());
    }
    else if (game.GameCanvas.isFirePressed())
    {
      this.buttons[this.selector.getIndex()].press();
    }
    else if (game.GameCanvas.isMenuKeyPressed())
    {
      ButtonPanel.layoutButtons();
    }
  }

  public void paint(Graphics g)
  {
    // Neighbours wrap around. With 4 buttons and centre 0, prev is 3 and next is 1. The centre is
    // drawn last so that it lies on top.
    int center = this.selector.getIndex();
    int next = center + 1;

    if (next >= this.selector.getCount())
    {
      next = 0;
    }

    int prev = center - 1;

    if (prev < 0)
    {
      prev = this.selector.getCount() - 1;
    }

    int gap = 30;
    this.buttons[prev].setPosition(app.ui.draw.ScreenConfig.halfWidth,
        GameCanvas.gameBottom - 40 - gap);
    this.buttons[prev].paint(g);
    this.buttons[next]
        .setPosition(app.ui.draw.ScreenConfig.halfWidth,
            GameCanvas.gameBottom - 40 + gap);
    this.buttons[next].paint(g);
    this.buttons[center].paint(g);
  }

  /**
   * The pressed button is matched back to its position to find its action id. A button that is not
   * in the array is ignored.
   */
  public void onPress(Button pressed)
  {
    int i = 0;
    while (i < this.buttons.length)
    {
      if (this.buttons[i] == pressed)
      {
        this.owner.handleMenuAction(this.actionIds[i]);

        return;
      }

      i++;
    }
  }

  public void onSelect(Button released)
  {
    int i = 0;
    while (i < this.buttons.length)
    {
      if (this.buttons[i] == released)
      {
        this.selectButton(i);
        // The selector's index is set directly so that key moves continue from the touched button.
        this.selector.index = i;

        return;
      }

      i++;
    }
  }
}
