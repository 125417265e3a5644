package app.tiles;

import javax.microedition.lcdui.Graphics;

/**
 * A tile built on a Button with the base image. Paint adds an icon frame chosen by grade.
 * Unlocked tiles also get an arrow frame for the level and a star frame for the stars.
 */
public class ItemSprite extends game.menu.Button {
	
	private static app.ui.sprite.MenuCell baseImage;
	private static app.ui.sprite.MenuCell iconImage;
	private static app.ui.sprite.MenuCell starImage;
	public static app.ui.sprite.MenuCell titleGlyphs;
	public static app.ui.image.SpriteImage fontData;
	public static app.ui.sprite.MenuCell arrowImage;
	/**
	 * Indexed by world - 1, so an unlocked tile needs world 1 to 3. Each pair is the two frames
	 * passed to the Button constructor. For example, world 2 gives 2 and 3.
	 */
	private static final int[][] worldFrames = new int[][] {{0,1},{2,3},{4,5}};
	
	public int cursorId;
	public int level;
	private int grade;
	public int world;
	private int stars;
	public boolean unlocked;
	
	public ItemSprite(app.ui.sprite.MenuCell image,int x,int y,boolean flags)
	{
		super(image,x,y,flags);
	}
	
	private static final int[] iconOffsets = new int[] {-27,-54};
	private static final int[] arrowOffsets = new int[] {0,-28};
	private static final int[] starOffsets = new int[] {0,-4};
	private static final int[] unused = new int[] {-0x1C,-0x30};
	
	/**
	 * Must run before create or paint, since both read these static cells.
	 */
	public static void loadImages()
	{
		int[] ids0 = new int[] 
		{220201,220202,220203,220204,220205,220206};
			
		int[] ids1 = new int[] 
		{220201,220202,220203,220204,220206};
		
		game.FrameLoader.load("/r22", ids0, null, (byte)1, false);
		// The second pass leaves out 220205, which is read back as a sprite image rather than a
		// cell.
		game.FrameLoader.load("/r22", ids1, null, (byte)2, false);
		
		baseImage = game.FrameLoader.loadCell(220201);
		iconImage = game.FrameLoader.loadCell(220202);
		arrowImage = game.FrameLoader.loadCell(220203);
		starImage = game.FrameLoader.loadCell(220204);
		fontData = game.FrameLoader.loadImage(220205);
		titleGlyphs = game.FrameLoader.loadCell(220206);
	}
	
	/**
	 * After this, paint throws until loadImages runs again, because iconImage is dereferenced.
	 */
	public static void releaseImages()
	{
		baseImage = null;
		iconImage = null;
		starImage = null;
		fontData = null;
		arrowImage = null;
	}
	
	public static ItemSprite create(int cursorId,int level,int grade,int world,int stars,boolean unlocked,int x,int y)
	{
		// Locked tiles always use 6 and 6 and never read world.
		int frame1 = unlocked ? worldFrames[world - 1][0]: 6;
		int frame2 = unlocked ? worldFrames[world - 1][1]: 6;
		
		ItemSprite node = new ItemSprite(baseImage,frame1,frame2,false);
		
		node.cursorId = cursorId;
		node.level = level;
		node.grade = grade;
		node.world = world;
		node.stars = stars;
		node.unlocked = unlocked;

		node.setPosition(x, y);
		
		return node;
	}
	
	public void moveTo(int x,int y)
	{
		setPosition(x, y);
	}
	
	public void paint(Graphics g)
	{
		// a level of -1 marks a hidden item
		if (level == -1)
		{
			return;
		}
		
		super.paint(g);
		
		iconImage.draw(g, grade, 0, getX() + iconOffsets[0], getY() + iconOffsets[1]);
		
		if (unlocked)
		{
			// The arrow frame is level - 1, so level 1 draws frame 0.
			arrowImage.draw(g, level - 1, 0, getX() + arrowOffsets[0], getY() + arrowOffsets[1]);
			starImage.draw(g, stars, 0, getX() + starOffsets[0], getY() + starOffsets[1]);
		}
	}

}
