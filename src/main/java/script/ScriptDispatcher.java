/*
 * Maps built-in script function names to numeric labels and runs a built-in when the script host
 * calls it by label. The constructor registers every name with its label and then attaches itself
 * to the host. lookupFunction turns a name into a label. callFunction reads the arguments from the
 * host by position, performs the action, and pushes any result back. Most calls do not act at
 * once: they add a command to the CommandBatch sequence opened by beginScript, which overScript
 * hands to PacketQueue. The others draw, print, sleep, read flags or keys, or convert coordinates
 * immediately.
 */
package script;

import app.ui.draw.BaseCanvas;
import app.ui.draw.ScreenConfig;
import game.GameCanvas;
import game.SaveManager;
import game.actor.Sprite2;
import app.ui.util.Geometry;

import java.util.Hashtable;


/**
 * Executes built-in script function calls.
 *
 * Holds the canvas display reference and wires up all
 * game-specific engine functions.
 */
public class ScriptDispatcher {
    /**
     * Source of call arguments and target of results; it also receives this dispatcher at the end
     * of the constructor.
     */
    protected ScriptHost host;
    /**
     * Nothing in this class assigns it, so it has to be set before a script calls repaint.
     */
    public GameCanvas display;
    /**
     * Maps each upper-cased function name to its label; created by the first registerFunction
     * call.
     */
    private Hashtable functionIds = null;
    /**
     * Scratch holder shared by registerFunction and lookupFunction; it keeps only the last label
     * handled.
     */
    private Integer lastId;

    /**
     * Constructor. Registers all game-specific script functions and
     * attaches itself to the host.
     *
     * @param host the script host to register functions with and attach to
     */
    public ScriptDispatcher(ScriptHost host) {
        this.host = host;

        // One try covers every registration, so a duplicate name or label stops the rest. The
        // failing name and all names after it stay unregistered, and the exception is only
        // printed.
        try {
            registerFunction("getTime",              1);
            registerFunction("print",                2);
            registerFunction("println",              3);
            registerFunction("repaint",              4);
            registerFunction("sleep",                5);
            registerFunction("drawLine",             6);
            registerFunction("getSystem",            7);
            registerFunction("drawString",           8);
            registerFunction("getRandomInt",         9);
            registerFunction("screenXToWorldX",      10);
            registerFunction("screenYToWorldY",      11);
            registerFunction("beginScript",          12);
            registerFunction("overScript",           13);
            registerFunction("playerMoveTo",         14);
            registerFunction("talk",                 15);
            registerFunction("objMoveTo",            16);
            registerFunction("createNpc",            21);
            registerFunction("deleteNpc",            22);
            registerFunction("screenAppear",         23);
            registerFunction("screenDisappear",      24);
            registerFunction("focusToObj",           25);
            registerFunction("focusAtObj",           26);
            registerFunction("focusToPoint",         27);
            registerFunction("objSetDir",            28);
            registerFunction("showFace",             29);
            registerFunction("deleteFace",           30);
            registerFunction("isEventOver",          31);
            registerFunction("overEvent",            32);
            registerFunction("wait",                 33);
            registerFunction("shanPing",             34);
            registerFunction("shake",                35);
            registerFunction("createStaticEffect",   36);
            registerFunction("setObjUsable",         37);
            registerFunction("setGameState",         38);
            registerFunction("movieLoad",            39);
            registerFunction("movieInitViewport",    40);
            registerFunction("movieMoveViewportInWorld",  41);
            registerFunction("movieMoveViewportInScreen", 42);
            registerFunction("movieText",            43);
            registerFunction("movieLevelToGame",     44);
            registerFunction("movieSetBgColor",      45);
            registerFunction("movieSetSpxXY",        46);
            registerFunction("movieWait",            47);
            registerFunction("movieShake",           48);
            registerFunction("movieSetSpxAction",    49);
            registerFunction("movieSetVieportSize",  50);
            registerFunction("movieSetJianBian",     51);
            registerFunction("movieSetSpxIsShow",    52);
            registerFunction("jiaoCheng",            53);
            registerFunction("checkKey",             54);
            registerFunction("movieSpxTextEffect",   55);
            // putStack is numbered apart from the others; its values feed the next movieLoad.
            registerFunction("putStack",             100);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This runs even after a failed registration, so the host gets this dispatcher with
        // whatever names were registered before the failure.
        host.setDispatcher(this);
    }

    /**
     * Registers a function name with its label index.
     *
     * @param name  the function name
     * @param label the label index
     * @throws Exception if the name or label is already registered
     */
    protected void registerFunction(String name, int label) throws Exception {
        if (functionIds == null) {
            functionIds = new Hashtable();
        }

        // Names are stored upper-cased, so "print" and "PRINT" collide as duplicates.
        name = name.toUpperCase();

        if (functionIds.containsKey(name)) {
            throw new Exception("方法重名" + name);
        }

        lastId = new Integer(label);

        // Hashtable.contains checks the values, so this rejects a label that another name already
        // uses.
        if (functionIds.contains(lastId)) {
            throw new Exception("方法重号" + label);
        }

        functionIds.put(name, lastId);
    }

    /**
     * Looks up a function label by name.
     *
     * @return the label index, or -1 if not found
     */
    public int lookupFunction(String name) {
        // The name is matched as given, without upper-casing, so only an upper-case name finds its
        // label: "PRINT" gives 2, while "print" gives -1.
        if (functionIds != null) {
            lastId = (Integer) functionIds.get(name);

            // Unknown names, and any name looked up before the table exists, fall through to -1.
            if (lastId != null) {
                return lastId.intValue();
            }
        }

        return -1;
    }

    /**
     * Executes a built-in function by its label.
     *
     * @param scriptId the running script's handle, unused
     * @param label    the label of the function to call
     */
    public void callFunction(int scriptId, int label) {
        // Arguments are read by position from the host, and functions with a result push exactly
        // one int. Labels without a case do nothing and push nothing.
        switch (label) {
            case 1: { // getTime
                // The long millisecond count is cut to its low 32 bits, so the value wraps about
                // every 49.7 days and can be negative. The difference between two reads stays
                // correct for spans under about 24.8 days.
                int time = (int) System.currentTimeMillis();
                host.pushInt(time);

                break;
            }

            case 2: { // print
                // print and println write to standard output, not to the screen.
                String string = host.getString(0);
                System.out.print(string);

                break;
            }

            case 3: { // println
                String string = host.getString(0);
                System.out.println(string);

                break;
            }

            case 4: { // repaint
                display.repaint();

                break;
            }

            case 5: { // sleep
                int ms = host.getInt(0);

                try {
                    // Blocks the thread running the script for ms milliseconds. An interruption is
                    // printed and cuts the wait short. A negative ms throws
                    // IllegalArgumentException, which the same catch prints.
                    Thread.sleep(ms);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            }

            case 6: { // drawLine
                int x1 = host.getInt(0);
                int y1 = host.getInt(1);
                int x2 = host.getInt(2);
                int y2 = host.getInt(3);
                int color = host.getInt(4);
                // Draws straight onto BaseCanvas.currentGraphics, whatever it holds at the time of
                // the call.
                BaseCanvas.currentGraphics.setColor(color);
                BaseCanvas.currentGraphics.drawLine(x1, y1, x2, y2);

                break;
            }

            case 7: { // getSystem
                int type = host.getInt(0);
                int value = 0;
                // Selector 0 gives the screen width and 1 the height. Any other selector gives 0,
                // so exactly one value is pushed in every case.
                switch (type) {
                    case 0: value = ScreenConfig.screenWidth; break;
                    case 1: value = ScreenConfig.screenHeight; break;
                    default: break;
                }
                host.pushInt(value);

                break;
            }

            case 8: { // drawString
                String string = host.getString(0);
                int x = host.getInt(1);
                int y = host.getInt(2);
                int color = host.getInt(3);
                BaseCanvas.currentGraphics.setColor(color);
                BaseCanvas.currentGraphics.drawString(string, x, y, 0);

                break;
            }

            case 9: { // getRandomInt
                int min = host.getInt(0);
                int max = host.getInt(1);
                int value = Geometry.randomInt(min, max);
                host.pushInt(value);

                break;
            }

            case 10: { // screenXToWorldX
                int screenX = host.getInt(0);
                // Pushes the world coordinate that Sprite2.level's view gives for this screen
                // coordinate.
                int worldX = Sprite2.level.getView().screenToWorldX(screenX);
                host.pushInt(worldX);

                break;
            }

            case 11: { // screenYToWorldY
                int screenY = host.getInt(0);
                int worldY = Sprite2.level.getView().screenToWorldY(screenY);
                host.pushInt(worldY);

                break;
            }

            case 12: { // beginScript
                int seqId = host.getInt(0);
                // Opens the batch that the queuing calls which follow, such as talk, wait and the
                // movie calls, will fill. It replaces any batch begun but not yet closed.
                CommandBatch.getInstance().begin(seqId);

                break;
            }

            case 13: { // overScript
                // Needs a matching beginScript before it, since commit works on the batch that
                // beginScript opened.
                CommandBatch.getInstance().commit();

                break;
            }

            case 14: { // playerMoveTo
                int a = host.getInt(0);
                int b = host.getInt(1);
                // The third argument becomes the move type, stored as the command's third value.
                int c = host.getInt(2);
                // These values are passed to addPlayerMoveTo, which converts them with Sprite2.level
                // before queuing.
                CommandBatch.getInstance().addPlayerMoveTo(a, b, c);

                break;
            }

            case 15: { // talk
                int talkId = host.getInt(0);
                CommandBatch.getInstance().addTalk(talkId);

                break;
            }

            case 16: { // objMoveTo
                // The first three arguments pick the actor that will run the move, as the ticks,
                // duration and delay keys PacketQueue passes to findByType; d and e are the
                // payload.
                int a = host.getInt(0);
                int b = host.getInt(1);
                int c = host.getInt(2);
                int d = host.getInt(3);
                int e = host.getInt(4);
                CommandBatch.getInstance().addObjMoveTo(a, b, c, d, e);

                break;
            }

            case 21: { // createNpc
                // The arguments go in order as type, id, x and y into a type 30 command, which
                // GameMain runs once the batch plays.
                int a = host.getInt(0);
                int b = host.getInt(1);
                int c = host.getInt(2);
                int d = host.getInt(3);
                CommandBatch.getInstance().addCreateNpc(a, b, c, d);

                break;
            }

            case 22: { // deleteNpc
                // Queued as a type 31 command, so the NPC is removed when the batch reaches it,
                // not now.
                int npcId = host.getInt(0);
                CommandBatch.getInstance().addDeleteNpc(npcId);

                break;
            }

            case 23: { // screenAppear
                // screenAppear and screenDisappear take the same two arguments; they differ only
                // in whether GameMain builds an add command or a sub command.
                int a = host.getInt(0);
                int b = host.getInt(1);
                CommandBatch.getInstance().addScreenAppear(a, b);

                break;
            }

            case 24: { // screenDisappear
                int a = host.getInt(0);
                int b = host.getInt(1);
                CommandBatch.getInstance().addScreenDisappear(a, b);

                break;
            }

            case 25: { // focusToObj
                // Passed in order to GameMain.createMoveCommand; the resulting command runs only
                // when PacketQueue reaches it.
                int a = host.getInt(0);
                int b = host.getInt(1);
                int c = host.getInt(2);
                int d = host.getInt(3);
                CommandBatch.getInstance().addFocusToObj(a, b, c, d);

                break;
            }

            case 26: { // focusAtObj
                int a = host.getInt(0);
                int b = host.getInt(1);
                int c = host.getInt(2);
                CommandBatch.getInstance().addFocusAtObj(a, b, c);

                break;
            }

            case 27: { // focusToPoint
                int a = host.getInt(0);
                int b = host.getInt(1);
                int c = host.getInt(2);
                CommandBatch.getInstance().addFocusToPoint(a, b, c);

                break;
            }

            case 28: { // objSetDir
                int a = host.getInt(0);
                int b = host.getInt(1);
                int c = host.getInt(2);
                int d = host.getInt(3);
                CommandBatch.getInstance().addObjSetDir(a, b, c, d);

                break;
            }

            case 29: { // showFace
                int a = host.getInt(0);
                int b = host.getInt(1);
                int c = host.getInt(2);
                int d = host.getInt(3);
                CommandBatch.getInstance().addShowFace(a, b, c, d);

                break;
            }

            case 30: { // deleteFace
                int a = host.getInt(0);
                int b = host.getInt(1);
                int c = host.getInt(2);
                CommandBatch.getInstance().addDeleteFace(a, b, c);

                break;
            }

            case 31: { // isEventOver
                // Pushes whatever int SaveManager.isFlagSet returns for the given flag, without
                // turning it into 0 or 1.
                int flag = SaveManager.isFlagSet(host.getInt(0));
                host.pushInt(flag);

                break;
            }

            case 32: { // overEvent
                // Sets the flag at once rather than queuing it, so it takes effect before the
                // commands of an open batch run.
                SaveManager.setFlag(host.getInt(0));

                break;
            }

            case 33: { // wait
                // The pause happens while the batch runs, unlike sleep, which blocks right away.
                int ticks = host.getInt(0);
                CommandBatch.getInstance().addWait(ticks);

                break;
            }

            case 34: { // shanPing
                int frames = host.getInt(0);
                CommandBatch.getInstance().addShanPing(frames);

                break;
            }

            case 35: { // shake
                // Queues a type 35 command with no arguments.
                CommandBatch.getInstance().addShake();

                break;
            }

            case 36: { // createStaticEffect
                int a = host.getInt(0);
                int b = host.getInt(1);
                int c = host.getInt(2);
                int d = host.getInt(3);
                int e = host.getInt(4);
                int f = host.getInt(5);
                CommandBatch.getInstance().addCreateEffect(a, b, c, d, e, f);

                break;
            }

            case 37: { // setObjUsable
                int a = host.getInt(0);
                int b = host.getInt(1);
                int c = host.getInt(2);
                int d = host.getInt(3);
                CommandBatch.getInstance().addNone(a, b, c, d);

                break;
            }

            case 38: { // setGameState
                int state = host.getInt(0);
                CommandBatch.getInstance().addSetGameState(state);

                break;
            }

            case 39: { // movieLoad
                // Takes no argument of its own. The list it passes on is whatever putStack calls
                // collected since the last movieLoad.
                CommandBatch.getInstance().addMovieLoad();

                break;
            }

            case 40: { // movieInitViewport
                int a = host.getInt(0);
                int b = host.getInt(1);
                int c = host.getInt(2);
                int d = host.getInt(3);
                int e = host.getInt(4);
                int f = host.getInt(5);
                CommandBatch.getInstance().addMovieInitViewport(a, b, c, d, e, f);

                break;
            }

            case 41: { // movieMoveViewportInWorld
                // This InWorld call maps to addMovieMoveViewport, while label 42 uses the screen
                // variant with an extra flag.
                int a = host.getInt(0);
                int b = host.getInt(1);
                int c = host.getInt(2);
                int d = host.getInt(3);
                CommandBatch.getInstance().addMovieMoveViewport(a, b, c, d);

                break;
            }

            case 42: { // movieMoveViewportInScreen
                int a = host.getInt(0);
                int b = host.getInt(1);
                int c = host.getInt(2);
                int d = host.getInt(3);
                // Any non-zero fifth argument, whether 1 or -1, sets direct; only 0 clears it.
                boolean direct = host.getInt(4) != 0;
                CommandBatch.getInstance().addMovieMoveViewportScreen(a, b, c, d, direct);

                break;
            }

            case 43: { // movieText
                // Queues CutscenePlayer's text command for textId; nothing happens until
                // PacketQueue reaches it.
                int textId = host.getInt(0);
                CommandBatch.getInstance().addMovieText(textId);

                break;
            }

            case 44: { // movieLevelToGame
                int a = host.getInt(0);
                int b = host.getInt(1);
                CommandBatch.getInstance().addMovieLevelToGame(a, b);

                break;
            }

            case 45: { // movieSetBgColor
                int color = host.getInt(0);
                CommandBatch.getInstance().addMovieSetBgColor(color);

                break;
            }

            case 46: { // movieSetSpxXY
                int a = host.getInt(0);
                int b = host.getInt(1);
                int c = host.getInt(2);
                CommandBatch.getInstance().addMovieSetSpxXY(a, b, c);

                break;
            }

            case 47: { // movieWait
                int duration = host.getInt(0);
                CommandBatch.getInstance().addMovieWait(duration);

                break;
            }

            case 48: { // movieShake
                int type = host.getInt(0);
                CommandBatch.getInstance().addMovieShake(type);

                break;
            }

            case 49: { // movieSetSpxAction
                int a = host.getInt(0);
                int b = host.getInt(1);
                CommandBatch.getInstance().addMovieSetSpxAction(a, b);

                break;
            }

            case 50: { // movieSetVieportSize
                int a = host.getInt(0);
                int b = host.getInt(1);
                int c = host.getInt(2);
                int d = host.getInt(3);
                int e = host.getInt(4);
                CommandBatch.getInstance().addMovieSetViewportSize(a, b, c, d, e);

                break;
            }

            case 51: { // movieSetJianBian
                // The first argument becomes the vertical flag of addMovieSetJianBian, and the
                // second and third become its from and to colours.
                boolean show = host.getInt(0) != 0;
                int a = host.getInt(1);
                int b = host.getInt(2);
                CommandBatch.getInstance().addMovieSetJianBian(show, a, b);

                break;
            }

            case 52: { // movieSetSpxIsShow
                int a = host.getInt(0);
                // Non-zero means true for both flags, so the arguments (3, 1, 0) pass show as true
                // and effect as false.
                boolean show = host.getInt(1) != 0;
                boolean effect = host.getInt(2) != 0;
                CommandBatch.getInstance().addMovieSetSpxIsShow(a, show, effect);

                break;
            }

            case 53: { // jiaoCheng
                int id = host.getInt(0);
                // Queues the command that MenuScreen.createCommand builds for this id.
                CommandBatch.getInstance().addJiaoCheng(id);

                break;
            }

            case 54: { // checkKey
                // Pushes 1 when a key of the mask (DisplayParams' key bits) went down since the
                // last frame, else 0.
                int mask = host.getInt(0);
                host.pushInt(BaseCanvas.screens.isKeyPressed(mask) ? 1 : 0);

                break;
            }

            case 55: { // movieSpxTextEffect
                int a = host.getInt(0);
                int b = host.getInt(1);
                int c = host.getInt(2);
                CommandBatch.getInstance().addMovieSpxTextEffect(a, b, c);

                break;
            }

            case 100: { // putStack
                // Collects a value for the next movieLoad instead of queuing a command. The values
                // stay in CommandBatch across beginScript and overScript.
                int value = host.getInt(0);
                CommandBatch.getInstance().putStack(value);

                break;
            }

            // Labels with no case, such as 17 to 20 and 56 to 99, land here and do nothing.
            default:
                break;
        }
    }
}
