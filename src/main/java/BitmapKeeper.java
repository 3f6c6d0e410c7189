/*
 * Keeps the game's images in static fields. The sprite, monster and status-bar images load once
 * when the class initialises. The tile, item and portal images and the tile byte data are swapped
 * per tile set by loadTiles. Callers fetch images through the getters and draw single sprite-sheet
 * cells with drawFrame.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//预加载图像资源
public final class BitmapKeeper {
  private static Image iliImage = null, monsterImage = null, tilesImage = null, 
                        itemsImage = null, portalImage = null, statusImage = null;
  private static int tileSet = 0; // current tile set
  public static byte[] tileData = null;
	 
  static {
    try {
      if(iliImage == null) iliImage = Image.createImage("/ili.png");
      if(monsterImage == null) monsterImage = Image.createImage("/monster.png"); 
      if(statusImage == null) statusImage = Image.createImage("/Status.png");
    } catch(Exception e) {}
    
  }

  /**
   * Reloads only when the requested set differs from the one held. The old references are cleared
   * and a collection is requested before the new images are created, so both sets need not fit in
   * memory at once.
   */
  public static final void loadTiles(int TileSet) {
    if(TileSet != tileSet) { 
      try {
        tileSet = TileSet;
        tilesImage = null;
        itemsImage = null;
        portalImage = null;
        tileData = null;
        System.gc();
        tilesImage = Image.createImage("/Tiles" + tileSet + ".png");
        itemsImage = Image.createImage("/Items" + tileSet + ".png");
        portalImage = Image.createImage("/Portal" + tileSet + ".png");

        // first byte of the .bin file holds the data length
        InputStream in = new Object().getClass().getResourceAsStream("/Tiles" + TileSet + ".bin");
        // The length comes from a single read() byte, so tileData holds at most 255 bytes.
        int size = in.read(); tileData = new byte[size];        
        in.read (tileData, 0, size);
        in.close();
      } catch(IOException E) {
        GameCanvas.logError("CBitmapKeeper", E);
      }
    }
  }

  public static final void drawStatusBar(Graphics g) {
    g.drawImage(statusImage, 0, GameCanvas.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
  }
  
  public static final Image getIli() {return iliImage;}
  public static final Image getMonster() {return monsterImage;}
  public static final Image getTiles() {return tilesImage;}
  public static final Image getItems() {return itemsImage;}
  public static final Image getPortal() {return portalImage;}
  
  /**
   * Clips to one cell, then shifts the sheet so the wanted cell lands on the clip. Example: frame
   * 2, row 1, 16x16 cells at (40, 30) clips to 40..55 by 30..45 and draws the sheet at (8, 14), so
   * sheet pixels 32..47 by 16..31 fill the clip.
   */
  public static final void drawFrame(Graphics g, Image image, int xdest, int ydest, int frame, int row, int framewidth, int frameheight) 
  {
    g.setClip(xdest, ydest, framewidth, frameheight);
    g.drawImage(image, xdest - frame * framewidth, ydest - row * frameheight, Graphics.TOP | Graphics.LEFT);
  }
}
