/*
 * Runs the main play view. enter sets up the HUD and timers, and dismiss loads the board "3",
 * entities "4" and player "5" from ImageCache and builds the layer stack; run relies on the player
 * that dismiss loads. Each run polls keys, advances the player sprite tile by tile, recentres the
 * view and updates the HUD. It also regenerates the player once a second and queues periodic
 * refresh requests to the server. commands[0] holds the code moveTo picks for the tile ahead, and
 * commandAction turns that code into a listener command.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;

public class PlayScreen implements GameScreen, MenuListener {

    // layer for background
    private LayerManager layers = null;
    private Board map = null;
    private TileMap entities = null;
    private HudPanel hud = null;
    private Walker player = null;

    private ScreenController listener;
    private String[] commands;
    // the time of the last once-per-second update
    private long lastTick;
    /**
     * Static so that resetRefresh can restart the refresh countdown without an instance; all
     * instances share it.
     */
    private static long lastRequest;
    // time period in seconds
    private int refreshSeconds;
    /**
     * -1 means no cut line. Otherwise the value is the screen coordinate where the board window
     * ends inside the view; centerView sets it and paint draws it in red.
     */
    private int leftCut = -1;
    private int rightCut = -1;
    private int topCut = -1;
    private int bottomCut = -1;
    // the move sprite delay timer
    private byte tick = 0;
    // skip the polled key state on the next run
    private boolean skipInput;
    // view window position
    private int viewX;
    private int viewY;

    public void start() {
        // force a pollInput, be warned the keyStates may be bouncing
        ScreenCanvas.getInstance().getKeyStates();
        // The first run after start ignores polled keys.
        skipInput = true;
        refreshSeconds = SettingsStore.getInstance().getIntervalMinutes();
        // The HUD becomes active again only if an entry is still cached under "25".
        hud.setActive(ImageCache.getInstance().getImage("25") != null);
        ScreenCanvas.getInstance().setFullScreenMode(true);
        String[] menuItems = ((GameMenu)listener).getNames();
        // The first command keeps its raw name until moveTo replaces it with a tile code; the
        // remaining commands are localised names.
        commands = new String[menuItems.length];
        commands[0] = menuItems[0];
        for (int i=1; i<menuItems.length; i++) {
            commands[i] = Localizer.getInstance().get(menuItems[i]);
        }
        ScreenCanvas.getInstance().setSoftKeys(commands);
        ScreenCanvas.getInstance().setTickerPaused(false);
        ScreenCanvas.getInstance().showScreen(this);
    }

    public void run() {
        int keyPressed = ScreenCanvas.getInstance().getKeyStates();
        if (!skipInput) {
            int action = -1;
            // Only one direction is taken per tick, in the priority right, left, up, down. Action
            // codes are 0 left, 1 right, 2 up and 3 down, and -1 means none.
            if ((keyPressed & GameCanvas.RIGHT_PRESSED) != 0) {
                action = 1;
            }
            else if ((keyPressed & GameCanvas.LEFT_PRESSED) != 0) {
                action = 0;
            }
            else if ((keyPressed & GameCanvas.UP_PRESSED) != 0) {
                action = 2;
            }
            else if ((keyPressed & GameCanvas.DOWN_PRESSED) != 0) {
                action = 3;
            }
            handleMove(action);
        }
        skipInput = false;
        // tick counts the steps of a running move and resets to 0 when idle, so a new move starts
        // on a multiple of 4.
        if (player.isMoving()) {
            player.step();
            // update tick counter
            tick++;
            // update view window
            centerView();
        }
        else {
            tick = 0;
        }
        // While moving, the HUD updates every fourth step; while idle tick stays 0, so it updates
        // on every run.
        if ((tick % 4) == 0) {
            hud.updateStats(map.getType(), player.getTileX(), player.getTileY());
        }
        long now = System.currentTimeMillis();
        // lastTick jumps to now rather than advancing by one second. At most one regeneration
        // happens per run, and leftover milliseconds are dropped.
        if ((now - lastTick)/1000 >= 1) {
            player.regenerate();
            lastTick = now;
        }
        // Checked only once the interval has elapsed. More than 150 seconds since the last request
        // counts as a timeout and sends -9; otherwise a new request goes out unless one is still
        // pending. For example, with a 30-second interval and the reconnecting flag never cleared,
        // nothing more is sent after the first request and -9 fires at 151 seconds.
        if ((now - lastRequest)/1000 >= refreshSeconds) {
            if ((now - lastRequest)/1000 > 150) {
                // time expired waiting from the server
                listener.onCommand(-9);
                lastRequest = now;
            }
            else if (!ServerClient.getInstance().isReconnecting()) {
                // time to contact the server, unless the last refresh waits for its answer
                Vector requests = new Vector();
                KeyValueMessage msg = new KeyValueMessage("DataRequest");
                msg.putInt("refresh", 1);
                requests.addElement(msg);
                ImageCache.getInstance().addCoordsTo(requests, player);
                // The flag is raised before queueing so the following ticks skip sending, and the
                // HUD shows the request as pending.
                ServerClient.getInstance().setReconnecting(true);
                hud.setSelected(true);
                ServerClient.getInstance().queueMessages(requests);
                lastRequest = now;
            }
        }
        // The HUD indicator follows the flag on every tick, so it clears when the flag clears.
        hud.setSelected(ServerClient.getInstance().isReconnecting());
        // refresh the screen
        ScreenCanvas.getInstance().render();
    }

    /**
     * Turns a direction into a move. An idle player turns to face the direction and, if the tile
     * ahead is free, either starts a step or, at the edge of the board window, scrolls the
     * MapScreen "2" instead. A moving player only continues in its current direction, and only on
     * every fourth tick. moveTo is applied to the tile ahead only to refresh the soft key; it does
     * not move the sprite.
     */
    private void handleMove(int action) {
        // action is left right up down, return if no action found
        if (action == -1) {
            return;
        }
        // whether the player sprite should step
        boolean canDraw = false;
        MapScreen maps = (MapScreen)ImageCache.getInstance().getImage("2");
        // Movement continues only when tick is a multiple of 4, matching the HUD cadence in run.
        boolean movePlayer = (tick % 4) == 0;
        if (action == 1) {
            if (!player.isMoving()) {
                if (player.getDirection() != 1) {
                    player.setDirection(1);
                }
                if (entities.isFree(player.getScreenX()+1, player.getScreenY())) {
                    moveTo(player.getScreenX()+1, player.getScreenY());
                    // Right edge of the window: with board x 10 and width 8 the last column is 17,
                    // so stepping right from 17 scrolls the maps in direction 3 instead of
                    // animating.
                    if (map.getX() + map.getWidth() - 1 <= player.getScreenX()) {
                        maps.moveByDirection((byte)3);
                    }
                    else {
                        canDraw = true;
                    }
                }
            }
            else {
                if (movePlayer) {
                    if (player.getDirection() == 1
                            && entities.isFree(player.getScreenX()+1, player.getScreenY())) {
                        moveTo(player.getScreenX()+1, player.getScreenY());
                        if (map.getX() + map.getWidth() - 1 <= player.getScreenX()) {
                            canDraw = false;
                        }
                        else {
                            canDraw = true;
                        }
                    }
                }
            }
        }
        else if (action == 0) {
            if (!player.isMoving()) {
                if (player.getDirection() != 0) {
                    player.setDirection(0);
                }
                if (entities.isFree(player.getScreenX()-1, player.getScreenY())) {
                    moveTo(player.getScreenX()-1, player.getScreenY());
                    // Left edge: with board x 10, stepping left from column 10 targets column 9,
                    // which lies outside, so direction 2 scrolls.
                    if (map.getX() > player.getScreenX()-1) {
                        maps.moveByDirection((byte)2);
                    }
                    else {
                        canDraw = true;
                    }
                }
            }
            else {
                if (movePlayer) {
                    if (player.getDirection() == 0
                            && entities.isFree(player.getScreenX()-1, player.getScreenY())) {
                        moveTo(player.getScreenX()-1, player.getScreenY());
                        if (map.getX() <= player.getScreenX()-1) {
                            canDraw = true;
                        }
                        else {
                            canDraw = false;
                        }
                    }
                }
            }
        }
        else if (action == 2) {
            if (!player.isMoving()) {
                if (player.getDirection() != 2) {
                    player.setDirection(2);
                }
                if (entities.isFree(player.getScreenX(), player.getScreenY()-1)) {
                    moveTo(player.getScreenX(), player.getScreenY()-1);
                    // Same test vertically; direction 0 scrolls up.
                    if (map.getY() > player.getScreenY()-1) {
                        maps.moveByDirection((byte)0);
                    }
                    else {
                        canDraw = true;
                    }
                }
            }
            else {
                if (movePlayer) {
                    if (player.getDirection() == 2
                            && entities.isFree(player.getScreenX(), player.getScreenY()-1)) {
                        moveTo(player.getScreenX(), player.getScreenY()-1);
                        if (map.getY() <= player.getScreenY()-1) {
                            canDraw = true;
                        }
                        else {
                            canDraw = false;
                        }
                    }
                }
            }
        }
        else if (action == 3) {
            if (!player.isMoving()) {
                if (player.getDirection() != 3) {
                    player.setDirection(3);
                }
                if (entities.isFree(player.getScreenX(), player.getScreenY()+1)) {
                    moveTo(player.getScreenX(), player.getScreenY()+1);
                    // The bottom edge works like the right edge; direction 1 scrolls down.
                    if (map.getY() + map.getHeight() - 1 <= player.getScreenY()) {
                        maps.moveByDirection((byte)1);
                    }
                    else {
                        canDraw = true;
                    }
                }
            }
            else {
                if (movePlayer) {
                    if (player.getDirection() == 3
                            && entities.isFree(player.getScreenX(), player.getScreenY()+1)) {
                        moveTo(player.getScreenX(), player.getScreenY()+1);
                        if (map.getY() + map.getHeight() - 1 <= player.getScreenY()) {
                            canDraw = false;
                        }
                        else {
                            canDraw = true;
                        }
                    }
                }
            }
        }
        // An accepted step starts an idle sprite or calls reverseStep on a moving one; with no
        // accepted step, a moving sprite gets forwardStep.
        if (canDraw) {
            if (!player.isMoving()) {
                player.startMoving();
            }
            else {
                player.reverseStep();
            }
        }
        else if (player.isMoving()) {
            player.forwardStep();
        }
    }

    private void centerView() {
        // Half the screen is measured in cells, then turned back into pixels at 16 per tile. A
        // 176-pixel width with 16-pixel cells gives 5 cells, so viewX starts at the player x minus
        // 80.
        int numTileX = ScreenCanvas.getInstance().getFullWidth()/map.getLayer().getCellWidth() / 2;
        int numTileY = ScreenCanvas.getInstance().getFullHeight()/map.getLayer().getCellHeight() / 2;
        viewX = player.getX() - numTileX*16;
        viewY = player.getY() - numTileY*16;
        // The lower bound 0 is applied first and the upper bound (layer width minus screen width)
        // last. When that upper bound is negative, it decides the final value.
        viewX = viewX < 0 ? 0 : viewX;
        int maxViewX = map.getLayer().getCellWidth() * map.getLayer().getColumns() - ScreenCanvas.getInstance().getFullWidth();
        viewX = viewX <= maxViewX ? viewX : maxViewX;
        viewY = viewY < 0 ? 0 : viewY;
        int maxViewY = map.getLayer().getCellHeight() * map.getLayer().getRows() - ScreenCanvas.getInstance().getFullHeight();
        viewY = viewY <= maxViewY ? viewY : maxViewY;
        // On the "siemens" vendor the layer window stays at the origin and paint shifts by -viewX,
        // -viewY instead. On other vendors the window moves and paint draws at 0, 0.
        if ("siemens".equals(Platform.getInstance().getVendor())) {
            layers.setViewWindow(0, 0, ScreenCanvas.getInstance().getFullWidth(), ScreenCanvas.getInstance().getFullHeight());
        }
        else {
            layers.setViewWindow(viewX, viewY, ScreenCanvas.getInstance().getFullWidth(), ScreenCanvas.getInstance().getFullHeight());
        }
        entities.setViewport(viewX, viewY, ScreenCanvas.getInstance().getFullWidth(), ScreenCanvas.getInstance().getFullHeight());
        // Cuts are recomputed on each call, and only when the layer has more columns or rows than
        // the board window. With board x 5 and 16-pixel cells the left edge sits at pixel 80, so
        // viewX 50 puts leftCut at 30.
        leftCut = rightCut = topCut = bottomCut = -1;
        if (map.getColumns() > map.getWidth()) {
            if (viewX < map.getX()*map.getLayer().getCellWidth()) {
                leftCut = map.getX()*map.getLayer().getCellWidth() - viewX;
            }
            else if (viewX > (map.getX() + map.getWidth()) * map.getLayer().getCellWidth() - ScreenCanvas.getInstance().getFullWidth()) {
                rightCut = (map.getX() + map.getWidth()) * map.getLayer().getCellWidth() - viewX;
            }
        }
        if (map.getRows() > map.getHeight()) {
            if (viewY < map.getY() * map.getLayer().getCellHeight()) {
                topCut = map.getY() * map.getLayer().getCellHeight() - viewY;
            }
            else if (viewY > (map.getY() + map.getHeight() ) * map.getLayer().getCellHeight() - ScreenCanvas.getInstance().getFullHeight()) {
                bottomCut = (map.getY() + map.getHeight()) * map.getLayer().getCellHeight() - viewY;
            }
        }
    }

    /**
     * Layers are drawn first, then the red cut lines, the entities and finally the HUD, which
     * stays on top.
     */
    public void paint(Graphics g) {
        if (layers != null) {
            if ("siemens".equals(Platform.getInstance().getVendor())) {
                layers.paint(g, -viewX, -viewY);
            }
            else {
                layers.paint(g, 0, 0);
            }
        }
        // draw cut indicators
        int origColor = g.getColor();
        g.setColor(0xff0000);
        if (leftCut != -1) {
            g.drawLine(leftCut, 0, leftCut, ScreenCanvas.getInstance().getFullHeight());
        }
        if (rightCut != -1) {
            g.drawLine(rightCut, 0, rightCut, ScreenCanvas.getInstance().getFullHeight());
        }
        if (topCut != -1) {
            g.drawLine(0, topCut, ScreenCanvas.getInstance().getFullWidth(), topCut);
        }
        if (bottomCut != -1) {
            g.drawLine(0, bottomCut, ScreenCanvas.getInstance().getFullWidth(), bottomCut);
        }
        g.setColor(origColor);
        if (entities != null) {
            entities.paintMap(g, 0, 0);
        }
        hud.paint(g);
    }

    public void onKey(int keyCode) {
        int button = -1;
        // key codes are 200 plus the keypad digit
        switch (keyCode) {
            case 204:
                button = 0;
                break;
            case 206:
                button = 1;
                break;
            case 202:
                button = 2;
                break;
            case 208:
                button = 3;
                break;
            // 205 and 225 run the primary action; commandAction reads commands[0] rather than the
            // command passed to it.
            case 205:
            case 225:
                commandAction(new Command(commands[0], Command.OK, 1), ScreenCanvas.getInstance());
                break;
            // Any other code goes to the listener unchanged.
            default:
                listener.onCommand(keyCode);
        }
        if (button != -1) {
            // skipInput keeps the next run from applying the polled key state on top of this key
            // press.
            skipInput = true;
            handleMove(button);
        }
    }

    /**
     * Picks the primary soft key for a tile and mirrors it in commands[0]. A nearby target gives
     * "21" and disables the HUD. A shallow tile enables the HUD, with "16" on a door or "11"
     * otherwise. Anything else leaves the key blank and the HUD disabled. The HUD enabled flag
     * draws the ban icon and gates the "11" action.
     */
    private void moveTo(int x, int y) {
        if (entities.findNearbyTarget(x, y)) {
            hud.setEnabled(false);
            String text = String.valueOf(21);
            ScreenCanvas.getInstance().setSoftKeyText(text, 0);
            commands[0] = text;
        }
        else if (entities.isShallow(x, y)) {
            hud.setEnabled(true);
            if (entities.isDoor(x, y)) {
                String text = String.valueOf(16);
                ScreenCanvas.getInstance().setSoftKeyText(text, 0);
                commands[0] = text;
            }
            else {
                String text = String.valueOf(11);
                ScreenCanvas.getInstance().setSoftKeyText(text, 0);
                commands[0] = text;
            }
        }
        else {
            hud.setEnabled(false);
            ScreenCanvas.getInstance().setSoftKeyText("", 0);
            commands[0] = "";
        }
    }

    public void enter(ScreenController listener) {
        this.listener = listener;
        ScreenCanvas.getInstance().setFullScreenMode(true);
        // With a fresh HUD and a cleared "25" entry, the HUD starts inactive unless "25" is cached
        // again before start.
        ImageCache.getInstance().putImage("25", null);
        hud = new HudPanel();
        // Both timers start now, so the first regeneration and the first refresh each wait a full
        // period.
        lastRequest = lastTick = System.currentTimeMillis();
    }

    public void unload() {
        ScreenCanvas.getInstance().setSoftKeys((String[])null);
        ScreenCanvas.getInstance().setTickerPaused(true);
    }

    public byte getType() {
        return 0;
    }

    /**
     * Rebuilds the layer stack from the cached board and reads the entities and player. It then
     * sets the soft key for the current tile, centres the view and updates the HUD before
     * rendering and reporting -15.
     */
    public void dismiss() {
        layers = new LayerManager();
        map = (Board)ImageCache.getInstance().getImage("3");
        layers.append(map.getLayer());
        entities = (TileMap)ImageCache.getInstance().getImage("4");
        player = (Walker)ImageCache.getInstance().getImage("5");
        moveTo(player.getScreenX(), player.getScreenY());
        centerView();
        hud.updateStats(map.getType(), player.getTileX(), player.getTileY());
        ScreenCanvas.getInstance().render();
        listener.onCommand(-15);
    }

    public void onCommand(Command command) {
        // Notifications are switched off for every command. cmdError maps to -10, cmdBusy to -11
        // and anything else to -12.
        ServerClient.setShowNotifications(false);
        if (command == ScreenCanvas.cmdError) {
            listener.onCommand(-10);
        }
        else if (command == ScreenCanvas.cmdBusy) {
            listener.onCommand(-11);
        }
        else {
            listener.onCommand(-12);
        }
    }

    public void commandAction(Command cmd, Displayable ignored) {
        // Door action: a level below 1 queues "-1" on the message list "18" and sends -13. Stamina
        // below one basic unit queues that unit and sends -14. Otherwise -8 is sent.
        if (commands[0].equals(String.valueOf(16))) {
            if (player.getCurrentLevel() < 1) {
                ((Vector)ImageCache.getInstance().getImage("18")).addElement("-1");
                listener.onCommand(-13);
                return;
            }
            if (player.getCurrent() < player.getBasicStaminaUnit()) {
                ((Vector)ImageCache.getInstance().getImage("18")).addElement(String.valueOf(player.getBasicStaminaUnit()));
                listener.onCommand(-14);
                return;
            }
            listener.onCommand(-8);
        }
        else if (commands[0].equals(String.valueOf(11)) && hud.isEnabled()) {
            // Table "14" is indexed by the cell value under the player minus 1, so cells count
            // from 1. When the current value is lower than the entry, the entry is queued on "18"
            // and -13 is sent.
            byte[] levels = (byte[])ImageCache.getInstance().getImage("14");
            byte shouldBe = levels[map.getLayer().getCell(player.getScreenX(), player.getScreenY()) - 1];
            if (player.getCurrent() < shouldBe) {
                ((Vector)ImageCache.getInstance().getImage("18")).addElement(String.valueOf(shouldBe));
                listener.onCommand(-13);
                return;
            }
            listener.onCommand(-1);
        }
        else if (commands[0].equals(String.valueOf(21))) {
            listener.onCommand(-16);
        }
    }

    /**
     * Restarts the refresh countdown, so the next request waits a full interval from now.
     */
    public static void resetRefresh() {
        lastRequest = System.currentTimeMillis();
    }

}
