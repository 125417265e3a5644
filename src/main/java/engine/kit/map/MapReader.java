package engine.kit.map;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import app.ui.core.io.DataBlock;

/**
 * Reads a map file: short layers, short columns, short rows, then for each layer, column by
 * column, the rows' shorts (big-endian). The result is indexed [layer][column][row].
 */
public class MapReader {
	public static short[][][] readLayers(DataBlock block) {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(block.getBytes()));
		try {
			short[][][] layers = new short[in.readShort()][in.readShort()][in.readShort()];
			for (int l = 0; l < layers.length; l++) {
				for (int c = 0; c < layers[l].length; c++) {
					for (int r = 0; r < layers[l][c].length; r++) {
						layers[l][c][r] = in.readShort();
					}
				}
			}
			return layers;
		} catch (IOException e) {
			throw new RuntimeException("bad map: " + e);
		}
	}
}
