/*
 * Lets the player move a cursor over the cells of a cached map and confirm one, charging a walking
 * cost against a budget. enter must run before start, since start and onKey use the soft-key
 * labels taken from the container. start loads the map from cache key "2", the start cell from the
 * board under key "3", and budget and step cost from the walker under key "5". Confirming an
 * allowed cell reports -1 to the page when affordable, or pushes the cost into the shared list
 * under key "18" and reports -3; cancelling reports -2.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class GridPickScreen implements GameScreen {
    private ScreenController page;
    private String[] labels;
    private MapScreen grid;
    /**
     * Cells are numbered row by row, index = row * cols + column; target is the start cell and
     * stays fixed after start.
     */
    private int cursor, cols, rows, target;
    private int budget, stepCost;

    public void start() {
        ScreenCanvas.getInstance().setFullScreenMode(true);
        grid = (MapScreen) ImageCache.getInstance().getImage("2");
        rows = grid.getHeight();
        cols = grid.getWidth();
        cursor = ((Board) ImageCache.getInstance().getImage("3")).getType();
        target = cursor;
        {
            Walker pc = (Walker) ImageCache.getInstance().getImage("5");
            budget = pc.getCurrent();
            stepCost = pc.getBasicStaminaUnit();
        }
        ScreenCanvas.getInstance().setArrowsVisible(false);
        // target was just set equal to cursor, so start always offers only the second label until
        // the cursor moves.
        if (!grid.isPassable(cursor) || cursor == target) {
            ScreenCanvas.getInstance().setSoftKeys(new String[]{"", labels[1]});
        } else {
            ScreenCanvas.getInstance().setSoftKeys(labels);
        }
        ScreenCanvas.getInstance().showScreen(this);
    }

    public void paint(Graphics g) {
        int ox = (ScreenCanvas.getInstance().getFullWidth() - grid.getImageWidth()) / 2;
        int oy = (ScreenCanvas.getInstance().getFullHeight() - grid.getImageHeight()) / 2;
        g.translate(ox, oy);
        grid.draw(g);
        // Integer division here leaves any remainder pixels of the map image outside the drawn
        // grid.
        int cellH = grid.getImageHeight() / grid.getHeight();
        int cellW = grid.getImageWidth() / grid.getWidth();
        g.setColor(0x000000);
        for (int r = 0; r < rows; r++)
            for (int c = 0; c < cols; c++)
                g.drawRect(c * cellW, r * cellH, cellW, cellH);
        g.setColor(0xff0000);
        g.drawRect(target % cols * cellW, target / cols * cellH, cellW, cellH);
        if (grid.isPassable(cursor) && target != cursor) {
            g.setColor(0xffffff);
            g.drawRect(cursor % cols * cellW, cursor / cols * cellH, cellW, cellH);
        } else {
            // unreachable cell: fill it with a red checker pattern
            g.setColor(0xff0000);
            int x = cursor % cols * cellW;
            int y = cursor / cols * cellH;
            // Plots single pixels where i + j is even over cellW + 1 by cellH + 1, so the cell's
            // outline edge is patterned too.
            for (int i = 0; i < cellH + 1; i++)
                for (int j = 0; j < cellW + 1; j++)
                    if ((i + j) % 2 == 0) g.drawLine(x + j, y + i, x + j, y + i);
        }
        ImageCache.getInstance().drawFrame(g, -3, -3, grid.getImageWidth() + 7, grid.getImageHeight() + 7);

        g.translate(-ox, -oy);

        ImageCache.drawLabel(g, Localizer.getInstance().get("lo") + ' ' + cursor);
    }

    public void onKey(int keyCode) {
        switch (keyCode) {
            case -205:
                page.onCommand(-2);
                return;

            // Codes 201 to 209 move like a 3 by 3 keypad around the cursor, 201 up-left through
            // 209 down-right; since indexes run row by row, a sideways step at a row's edge lands
            // on the neighbouring row.
            case 201:
                cursor -= cols;
                cursor--;
                break;

            case 202:
            case 221:
                cursor -= cols;
                break;

            case 203:
                cursor -= cols;
                cursor++;
                break;

            case 204:
            case 223:
                cursor--;
                break;

            case 205:
            case 225:
                commandAction(new Command(labels[0], Command.OK, 1), ScreenCanvas.getInstance());
                return;

            case 206:
            case 224:
                cursor++;
                break;

            case 207:
                cursor += cols;
                cursor--;
                break;

            case 208:
            case 222:
                cursor += cols;
                break;

            case 209:
                cursor += cols;
                cursor++;
                break;
        }

        // wrap around the ends of the grid
        if (cursor < 0) cursor = cols * rows + cursor;
        else if (cursor > cols * rows - 1) cursor -= cols * rows;
        // With 5 columns by 4 rows, moving up from cell 2 gives -3, wrapped to 17; the first label
        // is offered only on a passable cell other than the start.
        if (grid.isPassable(cursor) && cursor != target)
            ScreenCanvas.getInstance().setSoftKeys(labels);
        else
            ScreenCanvas.getInstance().setSoftKeys(new String[]{"", labels[1]});
        ScreenCanvas.getInstance().render();
    }

    private int moveCost() {
        // Manhattan distance in cells times stepCost: with 5 columns, cursor 13 (row 2, column 3)
        // and target 6 (row 1, column 1) cost 3 * stepCost.
        return (Math.abs(cursor % cols - target % cols)
                + Math.abs(cursor / cols - target / cols)) * stepCost;
    }

    public void enter(ScreenController container) {
        this.page = container;
        ScreenCanvas.getInstance().setFullScreenMode(true);
        labels = ((GameMenu) container).getNames();
    }

    public byte getType() {
        return 1;
    }

    public void unload() {
    }

    public void run() {
    }

    public void commandAction(Command c, Displayable d) {
        // Commands are told apart by label text; confirmation is ignored unless the cursor is on a
        // passable cell other than the start, as the soft keys show.
        if (c.getLabel().equals(labels[1])) page.onCommand(-2);
        else if (c.getLabel().equals(labels[0]) && grid.isPassable(cursor) && cursor != target) {
            int cost = moveCost();
            if (cost > budget) {
                ((Vector) ImageCache.getInstance().getImage("18")).addElement(String.valueOf(cost));
                page.onCommand(-3);
            } else
                page.onCommand(-1);
        }
    }

    public int getCursor() {
        return cursor;
    }
}
