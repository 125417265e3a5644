/*
 * Loads a level's data block from the /r3 resource file into trigger groups, item definitions,
 * frame and sound id tables and several actor lists, then drives per-frame updates, lookups and
 * painting over those lists. load() parses the stream in one fixed sequence, and loadLevelSprites
 * later hands the frameIds and soundIds it filled to FrameLoader. Followers made by spawn or
 * spawnAt join the overlays or sprites list, which updateFollowers, find and the two paint methods
 * walk. Groups, labels and icons come from separate streams through readGroups and readLabels and
 * have their own update, release and paint calls.
 */
package game;

import app.ui.draw.ScreenConfig;
import app.ui.core.io.DataBlock;
import app.ui.draw.data.IntObjectMap;
import app.ui.core.io.ResourceFile;

import app.field.AnimatedProp;
import app.field.MovingSprite;

import game.actor.Enemy;
import game.actor.Follower;
import game.actor.Sprite2;
import game.level.Actor;
import game.level.Door;
import game.level.Platform;
import game.level.SignBoard;
import game.level.SpawnInfo;
import game.level.Spawner;
import game.level.TriggerGroup;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class LevelLoader {

    /**
     * Followers painted by paintBack; spawn and spawnAt append here when isOverlay is false for
     * their type.
     */
    public Vector sprites = new Vector();
    /**
     * Followers painted by paintFront; spawn, spawnAt and find choose this list when isOverlay is
     * true.
     */
    public Vector overlays = new Vector();
    /**
     * Static, so loadIdsFromResource does its loading once for all LevelLoader instances, not once
     * per instance.
     */
    private static boolean dataLoaded;
    /**
     * Empty until readIdTables runs, so loadLevelSprites passes empty arrays if it is called
     * before load().
     */
    private int[] frameIds = new int[0];
    private int[] soundIds = new int[0];
    /**
     * TriggerGroups stored under their own id by readTriggerGroups and looked up by fireTrigger.
     */
    private IntObjectMap triggerGroups;
    /**
     * SpawnInfo entries stored under item.key by readItemDefs and returned by getItemDef.
     */
    private IntObjectMap itemTable;
    /**
     * bullets, effects and enemies are filled in that order from the second block of object lists;
     * bonuses and traps come from the third block.
     */
    public Vector bullets = new Vector();
    public Vector enemies = new Vector();
    public Vector effects = new Vector();
    /**
     * Filled from the first object list; findSprite searches it for type 22 and clearQueues
     * empties it.
     */
    private Vector scripts;
    public Vector bonuses = new Vector();
    public Vector traps = new Vector();
    /**
     * Filled from the last object list; findSprite searches it for type 23 and clearQueues empties
     * it.
     */
    private Vector triggers;
    public Sprite2 player;
    /**
     * Enemies appended by createGroup and readGroups; updateGroups calls onReset on each one.
     */
    public Vector groups = new Vector();
    /**
     * MovingSprites from readLabels; icons holds the AnimatedProps that follow them in the same
     * stream.
     */
    public Vector labels = new Vector();
    public Vector icons = new Vector();

    public LevelLoader() {
        triggerGroups = new IntObjectMap();
        itemTable = new IntObjectMap();
        scripts = new Vector();
        triggers = new Vector();
    }

    /**
     * Type 1 is the player, whatever the ids. Type 6 is looked up with id1 passed on
     * as the findSprite type and id2 as the id. Every other type returns null.
     */
    public Sprite2 findByType(int type, int id1, int id2) {
        Sprite2 found = null;
        switch (type) {
            case 1:
                found = player;
                break;
            case 6:
                found = findSprite(id1, id2);
                break;
            default:
                break;
        }
        return found;
    }

    /**
     * Matches on animation.id. Returns the first match in list order, or null if
     * none matches.
     */
    public Sprite2 findById(Vector list, int id) {
        int size = list.size();
        for (int i = 0; i < size; ++i) {
            Sprite2 s = (Sprite2) list.elementAt(i);
            if (s.animation.id == id) {
                return s;
            }
        }
        return null;
    }

    /**
     * Type 0 returns null and creates nothing. Otherwise the Follower is placed at x,y, runs
     * updateInside once before it is listed, and goes to the end of its list.
     */
    public Follower spawn(int type, int frame, byte direction, int x, int y) {
        if (type == 0) {
            return null;
        }
        Follower follower = Follower.createAt(type, frame, direction, x, y);
        follower.updateInside();
        if (isOverlay(type)) {
            overlays.addElement(follower);
        } else {
            sprites.addElement(follower);
        }
        return follower;
    }

    /**
     * Same flow as spawn, but the Follower is built to follow target instead of being placed at a
     * point.
     */
    public Follower spawnAt(int type, int frame, byte direction, Sprite2 target) {
        if (type == 0) {
            return null;
        }
        Follower follower = Follower.createFollowing(type, frame, direction, target);
        follower.updateInside();
        if (isOverlay(type)) {
            overlays.addElement(follower);
        } else {
            sprites.addElement(follower);
        }
        return follower;
    }

    /**
     * Picks the list spawn would have used for this type, so a follower is only found in the list
     * it was added to.
     */
    public Follower find(int type, int id) {
        Vector list = isOverlay(type) ? overlays : sprites;
        return findIn(list, type, id);
    }

    private Follower findIn(Vector list, int type, int id) {
        // Scans from the end, so when two followers share type and id the most recently added one
        // is returned.
        for (int i = list.size() - 1; i >= 0; --i) {
            Follower f = (Follower) list.elementAt(i);
            if (f.animation.getIndex() == type && f.animation.id == id) {
                return f;
            }
        }
        return null;
    }

    private boolean isOverlay(int type) {
        return false;
    }

    /**
     * Overlays are updated before sprites on every call.
     */
    public void updateFollowers() {
        Sprite2.updateAllAndRemove(overlays);
        Sprite2.updateAllAndRemove(sprites);
    }

    public void paintFront(Graphics g) {
        Sprite2.paintAll(g, overlays);
    }

    public void paintBack(Graphics g) {
        Sprite2.paintAll(g, sprites);
    }

    /**
     * Loads the four listed ids from /r10 twice, with byte 1 and then byte 2, before setting the
     * flag; if either load throws, the flag stays false and a later call tries again.
     */
    public static void loadIdsFromResource() {
        if (dataLoaded) {
            return;
        }
        int[] typeData = new int[]{1100005, 1100006, 1100007, 1100008};
        FrameLoader.load("/r10", typeData, null, (byte) 1, true);
        FrameLoader.load("/r10", typeData, null, (byte) 2, true);
        dataLoaded = true;
    }

    /**
     * The Enemy is reset before setTile places it, then appended to groups so updateGroups reaches
     * it.
     */
    public Enemy createGroup(int type, int x, int y) {
        Enemy group = new Enemy(type);
        group.onReset();
        group.setTile(x, y);
        groups.addElement(group);
        return group;
    }

    /**
     * Empties only scripts and triggers; the other object lists, both maps and the id tables keep
     * what the last load() put there.
     */
    public void clearQueues() {
        scripts.removeAllElements();
        triggers.removeAllElements();
    }

    /**
     * The reads must stay in file order: trigger groups, item defs, id tables, object lists. Any
     * exception is printed and swallowed, which can leave the tables partly filled.
     */
    public void load(String file) {
        try {
            ResourceFile resFile = new ResourceFile("/r3");
            // The level is a named block inside /r3, read whole into memory and parsed from a byte
            // stream.
            DataBlock block = resFile.getBlock(file);
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(block.getBytes()));
            readTriggerGroups(stream);
            readItemDefs(stream);
            readIdTables(stream);
            readObjectLists(stream);
            // Inside the try, so close is skipped when an earlier read throws.
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a short count, then that many TriggerGroups, each reading its own bytes from stream
     * before it is stored; a count of zero or less reads nothing.
     */
    private void readTriggerGroups(DataInputStream stream) throws Exception {
        short count = stream.readShort();
        for (int i = 0; i < count; ++i) {
            TriggerGroup trigger = new TriggerGroup();
            trigger.load(stream);
            triggerGroups.put(trigger.id, trigger);
        }
    }

    /**
     * Same count-then-records layout as readTriggerGroups, with SpawnInfo entries stored under
     * item.key.
     */
    private void readItemDefs(DataInputStream stream) throws Exception {
        short count = stream.readShort();
        for (int i = 0; i < count; ++i) {
            SpawnInfo item = new SpawnInfo();
            item.load(stream);
            itemTable.put(item.key, item);
        }
    }

    /**
     * Reads two length-prefixed int arrays, frameIds then soundIds. loadLevelSprites needs
     * these, so load() must run first.
     */
    private void readIdTables(DataInputStream stream) throws Exception {
        short count = stream.readShort();
        // A negative count makes new int[count] throw NegativeArraySizeException, which load()
        // catches.
        frameIds = new int[count];
        for (int i = 0; i < count; ++i) {
            frameIds[i] = stream.readInt();
        }
        count = stream.readShort();
        soundIds = new int[count];
        for (int i = 0; i < count; ++i) {
            soundIds[i] = stream.readInt();
        }
    }

    /**
     * Reads a short count, then per object a short type tag followed by the object's own data.
     * Every object is read so the stream stays in step, but it is added to target only when
     * flipped is set after loading or ScreenConfig.invertY is true.
     */
    private void readObjects(DataInputStream stream, Vector target) throws Exception {
        short count = stream.readShort();
        for (int i = 0; i < count; ++i) {
            int type = stream.readShort();
            Actor obj = createObject((short) type);
            obj.load(stream);
            if (obj.flipped || ScreenConfig.invertY) {
                target.addElement(obj);
            }
        }
    }

    /**
     * Maps the type tag to an Actor subclass: 17 Door, 22 SignBoard, 23 Spawner, 45 Platform. Any
     * other tag gives null.
     */
    private static Actor createObject(short type) {
        Actor obj = null;
        switch (type) {
            case 17:
                obj = new Door();
                break;
            case 22:
                obj = new SignBoard();
                break;
            case 23:
                obj = new Spawner();
                break;
            case 45:
                obj = new Platform();
                break;
            default:
                break;
        }
        return obj;
    }

    /**
     * Consumes eight count-prefixed lists in order: scripts; bullets, effects, enemies; bonuses,
     * traps and one further list; triggers. The order must match the file, since each list starts
     * with its own count.
     */
    private void readObjectLists(DataInputStream stream) throws Exception {
        readObjects(stream, scripts);
        readObjectTriple(stream, bullets, effects, enemies);
        readObjectTriple(stream, bonuses, traps, new Vector());
        readObjects(stream, triggers);
    }

    private void readObjectTriple(DataInputStream stream, Vector first, Vector second, Vector third) throws Exception {
        readObjects(stream, first);
        readObjects(stream, second);
        readObjects(stream, third);
    }

    /**
     * Order per call: scripts, triggers, bonuses, traps, bullets, effects, enemies.
     */
    public void updateObjects() {
        updateList(scripts);
        updateList(triggers);
        updateList(bonuses);
        updateList(traps);
        updateList(bullets);
        updateList(effects);
        updateList(enemies);
    }

    /**
     * Flipped objects only step. Normal objects step and then apply their transform to their sprite.
     * Both get onReset afterwards.
     */
    private void updateList(Vector list) {
        // size is read once, so objects appended to list during this pass are not visited until
        // the next call.
        int size = list.size();
        for (int i = 0; i < size; ++i) {
            Actor obj = (Actor) list.elementAt(i);
            if (obj.flipped) {
                obj.initDrawable();
            } else {
                obj.reloadDrawable();
                obj.drawable.setTransform(obj.transform);
            }
            obj.onReset();
        }
    }

    public SpawnInfo getItemDef(int id) {
        return (SpawnInfo) itemTable.get(id);
    }

    /**
     * Type 22 searches scripts and type 23 searches triggers by animation.id; any other type
     * returns null. These values match the SignBoard and Spawner tags in createObject.
     */
    public Sprite2 findSprite(int type, int id) {
        Sprite2 found = null;
        switch (type) {
            case 22:
                found = findById(scripts, id);
                break;
            case 23:
                found = findById(triggers, id);
                break;
            default:
                break;
        }
        return found;
    }

    /**
     * Covers five lists; scripts and triggers are left out here, unlike in updateObjects.
     */
    public void updateObjectsInView() {
        Sprite2.updateAndPrune(bonuses);
        Sprite2.updateAndPrune(traps);
        Sprite2.updateAndPrune(bullets);
        Sprite2.updateAndPrune(enemies);
        Sprite2.updateAndPrune(effects);
    }

    /**
     * Returns false when no group is stored under id, otherwise whatever that group's fire()
     * returns.
     */
    public boolean fireTrigger(int id) {
        TriggerGroup entity = (TriggerGroup) triggerGroups.get(id);
        if (entity != null) {
            return entity.fire();
        }
        return false;
    }

    public void paint(Graphics g) {
    }

    /**
     * Passes frameIds and then soundIds from /r9, each with byte 1 and then byte 2, and false as
     * the last argument where loadIdsFromResource passes true.
     */
    public void loadLevelSprites() {
        FrameLoader.load("/r9", frameIds, null, (byte) 1, false);
        FrameLoader.load("/r9", frameIds, null, (byte) 2, false);
        FrameLoader.load("/r9", soundIds, null, (byte) 1, false);
        FrameLoader.load("/r9", soundIds, null, (byte) 2, false);
    }

    /**
     * Reads a short count, then per group a short type followed by the Enemy's own data; unlike
     * createGroup, neither onReset nor setTile is called.
     */
    public void readGroups(DataInputStream stream) throws Exception {
        short count = stream.readShort();
        for (int i = 0; i < count; ++i) {
            short type = stream.readShort();
            Enemy group = new Enemy(type);
            group.readFromStream(stream);
            groups.addElement(group);
        }
    }

    public void updateGroups() {
        updateEach(groups);
    }

    private void updateEach(Vector list) {
        // size is re-read on every pass, so elements appended during the loop are reached in the
        // same call.
        for (int i = 0; i < list.size(); ++i) {
            Sprite2 s = (Sprite2) list.elementAt(i);
            s.onReset();
        }
    }

    /**
     * Two count-prefixed runs, MovingSprite labels then AnimatedProp icons; both lists are
     * appended to and never cleared, so a second call adds to the first.
     */
    public void readLabels(DataInputStream stream) throws Exception {
        short count = stream.readShort();
        for (int i = 0; i < count; ++i) {
            MovingSprite label = new MovingSprite();
            label.load(stream);
            labels.addElement(label);
        }
        count = stream.readShort();
        for (int i = 0; i < count; ++i) {
            AnimatedProp icon = new AnimatedProp();
            icon.load(stream);
            icons.addElement(icon);
        }
    }

    public void updateLabels() {
        updateEach(labels);
        updateEach(icons);
    }

    /**
     * Runs updateAndPrune on labels and then icons, whereas updateLabels only calls onReset on
     * them.
     */
    public void releaseLabels() {
        Sprite2.updateAndPrune(labels);
        Sprite2.updateAndPrune(icons);
    }

    /**
     * Labels are painted before icons, so icons draw over them.
     */
    public void paintLabels(Graphics g) {
        Sprite2.paintVisible(g, labels);
        Sprite2.paintVisible(g, icons);
    }
}
