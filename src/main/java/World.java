/*
 * Runs one level of a tile-based maze game: it reads a level resource into a 48×16 tile grid,
 * moves the player and enemies tick by tick, and paints the scrolled view plus a status bar.
 * update() handles input, falling, item pickup and enemy steering. draw() both renders and
 * advances the arrival, exit and death animations, so the integer state field changes in both.
 * Movement is shared through the inner Mover, whose progress counter places an actor between grid
 * tiles for drawing and collision. save() and load() write and read the changing part of the world
 * in one fixed field order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class World
{

	 /**
	  * Shared by every World; the constructor creates all four once, keyed on pickupSound still
	  * being null.
	  */
	 static SoundPlayer pickupSound;
	 static SoundPlayer stenkaSound;
	 static SoundPlayer teleportSound;
	 static SoundPlayer crySound;
	/**
	 * Index order matters: steerEnemy stores 0 to 3 as left, right, up, down and maps them through
	 * this array, and its openDirs mask uses bits 1, 2, 4 and 8 in the same order.
	 */
	public static int directions[] =
	{
		Canvas.LEFT,Canvas.RIGHT,Canvas.UP,Canvas.DOWN
	};

	/**
	 * Phase code: 0 playing, 6 playing with every item taken, 1 arriving at spawn, 4 leaving
	 * through the goal, 2 caught by an enemy, 3 dead (isDead), 5 finished (isLevelDone), 7 idle.
	 * The changes 1 to 0 or 6, 4 to 5 and 2 to 3 happen in draw(); the rest happen in update() and
	 * collectItem().
	 */
	int state;


	/**
	 * Ticks since the state last changed; update() increments it on every unpaused call, and the
	 * animations in draw() pick frames by it.
	 */
	int stateTime;

	int width;
	int height;


	/**
	 * (level - 1) / 2, passed to steerEnemy as hunger; for example, level 5 gives 2.
	 */
	int difficulty;

	int gameMode;

	/**
	 * Indexed [column][row]. The low six bits pick a tile graphic whose movement type comes from
	 * BitmapKeeper.tileData, and bit 0x40 marks an uncollected item on that cell.
	 */
	int tiles[][];

	/**
	 * Count of 0x40 flags still set; reaching 0 opens the goal (state 6).
	 */
	int itemsLeft;
	int enemyCount;

	Mover player;

	Mover enemies[];

	/**
	 * Per enemy: used as steering behaviour and sprite row, and kind 0 also gets slower delays.
	 */
	int enemyKinds[];
	Point goal;
	Point spawn;
	Point enemySpawns[];

	/**
	 * Parallel arrays: once itemsLeft drops to triggerAt[i] or below, cell (triggerCol[i],
	 * triggerRow[i]) is overwritten with triggerTile[i].
	 */
	int triggerCount;
	int triggerCol[];
	int triggerRow[];
	int triggerAt[];
	int triggerTile[];

	/**
	 * falling is set when the player starts a drop. landTimer counts down from 3 to -1 after
	 * landing, and falling clears only when it passes 0; -1 means no landing is in progress.
	 */
	boolean falling;
	int landTimer;

	/**
	 * heldDir is the direction currently requested through setInput, or 0 for none. lastDir is the
	 * last direction started or reversed into; it is reused when the held one is blocked and
	 * decides left or right facing frames.
	 */
	int heldDir;
	int lastDir;
	int animFrame;
	int enemyFrame;
	int pulseFrame;

	Random random;

	/**
	 * Two off-screen images holding the cached tile layer; draw() swaps them when the view scrolls
	 * and copies the old one across at an offset.
	 */
	Image backBuffer;
	Image frontBuffer;

	Font font;


	/**
	 * cachedOrigin is the tile column and row at the top-left of backBuffer; cacheValid false
	 * forces a full repaint of the cache on the next draw.
	 */
	boolean cacheValid;
	Point cachedOrigin;
	int cacheAge;

	private boolean paused;

	/**
	 * Grid-stepping actor: pos is the tile it left, vel the unit step under way, and progress the
	 * ticks spent on that step. A step lands after xDelay ticks horizontally or yDelay vertically.
	 * A negative progress means the step was reversed and the actor is heading back to pos.
	 */
	private final class Mover
	{

		public Point pos;

		public Point vel;
		public int progress;
		int dir;
		int xDelay;
		int yDelay;

		/**
		 * x and y are the tick counts for a horizontal and a vertical step.
		 */
		Mover(int x, int y)
		{
			dir=Canvas.DOWN;
			pos =new Point(0,0);
			vel =new Point(0,0);

			xDelay=x;
			yDelay=y;
		}

		/**
		 * Moves straight to a tile and cancels any step, facing down.
		 */
		final void place(int x, int y)
		{
			pos.x=x;
			pos.y=y;

			vel.x=0;
			vel.y=0;

			dir=Canvas.DOWN;
			progress=0;
		}

		/**
		 * Each call adds 1 to a nonzero progress. Going forward, once progress reaches the delay,
		 * pos moves one tile and progress resets. Example with xDelay 4: startMove sets 1,
		 * advances give 2, 3, 4, and the third advance moves pos. A reversed step counts -2, -1, 0
		 * and ends without moving pos. When progress is 0 the velocity is cleared, so a finished
		 * step never repeats.
		 */
		final void advance()
		{
			if(progress!=0)
			{
				progress++;
				if(vel.x!=0&&progress>=xDelay)
				{

					progress=0;

					pos.x+=vel.x;
				}
				if(vel.y!=0&&progress>=yDelay)
				{

					progress=0;

					pos.y+=vel.y;
				}
			}

			if(progress==0)
			{
				vel.x=0;
				vel.y=0;
			}
		}

		/**
		 * Starts a one-tile step from pos. Progress starts at 1 rather than 0 so advance() and
		 * distance() treat the actor as moving. An unknown direction leaves vel at zero and dir at
		 * 0.
		 */
		final void startMove(int newDir)
		{
			vel.x=0;
			vel.y=0;

			progress=1;

			if(newDir==Canvas.LEFT)
				vel.x=-1;
			if(newDir==Canvas.RIGHT)
				vel.x=1;
			if(newDir==Canvas.UP)
				vel.y=-1;
			if(newDir==Canvas.DOWN)
				vel.y=1;

			dir=currentDir();
		}

		/**
		 * Direction of travel, taking reversal into account: with vel.x 1 and progress -2 the
		 * product is negative, so LEFT. Returns 0 when not moving.
		 */
		final int currentDir()
		{
			if(vel.x!=0)
			{
				if(vel.x*progress>0)
					return Canvas.RIGHT;
				return Canvas.LEFT;
			}
			if(vel.y!=0)
			{
				if(vel.y*progress>0)
					return Canvas.DOWN;
				return Canvas.UP;
			}
			return 0;
		}

		/**
		 * Turns round mid-step without changing pos or vel; advance() then counts back to 0 and
		 * the actor ends on pos. Reversing twice heads forward again.
		 */
		final void reverse()
		{
			progress=-progress;

			dir=opposite(dir);
		}

		/**
		 * Ticks into the current step in either direction; 0 means the actor stands on pos.
		 * Drawing and overlaps scale the offset toward ahead() by distance / delay.
		 */
		final int distance()
		{
			return Math.abs(progress);
		}

		/**
		 * Tile the current step leads to; equals pos when standing still.
		 */
		final Point ahead()
		{
			return new Point(pos.x+vel.x,pos.y+vel.y);
		}

	}

	/**
	 * Returns 0 for anything that is not a direction, including 0.
	 */
	final int opposite(int dir)
	{
		switch(dir)
		{
		case Canvas.UP:
			return Canvas.DOWN;

		case Canvas.LEFT:
			return Canvas.RIGHT;

		case Canvas.RIGHT:
			return Canvas.LEFT;

		case Canvas.DOWN:
			return Canvas.UP;
		}
		return 0;
	}

	/**
	 * Movement type of a cell: strips the 0x40 item flag and looks the graphic up in
	 * BitmapKeeper.tileData. There is no bounds check, so callers test x and y first.
	 */
	final int tileType(int x, int y)
	{
		return BitmapKeeper.tileData[tiles[x][y]&63];
	}

	final int tileAt(Point pt)
	{
		return tileType(pt.x, pt.y);
	}

    /**
     * Allocates fixed room for 12 enemies, 12 triggers and a 48×16 grid, so a level file must not
     * exceed these. Any exception is logged and leaves a partly built world.
     */
    public World(int level)
    {
    	try {
    		falling=false;
			landTimer=-1;
			state=7;
			heldDir=0;
			lastDir=0;
			animFrame=0;
			enemyFrame=0;
			pulseFrame=0;
			random = new Random();
			backBuffer=null;
			frontBuffer=null;
			cachedOrigin = new Point(0, 0);
			cacheAge=0;
			paused=false;
			// Player steps take 4 ticks horizontally and 8 vertically; the enemy delays set below
			// are replaced per kind in loadLevel.
			player	= new Mover(4, 8);
			enemies=new Mover[12];

			enemyKinds=new int[12];
			goal = new Point(0, 0);

			spawn= new Point(0, 0);

			enemySpawns=new Point[12];

			triggerCol=new int[12];
			triggerRow=new int[12];
			triggerAt=new int[12];
			triggerTile=new int[12];

			tiles=new int[48][16];

    		if(pickupSound==null)
    		{
    			stenkaSound = new SoundPlayer("/stenka.amr");
    			pickupSound = new SoundPlayer("/pickup.amr");
    			teleportSound = new SoundPlayer("/teleport.amr");
    			crySound = new SoundPlayer("/cry.amr");
    		}
		for(int idx = 0; idx < 12; idx++)
		{
			enemies[idx] = new Mover(5, 10);
			enemySpawns[idx] = new Point(0, 0);
		}

		// loadLevel sets state 1, but state is put back to 7 below, so nothing moves until
		// restart() sets state 1 again.
		loadLevel(level);
		difficulty=(level-1)/2;
		gameMode = GameScreen.gameMode;

		state=7;


		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    	} catch (Exception e) {
    		GameCanvas.logError("CWorld.CWorld", e);
    	}
    }

    /**
     * Reads /Level<n>.bin byte by byte in this order: tileset id, width, height, player column and
     * row (also the respawn point), goal column and row, and width×height tile bytes row by row.
     * Then come the enemy count with column, row and kind for each, and the trigger count with
     * column, row, item threshold and new tile for each.
     */
    final void loadLevel(int level)
    {
    	try  {
    			InputStream in;
    		int i;

    		in = new Object().getClass().getResourceAsStream("/Level"+level+".bin");
    		i=in.read ();
    		BitmapKeeper.loadTiles(i);

    		width = in.read();
			height = in.read();

			player.pos.x = in.read();
    		player.pos.y = in.read();

    		spawn.x = player.pos.x;
    		spawn.y = player.pos.y;

    		goal.x = in.read();
    		goal.y = in.read();

			// The file stores rows outermost, while tiles is indexed [column][row].
			for (int y = 0; y < height; y++)
	            for (int x = 0; x < width; x++)
	            	tiles[x][y] = in.read();

			itemsLeft = 0;
    		for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    if ((tiles[x][y] & 0x40) != 0) {
                         itemsLeft++;
                    }
                }
            }
			// Must be 12 or fewer to fit the arrays sized in the constructor.
			enemyCount =in.read();

			for (int n = 0; n < enemyCount; n++)
			{
				enemies[n].pos.x =in.read();
				enemies[n].pos.y =in.read();
				enemies[n].progress=n;

				enemySpawns[n].x=enemies[n].pos.x;
				enemySpawns[n].y=enemies[n].pos.y;

				// Kind 0 enemies move slower: 6 ticks per horizontal step and 12 per vertical
				// step, against 5 and 10 for other kinds.
				enemyKinds[n] = in.read();
	            if (enemyKinds[n] == 0) {
	                enemies[n].xDelay = 6;
	                enemies[n].yDelay = 12;
	            } else {
	                enemies[n].xDelay = 5;
	                enemies[n].yDelay = 10;
	            }
			}

			// Also limited to 12 by the trigger arrays.
			triggerCount=in.read();

			for (int n = 0; n < triggerCount; n++)
			{
				triggerCol[n] = in.read();
		        triggerRow[n] = in.read();
	            triggerAt[n] = in.read();
	            triggerTile[n] = in.read();
			}
			in.close();

			// Forces draw() to repaint the whole tile cache for the new grid.
			cacheValid=false;
			state=1;
			stateTime=0;

    	} catch (Exception e) {
    		GameCanvas.logError("CWorld.LoadWorld", e);
    	}

    }

    /**
     * Paints one frame: the black playfield above a 35-pixel status bar, the cached tile layer,
     * item sprites, portal and player animations by state, enemies, and the lives and score text.
     * It also advances the timed changes of states 1, 2 and 4, so the game only moves past them
     * while frames are drawn.
     */
    public final void draw(Graphics gr, int screenW, int screenH)
    {
    	try{

		int viewH = screenH-35;
		cacheAge++;

	    gr.setClip(0, 0, screenW, viewH);
	    gr.setColor(0x000000);
	    gr.fillRect(0, 0, screenW, viewH);

	    // What's the smallest I/we can get away with?
        int drawW = Math.min(width, screenW / 16 + 2);
        // Cells are 16 by 35 pixels. The cache holds enough cells to cover the view plus two
        // spare, capped at the level size, and the images are created once at that size.
        int drawH = Math.min(height, viewH / 35 + 2);

        // Create the image if it doesn't exist
        if (backBuffer == null) {
        	backBuffer = Image.createImage(drawW * 16, drawH * 35);
		}
		if(frontBuffer == null)
		{
        	frontBuffer = Image.createImage(drawW * 16, drawH * 35);
		}

        // Player pixel position: the position is scaled by 16 to keep fractions of a tile,
        // multiplied by the cell size and shifted back. Example: pos.x 3, vel.x 1, distance 2,
        // xDelay 4 gives 48 + 32/4 = 56 sixteenths, and 56×16 >> 4 = 56 pixels, halfway between
        // columns 3 and 4.
        int offX = ((player.pos.x << 4) + ((player.vel.x << 4) * player.distance()) / player.xDelay) * 16 >> 4;
        int offY = ((player.pos.y << 4) + ((player.vel.y << 4) * player.distance()) / player.yDelay) * 35 >> 4;

        // Where to focus the view.
        int viewX = player.pos.x - (drawW - 1) / 2 - ((player.vel.x< 0) ? 1 : 0);
        // First cached column and row, centred on the player. While moving left or up the range
        // starts one tile earlier so the cell being entered is already cached; the range is then
        // clamped inside the map.
        int viewY = player.pos.y - (drawH - 1) / 2 - ((player.vel.y< 0) ? 1 : 0);

        // Clip it to the map extents
        if (viewX < 0) viewX = 0;
        if (viewY < 0) viewY = 0;
        if (viewX > width - drawW) viewX = width - drawW;
        if (viewY > height - drawH) viewY = height - drawH;

        // Which tiles the map cache-buffer draws
        int startX = viewX;
        int endX = viewX + drawW;
        int startY = viewY;
        int endY = viewY + drawH;

        // Map-to-screen pixel offset that centres the player's cell. The clamps stop the map edge
        // from scrolling into view, and a map narrower than the screen is pinned to 0. Example:
        // with a 176-pixel screen and width 48, drawX never goes below 176 − 768 = −592.
        int drawX = screenW / 2 - offX - 8;
        int drawY = viewH / 2 - offY - 17;

        if (drawX < (screenW - width * 16)) {
            drawX = screenW - width * 16;
        }
        if (drawX > 0) {
            drawX = 0;
        }
        if (drawY < (viewH - height * 35)) {
            drawY = viewH - height * 35;
        }
        if (drawY > 0) {
            drawY = 0;
        }

        // The cache is rebuilt only when the cached tile range moved or was invalidated.
        if (!cacheValid ||
            (cachedOrigin.x != startX) ||
            (cachedOrigin.y != startY)) {
            cacheAge = 0;
            int nChangeX = cachedOrigin.x - startX;
            int nChangeY = cachedOrigin.y - startY;

            // Swaps the buffers and copies the old image shifted by the change in origin, so only
            // newly exposed cells need drawing. Example: the view moves one column right, nChangeX
            // is −1, the old image lands 16 pixels to the left, and column endX − 1 is repainted.
            Image temp = frontBuffer;
            frontBuffer = backBuffer;
            backBuffer = temp;

            Graphics tempgr = backBuffer.getGraphics ();
            tempgr.drawImage(frontBuffer, nChangeX * 16, nChangeY * 35, Graphics.TOP | Graphics.LEFT);

            int x, y;
            int x2, y2;
            int xDest, yDest;

            // New row and/or column of tiles.

            if (nChangeX != 0) {
                // A single column and a single row are repainted here; the full loop below covers
                // an invalid cache.
                x = (nChangeX > 0) ? (startX) : (endX - 1);

                for (y2 = startY, yDest = 0;
                        y2 < endY; y2++, yDest++) {
                    drawCell(tempgr, (x - startX) * 16, yDest * 35, tiles[x][y2] & 63);
                }
            }

            if (nChangeY != 0) {
                y = (nChangeY > 0) ? (startY) : (endY - 1);

                for (x2 = startX, xDest = 0;
                        x2 < endX; x2++, xDest++) {
                    drawCell(tempgr, xDest * 16, (y - startY) * 35, tiles[x2][y] & 63);
                }

            }

            // The cache is invalid, so redraw the entire thing.

            if (!cacheValid) {
                // Full repaint after loadLevel, load, restart or a trigger changed a cell.
                for (x = startX, xDest = 0;
                        x < endX; x++, xDest++) {
                    for (y = startY, yDest = 0;
                            y < endY; y++, yDest++) {
                        drawCell(tempgr, xDest * 16, yDest * 35, tiles[x][y] & 63);
                    }
                }

                cacheAge=2;
            }

            cacheValid = true;
            cachedOrigin.x = startX;
            cachedOrigin.y = startY;
        }

        gr.setClip (0, 0, screenW, viewH);
        gr.drawImage (backBuffer, drawX + startX * 16, drawY + startY * 35, Graphics.TOP | Graphics.LEFT);
        gr.setClip (0, 0, screenW, viewH);

        // Items are drawn over the cached tiles on every frame, so collecting one needs no cache
        // repaint. pulseFrame 0 to 7 selects frames 0, 0, 1, 1, 2, 2, 1, 1, drawn 5 pixels below
        // the cell top.
        for (int x = startX; x < endX; x++) {
            for (int y = startY; y < endY; y++) {
                if ((tiles[x][y] & 0x40) != 0) {
                    BitmapKeeper.drawFrame(gr, BitmapKeeper.getItems (), drawX + x * 16,
                        drawY + y * 35 + 5, pulseFrame < 6 ? pulseFrame / 2 : 4 - pulseFrame / 2, 0, 16, 23);
                }
            }
        }

        pulseFrame = (pulseFrame + 1) % 8;

	    // The goal portal grows over the first four ticks after the last item: 35 × stateTime >> 2
	    // gives heights 0, 8, 17 and 26 pixels, then the full 35.
	    if (state == 6)
	    {
	    	if (stateTime < 4)
	    		BitmapKeeper.drawFrame(gr, BitmapKeeper.getPortal (), drawX + goal.x * 16 - 8, drawY + goal.y * 35, 0, 0, 32, 35 * stateTime >> 2);
	    	else
	    		BitmapKeeper.drawFrame(gr, BitmapKeeper.getPortal (), drawX + goal.x * 16 - 8, drawY + goal.y * 35, 0, 0, 32, 35);
	    }

	    // Arrival sequence: the portal opens during ticks 0 to 3, the player appears with frames 7
	    // down to 4 during ticks 4 to 7, and the portal closes during ticks 8 to 12. At tick 12
	    // play starts, in state 6 if the level already has no items.
	    if (state == 1)
	    {
	    	if (stateTime < 4)
	    		BitmapKeeper.drawFrame(gr, BitmapKeeper.getPortal (), drawX + spawn.x * 16 - 8, drawY + spawn.y * 35, 0, 0, 32, 35 * stateTime >> 2);
	    	else if (stateTime < 8)
	    	{
	    		BitmapKeeper.drawFrame(gr, BitmapKeeper.getPortal (), drawX + spawn.x * 16 - 8, drawY + spawn.y * 35, 0, 0, 32, 35);
	    		BitmapKeeper.drawFrame(gr, 	BitmapKeeper.getIli(), drawX + offX - 2, drawY + offY, 11 - stateTime, 4, 20, 29);
	    	}
	    	else if (stateTime <= 12)
	    	{
	    		BitmapKeeper.drawFrame(gr, BitmapKeeper.getPortal(), drawX + spawn.x * 16 - 8, drawY + spawn.y * 35, 0, 0, 32, 35 * (12 - stateTime) >> 2);
	    		BitmapKeeper.drawFrame(gr, 	BitmapKeeper.getIli(), drawX + offX - 1, drawY + offY, 8, 5, 20, 29);
	    		if (stateTime == 12)
	    		{
	    			state = 0;
	    			if (itemsLeft <= 0)
	    				state = 6;
	    			stateTime = 0;
	    			player.dir = Canvas.RIGHT;
	    			landTimer = -1;
	    			falling = false;
	    		}
	    	}
	    }

		if (state==4)
		{
	    	// Exit sequence: the player sinks into the goal portal with frames 0 to 3, the portal
	    	// shrinks during ticks 4 to 8, and after tick 9 the level counts as done.
	    	if (stateTime<4)
	    	{
	    		 BitmapKeeper.drawFrame(gr, BitmapKeeper.getPortal( ), drawX+goal.x*16-8, drawY+goal.y*35, 0, 0, 32, 35);
	    		 BitmapKeeper.drawFrame(gr, 	BitmapKeeper.getIli(), drawX+offX-2, drawY+offY, stateTime, 4, 20, 29);
	    	}
	    	else if (stateTime<9)
	    		 BitmapKeeper.drawFrame(gr, BitmapKeeper.getPortal( ), drawX+goal.x*16-8, drawY+goal.y*35, 0, 0, 32, 35*(9-stateTime)>>2);
	    	else if (stateTime>9)
	    	{
	    		state=5;
	    		stateTime=0;
	    	}
		}

		/* Draw the enemies */
  for (int y = 0; y < enemyCount; y++){
			// The enemy sprite column is enemyFrame plus 6 per facing (right or none 0, left 1, up
			// 2, down 3), and the sprite row is the enemy's kind. The pixel position uses the same
			// sixteenths interpolation as the player.
			BitmapKeeper.drawFrame(gr, 		BitmapKeeper.getMonster(),
							drawX+((((enemies[y].pos.x<<4)+((enemies[y].vel.x<<4)*enemies[y].distance()/enemies[y].xDelay))*16)>>4)-4,
							drawY+((((enemies[y].pos.y<<4)+((enemies[y].vel.y<<4)*enemies[y].distance()/enemies[y].yDelay))*35)>>4)+2,
							enemyFrame+6*(enemies[y].dir==Canvas.LEFT?1:(enemies[y].dir==Canvas.UP?2:(enemies[y].dir==Canvas.DOWN?3:0))),
							enemyKinds[y], 25,34);
}

		/* Our Hero */
  if (state==0 || state==6)
  {
  	// Three cases: falling but now standing (landing, frame taken from landTimer), still falling
  	// (a two-frame loop), or walking by facing. Left-facing walk frames count down from 7, except
  	// the idle value 8, which is used as is.
  	if (falling&&!canFall(player))
	    if (lastDir==Canvas.LEFT)
	    			BitmapKeeper.drawFrame(gr, 	BitmapKeeper.getIli(), drawX+offX-2, drawY+offY, 7-(landTimer>>1), 3, 20, 29);
	    else
	    			BitmapKeeper.drawFrame(gr, 	BitmapKeeper.getIli(), drawX+offX-2, drawY+offY, 3-(landTimer>>1), 3, 20, 29);
	 else if (falling)
	    if (lastDir==Canvas.LEFT)
	    			BitmapKeeper.drawFrame(gr, 	BitmapKeeper.getIli(), drawX+offX-2, drawY+offY, animFrame%2+4, 3, 20, 29);
	    else
	    			BitmapKeeper.drawFrame(gr, 	BitmapKeeper.getIli(), drawX+offX-2, drawY+offY, animFrame%2, 3, 20, 29);
    else{
    	switch (player.dir)
    	{
	    case Canvas.UP:
	    			BitmapKeeper.drawFrame(gr, 	BitmapKeeper.getIli(), drawX+offX-2, drawY+offY, animFrame, 0, 20, 29);
	    	    break;

	    case Canvas.LEFT:
	    			BitmapKeeper.drawFrame(gr, 	BitmapKeeper.getIli(), drawX+offX-2, drawY+offY, animFrame>=8?animFrame:7-animFrame, 2, 20, 29);
	    	    break;

	    case Canvas.RIGHT:
	    			BitmapKeeper.drawFrame(gr, 	BitmapKeeper.getIli(), drawX+offX-2, drawY+offY, animFrame, 1, 20, 29);
	    	    break;

	    case Canvas.DOWN:
	    			BitmapKeeper.drawFrame(gr, 	BitmapKeeper.getIli(), drawX+offX-2, drawY+offY, animFrame, 0, 20, 29);
	    	    break;
    	}
	    }
  }

  if (state==2 || state==3)
  {
  	// While the caught player is still dropping, stateTime is held at 0, so the death animation
  	// starts only after landing. It then loops over 8 frames and sets state 3 at tick 20.
  	if (falling&&canFall(player))
  	{
	    if (lastDir==Canvas.LEFT)
	    			BitmapKeeper.drawFrame(gr, 	BitmapKeeper.getIli(), drawX+offX-1, drawY+offY, animFrame%2+4, 3, 20, 29);
	    else
	    			BitmapKeeper.drawFrame(gr, 	BitmapKeeper.getIli(), drawX+offX-1, drawY+offY, animFrame%2, 3, 20, 29);
	    stateTime = 0;
  	}
	    	else{
	    		BitmapKeeper.drawFrame(gr, 		BitmapKeeper.getIli(), drawX+offX-1, drawY+offY, stateTime%8, 5, 20, 29);
	        	if(stateTime>=20)
	    			state = 3;
	    	}
	    }
	    gr.setClip (0, 0, screenW, screenH);
      BitmapKeeper.drawStatusBar(gr );
	    gr.setFont(font);
	    gr.setColor(0x000000);
	    // Lives are shown as a single digit, capped at 9.
	    gr.drawString(""+Math.min(GameScreen.lives,9), 75, viewH+23, Graphics.BASELINE | Graphics.LEFT );
	    gr.drawString(""+GameScreen.score, 148, viewH+18, Graphics.BASELINE | Graphics.HCENTER );
	   
    	}catch (Exception e) {
    GameCanvas.logError("CWorld.Draw",e);
    	}
    	}

    /**
     * Paints one 16×35 tile graphic; callers mask off the item flag first.
     */
    final void drawCell(Graphics g, int x, int y, int tile)
    {
    	BitmapKeeper.drawFrame(g, BitmapKeeper.getTiles(),  x, y, tile, 0, 16, 35);
    }

    /**
     * Returns false when the cell holds no item. Otherwise it clears the flag, adds 10 points,
     * opens the goal when none remain and applies triggers. A trigger rewrites its cell on every
     * pickup once the count is at or below its threshold, and the pickup that lands exactly on a
     * threshold plays stenkaSound instead. The last item plays neither sound, because the switch
     * to state 6 makes update() play the teleport sound.
     */
    final boolean collectItem(int x, int y)
    {
    	if ((tiles[x][y] & 0x40) != 0) {
           tiles[x][y] -= 0x40;
           itemsLeft--;
           GameScreen.score+=10;
           if (itemsLeft <= 0) {
               state = 6;
               stateTime = 0;
           }
           boolean dingToStenka = false;
           for (int i = 0; i < triggerCount; i++)
           {
               if (itemsLeft <= triggerAt[i])
               {
                   tiles[triggerCol[i]][triggerRow[i]] =
                    triggerTile[i];
                   // The changed cell lives in the cached tile layer, so the cache must be
                   // rebuilt.
                   cacheValid = false;
                   if (itemsLeft == triggerAt[i])
                   {
                       dingToStenka = true;
                   }
               }
           }

           if (GameCanvas.soundEnabled && (itemsLeft>0))
           {
               if(dingToStenka)
               {
                   stenkaSound.playSound(1);
               } else
               {
                   pickupSound.playSound(1);
               }
           }
           return true;
       }

	    	return false;

    }

    /**
     * Positions are compared in sixteenths of a tile, so two movers touch when they are within
     * half a tile on both axes. Example: a player standing on column 3 (48) and an enemy halfway
     * from column 2 to 3 (32 + 8 = 40) differ by 8 and overlap.
     */
    final boolean overlaps(Mover m1, Mover m2)
    {
    	if (Math.abs(((m1.pos.x<<4)+((m1.vel.x<<4)*m1.distance()/m1.xDelay))-((m2.pos.x<<4)+((m2.vel.x<<4)*m2.distance()/m2.xDelay)))>8) return false;
    	if (Math.abs(((m1.pos.y<<4)+((m1.vel.y<<4)*m1.distance()/m1.yDelay))-((m2.pos.y<<4)+((m2.vel.y<<4)*m2.distance()/m2.yDelay)))>8) return false;

    	return true;
    }

    /**
     * Chooses the next step for enemy n, which is standing on a tile. Candidates are collected as
     * indexes into directions, with duplicates weighting a choice, and openDirs records which
     * directions were found open. behavior is the enemy's kind and hunger is difficulty.
     */
    final void steerEnemy(int n, int behavior, int hunger)
    {

		int opt[] = new int[16];
		int numOpt = 0;
		int openDirs = 0;


		switch(behavior)
		{
		case 0:
			// Kind 0 drops when its cell has movement type 0. Sideways moves need a neighbour of
			// type 5 or less and a current cell other than 5. A type 0 neighbour gets one entry,
			// removed again on roughly half the calls though openDirs keeps it; other neighbours
			// get two. Up gets two entries and down one.
			if (tileAt(enemies[n].pos)==0)
			{
				enemies[n].startMove(Canvas.DOWN);
				return;
			}
			if ((enemies[n].pos.x>0)&&(tileType(enemies[n].pos.x-1,enemies[n].pos.y)<=5)&&(tileAt(enemies[n].pos)!=5))
			{
				opt[0]=0;
				numOpt++;
				openDirs++;
				if (tileType(enemies[n].pos.x-1,enemies[n].pos.y)>0)
				{
					opt[1]=0;
					numOpt++;
				}
				else
					if (random.nextInt()%2==0)
						numOpt--;
			}
			if ((enemies[n].pos.x<width-1)&&(tileType(enemies[n].pos.x+1,enemies[n].pos.y)<=5)&&(tileAt(enemies[n].pos)!=5))
			{
				opt[numOpt]=1;
				numOpt++;
				openDirs += 2;
				if (tileType(enemies[n].pos.x+1,enemies[n].pos.y)>0)
				{
					opt[numOpt]=1;
					numOpt++;
				}
				else
					if (random.nextInt()%2==0)
						numOpt--;
			}
			if ((enemies[n].pos.y>0)&&((tileAt(enemies[n].pos)==2)||(tileAt(enemies[n].pos)==4)||(tileAt(enemies[n].pos)==5)))
			{
				opt[numOpt]=2; numOpt++;
				opt[numOpt]=2; numOpt++;
				openDirs += 4;
			}
			if ((enemies[n].pos.y<height-1)&&((tileAt(enemies[n].pos)==3)||(tileAt(enemies[n].pos)==4)||(tileAt(enemies[n].pos)==5)))
			{
				opt[numOpt]=3;
				numOpt++;
				openDirs += 8;
			}
			break;

		// Kind 1 never walks into a type 0 neighbour. It then drops its reverse direction and
		// afterwards its current direction whenever another option remains, so it prefers to turn
		// at junctions.
		case 1:
			if (tileAt(enemies[n].pos)==0)
			{
				enemies[n].startMove(Canvas.DOWN);
				return;
			}
			if ((enemies[n].pos.x>0)&&(tileType(enemies[n].pos.x-1,enemies[n].pos.y)<=5)&&(tileType(enemies[n].pos.x-1,enemies[n].pos.y)!=0)&&(tileAt(enemies[n].pos)!=5))
			{
				opt[0]=0;
				numOpt++;
				openDirs++;
			}
			if ((enemies[n].pos.x<width-1)&&(tileType(enemies[n].pos.x+1,enemies[n].pos.y)<=5)&&(tileType(enemies[n].pos.x+1,enemies[n].pos.y)!=0)&&(tileAt(enemies[n].pos)!=5))
			{
				opt[numOpt]=1;
				numOpt++;
				openDirs += 2;
			}
			if ((enemies[n].pos.y>0)&&((tileAt(enemies[n].pos)==2)||(tileAt(enemies[n].pos)==4)||(tileAt(enemies[n].pos)==5)))
			{
				opt[numOpt]=2; numOpt++;
				openDirs += 4;
			}
			if ((enemies[n].pos.y<height-1)&&((tileAt(enemies[n].pos)==3)||(tileAt(enemies[n].pos)==4)||(tileAt(enemies[n].pos)==5)))
			{
				opt[numOpt]=3;
				numOpt++;
				openDirs += 8;
			}

			// Removal moves the last candidate into slot idx and rechecks that slot.
			for(int idx=0;idx<numOpt&&numOpt>1;idx++)
			if (directions[opt[idx]]==opposite(enemies[n].dir))
			{
				numOpt--;
				opt[idx]=opt[numOpt];
				idx--;
			}

			for(int idx=0;idx<numOpt&&numOpt>1;idx++)
			if (directions[opt[idx]]==enemies[n].dir)
			{
				numOpt--;
				opt[idx]=opt[numOpt];
				idx--;
			}


			break;

		// Kind 2 ignores falling. It goes up only when the cell above has type 5 or 0, and down
		// only from a type 5 or 0 cell.
		case 2:
			if ((enemies[n].pos.x>0)&&(tileType(enemies[n].pos.x-1,enemies[n].pos.y)<=5))
			{
				opt[0]=0;
				numOpt++;
				openDirs++;
			}
			if ((enemies[n].pos.x<width-1)&&(tileType(enemies[n].pos.x+1,enemies[n].pos.y)<=5))
			{
				opt[numOpt]=1;
				numOpt++;
				openDirs += 2;
			}
			if ((enemies[n].pos.y>0)&&((tileType(enemies[n].pos.x,enemies[n].pos.y-1)==5)||(tileType(enemies[n].pos.x,enemies[n].pos.y-1)==0)))
			{
				opt[numOpt]=2; numOpt++;
				openDirs += 4;
			}
			if ((enemies[n].pos.y<height-1)&&((tileAt(enemies[n].pos)==5)||(tileAt(enemies[n].pos)==0)))
			{
				opt[numOpt]=3;
				numOpt++;
				openDirs += 8;
			}
			break;
		}

			// Common to all kinds: turning back is allowed only when it is the sole option.
			for(int idx=0;idx<numOpt&&numOpt>1;idx++)
			if (directions[opt[idx]]==opposite(enemies[n].dir))
			{
				numOpt--;
				opt[idx]=opt[numOpt];
				idx--;
			}

		// Chasing applies when the enemy is in the player's column, or the column being entered,
		// within hunger × 2 rows, or likewise in the player's row within hunger × 3 columns. Each
		// open direction toward the player is then taken with chance hunger / 3 per check, so
		// hunger 3 or more always chases and hunger 0 never does.
		if (hunger>0)
		{
			if ((enemies[n].pos.x==player.pos.x)||(enemies[n].pos.x==player.ahead().x))
			{
				if (Math.abs(enemies[n].pos.y-player.pos.y)<=hunger*2)
				{
					if ((enemies[n].pos.y<player.pos.y)&&((openDirs&8)!=0))
						if (Math.abs(random.nextInt())%3<hunger)
						{
							enemies[n].startMove(Canvas.DOWN);
							return;
						}
					if ((enemies[n].pos.y>player.pos.y)&&((openDirs&4)!=0))
						if (Math.abs(random.nextInt())%3<hunger)
						{
							enemies[n].startMove(Canvas.UP);
							return;
						}
				}
			} else if ((enemies[n].pos.y==player.pos.y)||(enemies[n].pos.y==player.ahead().y))
			{
				if (Math.abs(enemies[n].pos.x-player.pos.x)<=hunger*3)
				{
					if ((enemies[n].pos.x<player.pos.x)&&((openDirs&2)!=0))
						if (Math.abs(random.nextInt())%3<hunger)
						{
							enemies[n].startMove(Canvas.RIGHT);
							return;
						}
					if ((enemies[n].pos.x>player.pos.x)&&((openDirs&1)!=0))
						if (Math.abs(random.nextInt())%3<hunger)
						{
							enemies[n].startMove(Canvas.LEFT);
							return;
						}
				}
			}
		}

		// With no candidate the enemy stays put and is steered again on the next tick.
		if (numOpt>0)
			enemies[n].startMove(directions[opt[Math.abs(random.nextInt())%numOpt]]);
    }

    /**
     * Whether a mover standing on pt may step in dir. Up is allowed only from types 2, 4 and 5,
     * and down from 0, 3, 4 and 5. Sideways moves are refused from type 0 or type 5 and above, and
     * into a type 6 neighbour. The map edges always block.
     */
    final boolean canMove(Point pt, int dir)
    {
    	switch (dir)
    	{
    	case Canvas.UP:
    		if(pt.y<=0)	return false;
    		if(tileAt(pt)==2) return true;
    		if(tileAt(pt)==4) return true;
    		if(tileAt(pt)==5) return true;
    		return false;

    	case Canvas.LEFT:
    		if(pt.x<=0)			return false;
    		if(tileAt(pt)==0)	  return false;
    		if(tileAt(pt)>=5)			 return false;
    		if(tileType(pt.x-1,pt.y)==6)	return false;
    		return true;

    	case Canvas.RIGHT:
    		if(pt.x>=width-1) 	return false;
    		if(tileAt(pt)==0)	   return false;
    		if(tileAt(pt)>=5)			  return false;
    		if(tileType(pt.x+1,pt.y)==6) 	return false;
    		return true;

    	case Canvas.DOWN:
    		if(pt.y>=height-1) return false;
    		if(tileAt(pt)==0) return true;
    		if(tileAt(pt)==3) return true;
    		if(tileAt(pt)==4) return true;
    		if(tileAt(pt)==5) return true;
    		return false;
    	}

    	return false;
    }

    /**
     * True when the mover should drop. It must be above the bottom row, and either its own cell is
     * type 0 or it is walking sideways at least xDelay − 2 ticks into a step toward a type 0 cell.
     * For the player (xDelay 4) the second test holds from distance 2.
     */
    final boolean canFall(Mover m)
    {
    	if(m.pos.y>=height-1)
    		return false;
    	if((m.vel.x!=0)&&(m.distance()>=m.xDelay-2)&&(tileAt(m.ahead())==0))
    		return true;
    	if(tileAt(m.pos)==0)
    		return true;
    	return false;
    }

    /**
     * One game tick, and always returns 0. States 0 and 6 take input and move the player, while
     * states 2 to 5 only let a falling player keep falling. States 1 and 7 move nothing, not even
     * enemies. Enemies move in every other state but catch the player only in 0 or 6.
     */
    public final int update()
    {
    	try{

    	if(paused) return 0;

    	// The first tick of the arrival state (1) and of the goal-open state (6) plays the
    	// teleport sound.
    	if ((stateTime==0)&&GameCanvas.soundEnabled)
    		switch (state)
    		{
    		case 1:
    		case 6:

    			teleportSound.playSound(1);
    		break;
    		}
    	stateTime++;

    		if (state==0 || state==2 || state==3 || state==4 || state==5 || state==6)
    		{
    			if(state==0 || state==6)
    			{
    				// A held direction that differs from the current travel is handled mid-step,
    				// unless the player is falling.
    				if((player.currentDir()!=heldDir)&&!canFall(player)&&(heldDir!=0))
    				{
    					// Reversal keeps pos, so the player glides back to the tile it came from.
    					if (player.currentDir()==opposite(heldDir))
    					{
    		    			player.reverse();
    		    			lastDir=heldDir;
    					}
    					else if (gameMode==0)
    					{
    		        		// Mode 0 helps turns: when the held direction is open at the nearer of
    		        		// the two tiles, the step is reversed so the player heads to that tile
    		        		// and can turn there. That tile is pos when distance is under half the
    		        		// delay and ahead() when over. Example: xDelay 4 and forward progress
    		        		// 1 give distance 1 < 2, so if heldDir is open at pos the player
    		        		// slides back to it.
    		        		if (player.vel.x != 0)
    							if ((player.progress < player.xDelay / 2 && player.progress>0) || (player.progress < -player.xDelay / 2))
    							{
    								if (player.distance() < player.xDelay / 2 && canMove(player.pos, heldDir) )
    									player.reverse();
    								if (player.distance() > player.xDelay / 2 && canMove(player.ahead(), heldDir) )
    									player.reverse();
    							}
    						if (player.vel.y != 0)
    							if ((player.progress < player.yDelay / 2 && player.progress >0) || (player.progress < -player.yDelay / 2))
    							{
    								if (player.distance() < player.yDelay / 2 && canMove(player.pos, heldDir) )
    									player.reverse();
    			        			if (player.distance() > player.yDelay / 2 && canMove(player .ahead(), heldDir) )
    			        				player.reverse();
    			        		}
    					}
    				}

    				// Standing on a tile: start a fall, count down a landing, or start a step.
    				if(player.distance()==0)
    				{
    					if(canFall(player))
    					{
    						player.startMove(Canvas.DOWN);
    						falling=true;
    						animFrame=1;
    						landTimer=3;
    					} else if(landTimer>=0)
    					{
    						// landTimer 3 gives four still ticks after touching ground before
    						// falling clears and the facing returns to lastDir.
    						landTimer--;
    						if(landTimer<0)
    						{
    							falling=false;
    							player.dir=lastDir;
    						}
    					} else if(player.distance()==0&&heldDir!=0)
    					{
    						// A blocked held direction falls back to continuing in lastDir, so the
    						// player keeps moving until the new direction opens.
    						if(canMove(player.pos, heldDir))
    						{
    							falling=false;
    							player.startMove(heldDir);
    							animFrame=(animFrame+1)%8;
    			    			lastDir=heldDir;
    			      		  	}
    			        		else if((gameMode==1||heldDir!=0)&&canMove(player.pos,lastDir))
    			        		{
    			        			falling=false;
    			        			player.startMove(lastDir);
    			        			animFrame=(animFrame+1)%8;
    			        		}
    					}
    					// In state 6, standing on the goal starts the exit, adds 100 points and
    					// gives one extra life up to 9.
    					if(state==6)
    						if(player.pos.x==goal.x&& player.pos.y==goal.y)
    					{
    						if (GameCanvas.soundEnabled) teleportSound.playSound(1);

    						player.progress=0;
    						 state=4;
    			    		 stateTime=0;
    			    		 GameScreen.score+=100;
    			    		 if(GameScreen.lives<9)
    			    		 	GameScreen.lives++;
    					}
    				} else
    				{
    					// Mid-step the player advances only while a direction is held or it is
    					// falling, so releasing every key stops it between tiles.
    					if(heldDir!=0||canFall(player))
    					{
    						player.advance();
    						animFrame=(animFrame+1)%8;
    					}

    				}

    		 // Items are collected on the tile left and, once far enough into the step (past 2
    		 // ticks sideways or 5 vertically), on the tile being entered.
    		 collectItem(player.pos.x, player.pos.y);

    		 if (player.vel.x!=0&&player.distance()>2 || (player.vel.y!=0&&player.distance()>5))
    			 collectItem(player.ahead().x, player.ahead().y);
    			}
    			else
    			{
    				// Keep falling while caught or leaving the level
    				if(falling&&canFall(player))
    				{
    					if(player.distance()==0)
    					{
    						player.startMove(Canvas.DOWN);
    						animFrame=1;
    					} else
    					{
    						player.advance();
    						animFrame=(animFrame+1)%8;
    					}
    				}
    			}

    			// animFrame 8 marks idle; draw() uses it as the standing frame.
    			if(heldDir==0&&!falling)
    				animFrame=8;


    		enemyFrame=(enemyFrame+1)%6;


    		for(int idx = 0; idx < enemyCount; idx++)
    		{

    			// Enemies choose a new step only while standing on a tile.
    			if(enemies[idx].distance()==0)
    				steerEnemy(idx, enemyKinds[idx], difficulty);
    			else
    				enemies[idx].advance();


    			// Contact during play switches to state 2 and drops all input, which ends player
    			// control for the rest of that life.
    			if(overlaps(player, enemies[idx])&&(state==0||state==6))
    			{
    				if (GameCanvas.soundEnabled)
    					crySound.playSound(1);

    				state=2;
    				stateTime=0;
    				lastDir=0;
    				heldDir=0;
    			}
    		}

    		}
    	} catch (Exception e) {
    		GameCanvas.logError("CWorld.Process",e);
    	}
        return 0;
	}

   	public final void clearInput()
   	{
    	heldDir = 0;
    }

   	/**
   	 * Codes that are not directions are ignored. Releasing a key clears heldDir only if it is the
   	 * held one, so pressing a second direction and then releasing the first keeps the second.
   	 */
   	public final void setInput(int dir, boolean keydown)
   	{
		    // In gameMode 1 releases are ignored entirely, leaving the last pressed direction
		    // latched.
		    if(gameMode==1&&!keydown) return;

		    if(dir != Canvas.LEFT
			&& dir != Canvas.RIGHT
			&& dir != Canvas.UP
			&& dir != Canvas.DOWN)
				return;

			if((!keydown) && (dir == heldDir))
				heldDir = 0;

		    if(keydown)
		        heldDir = dir;
    	}
 


    /**
     * Writes the changing part of the world in a fixed order that load() reads back. The level
     * layout sizes, goal, spawn points, enemy kinds, enemy count and triggers are not written, so
     * load() must run on a World built for the same level. All 12 enemy slots and the whole 48×16
     * grid are written whatever the level size.
     */
    public final void save(DataOutputStream out)
    {
    	try {
    		out.writeInt(this.stateTime);
    		out.writeInt(this.itemsLeft);

    		out.writeBoolean(	 this.falling);
    		out.writeInt( this.landTimer);
    		  out.writeInt( this.state);

    		out.writeInt(this.player.pos.x);
    		out.writeInt(this.player.pos.y);
    		out.writeInt(this.player.vel.x);
    		out.writeInt(this.player.vel.y);
    		out.writeInt(this.player.progress);
    		out.writeInt(this.player.dir);
    			 out.writeInt(this.lastDir);
    			 out.writeInt(this.gameMode);


    			  out.writeInt(this.difficulty);

    		for(int idx=0; idx<12; idx++)
    		{
    			 out.writeInt(this.enemies[idx].pos.x);
    			 out.writeInt(this.enemies[idx].pos.y);
    			 out.writeInt(this.enemies[idx].vel.x);
    			 out.writeInt(this.enemies[idx].vel.y);
    			 out.writeInt(this.enemies[idx].progress);
    		}

			// Each tile is written as one byte, with rows outermost.
			for (int y = 0; y < 16; y++)
		    		for (int x = 0; x < 48; x++)
		    			out.writeByte(this.tiles[x][y]);

    	} catch (Exception e) {
    		GameCanvas.logError("SaveWorld Failed", e);
    	}

    }

    /**
     * Reads the fields in exactly the order save() writes them. Tile bytes come back through the
     * signed readByte, so values from 0 to 127 are restored unchanged.
     */
    public final void load(DataInputStream in)
    {
    	try {
    	this.stateTime=in.readInt();
    	this.itemsLeft=in.readInt ();

    	this.falling= in.readBoolean ();
    	this.landTimer=in.readInt ();
    	 this.state=in.readInt ();

    	this.player.pos.x=in.readInt ();
    	this.player.pos.y=in.readInt ();
    	this.player.vel.x=in.readInt ();
    	this.player.vel.y=in.readInt ();
    	this.player.progress=in.readInt ();
    	this.player.dir=in.readInt ();
    	this.lastDir= in.readInt ();
    	this.gameMode=in.readInt ();
    	this.difficulty= in.readInt ();

    	for(int idx=0; idx<12; idx++)
    	{
    		this.enemies[idx].pos.x=in.readInt ();
    		this.enemies[idx].pos.y=in.readInt ();
    		this.enemies[idx].vel.x=in.readInt ();
    		this.enemies[idx].vel.y=in.readInt ();
    		this.enemies[idx].progress=in.readInt ();
    	}

        for (int y = 0; y < 16; y++)
    		for (int x = 0; x < 48; x++)
    			this.tiles[x][y]=in.readByte ();

        // landTimer is reset rather than restored, and the cache is marked stale so the loaded
        // grid gets painted.
        this.landTimer=-1;
    	this.cacheValid=false;
    	} catch (Exception e) {
    		GameCanvas.logError("LoadWorld Failed", e);
    	}

    }

    public final boolean isLevelDone()
    {
    	if(state==5) return true;
    	return false;
    }

    public final boolean isDead()
    {
    	if(state==3) return true;
    	return false;
    }

    /**
     * Puts the player and every enemy back on their start tiles and replays the arrival sequence;
     * collected items and triggered cells stay as they are.
     */
    public final void restart()
    {
    	player.place(spawn.x, spawn.y);

    	for(int idx = 0; idx < enemyCount; idx++)
    	{
    		enemies[idx].place(enemySpawns[idx].x,enemySpawns[idx].y);
    	}

    	cacheValid=false;

	    state=1;
	 	stateTime=0;
    }

    /**
     * State 7 falls outside every state branch in update() and draw(), so the world stops moving
     * and the player is not drawn.
     */
    public final void finish()
    {
    	state=7;
    }

}
