package app.ui.core.io;

import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ResourceFileTest {

	/** GameCanvas.loadSoundEffect takes null for a sound with no script. */
	@Test
	public void getBlockIsNullForAnAbsentEntry() {
		assertNull(new ResourceFile("/r1").getBlock("0.sse"));
	}
}
