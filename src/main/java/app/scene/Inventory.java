/*
 * Holds an empty Vector with fixed slot and row counts.
 */
package app.scene;

import java.util.Vector;

public class Inventory {
	private Vector items;
	
	private int slotCount = 3;
	private int rowCount = 5;
	
	public Inventory()
	{
		items = new Vector();
		
	}
}
