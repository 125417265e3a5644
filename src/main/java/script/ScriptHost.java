package script;

import app.ui.core.io.DataBlock;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Loads .sse scripts and runs them, handing each built-in call to the ScriptDispatcher.
 *
 * A script is UTF-8 text, one built-in call a line: the built-in's name (any case) and its
 * arguments, separated by spaces. An argument is a decimal int or a string in double quotes
 * (it may hold spaces, but no quote). A line ":N" starts entry N; calls before the first such
 * line belong to entry 0. Empty lines and lines starting with "#" are skipped.
 */
public class ScriptHost {
    private ScriptDispatcher dispatcher;
    /**
     * Loaded scripts by handle. Each script maps an entry number to its Vector of calls; a call is
     * an Object[] of the built-in's label (Integer) followed by its arguments (Integer or String).
     */
    private Hashtable scripts;
    private int nextHandle;
    private int scriptId;
    /**
     * The call being run, read by getInt and getString.
     */
    private Object[] call;

    public void init() {
        scripts = new Hashtable();
        nextHandle = 0;
        scriptId = -1;
    }

    public void setDispatcher(ScriptDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * Reads a script and links its names to the dispatcher's labels. Returns the script's handle,
     * or -1 when the file is bad: an unknown built-in, a word that is no int, a string without its
     * closing quote or an entry that is no number. Nothing of a bad file is kept.
     */
    public int loadScript(DataBlock block) {
        Hashtable entries = new Hashtable();
        try {
            String text = new String(block.getBytes(), "UTF-8");
            Vector calls = entryCalls(entries, 0);
            int start = 0;
            while (start < text.length()) {
                int end = text.indexOf('\n', start);
                if (end < 0) {
                    end = text.length();
                }
                String line = text.substring(start, end).trim();
                start = end + 1;
                if (line.length() == 0 || line.charAt(0) == '#') {
                    continue;
                }
                if (line.charAt(0) == ':') {
                    calls = entryCalls(entries, Integer.parseInt(line.substring(1).trim()));
                } else {
                    calls.addElement(parseCall(line));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        int handle = nextHandle++;
        scripts.put(new Integer(handle), entries);
        return handle;
    }

    private static Vector entryCalls(Hashtable entries, int entry) {
        Vector calls = (Vector) entries.get(new Integer(entry));
        if (calls == null) {
            calls = new Vector();
            entries.put(new Integer(entry), calls);
        }
        return calls;
    }

    private Object[] parseCall(String line) throws Exception {
        Vector words = new Vector();
        int length = line.length();
        int i = 0;
        while (i < length) {
            char c = line.charAt(i);
            if (c == ' ' || c == '\t') {
                i++;
                continue;
            }
            int end;
            if (c == '"') {
                end = line.indexOf('"', i + 1);
                if (end < 0) {
                    throw new Exception("unclosed string: " + line);
                }
                words.addElement(line.substring(i + 1, end));
                end++;
            } else {
                end = i;
                while (end < length && line.charAt(end) != ' ' && line.charAt(end) != '\t') {
                    end++;
                }
                String word = line.substring(i, end);
                // The first word is the name; every other unquoted word must be an int.
                if (words.size() == 0) {
                    words.addElement(word);
                } else {
                    words.addElement(new Integer(Integer.parseInt(word)));
                }
            }
            i = end;
        }
        // The dispatcher keeps its names in upper case and does not fold them itself.
        int label = dispatcher.lookupFunction(words.elementAt(0).toString().toUpperCase());
        if (label < 0) {
            throw new Exception("unknown built-in: " + line);
        }
        words.setElementAt(new Integer(label), 0);
        Object[] result = new Object[words.size()];
        words.copyInto(result);
        return result;
    }

    /**
     * Runs the calls of one entry in order. A script without that entry does nothing.
     */
    public void runScript(int handle, int entry) {
        Hashtable entries = (Hashtable) scripts.get(new Integer(handle));
        Vector calls = (Vector) entries.get(new Integer(entry));
        if (calls == null) {
            return;
        }
        scriptId = handle;
        for (int i = 0; i < calls.size(); i++) {
            call = (Object[]) calls.elementAt(i);
            dispatcher.callFunction(scriptId, ((Integer) call[0]).intValue());
        }
        call = null;
    }

    public void setScriptId(int id) {
        scriptId = id;
    }

    /** Drops a loaded script; an unknown handle, such as the -1 of a bad file, is ignored. */
    public void unloadScript(int handle) {
        scripts.remove(new Integer(handle));
    }

    /** The argument at index (0 = first) of the built-in being called, which must be an int. */
    public int getInt(int index) {
        return ((Integer) call[index + 1]).intValue();
    }

    /** The argument at index of the built-in being called, which must be a string. */
    public String getString(int index) {
        return (String) call[index + 1];
    }

    /**
     * A built-in's result. The format has no way to read one back, so results are dropped.
     */
    public void pushInt(int value) {
    }
}
