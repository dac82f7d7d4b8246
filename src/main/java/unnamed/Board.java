/*
 * Holds one map region: a type code, a position, a pixel size and a grid size, plus a TiledLayer
 * of 16x16 tiles cut from the cached image "1". The constructor fills the layer once from a flat
 * cell array, and the getters only read these values back.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

public class Board 
{
    private int type;
    private TiledLayer layer;
    private int x;
    private int y;
    private int width;
    private int height;
    private int columns;
    private int rows;
    
    public Board(int type, int x, int y, int width, int height, int columns, int rows, byte[] cells)
    {
        super();
        
        this.type = type;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.columns = columns;
        this.rows = rows;
        
        layer = new TiledLayer(columns, rows, (Image)ImageCache.getInstance().getImage("1"), 16, 16);
        
        for(int row = 0; row < rows; ++row)
        {
            for(int column = 0; column < columns; ++column)
            {
                // Cells are read row by row, so the array needs at least columns * rows bytes; on
                // a 10-column grid, cell (2,1) reads index 12. The +1 turns stored 0 into tile 1,
                // because TiledLayer uses 0 for an empty cell, so a stored -1 leaves the cell
                // empty.
                layer.setCell(column, row, cells[column + row * columns] + 1);
            }
           }
    }

    public int getType() {
        return type;
    }

    public TiledLayer getLayer() {
        return layer;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getColumns() {
        return columns;
    }

    public int getRows() {
        return rows;
    }
    
    
}
