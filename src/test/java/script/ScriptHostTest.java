package script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.field.BattleScene;
import app.play.CutscenePlayer;
import app.ui.core.io.ResourceFile;
import app.ui.draw.BaseCanvas;
import app.ui.draw.ScreenConfig;
import app.ui.input.DisplayParams;
import app.ui.input.ScreenManager;
import game.GameMain;
import game.menu2.CommandData;
import game.menu2.ItemSequence;
import harness.Phone;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScriptHostTest {

	private static ScriptHost host;
	private static StringBuffer pushed = new StringBuffer();

	@BeforeClass
	public static void boot() {
		Phone.boot();
		ScreenConfig.setScreenSize(240, 320);
		host = new ScriptHost() {
			public void pushInt(int value) {
				pushed.append(value).append(' ');
			}
		};
		host.init();
		new ScriptDispatcher(host);
	}

	/** Loads, runs entry 5 and unloads, as GameCanvas.loadSoundEffect does. */
	private static int runEvent(String name) {
		int id = host.loadScript(new ResourceFile("/r29").getBlock(name));
		if (id >= 0) {
			host.runScript(id, 5);
		}
		host.setScriptId(-1);
		host.unloadScript(id);
		return id;
	}

	private static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	private static int cutsceneColour() {
		Image screen = Image.createImage(240, 320);
		CutscenePlayer.getInstance().paint(screen.getGraphics());
		return pixel(screen, 0, 0);
	}

	/**
	 * 9001.sse queues a letterbox fade-in, a command to the player, a colour, a 3-tick movie wait,
	 * a fade-out and a second colour; in the cutscene state they run one after another.
	 */
	@Test
	public void eventScriptRunsThroughTheQueueToTheEnd() {
		GameMain main = GameMain.getInstance();
		GameMain.gameData.player = new BattleScene();
		runEvent("9001.sse");
		assertEquals(2, main.getPhase());

		main.setState((byte) 17);
		// One update starts the player; then fade-in 3, player 2, colour 2, wait 4, fade-out 3.
		for (int i = 0; i < 15; i++) {
			main.update();
		}
		assertEquals(0x0000FF, cutsceneColour());
		main.update();
		assertEquals(0x00FF00, cutsceneColour());
		main.update();
		assertTrue(PacketQueue.getInstance().process());
	}

	/** Built-ins run in order, only from entry 5, with string and int arguments in order. */
	@Test
	public void builtInsGetTheirArgumentsInOrder() throws Exception {
		Image image = Image.createImage(8, 8);
		BaseCanvas.currentGraphics = image.getGraphics();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			runEvent("9002.sse");
		} finally {
			System.setOut(out);
		}
		assertEquals("你好 a b" + System.getProperty("line.separator"), printed.toString("UTF-8"));
		assertEquals(0xFF0000, pixel(image, 2, 3));
		assertTrue(pixel(image, 3, 2) != 0xFF0000);
	}

	/** An unknown built-in or a string without its closing quote makes the whole file bad. */
	@Test
	public void badFileLoadsAsMinusOne() {
		assertEquals(-1, runEvent("9003.sse"));
		assertEquals(-1, runEvent("9004.sse"));
	}

	/** A deleteNpc command (type 31): nothing to start, done at its first check. */
	private static CommandData deleteNpc(int tag, boolean repeat) {
		CommandData cmd = new CommandData(31);
		cmd.tag = (short) tag;
		cmd.repeat = repeat;
		return cmd;
	}

	/** A sequence that moves on to a repeating command runs it at once; the others run once a pass. */
	@Test
	public void aRepeatingCommandStartsInTheSamePass() {
		ItemSequence one = new ItemSequence(1), two = new ItemSequence(2);
		one.setItem(0, deleteNpc(-1, false));
		two.setItem(0, deleteNpc(1, false));
		two.setItem(1, deleteNpc(-1, true));
		PacketQueue queue = PacketQueue.getInstance();
		queue.enqueue(one);
		queue.enqueue(two);
		assertFalse(queue.process());
		assertTrue(queue.process());
		assertTrue(one.isFinished() && two.isFinished());
	}

	/** checkKey pushes whether a key of its mask went down in this frame. */
	@Test
	public void checkKeyPushesTheKeyState() {
		BaseCanvas.screens = ScreenManager.create(new Canvas() {
			protected void paint(Graphics g) {
			}
		}, DisplayParams.of(-6, -7, 0));
		BaseCanvas.screens.keyPressed(Canvas.KEY_NUM5);
		BaseCanvas.screens.onPaint();
		pushed.setLength(0);
		runEvent("9005.sse");
		BaseCanvas.screens.clearKeys();
		assertEquals("1 0 ", pushed.toString());
	}
}
