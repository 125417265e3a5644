/*
 * Base for level actors that move through a tile grid. It holds position, speed, acceleration, a
 * motion mode and a state and direction pair, and keeps a drawable and a collision box (mover) in
 * step with the position. Each step, stepMotion adds acceleration to speed and moves the sprite,
 * clipping against tiles in the shared static level; updateMotion then turns clipped moves into
 * state changes such as landing. Scripted commands are started with runCommand and then polled
 * with checkCommand until they report done. Static helpers update, prune and paint whole Vectors
 * of sprites, using the inside flag that updateInside sets from the shared scratchBox.
 */
package game.actor;

import game.CellGrid;
import game.GameMain;
import game.level.SpawnInfo;
import game.menu2.CommandData;
import game.menu2.FocusNavigator;
import app.ui.geom.Rect;
import app.ui.math.MathUtil;
import app.ui.draw.Painter;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite2
    extends Sprite
{
  public byte direction;
  /**
   * Shared by every sprite: all tile lookups, clipping, pixel conversions and screen projection go
   * through this one grid, so it must be set before any sprite moves or paints.
   */
  public static CellGrid level;
  public static byte fallAccel;
  public static byte stepSize;
  public static byte maxFallSpeed;
  public static byte gravity;

  /**
   * Starts at -1, so the first setStateAndDirection call with any other state always reaches
   * applyStateChange.
   */
  private byte state = -1;
  /**
   * Holds the collision rectangle anchored at the sprite position; placeX and placeY move its
   * anchor, and all tile clipping is done through it.
   */
  protected FocusNavigator mover = new FocusNavigator();
  /**
   * Written by placeX and placeY just before each overwrite, so they hold the position from before
   * the last placement.
   */
  private short prevX, prevY;
  /**
   * Raised by setX and setY on an actual change and never cleared in this class.
   */
  public boolean movedX;
  public boolean movedY;
  private boolean dirty;
  private short speedX, speedY;
  protected short prevSpeedY;
  private short accelX, accelY;
  private short maxSpeedY;
  /**
   * True when the last stepMotion move on that axis was clipped or otherwise not applied in full,
   * not merely when the sprite moved.
   */
  protected boolean movingX, movingY;
  private byte mode;
  public static Rect scratchBox = new Rect();
  private boolean inside;
  private Rect box = new Rect();
  protected boolean drawn = true;
  protected short counter;
  /**
   * When true, clampMove no longer keeps x inside its range; only clearBlocked resets it here.
   */
  protected boolean blocked = false;
  protected boolean blinking;
  protected int timer;

  public int getBoxCenterY()
  {
    return mover.getCenterY();
  }

  protected void fireUpdate()
  {
    if (drawable != null)
    {
      drawable.update();
    }
  }

  public void setState(byte state)
  {
    setStateAndDirection(state, direction);
  }

  public void setDirection(byte direction)
  {
    setStateAndDirection(state, direction);
  }

  /**
   * Skips the update when neither value changes, so repeated calls with the same pair do not mark
   * the sprite dirty or rerun applyState.
   */
  public void setStateAndDirection(byte state, byte direction)
  {
    if (this.state == state && this.direction == direction)
    {
      return;
    }
    applyStateChange(state, direction);
  }

  /**
   * applyState runs before the fields are overwritten, so inside it getState and getDirection
   * still return the old pair.
   */
  protected void applyStateChange(byte state, byte direction)
  {
    applyState(state, direction);
    setDirty(true);
    this.direction = direction;
    this.state = state;
  }

  protected void setDirty(boolean dirty)
  {
    this.dirty = dirty;
  }

  protected boolean isDirty()
  {
    return dirty;
  }

  public void setSpeed(int x, int y)
  {
    setSpeedX(x);
    setSpeedY(y);
  }

  public void setSpeedX(int x)
  {
    speedX = (short)x;
  }

  public void setSpeedY(int y)
  {
    // Keeps the previous value so that updateMotion can test prevSpeedY < 0 after the next step.
    prevSpeedY = speedY;
    speedY = (short)y;
  }

  public final int getSpeedX()
  {
    return speedX;
  }

  public final int getSpeedY()
  {
    return speedY;
  }

  public void setAccelX(int accel)
  {
    accelX = (short)accel;
  }

  public void setAccelY(int accel)
  {
    accelY = (short)accel;
  }

  public final int getAccelX()
  {
    return accelX;
  }

  public final int getAccelY()
  {
    return accelY;
  }

  /**
   * Motion is zeroed before the new mode is stored, so a subclass that overrides setSpeed sees the
   * old mode during that call.
   */
  public void setMode(byte mode)
  {
    // Mode 1 zeroes both speeds and both accelerations. Mode 2 zeroes only accelX. Other modes
    // leave motion untouched.
    switch (mode)
    {
      case 1:
        setSpeed(0, 0);
        accelX = 0;
        accelY = 0;
        break;
      case 2:
        accelX = 0;
    }

    this.mode = mode;
  }

  public byte getMode()
  {
    return mode;
  }

  /**
   * Switches to mode 2 through resetMotion, so both accelerations are cleared before the new
   * speeds are set.
   */
  public void moveBy(int delta, int step)
  {
    // The delta is scaled and negated when facing 3, and the step becomes a negative Y speed.
    resetMotion(scaledDelta(delta, getDirection()), -step);
  }

  protected void advance()
  {
    // Drops the sprite by one pixel, then clears the speeds in mode 2.
    setY(getY() + 1);
    resetMotion(0, 0);
  }

  /**
   * Meant to run after stepMotion, because it reads movingX, movingY and prevSpeedY from that
   * step. While rising (prevSpeedY below zero), a clipped vertical move stops the rise, and once
   * speed is no longer negative a sprite in riseState goes to fallState. Otherwise a clipped
   * horizontal move zeroes speedX and forces fallState, and a clipped vertical move counts as
   * landing: all motion is cleared through mode 1, landState is set unless locked, and settle may
   * drop the sprite further.
   */
  protected void updateMotion(byte riseState, byte fallState, byte landState)
  {
    byte currentState = getState();
    if (prevSpeedY < 0)
    {
      if (movingY)
      {
        setSpeedY(0);
      }
      if ((getSpeedY() >= 0) && (currentState == riseState))
      {
        setState(fallState);
      }
    }
    else
    {
      if (movingX)
      {
        setSpeedX(0);
        if (!isLocked())
        {
          if (currentState != fallState)
          {
            setState(fallState);
          }
        }
      }
      if (movingY)
      {
        setMode((byte)1);
        if (!isLocked())
        {
          setState(landState);
        }
        settle();
      }
    }
  }

  public boolean isMoving()
  {
    return (movingX || movingY);
  }

  /**
   * When shouldWait reports the box overlapping matching tiles, nothing happens this call;
   * otherwise finishMove runs.
   */
  protected void settle()
  {
    if (shouldWait())
    {
      return;
    }
    finishMove();
  }

  protected boolean isLocked()
  {
    return false;
  }

  /**
   * Sets accelY and the cap that stepMotion applies to vertical speed when not airborne.
   */
  protected void setFall(int accel, int maxSpeed)
  {
    accelY = (short)accel;
    maxSpeedY = (short)maxSpeed;
  }

  protected void resetMotion(int x, int y)
  {
    setMode((byte)2);
    setSpeed(x, y);
  }

  /**
   * Vertical speed is advanced before moving, so the move uses the new speed; horizontal moves use
   * speedX as it stood on entry. Airborne sprites get accelY minus stepSize added each step with
   * no cap. The results of both moves are kept in movingX and movingY for updateMotion.
   */
  protected void stepMotion()
  {
    int startY = getSpeedY();
    int startX = getSpeedX();
    if (isAirborne())
    {
      setSpeedY(getSpeedY() + (accelY - stepSize));
    }
    else
    {
      // Example: startY=10, accelY=8, maxSpeedY=15 gives 18, which is capped to 15.
      int next = startY + accelY;
      if (next > maxSpeedY)
      {
        next = maxSpeedY;
      }
      setSpeedY(next);
    }
    movingX = moveHorizontal(startX, 1);
    movingY = moveVertical(getSpeedY(), 1);
  }

  protected boolean isAirborne()
  {
    return false;
  }

  /**
   * In mode 1 with kind 1, a step in the slope found by findSlope shifts the sprite one tile
   * height up or down before the horizontal clip. moveX here always returns false, so the result
   * is true only when the clipped offset differs from the requested delta. Kinds other than 1 and
   * 2 give an offset of 0, which reports a clip for any non-zero delta and leaves x unchanged.
   */
  public boolean moveHorizontal(int delta, int kind)
  {
    if (delta == 0)
    {
      return false;
    }
    if (kind == 1 && getMode() == 1)
    {
      switch (findSlope(delta))
      {
        case 1:
          moveByDelta(0, -level.getTileHeight());
          break;
        case 2:
          moveByDelta(0, level.getTileHeight());
      }
    }
    int offset = horizontalOffset(kind, delta);
    boolean hit = moveX(offset);
    return ((offset != delta) || hit);
  }

  /**
   * Returns true when clipping shortened the move; kinds other than 1, 2 and 3 give 0, so the
   * sprite stays put and the call reports a clip.
   */
  protected boolean moveVertical(int delta, int kind)
  {
    if (delta == 0)
    {
      return false;
    }
    int offset = verticalOffset(kind, delta);
    moveY(offset);
    return (offset != delta);
  }

  private int horizontalOffset(int kind, int delta)
  {
    int result = 0;
    switch (kind)
    {
      case 1:
        result = horizontalStep(delta);
        break;
      case 2:
        result = stepRight(delta);
    }

    return result;
  }

  private int verticalOffset(int kind, int delta)
  {
    int result = 0;
    switch (kind)
    {
      case 1:
        result = slide(delta);
        break;
      case 2:
        result = verticalJump(delta);
        break;
      case 3:
        result = fall(delta);
    }

    return result;
  }

  // Returns 1 when the next tile steps up, 2 when it steps down, 0 otherwise.
  protected byte findSlope(int delta)
  {
    // The first test looks one pixel past the leading edge of the box and one pixel below its
    // bottom, and checks that the tile one row above has flag 4 and the tile two rows above has
    // flag 1. The second test looks just inside the leading edge on the foot row for flag 1, with
    // flag 4 on the tile behind it in the direction of travel.
    Rect rect = getBox();
    int edgeX = delta > 0 ? rect.x + rect.width + 1 : rect.x - 1;
    int edgeY = rect.y + rect.height + 1;
    int col = level.columnAt(edgeX);
    int row = level.rowAt(edgeY);
    if ((level.getTileFlags(col, row - 1, 4) == 4) && (level.getTileFlags(col, row - 2, 1) == 1))
    {
      return 1;
    }
    int edgeX2 = delta > 0 ? rect.x + rect.width - 1 : rect.x + 1;
    int edgeY2 = rect.y + rect.height + 1;
    int col2 = level.columnAt(edgeX2);
    int row2 = level.rowAt(edgeY2);
    if (delta > 0)
    {
      if ((level.getTileFlags(col2, row2, 1) == 1) && (level.getTileFlags(col2 - 1, row2, 4) == 4))
      {
        return 2;
      }
    }
    else if ((level.getTileFlags(col2, row2, 1) == 1) && (level.getTileFlags(col2 + 1, row2, 4) == 4))
    {
      return 2;
    }
    return 0;
  }

  /**
   * A zero delta is returned unchanged without asking mover; otherwise mover clips the move
   * against level tiles that match the mask for that side.
   */
  protected int applyHorizontalDelta(int delta, int leftMask, int rightMask)
  {
    int result = delta;
    if (delta > 0)
    {
      result = mover.clipRight(delta, level, rightMask);
    }
    else if (delta < 0)
    {
      result = mover.clipLeft(delta, level, leftMask);
    }
    return result;
  }

  protected int applyVerticalDelta(int delta, int upMask, int downMask)
  {
    int result = delta;
    if (delta > 0)
    {
      result = mover.clipDown(delta, level, downMask);
    }
    else if (delta < 0)
    {
      result = mover.clipUp(delta, level, upMask);
    }
    return result;
  }

  protected int horizontalStep(int delta)
  {
    int mask = getSolidMask();
    return applyHorizontalDelta(delta, mask, mask);
  }

  protected int stepRight(int delta)
  {
    int mask = 6;
    return applyHorizontalDelta(delta, mask, mask);
  }

  protected int verticalJump(int delta)
  {
    int mask = 6;
    return applyVerticalDelta(delta, mask, mask);
  }

  /**
   * Only downward moves can stop on one-way tiles, so a sprite can pass up through them and land
   * on top.
   */
  protected int slide(int delta)
  {
    // The down mask ORs 0x20 (one-way) onto the solid mask; with the default 70 that is 102.
    return applyVerticalDelta(delta, getSolidMask(), getSolidMask() | 0x20);
  }

  protected int fall(int delta)
  {
    int mask = getSolidMask();
    return applyVerticalDelta(delta, mask, mask);
  }

  /**
   * Non-zero when the current box overlaps a tile matching the solid mask or the one-way bit;
   * settle uses this to hold the drop.
   */
  protected boolean isStuck()
  {
    return (mover.findFromCurrent(level, getSolidMask() | 0x20) != 0);
  }

  protected int getSolidMask()
  {
    return 70;
  }

  /**
   * Only the moveHorizontal call clips against tiles; the speed update itself ignores whether the
   * move was blocked.
   */
  protected void checkTurn()
  {
    // Acts only while the speed and the acceleration have opposite signs. Example: speedX=-6,
    // accelX=4 moves by -6 and leaves speedX=-2; on the next call -2+4=2 changes sign, so accelX
    // and speedX are zeroed.
    boolean crossA = (accelX > 0) && (speedX < 0);
    boolean crossB = (accelX < 0) && (speedX > 0);
    if (!crossA && !crossB)
    {
      return;
    }
    moveHorizontal(speedX, 1);
    int next = speedX + accelX;
    if ((crossA && next < 0) || (crossB && next > 0))
    {
      setSpeedX(next);
    }
    else
    {
      stopX();
    }
  }

  protected void stopX()
  {
    accelX = 0;
    setSpeedX(0);
  }

  /**
   * Direction 3 is the only one that negates, matching oppositeDirection, which pairs 3 with 4 and
   * 1 with 2.
   */
  public static int scaledDelta(int delta, byte dir)
  {
    int scaled = MathUtil.scale(delta);
    if (dir == 3)
    {
      return -scaled;
    }
    return scaled;
  }

  public void setX(int x)
  {
    // movedX is raised only on a real change and is never cleared here.
    if (getX() != x)
    {
      placeX(x);
      movedX = true;
    }
  }

  public void setY(int y)
  {
    if (getY() != y)
    {
      placeY(y);
      movedY = true;
    }
  }

  /**
   * Unlike setX, this always writes and never raises movedX, so moveTo and setTile place a sprite
   * without flagging a move.
   */
  protected void placeX(int x)
  {
    // The previous x is saved before the overwrite, and drawable and mover are kept in step
    // with the new x.
    prevX = (short)getX();
    positionX = (short)x;
    if (drawable != null)
    {
      drawable.setX(x);
    }
    mover.setAnchorX(x);
  }

  protected void placeY(int y)
  {
    prevY = (short)getY();
    positionY = (short)y;
    if (drawable != null)
    {
      drawable.setY(y);
    }
    mover.setAnchorY(y);
  }

  protected void moveTo(int x, int y)
  {
    placeX(x);
    placeY(y);
  }

  public void setStateWhenFinished(byte state)
  {
    if (drawable.isFinished())
    {
      setState(state);
    }
  }

  /**
   * tileToX gives the horizontal centre of the column and tileToY the pixel row just below the
   * given tile, so the sprite anchor sits at the bottom centre of the tile.
   */
  public void setTile(int tileCol, int tileRow)
  {
    moveTo(tileToX(tileCol), tileToY(tileRow));
  }

  public static int tileToX(int tile)
  {
    // Example: a tile width of 16 adds 8 to the column's left pixel.
    return level.toPixelX(tile) + (level.getTileWidth() >> 1);
  }

  public static int tileToY(int tile)
  {
    return level.toPixelY(tile + 1);
  }

  // Copies the rectangle into scratchBox, grown by a margin on every side.
  public static final void expandBox(Rect rect)
  {
    // Example: x=100, width=50 becomes x=68, width=114, so the right edge moves from 150 to 182,
    // 32 pixels on each side; height grows by 16 above and 16 below.
    scratchBox.set(rect);
    scratchBox.x -= 32;
    scratchBox.width += 64;
    scratchBox.y -= 16;
    scratchBox.height += 32;
  }

  /**
   * Compares the box with whatever rectangle expandBox last stored in the shared scratchBox, so
   * expandBox must run before the sprites are updated.
   */
  public void updateInside()
  {
    inside = getBoxCopy().intersects(scratchBox);
  }

  public boolean isInside()
  {
    return inside;
  }

  public int getScreenX()
  {
    return level.getView().toScreenX(getX());
  }

  public int getScreenY()
  {
    return level.getView().toScreenY(getY());
  }

  public int getTileX()
  {
    return level.columnAt(getX());
  }

  public int getTileY()
  {
    return level.rowAt(getY());
  }

  public void moveByDelta(int deltaX, int deltaY)
  {
    moveX(deltaX);
    moveY(deltaY);
  }

  public boolean moveX(int delta)
  {
    if (delta != 0)
    {
      setX(getX() + delta);
    }
    return false;
  }

  public void moveY(int delta)
  {
    if (delta != 0)
    {
      setY(getY() + delta);
    }
  }

  public byte getState()
  {
    return state;
  }

  public byte getDirection()
  {
    return direction;
  }

  public static byte oppositeDirection(byte dir)
  {
    int opposite = 0;
    if (dir == 3)
    {
      opposite = 4;
    }
    else if (dir == 4)
    {
      opposite = 3;
    }
    else if (dir == 1)
    {
      opposite = 2;
    }
    else if (dir == 2)
    {
      opposite = 1;
    }
    return (byte)opposite;
  }

  /**
   * Refreshes and returns the one shared box field, as getBoxCopy does, so a later call on the
   * same sprite overwrites what an earlier caller holds.
   */
  public Rect getBox()
  {
    box.set(mover.getCurrentRect());
    return box;
  }

  public Rect getBoxCopy()
  {
    box.set(mover.getCurrentRect());
    return box;
  }

  protected boolean overlaps(Sprite2 other)
  {
    return mover.intersects(other.mover);
  }

  protected int tileCheck(int mask)
  {
    return mover.searchFromCurrent(level, mask);
  }

  /**
   * Both the drawable and the collision box receive the same transform, so the hit area mirrors
   * with the image; this variant mirrors for codes 3 and 5, setAnimFrameB for 4 and 6.
   */
  protected void setAnimFrameA(byte code)
  {
    int frame = 0;
    if ((code == 3) || (code == 5))
    {
      frame = javax.microedition.lcdui.game.Sprite.TRANS_MIRROR;
    }
    drawable.setTransform(frame);
    mover.setTransform(frame);
  }

  protected void setAnimFrameB(byte code)
  {
    int frame = 0;
    if ((code == 4) || (code == 6))
    {
      frame = javax.microedition.lcdui.game.Sprite.TRANS_MIRROR;
    }
    drawable.setTransform(frame);
    mover.setTransform(frame);
  }

  public void paint(Graphics graphics)
  {
    if (isRemoved())
    {
      return;
    }
    if (!drawn)
    {
      return;
    }
    if (drawable != null)
    {
      int screenX = getScreenX();
      int screenY = getScreenY();
      drawable.paintAt(graphics, screenX, screenY);
    }
  }

  public void render(Graphics graphics)
  {
    drawBox(graphics);
    drawLabel(graphics);
    drawPoint(graphics);
  }

  protected void drawLabel(Graphics graphics)
  {
    Rect rect = getBoxCopy();
    int left = level.getView().toScreenX(rect.x);
    int top = level.getView().toScreenY(rect.y);
    int cx = left + (rect.width >> 1);
    int cy = top + (rect.height >> 1);
    // Draws the animation id with a shadow, centred horizontally on the box and with its baseline
    // at the box centre.
    Painter.drawStringShadow(graphics, "" + animation.id, cx, cy, 65280, 0, Graphics.HCENTER | Graphics.BASELINE);
  }

  protected void drawBox(Graphics graphics)
  {
    graphics.setColor(16776960);
    Rect rect = getBoxCopy();
    level.getView().drawRect(graphics, rect);
  }

  protected void drawPoint(Graphics graphics)
  {
    int screenX = getScreenX();
    int screenY = getScreenY();
    graphics.setColor(255);
    Painter.drawCross(graphics, screenX, screenY, 4, 4);
  }

  public boolean containsBox(Rect rect)
  {
    return rect.intersects(mover.getCurrentRect());
  }

  /**
   * The box is made one pixel shorter than the frame rectangle before it is handed to mover.
   */
  protected void setBoxFromFrame(int frame)
  {
    // A frame of -1 means the drawable's current frame.
    int target = frame == -1 ? drawable.getFrame() : frame;
    Rect rect = drawable.frameSet.getFrameRect(target, 0);
    rect.height--;
    mover.setBounds(rect);
  }

  protected void setBoxFromFrameBounds()
  {
    int index = drawable.getFrame();
    Rect rect = drawable.frameSet.getFrameBounds(index);
    mover.setBounds(rect);
  }

  public void onHit(int amount)
  {
  }

  public boolean canBeHit()
  {
    return false;
  }

  public void setDrawn(boolean drawn)
  {
    this.drawn = drawn;
  }

  public boolean isDrawn()
  {
    return drawn;
  }

  public static void updateAllAndRemove(Vector sprites)
  {
    int size = sprites.size();
    // Walks from the end so that removing the current element never shifts an element that has not
    // been visited yet. A sprite is removed when isRemoved() is true after its update.
    while (--size >= 0)
    {
      Sprite2 sprite = (Sprite2)sprites.elementAt(size);
      sprite.updateInside();
      sprite.update();
      if (!sprite.isRemoved())
      {
        continue;
      }
      sprites.removeElementAt(size);
    }
  }

  /**
   * Same reverse walk as updateAllAndRemove, but removed sprites stay in the Vector.
   */
  public static void updateAll(Vector sprites)
  {
    int size = sprites.size();
    while (--size >= 0)
    {
      Sprite2 sprite = (Sprite2)sprites.elementAt(size);
      sprite.updateInside();
      sprite.update();
    }
  }

  /**
   * Only sprites inside the expanded scratchBox are updated, yet every sprite is checked for
   * removal, so one flagged earlier is dropped even while outside.
   */
  public static void updateAndPrune(Vector sprites)
  {
    int size = sprites.size();
    while (--size >= 0)
    {
      Sprite2 sprite = (Sprite2)sprites.elementAt(size);
      sprite.updateInside();
      if (sprite.isInside())
      {
        sprite.update();
      }
      if (!sprite.isRemoved())
      {
        continue;
      }
      sprites.removeElementAt(size);
    }
  }

  /**
   * Paints in Vector order, so later elements are drawn over earlier ones; renderAll walks the
   * other way.
   */
  public static void paintAll(Graphics graphics, Vector sprites)
  {
    int size = sprites.size();
    for (int i = 0; i < size; i++)
    {
      ((Sprite2)sprites.elementAt(i)).paint(graphics);
    }
  }

  /**
   * Relies on the inside flag from the last update pass rather than testing the box again.
   */
  public static void paintVisible(Graphics graphics, Vector sprites)
  {
    int size = sprites.size();
    for (int i = 0; i < size; i++)
    {
      Sprite2 sprite = (Sprite2)sprites.elementAt(i);
      if (sprite.isInside())
      {
        sprite.paint(graphics);
      }
    }
  }

  public static void renderAll(Graphics graphics, Vector sprites)
  {
    for (int i = sprites.size() - 1; i >= 0; i--)
    {
      ((Sprite2)sprites.elementAt(i)).render(graphics);
    }
  }

  /**
   * Advances the drawable only when the sprite is not dirty and idle is false.
   */
  protected void onIdle(boolean idle)
  {
    if (isDirty())
    {
      return;
    }
    if (idle)
    {
      return;
    }
    if ((drawable != null))
    {
      drawable.update();
    }
  }

  protected void applyCommandPos(CommandData cmd)
  {
    // values[0] is the new state, where 0 keeps the current one; values[1] is the direction, where
    // -1 keeps it and -2 flips it with oppositeDirection. counter is cleared so that
    // checkCommandCount starts from zero.
    byte newState = (byte)cmd.values[0];
    byte currentState = getState();
    if (newState == 0)
    {
      newState = currentState;
    }
    byte newDirection = (byte)cmd.values[1];
    byte currentDirection = getDirection();
    if (newDirection == -1)
    {
      newDirection = currentDirection;
    }
    else if (newDirection == -2)
    {
      newDirection = oppositeDirection(currentDirection);
    }
    setStateAndDirection(newState, newDirection);
    counter = 0;
  }

  protected boolean checkCommandCount(CommandData cmd)
  {
    // values[2] of -1 waits for the animation to finish and 0 completes at once; any other value
    // counts calls. Example: with 3, the first two calls return false and the third returns true.
    int count = cmd.values[2];
    if (count == -1)
    {
      if (drawable.isFinished())
      {
        return true;
      }
      else
      {
        return false;
      }
    }
    else if (count == 0)
    {
      return true;
    }
    else
    {
      counter++;
      if (counter >= count)
      {
        return true;
      }
      else
      {
        return false;
      }
    }
  }

  protected void commandSetDirection(CommandData cmd)
  {
    setDirection((byte)cmd.values[0]);
  }

  protected void commandMove(CommandData cmd)
  {
    int currentX = getX();
    // Records in values[5] whether the target x lies at or beyond the current x; commandStepX
    // later reads it as the ascending flag, so this must run before that command is polled.
    boolean forward = cmd.values[0] >= currentX;
    cmd.values[5] = CommandData.toInt(forward);
    int dx = cmd.values[1];
    int dy = cmd.values[2];
    if (CommandData.toBoolean(cmd.values[3]))
    {
      dx = MathUtil.scale(dx);
      dy = MathUtil.scale(dy);
      if (!forward)
      {
        dx = -dx;
        dy = -dy;
      }
    }
    // speedX holds the step applied each tick and accelX the amount added to it afterwards. With
    // values[3] set, both are scaled and mirrored when the target lies behind.
    setSpeedX(dx);
    setAccelX(dy);
  }

  protected boolean commandStepX(CommandData cmd)
  {
    return stepTo(
        cmd.values[0],
        CommandData.toBoolean(cmd.values[4]),
        CommandData.toBoolean(cmd.values[5]));
  }

  /**
   * Moves by the current speedX, either clipped against tiles or directly, then snaps to target
   * once x reaches or passes it on the side given by ascending.
   */
  protected boolean stepTo(int target, boolean collide, boolean ascending)
  {
    int speedXNow = getSpeedX();
    int accelXNow = getAccelX();
    if (collide)
    {
      moveHorizontal(speedXNow, 1);
    }
    else
    {
      moveX(speedXNow);
    }
    int nextSpeed = speedXNow + accelXNow;
    boolean reached = false;
    int curX = getX();
    if (ascending)
    {
      // An overshoot snaps to the target. Example: at x=95 with a step of 10 toward 100, x becomes
      // 105, is set back to 100, and reached is true. speedX advances by accelX only after the
      // move.
      if (curX >= target)
      {
        curX = target;
        reached = true;
      }
    }
    else
    {
      if (curX <= target)
      {
        curX = target;
        reached = true;
      }
    }
    setX(curX);
    setSpeedX(nextSpeed);
    return reached;
  }

  /**
   * Vertical counterpart of commandMove: values[0] is the target y, values[1] and values[2] the
   * speed and acceleration, and values[5] receives the side flag used by commandStepY.
   */
  protected void commandMoveVel(CommandData cmd)
  {
    int curY = getY();
    boolean forward = cmd.values[0] >= curY;
    cmd.values[5] = CommandData.toInt(forward);
    int newSpeed = cmd.values[1];
    int newAccel = cmd.values[2];
    if (CommandData.toBoolean(cmd.values[3]))
    {
      newSpeed = MathUtil.scale(newSpeed);
      newAccel = MathUtil.scale(newAccel);
      if (!forward)
      {
        newSpeed = -newSpeed;
        newAccel = -newAccel;
      }
    }
    setSpeedY(newSpeed);
    setAccelY(newAccel);
  }

  protected boolean commandStepY(CommandData cmd)
  {
    return stepToY(
        cmd.values[0],
        CommandData.toBoolean(cmd.values[4]),
        CommandData.toBoolean(cmd.values[5]));
  }

  protected boolean stepToY(int target, boolean collide, boolean ascending)
  {
    int curSpeedY = getSpeedY();
    int curAccelY = getAccelY();
    if (collide)
    {
      // If the vertical move is clipped, this returns at once, without snapping to the target and
      // without advancing speedY.
      if (moveVertical(curSpeedY, 1))
      {
        return true;
      }
    }
    else
    {
      moveY(curSpeedY);
    }
    int nextSpeedY = curSpeedY + curAccelY;
    boolean reached = false;
    int curY = getY();
    if (ascending)
    {
      if (curY >= target)
      {
        curY = target;
        reached = true;
      }
    }
    else
    {
      if (curY <= target)
      {
        curY = target;
        reached = true;
      }
    }
    setY(curY);
    setSpeedY(nextSpeedY);
    return reached;
  }

  protected void commandTurn(CommandData cmd)
  {
    byte newState = (byte)cmd.values[0];
    int curX = getX();
    int targetX = cmd.values[1];
    int offset = cmd.values[2];
    // Faces direction 4 when the target is at or past the current x, otherwise 3; scaledDelta then
    // negates the speed only for direction 3, and acceleration is cleared.
    int newDirection = curX <= targetX ? 4 : 3;
    int delta = scaledDelta(offset, (byte)newDirection);
    setStateAndDirection(newState, (byte)newDirection);
    setSpeedX(delta);
    setAccelX(0);
  }

  protected boolean commandWait(CommandData cmd)
  {
    // Walks toward values[1] with tile clipping, treating the target as ascending only while
    // facing direction 4.
    return stepTo(cmd.values[1], true, getDirection() == 4);
  }

  public void onReset()
  {
  }

  public void placeAtSpawn(int key)
  {
    // Mode 1 clears all speed and acceleration after placement, and the spawn's trigger group
    // fires last.
    SpawnInfo spawn = GameMain.gameData.getItemDef(key);
    setTile(spawn.tileX, spawn.tileY);
    setDirection(spawn.facing);
    setMode((byte)1);
    GameMain.gameData.fireTrigger(spawn.triggerGroup);
  }

  /**
   * Starts a command: 130 sets state and direction, 131 and 132 set horizontal and vertical
   * motion, and 134 sets direction; other types do nothing here.
   */
  public void runCommand(CommandData cmd)
  {
    switch (cmd.type)
    {
      case 130:
        applyCommandPos(cmd);
        break;
      case 131:
        commandMove(cmd);
        break;
      case 132:
        commandMoveVel(cmd);
        break;
      case 134:
        commandSetDirection(cmd);
    }

  }

  /**
   * Polls the command started by runCommand; any type other than 130, 131 and 132 counts as done
   * on the first call.
   */
  public boolean checkCommand(CommandData cmd)
  {
    boolean done = true;
    switch (cmd.type)
    {
      case 130:
        done = checkCommandCount(cmd);
        break;
      case 131:
        done = commandStepX(cmd);
        break;
      case 132:
        done = commandStepY(cmd);
    }

    return done;
  }

  public void clearBlocked()
  {
    blocked = false;
  }

  /**
   * x is clamped only when it already lies within the range and the sprite is not blocked;
   * otherwise the move is applied as given. Example: min 0, max 200 and box width 20 give lo 10
   * and hi 190; from x=185 a delta of 10 yields 195, which is clamped to 190 and returns true.
   */
  protected boolean clampMove(int delta, int min, int max)
  {
    boolean clamped = false;
    int half = getBox().width >> 1;
    int lo = min + half;
    int hi = max - half;
    int curX = getX();
    int target = curX + delta;
    if (!(curX < lo || curX > hi) && !blocked)
    {
      if (target < lo)
      {
        target = lo;
        clamped = true;
      }
      else if (target > hi)
      {
        target = hi;
        clamped = true;
      }
    }
    setX(target);
    return clamped;
  }

  protected void onBump(byte turnState, byte stopState)
  {
    // Goes on only when checkFall reports that horizontal motion has stopped and the animation
    // finished, and only in mode 1 or 13; the default hasHits makes this choose turnState.
    if (!checkFall())
    {
      return;
    }
    byte currentMode = getMode();
    if ((currentMode != 1) && (currentMode != 13))
    {
      return;
    }
    if (hasHits())
    {
      setState(turnState);
    }
    else
    {
      setState(stopState);
    }
  }

  /**
   * In mode 1 or 13 checkTurn runs first, and the result is true only when speedX has reached zero
   * and the animation has finished. A finished animation is rewound in every mode, after that
   * test, so a later call sees it running again.
   */
  protected boolean checkFall()
  {
    boolean falling = false;
    byte currentMode = getMode();
    if (currentMode == 2)
    {
    }
    else if ((currentMode == 1) || (currentMode == 13))
    {
      checkTurn();
      if ((getSpeedX() == 0))
      {
        if (drawable.isFinished())
        {
          falling = true;
        }
      }
    }

    if (drawable.isFinished())
    {
      drawable.rewind();
    }

    return falling;
  }

  public boolean hasHits()
  {
    return true;
  }

  public int getHits()
  {
    return 0;
  }

  public int getMaxHits()
  {
    return 0;
  }

  protected void checkHazards()
  {
    // A sprite more than 24 pixels below the level's pixel height is removed before any tile test;
    // tile results 8 and 16 apply only to sprites whose canBeHit returns true.
    if (getY() >= level.getPixelHeight() + 24)
    {
      setRemoved(true);
    }
    else if (canBeHit())
    {
      switch (tileCheck(24))
      {
        case 8:
          onHit(1);
          break;
        case 16:
          setRemoved(true);
      }

    }
  }

  protected boolean shouldWait()
  {
    return isStuck();
  }

  protected void finishMove()
  {
    // advance moves the sprite down one pixel and clears its speeds; state 62 is then set unless
    // the sprite is locked.
    advance();
    if (!isLocked())
    {
      setState((byte)62);
    }
  }

  public void start(int timer)
  {
    blinking = true;
    this.timer = timer;
  }

  public void stop()
  {
    blinking = false;
    timer = 0;
    if (drawable != null)
    {
      drawable.setVisible(true);
    }
  }

  /**
   * With blink set, the drawable is shown on even timer values and hidden on odd ones. Example:
   * start(3) gives hidden, shown, hidden, shown over four calls, after which the timer drops below
   * zero and stop leaves it visible.
   */
  protected void tick(boolean blink)
  {
    if (!blinking)
    {
      return;
    }
    if (blink)
    {
      boolean even = (timer % 2) == 0;
      if (drawable != null)
      {
        drawable.setVisible(even);
      }
    }
    timer--;
    if (timer < 0)
    {
      stop();
    }
  }

  protected abstract void applyState(byte state, byte direction);

  public Sprite2()
  {
  }
}
