package app.ui.core.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * A resource pack "/rN": the classpath folder rN/, holding one file per entry, named as the code
 * names it ("mainMenu.png", "5.sse", "5003001.sprite").
 */
public class ResourceFile {

	/** Entry bytes by path, kept while the cache is on. */
	private static final Hashtable cache = new Hashtable();
	private static boolean caching;

	private final String pack;

	public ResourceFile(String pack) {
		this.pack = pack;
	}

	/** With the cache on, each entry is read from the jar once; turning it off drops the cache. */
	public static void setCache(boolean on) {
		caching = on;
		if (!on) {
			cache.clear();
		}
	}

	/** The entry, or null when the pack has no entry of that name. */
	public DataBlock getBlock(String name) {
		String path = pack + "/" + name;
		byte[] bytes = (byte[]) cache.get(path);
		if (bytes == null) {
			InputStream in = ResourceFile.class.getResourceAsStream(path);
			if (in == null) {
				return null;
			}
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				in.close();
				bytes = out.toByteArray();
			} catch (IOException e) {
				return null;
			}
			if (caching) {
				cache.put(path, bytes);
			}
		}
		return new DataBlock(bytes);
	}

	/** The entries in the order of names; an absent entry gives null at its place. */
	public DataBlock[] loadBlocks(String[] names) {
		DataBlock[] blocks = new DataBlock[names.length];
		for (int i = 0; i < names.length; i++) {
			blocks[i] = getBlock(names[i]);
		}
		return blocks;
	}
}
