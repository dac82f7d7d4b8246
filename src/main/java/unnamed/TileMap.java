/*
 * Renders a tile-based map into a viewport and answers per-cell queries about it, with one byte
 * per cell stored row by row. A set high bit marks an object cell whose low seven bits, minus one,
 * index the object tables in ImageCache. Otherwise the low nibble selects the ground and bits 0x30
 * select the people. paintMap walks the rows from top to bottom. It paints the player at the start
 * of the player's row, so later tiles can overlap it, and it repaints the player and nearby
 * objects where the order needs fixing. The query methods decode the same bit layout, and
 * setViewport must be called before painting so the clip and translation are right.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap
{
  private static final Font font = Font.getFont(
    Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

  /**
   * Row length in cells; every lookup uses the index y*width+x with no bounds check.
   */
  private int width;
  private byte[] tiles;
  /**
   * Viewport rectangle in map pixel coordinates, with each cell 16 pixels square.
   */
  private int viewX, viewY, viewWidth, viewHeight;
  /**
   * Cleared for the "siemens" vendor, where the player is shifted by the viewport origin around
   * each paint instead of relying on the translated Graphics.
   */
  private boolean layerMoveSupported = true;
  private int users;

  public TileMap (int width, byte[] tiles, int users)
  {
    this.width = width;
    this.tiles = tiles;
    this.users = users;
    if ("siemens".equals (Platform.getInstance ().getVendor ()))
      layerMoveSupported = false;
  }

  public void setViewport (int x, int y, int width, int height)
  {
    viewX = x;
    viewY = y;
    viewWidth = width;
    viewHeight = height;
  }

  /**
   * Draws the viewport so that map pixel (viewX, viewY) lands at screen (x, y). It returns without
   * drawing when the cache holds no player under "5", and it restores the caller's translation and
   * clip before returning.
   */
  public void paintMap (Graphics cmp, int x, int y)
  {
    Walker player = (Walker) ImageCache.getInstance ().getImage ("5");
    if (player == null)
      return;

    int oldClipX = cmp.getClipX ();
    int oldClipY = cmp.getClipY ();
    int oldClipWidth = cmp.getClipWidth ();
    int oldClipHeight = cmp.getClipHeight ();

    cmp.translate (x-viewX, y-viewY);
    cmp.clipRect (viewX, viewY, viewWidth, viewHeight);

    // The range widens one column and three rows past the viewport so tall images rooted outside
    // it still show. For example, viewX=40 and viewWidth=100 give startX=2-1=1 and
    // endX=140/16+1=9. viewY=40 gives startY=0, because 2 is not above 3.
    int startX = viewX / 16;
    int startY = viewY / 16;
    startX = startX > 1 ? startX - 1 : 0;
    startY = startY > 3 ? startY - 3 : 0;
    int endX = (viewX+viewWidth) / 16 + 1;
    int endY = (viewY+viewHeight) / 16 + 3;
    Board map = (Board) ImageCache.getInstance ().getImage ("3");
    // Clamped to the board's size so the end never runs past the last column or row.
    endX = endX >= map.getColumns () ? map.getColumns () : endX;
    endY = endY >= map.getRows () ? map.getRows () : endY;

    for (int cy = startY; cy < endY; ++ cy)
    {
      // illusion that player is in front of lower objects
      if (player.getScreenY () == cy)
      {
        if (! layerMoveSupported)
          player.move (-viewX, -viewY);
        player.paint (cmp);
        if (! layerMoveSupported)
          player.move (viewX, viewY);
      }
      for (int cx = startX; cx < endX; ++ cx)
      {
        byte tile = tiles[cy*width+cx];
        // High bit set: the low seven bits minus one give the object index, and drawObject ignores
        // -1, which stands for an empty object.
        if ((tile & 0x80) != 0)
        {
          // object
          drawObject ((byte) ((tile & 0x7F) - 1), cmp, cx, cy);
        }
        else
        {
          // concerning player directions
          final boolean roughlyPointsTo =
            player.isMoving ();
          final boolean pointsTo =
            player.getScreenX () == cx && player.getScreenY () == cy;
          final boolean onTheRight =
            player.getScreenX () == cx-1 && player.getScreenY () == cy &&
            player.getDirection () == 0;
          final boolean onTheLeft =
            player.getScreenX () == cx+1 && player.getScreenY () == cy &&
            player.getDirection () == 1;
          final boolean onTheBottom =
            player.getScreenX () == cx && player.getScreenY () == cy-1 &&
            player.getDirection () == 2;
          final boolean onTheTop =
            player.getScreenX () == cx && player.getScreenY () == cy+1 &&
            player.getDirection () == 3;

          // Bits 0x30 give the people kind: 1 is a man, 2 a woman, 3 a throng. The low nibble is
          // the ground kind.
          final int people = tile & 0x30;
          final byte ground = (byte) (tile & 0x0F);

          boolean objectsAbove = false;
          // Images are placed with their bottom edge on the bottom of the cell, so taller ones
          // reach up into the rows above.
          int objTop = (cy+1) * 16;
          int objLeft = cx * 16;
          if (ground == 1)
          {
            Image house = (Image) ImageCache.getInstance ().getImage ("chcl");
            cmp.drawImage (
              house,
              objLeft,
              objTop-house.getHeight (),
              Graphics.TOP | Graphics.LEFT
            );
            objectsAbove = true;
          }
          else if (ground == 2)
          {
            Image hut = (Image) ImageCache.getInstance ().getImage ("chop");
            cmp.drawImage (
              hut,
              objLeft,
              objTop-hut.getHeight (),
              Graphics.TOP | Graphics.LEFT
            );
            objectsAbove = true;
          }
          else if (ground > 3)
          {
            // Ground values above 3 pick 16-pixel frames from the "hol" strip. Ground 4 is frame
            // 0, and the image is shifted left by which*16 under a one-cell clip.
            byte which = (byte) (ground - 4);
            Image obj = (Image) ImageCache.getInstance ().getImage ("hol");
            cmp.setClip (
              objLeft,
              objTop-obj.getHeight (),
              16,
              16
            );
            cmp.drawImage (
              obj,
              objLeft-which*16,
              objTop-obj.getHeight (),
              Graphics.TOP | Graphics.LEFT
            );
            cmp.setClip (viewX, viewY, viewWidth, viewHeight);
            // When the player stands on or is moving into this cell, the player is painted again
            // over the ground. The object one cell to the left is then redrawn on top, or two
            // cells to the left when the player faces direction 0.
            if (pointsTo || roughlyPointsTo && (onTheLeft || onTheRight || onTheBottom))
            {
              if (! layerMoveSupported)
                player.move (-viewX, -viewY);
              player.paint (cmp);
              if (! layerMoveSupported)
                player.move (viewX, viewY);
              // redraw the object ahead over the player
              byte tile2 = tiles[cy*width+cx+(onTheRight?-2:-1)];
              if ((tile2 & 0x80) != 0)
                drawObject ((byte) ((tile2 & 0x7F) - 1), cmp, cx+(onTheRight?-2:-1), cy);
            }
          }

          String person = null;
          Image personImg = null;
          int manScriptNum = 0;
          int manLeft = objLeft;
          int manTop = objTop;
          if (people >> 4 == 1)
          {
            personImg = (Image) ImageCache.getInstance ().getImage ("male");
            // Chooses one of four 14-pixel frames from the cell position. For example, cell (3,5)
            // gives 15 % 4 = frame 3.
            manScriptNum = cx*cy % 4;
            // The label text is looked up by coordinates relative to the player's offset, not by
            // raw map cell.
            person = ImageCache.getInstance ().findString (cx-player.getOffsetX (), cy-player.getOffsetY ());
          }
          else if (people >> 4 == 2)
          {
            personImg = (Image) ImageCache.getInstance ().getImage ("female");
            manScriptNum = cx*cy % 4;
            person = ImageCache.getInstance ().findString (cx-player.getOffsetX (), cy-player.getOffsetY ());
          }
          manTop -= 26;
          // Centres a 14-pixel-wide figure in the 16-pixel cell with a 1-pixel indent.
          int manIndent = (16-14)/2;
          // A throng draws three fixed frames (8, 5 and 3) at slightly shifted positions, each
          // under its own clip, and labels the group "...".
          if (people >> 4 == 3)
          {
            // throng
            // male
            Image man = (Image) ImageCache.getInstance ().getImage ("male");
            cmp.setClip (manLeft+manIndent, manTop-8, 14, 26);
            cmp.drawImage (
              man,
              manLeft-8*14+manIndent,
              manTop-8,
              Graphics.TOP | Graphics.LEFT
            );
            // female
            Image woman = (Image) ImageCache.getInstance ().getImage ("female");
            cmp.setClip (manLeft+manIndent-2, manTop-5, 14, 26);
            cmp.drawImage (
              woman,
              manLeft-5*14+manIndent-2,
              manTop-5,
              Graphics.TOP | Graphics.LEFT
            );
            // male
            man = (Image) ImageCache.getInstance ().getImage ("male");
            cmp.setClip (manLeft+manIndent+2, manTop-4, 14, 26);
            cmp.drawImage (
              man,
              manLeft-3*14+manIndent+2,
              manTop-4,
              Graphics.TOP | Graphics.LEFT
            );
            // restore clipping region and paint throng's label
            cmp.setClip (viewX, viewY, viewWidth, viewHeight);
            drawLabel (cmp, "...", manLeft, objTop, people>>4);
            objectsAbove = true;
          }
          else if (personImg != null)
          {
            // clipRect intersects with the viewport clip that is still active, so the figure
            // cannot spill outside the viewport.
            cmp.clipRect (manLeft+manIndent, manTop-4, 14, 26);
            cmp.drawImage (
              personImg,
              manLeft+manIndent-manScriptNum*14,
              manTop-4,
              Graphics.TOP | Graphics.LEFT
            );
            // restores clipping region
            cmp.setClip (viewX, viewY, viewWidth, viewHeight);
            drawLabel (cmp, person, manLeft, objTop, people>>4);
            objectsAbove = true;
          }

          // When the player moves down into a cell that has a building or person, the player is
          // painted over it. The object in the row below, or in this cell, is then redrawn so it
          // still covers the player.
          if (objectsAbove &&
              player.isMoving () &&
              (onTheTop || pointsTo && player.getDirection () == 2))
          {
            if (! layerMoveSupported)
              player.move (-viewX, -viewY);
            player.paint (cmp);
            if (! layerMoveSupported)
              player.move (viewX, viewY);
            // redraw the object ahead over the player
            byte tile2 = tiles[(cy+(onTheTop?1:0))*width+cx];
            if ((tile2 & 0x80) != 0)
              drawObject ((byte) ((tile2 & 0x7F) - 1), cmp, cx, cy+(onTheTop?1:0));
          }
        }
      }
    }

    cmp.translate (-x+viewX, -y+viewY);
    cmp.setClip (oldClipX, oldClipY, oldClipWidth, oldClipHeight);
  }

  /**
   * Does nothing for a null string. The colours depend on the people kind: 1 and 2 have their own
   * pairs, and any other value, such as 3 for a throng, uses the default pair.
   */
  private void drawLabel (Graphics cmp, String s, int left, int top, int what)
  {
    if (s == null)
      return;
    int labelBorder;
    int labelText;
    switch (what)
    {
      case 1:
        labelBorder = 0x7CFAFF;
        labelText = 0x00005E;
        break;
      case 2:
        labelBorder = 0xFFBD7C;
        labelText = 0x6B1800;
        break;
      default:
        labelBorder = 0xFFE07C;
        labelText = 0x6B3500;
    }
    int width = font.stringWidth (s);
    cmp.setColor (labelBorder);
    cmp.setFont (font);

    // Centres the label on the 16-pixel cell and lifts it 35 pixels plus one text line above the
    // cell bottom. For example, a 30-pixel string at left 32 starts at 32+8-15=25.
    left = left + 8 - width/2;
    top = top - 35 - font.getHeight ();

    // The filled box is drawn first, then the text, then an outline one pixel further out.
    cmp.fillRect (left-1, top-1, width+1, font.getHeight ()+2);
    cmp.setColor (labelText);
    cmp.drawString (s, left, top, Graphics.TOP | Graphics.LEFT);
    cmp.drawRect (left-2, top-2, width+2, font.getHeight ()+3);
  }

  /**
   * The first letter of the object's id picks a sprite strip and a frame size, and the digits
   * after that prefix pick the frame. A "sh" id uses a two-letter prefix, and any other id names a
   * whole image drawn as frame 0.
   */
  private void drawObject (byte objectIndex, Graphics cmp, int x, int y)
  {
    if (objectIndex == -1) return;

    Image obj;
    int width, height;
    byte which = -1;
    String id = ImageCache.tileNames[objectIndex];

    if (id.charAt (0) == 'g')
    {
      obj = (Image) ImageCache.getInstance ().getImage ("grtr");
      width = 26;
      height = 32;
    }
    else if (id.charAt (0) == 'y')
    {
      obj = (Image) ImageCache.getInstance ().getImage ("yetr");
      width = 32;
      height = 32;
    }
    else if (id.charAt (0) == 'p')
    {
      obj = (Image) ImageCache.getInstance ().getImage ("plm");
      width = 17;
      height = 32;
    }
    else  if (id.startsWith ("sh"))
    {
      obj = (Image) ImageCache.getInstance ().getImage ("shrb");
      width = 16;
      height = 16;
      // The "sh" prefix is two characters long, so the frame number starts at index 2, not at
      // index 1 like the others.
      which = Byte.parseByte (id.substring (2));
    }
    else if (id.charAt (0) == 'l')
    {
      obj = (Image) ImageCache.getInstance ().getImage ("log");
      width = 13;
      height = 13;
    }
    else
    {
      obj = (Image) ImageCache.getInstance ().getImage (id);
      which = 0;
      width = obj.getWidth ();
      height = obj.getHeight ();
    }

    // frame index follows the one-letter prefix of the id
    if (which == -1)
      which = Byte.parseByte (id.substring (1));
    // The clip is one frame wide and is moved by the object's cell offsets. The image is shifted
    // left by which*width so only that frame shows. For example, frame 2 of a 26-wide strip is
    // drawn 52 pixels to the left.
    cmp.setClip (
      x*16 + ImageCache.cellOffsets[objectIndex][0],
      y*16 - obj.getHeight() + ImageCache.cellOffsets[objectIndex][1],
      width,
      height
    );
    cmp.drawImage (
      obj,
      x*16 - which*width + ImageCache.cellOffsets[objectIndex][0],
      y*16 - obj.getHeight() + ImageCache.cellOffsets[objectIndex][1],
      Graphics.TOP | Graphics.LEFT
    );
    // Restores the viewport clip that the callers in paintMap expect.
    cmp.setClip (viewX, viewY, viewWidth, viewHeight);
  }

  public boolean isFree (int x, int y)
  {
    // Because byte is signed, a tile is non-negative exactly when its high bit is clear, which
    // means no object.
    byte tile = tiles[y*width+x];
    if (tile >= 0)
      return true;
    else
      return false;
  }

  public boolean hasObject (int x, int y)
  {
    byte tile = tiles[y*width+x];
    if ((tile & 0x80) != 0)
    {
      // The object value 0 encodes index -1, meaning no object, so it does not count.
      byte object = (byte) (tile & 0x7F);
      byte objectIndex = (byte) (object - 1);
      if (objectIndex != -1)
        return true;
    }
    return false;
  }

  public boolean isShallow (int x, int y)
  {
    byte tile = tiles[y*width+x];
    if ((tile & 0x80) == 0)
    {
      byte ground = (byte) (tile & 0x0F);
      // Only non-object cells are checked; ground values 0 and 1 count as shallow.
      return ground < 2;
    }
    return false;
  }

  public boolean isDeep (int x, int y)
  {
    byte tile = tiles[y*width+x];
    if ((tile & 0x80) == 0)
    {
      byte ground = (byte) (tile & 0x0F);
      return ground > 3;
    }
    return false;
  }

  public boolean isDoor (int x, int y)
  {
    byte tile = tiles[y*width+x];
    if ((tile & 0x80) == 0)
    {
      byte ground = (byte) (tile & 0x0F);
      return ground == 1;
    }
    return false;
  }

  /**
   * Scans the 3x3 block row by row, starting at the top left. The first match has its cell stored
   * in ImageCache under "33" and "34", and true is returned. Cells outside the array are not
   * guarded against.
   */
  public boolean findNearbyTarget (int x, int y)
  {
    for (int cy = -1; cy < 2; ++ cy) for (int cx = -1; cx < 2; ++ cx)
      if (isTargetObject (x+cx, y+cy))
      {
        ImageCache.getInstance ().putImage ("33", new Integer (x+cx));
        ImageCache.getInstance ().putImage ("34", new Integer (y+cy));
        return true;
      }
    return false;
  }

  public boolean isTargetObject (int x, int y)
  {
    byte tile = tiles[y*width+x];
    if ((tile & 0x80) != 0)
    {
      byte object = (byte) (tile & 0x7F);
      // The match compares the raw seven-bit value, before the minus-one step used for object
      // indices.
      if (object == 0x17)
        return true;
    }
    return false;
  }

  /**
   * True for any non-object cell whose people bits are set, whether a man, a woman or a throng.
   */
  public boolean hasOverlay (int x, int y)
  {
    byte tile = tiles[y*width+x];
    if ((tile & 0x80) == 0)
    {
      byte people = (byte) (tile & 0x30);
      return people != 0;
    }
    return false;
  }

  public void setTile (int x, int y, int tile)
  {
    // Stores only the low eight bits of the given value, so the caller must pass the full encoded
    // byte.
    tiles[y*width+x] = (byte) tile;
  }

  public int getUsers ()
  {
    return users;
  }

  /**
   * Returns the live array, so writes through it change this map directly.
   */
  public byte[] getTiles ()
  {
    return tiles;
  }
}
