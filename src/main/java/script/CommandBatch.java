/*
 * Builds one command sequence at a time for the script layer and hands it to PacketQueue to run. A
 * caller opens a sequence with begin and adds commands through the add methods. Each of these
 * either fills a CommandData itself or takes one from GameMain, CutscenePlayer or MenuScreen, and
 * then passes it to append. The caller closes the sequence with commit. append links each command
 * to the next one through its tag, and commit marks the last command and enqueues the sequence. A
 * separate integer list, filled by putStack, is emptied into the movie load command by
 * addMovieLoad.
 */
package script;

import app.play.CutscenePlayer;
import game.GameMain;
import game.actor.Sprite2;
import game.menu2.CommandData;
import game.menu2.ItemSequence;
import game.menu2.MenuScreen;
import app.ui.geom.Rect;

import java.util.Vector;

/**
 * Batches script commands into a queue and converts them to game events.
 *
 * Script commands for events, dialogs, and animations get accumulated here.
 * When committed, the batch is handed to PacketQueue for sequential execution.
 */
public class CommandBatch {
    // Singleton
    private static CommandBatch instance;
    /**
     * The sequence under construction. It is null before the first begin and after each commit, so
     * append and commit are only valid between a begin and the commit that follows it.
     */
    private ItemSequence queue;
    /**
     * Number of commands appended since begin, which is also the slot the next command goes into.
     */
    private int count;
    /**
     * Values pushed by putStack. They are kept apart from queue, so they survive begin and commit
     * until drainToArray empties them.
     */
    private Vector entries = new Vector();

    /**
     * Created on the first call. Every caller shares this one batch, so only one sequence can be
     * under construction at a time.
     */
    public static CommandBatch getInstance() {
        if (instance == null) instance = new CommandBatch();
        return instance;
    }

    private CommandBatch() {}

    /**
     * Drops any sequence that was begun but not committed, and starts a new empty one.
     */
    public void begin(int seqId) {
        queue = new ItemSequence(seqId);
        count = 0;
    }

    public void append(CommandData cmd) {
        queue.setItem(count, cmd);
        count++;
        // The tag is the index of the following command. Commands stored at slots 0, 1 and 2 get
        // tags 1, 2 and 3, and PacketQueue jumps to the tagged slot once a command finishes.
        cmd.tag = (short) count;
    }

    public void commit() {
        // The last command's tag becomes -1. With three commands the tags are then 1, 2 and -1, so
        // PacketQueue ends the sequence after slot 2 instead of looking for slot 3.
        queue.getItem(count - 1).tag = -1;
        PacketQueue.getInstance().enqueue(queue);
        GameMain.getInstance().setPhase((byte) 2);
        // Dropping the reference stops later append calls from changing a sequence that
        // PacketQueue already holds.
        queue = null;
    }

    public void addPlayerMoveTo(int x, int y, int type) {
        // x and y are screen coordinates; the stored target is in world pixels, as the player's
        // position is.
        x = Sprite2.level.getView().screenToWorldX(x);
        y = Sprite2.level.getView().screenToWorldY(y);
        CommandData cmd = new CommandData();
        // Type 109 is in hundreds group 1, which PacketQueue sends to an actor found by ticks,
        // duration and delay; ticks = 1 supplies the first of those keys.
        cmd.type = 109;
        cmd.values = new int[3];
        cmd.values[0] = x;
        cmd.values[1] = y;
        cmd.values[2] = type;
        cmd.ticks = 1;
        append(cmd);
    }

    /**
     * The first three arguments become ticks, duration and delay. For type 133 (group 1) these are
     * the keys PacketQueue uses to find the actor that runs the command, while d and e are the
     * payload.
     */
    public void addObjMoveTo(int a, int b, int c, int d, int e) {
        CommandData cmd = new CommandData(133);
        cmd.values = new int[2];
        cmd.values[0] = d;
        cmd.values[1] = e;
        cmd.ticks = a;
        cmd.duration = b;
        cmd.delay = c;
        append(cmd);
    }

    public void addTalk(int id) {
        append(GameMain.getInstance().createDialogCommand(id));
    }

    public void addCreateNpc(int type, int id, int x, int y) {
        // Types 30 to 35, built here and below, fall in hundreds group 0, so PacketQueue hands
        // them to GameMain rather than to an actor.
        CommandData cmd = new CommandData(30);
        cmd.values = new int[4];
        cmd.values[0] = type;
        cmd.values[1] = id;
        cmd.values[2] = x;
        cmd.values[3] = y;
        append(cmd);
    }

    public void addDeleteNpc(int id) {
        CommandData cmd = new CommandData(31);
        cmd.values = new int[1];
        cmd.values[0] = id;
        append(cmd);
    }

    public void addScreenAppear(int target, int step) {
        append(GameMain.getInstance().createAddCommand(target, step));
    }

    public void addScreenDisappear(int target, int step) {
        append(GameMain.getInstance().createSubCommand(target, step));
    }

    public void addFocusToObj(int type, int id, int a, int b) {
        append(GameMain.getInstance().createMoveCommand(type, id, a, b));
    }

    public void addFocusAtObj(int a, int b, int c) {
        append(GameMain.getInstance().createEntityCommand(a, b, c));
    }

    public void addFocusToPoint(int x, int y, int c) {
        append(GameMain.getInstance().createLocationCommand(x, y, c));
    }

    public void addObjSetDir(int a, int b, int c, int dir) {
        // As in addObjMoveTo, a, b and c pick the actor, and only dir is carried as payload.
        CommandData cmd = new CommandData(134);
        cmd.values = new int[1];
        cmd.values[0] = dir;
        cmd.ticks = a;
        cmd.duration = b;
        cmd.delay = c;
        append(cmd);
    }

    public void addShowFace(int a, int b, int c, int d) {
        CommandData cmd = new CommandData(32);
        cmd.values = new int[4];
        cmd.values[0] = a;
        cmd.values[1] = b;
        cmd.values[2] = c;
        cmd.values[3] = d;
        append(cmd);
    }

    public void addDeleteFace(int a, int b, int c) {
        CommandData cmd = new CommandData(33);
        cmd.values = new int[3];
        cmd.values[0] = a;
        cmd.values[1] = b;
        cmd.values[2] = c;
        append(cmd);
    }

    public void addWait(int ticks) {
        append(GameMain.getInstance().createCountdownCommand(ticks));
    }

    public void addShanPing(int frames) {
        append(GameMain.getInstance().createBlinkCommand(frames));
    }

    public void addShake() {
        append(new CommandData(35));
    }

    public void addCreateEffect(int a, int b, int c, int d, int e, int f) {
        append(GameMain.getInstance().createSpawnCommand(a, b, c, d, e, f));
    }

    public void addNone(int a, int b, int c, int d) {
        // setObjUsable queues nothing.
    }

    public void addSetGameState(int state) {
        append(GameMain.getInstance().createStateCommand(state));
    }

    public void addMovieInitViewport(int a, int b, int c, int d, int e, int f) {
        append(CutscenePlayer.getInstance().boundsCommand(a, b, c, d, e, f));
    }

    public void addMovieSetViewportSize(int a, int b, int c, int d, int e) {
        append(CutscenePlayer.getInstance().cameraCommand(a, b, c, d, e));
    }

    public void addMovieMoveViewportScreen(int a, int b, int c, int d, boolean direct) {
        append(CutscenePlayer.getInstance().trackCommand(a, b, c, d, direct));
    }

    public void addMovieMoveViewport(int a, int b, int c, int d) {
        append(CutscenePlayer.getInstance().moveCommand(a, b, c, d));
    }

    public void addMovieSetJianBian(boolean vertical, int fromColor, int toColor) {
        append(CutscenePlayer.getInstance().gradientCommand(vertical, fromColor, toColor));
    }

    public void addMovieSetSpxIsShow(int a, boolean show, boolean effect) {
        append(CutscenePlayer.getInstance().fadeCommand(a, show, effect));
    }

    public void addMovieWait(int duration) {
        append(CutscenePlayer.getInstance().waitCommand(duration));
    }

    public void addMovieLevelToGame(int a, int b) {
        append(CutscenePlayer.getInstance().resetCommand(a, b));
    }

    public void addMovieText(int textId) {
        append(CutscenePlayer.getInstance().loadTextCommand(textId));
    }

    public void addMovieSetSpxAction(int sprite, int frame) {
        append(CutscenePlayer.getInstance().spriteFrameCommand(sprite, frame));
    }

    public void addMovieSetSpxXY(int index, int x, int y) {
        append(CutscenePlayer.getInstance().spriteMoveCommand(index, x, y));
    }

    public void addMovieSetBgColor(int color) {
        append(CutscenePlayer.getInstance().backgroundColorCommand(color));
    }

    public void addMovieLoad() {
        // Takes every value put since the last drain, so the putStack calls must come just before
        // this one. For example, putStack(4), putStack(7), then addMovieLoad gives the load
        // command {4, 7} and leaves the list empty.
        append(CutscenePlayer.getInstance().loadSpritesCommand(drainToArray()));
    }

    public void addMovieShake(int type) {
        append(CutscenePlayer.getInstance().shakeCommand(type));
    }

    public void addMovieSpxTextEffect(int id, int x, int y) {
        append(CutscenePlayer.getInstance().addSpriteCommand(id, x, y));
    }

    // ========== Tutorial ==========
    public void addJiaoCheng(int id) {
        append(MenuScreen.createCommand(id));
    }

    public void addCreateDataFor(int keyIndex, Rect target, boolean blocks, int textId) {
        append(MenuScreen.createDataFor(keyIndex, target, blocks, textId));
    }

    public void putStack(int value) {
        entries.addElement(new Integer(value));
    }

    /**
     * Copies the values in push order, then clears the list. With nothing pushed it returns an
     * empty array.
     */
    public int[] drainToArray() {
        int[] result = new int[entries.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ((Integer) entries.elementAt(i)).intValue();
        }
        entries.removeAllElements();
        return result;
    }
}
