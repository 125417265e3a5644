package game.menu2;

/**
 * Fixed-size list of CommandData with a cursor and a three-state progress byte: start selects an
 * index and resets the state to 0, setRunning sets 1, and setFinished sets 2. Slots hold null
 * until setItem fills them, and indices are not range-checked.
 */
public class ItemSequence {
	private CommandData[] items;
	private byte state;
	private int index;

	public ItemSequence(int count) {
		items = new CommandData[count];
	}

	public void setItem(int i, CommandData item) {
		this.items[i] = item;
	}
	
	public CommandData getItem(int i) {
		return items[i];
	}
	
	public CommandData getCurrentItem() {
		return this.items[index];
	}
	
	public void start(int i) {
		this.index = i;
		this.state = 0;
	}
	public void setRunning() {
		this.state = 1;
	}
	
	public void setFinished() {
		this.state = 2;
	}
	
	public byte getState() {
		return this.state;
	}
	
	public int getCount() {
		return items.length;
	}
	
	public boolean isFinished() {
		return state == 2;
	}
}
