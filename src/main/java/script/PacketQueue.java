/*
 * Runs queued command sequences one step at a time. process is called repeatedly; each call
 * advances every pending sequence through processOne and drops the sequences that have finished.
 * processOne starts a sequence's current command, polls it for completion, and follows the
 * command's tag to the next slot. execute and checkCommand route a command by the hundreds digit
 * of its type to GameMain, to an actor, or to CutscenePlayer.
 */
package script;

import app.play.CutscenePlayer;
import game.GameMain;
import game.menu2.CommandData;
import game.menu2.ItemSequence;

import java.util.Vector;

/**
 * Runs the queued command sequences, dispatching each command
 * to the handler selected by its type.
 */
public final class PacketQueue {
    // Singleton
    private static PacketQueue instance;
    private Vector pending = new Vector();

    private PacketQueue() {}

    public static PacketQueue getInstance() {
        if (instance == null) instance = new PacketQueue();
        return instance;
    }

    public void clear() {
        pending.removeAllElements();
    }

    public boolean process() {
        // Walking from the end keeps a removal from shifting the sequences not yet visited.
        // Sequences enqueued during this pass wait for the next call, since count is read only
        // once.
        int count = pending.size();
        while (--count >= 0) {
            ItemSequence seq = (ItemSequence) pending.elementAt(count);
            processOne(seq);
            if (seq.isFinished()) {
                pending.removeElement(seq);
            }
        }
        return pending.size() == 0;
    }

    private boolean processOne(ItemSequence seq) {
        if (seq == null) return true;

        CommandData cmd = seq.getCurrentItem();
        // A command type of zero or below does nothing, and the sequence stays on that command.
        if (cmd.type <= 0) return true;

        byte state = seq.getState();

        if (state == 0) {
            execute(cmd);
            seq.setRunning();
            // A repeating command is checked for completion in the same call that starts it. Any
            // other command keeps done false until a later call.
            if (cmd.repeat) state = 1;
        }

        boolean done = false;

        if (state == 1) {
            done = checkCommand(cmd, done);
        }

        CommandData current = seq.getCurrentItem();
        boolean advanced = false;

        // If the current slot now holds a different type, execute or checkCommand has moved the
        // sequence, and this counts as an advance.
        if (cmd.type != current.type) {
            advanced = true;
        } else if (done) {
            short nextTag = cmd.tag;
            // The finished command's tag names the next slot. A tag of -1 from commit, or a slot
            // past the end, ends the sequence.
            if (nextTag < 0 || nextTag >= seq.getCount()) {
                seq.setFinished();
                return true;
            }
            seq.start(nextTag);
            current = seq.getCurrentItem();
            advanced = true;
        }

        // When the new command repeats, this sequence is processed again at once, so it starts in
        // this same call.
        if (advanced && current.repeat) {
            return processOne(seq);
        }

        return false;
    }

    // Dispatch: type / 100 → target
    //   0 = engine, 1-5 = actors, 6 = scene/movie
    private void execute(CommandData cmd) {
        // For example, type 109 gives 1 and goes to the actor that findByType picks from ticks,
        // duration and delay. Type 30 gives 0 and goes to GameMain. Types of 700 and above match
        // no case and run nothing.
        switch (cmd.type / 100) {
            case 0:
                GameMain.getInstance().runCommand(cmd);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                GameMain.gameData.findByType(cmd.ticks, cmd.duration, cmd.delay).runCommand(cmd);
                break;
            case 6:
                CutscenePlayer.getInstance().dispatch(cmd);
                break;
        }
    }

    private boolean checkCommand(CommandData cmd, boolean done) {
        switch (cmd.type / 100) {
            case 0:
                done = GameMain.getInstance().checkCommand(cmd);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                done = GameMain.gameData.findByType(cmd.ticks, cmd.duration, cmd.delay).checkCommand(cmd);
                break;
            case 6:
                done = CutscenePlayer.getInstance().checkCommand(cmd);
                break;
        }
        return done;
    }

    public void enqueue(ItemSequence seq) {
        pending.addElement(seq);
    }
}
