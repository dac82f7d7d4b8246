/*
 * Keeps a stack of game screens and paints it onto one full-screen canvas: the top screen paints
 * last, and a cached, dimmed picture of the screen beneath it can serve as the background. It also
 * draws a scrolling message ticker and the soft-key labels. Key presses are turned into soft-key
 * commands or passed to the top screen. A 50 ms timer runs the newest shown screen through
 * pendingAction and handles pausing via the renderState field: 0 stopped, 1 running, 2 pause
 * requested, 3 paused. It also builds a device-description message from system properties.
 */
package unnamed;

import game.TIMIDlet;

import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.bluetooth.LocalDevice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.game.GameCanvas;

public class ScreenCanvas extends GameCanvas {
  public static final Command cmdOk = new Command("OK", Command.OK, 1);
  public static final Command cmdError = new Command("Error", Command.CANCEL, 2);
  public static final Command cmdRound = new Command("Round", Command.CANCEL, 3);
  public static final Command cmdBusy = new Command("Busy", Command.CANCEL, 4);

  /**
   * Single shared canvas; the timer task and pauseOrResume lock and signal on this object.
   */
  private static final ScreenCanvas instance = new ScreenCanvas();

  /**
   * Size with full-screen mode off, measured once in the constructor.
   */
  private final int screenWidth;
  private final int screenHeight;
  /**
   * Full-screen size, left at 0 until the first draw with a non-empty stack records it;
   * sizeChanged only grows it after that.
   */
  private int fullWidth = 0;
  private int fullHeight = 0;
  private static Stack screenStack = new Stack();
  private Vector softKeys = new Vector();
  private boolean menuOpen = false;
  /**
   * 0 stopped, 1 running, 2 pause requested and waiting for the timer to acknowledge, 3 paused;
   * draw and keyPressed behave differently at 3.
   */
  private int renderState = 0;
  private Timer timer = null;
  /**
   * Screen whose run() the timer task calls on every tick; cleared while screens are swapped so an
   * outgoing screen is not run.
   */
  private Runnable pendingAction = null;
  /**
   * Offscreen snapshot of the bottom screen, or an image from ImageCache for type 5 screens;
   * painted before the top screen.
   */
  private Image backgroundImage = null;
  /**
   * Set when a native Screen takes the display; the next showScreen restores the menu and restarts
   * the timer.
   */
  private boolean resumePending = false;
  private boolean arrowsVisible = false;
  private Bounds tickerBox;
  private Font tickerFont = Font.getFont(Font.FACE_SYSTEM,
      Font.STYLE_PLAIN,
      Font.SIZE_SMALL);
  /**
   * Last time the ticker scroll was advanced, in milliseconds; reset whenever scrolling must not
   * jump.
   */
  private long lastTickTime;
  /**
   * X of the first ticker message relative to the box; it goes negative as text scrolls left.
   */
  private int tickerOffset;
  /**
   * Rotates the hint colours so each message keeps its colour after the leading one scrolls away.
   */
  private int tickerIndex = 0;
  private boolean tickerVisible = false;

  private boolean firstShow;
  private boolean tickerPaused = false;

  private int timerCounter = 0;

  /**
   * Reads the size once with full-screen mode off, then switches full-screen on; the full-screen
   * size is captured later, on the first draw.
   */
  public ScreenCanvas() {

    super(false);
    setFullScreenMode(false);
    screenHeight = getHeight();
    screenWidth = getWidth();
    setFullScreenMode(true);
    firstShow = true;
  }

  /**
   * Only enlarges the recorded full size, and only once draw has recorded a non-zero one, so a
   * smaller report never shrinks it.
   */
  public void sizeChanged(int w, int h)
  {
    if ( w > fullWidth && fullWidth > 0)
      fullWidth = w;
    if (h > fullHeight && fullHeight > 0)
      fullHeight = h;
  }

  /**
   * Flushes only when draw painted something, so a paused canvas or one with no screens keeps its
   * last frame.
   */
  public void render() {
    if ( draw() )
      flushGraphics();
  }

  /**
   * Synchronized with the pause handshake; returns false when paused or with no screens.
   * Background paths: a MenuScreen2 overlay paints the screen beneath it and then the menu box; a
   * type 5 screen gets a fill plus a right-aligned image; any other screen gets the snapshot at
   * the origin. tickerDrawn stops the ticker from being painted a second time at the end.
   */
  private synchronized boolean draw() {
    if ( renderState == 3 ) return false;
    if ( !screenStack.isEmpty() ) {

      if ( fullHeight == 0 && fullWidth == 0 ) {
        fullHeight = getHeight();
        fullWidth = getWidth();
      }

      if ( "samsung".equals(Platform.getInstance().getVendor()))
        setFullScreenMode(true);

      // The top of the stack is the screen that paints last and receives keys.
      GameScreen gs = (GameScreen) screenStack.peek();

      boolean tickerDrawn = false;

      Graphics g = getGraphics();
      if ( backgroundImage != null ) {
        if ( gs instanceof MenuScreen2 ) {
          MenuScreen2 ms = (MenuScreen2) gs;
          // The screen directly under the menu is repainted each frame, and the menu box is filled
          // afterwards so the menu draws over it.
          g.drawImage(backgroundImage, fullWidth, fullHeight, Graphics.BOTTOM | Graphics.RIGHT);
          ((GameScreen) screenStack.elementAt(screenStack.size() - 2)).paint(g);
          if ( tickerVisible ) {
            g.setColor(0x6B3500);
            g.fillRect(tickerBox.getPosX(), tickerBox.getPosY(), tickerBox.getBoxWidth(), tickerBox.getBoxHeight());
            drawTicker(g);
            tickerDrawn = true;
          }
          g.setColor(0x6B3500);
          g.fillRect(ms.getPosX(), ms.getPosY(), ms.getBoxWidth(), ms.getBoxHeight());

        }
        else if ( gs.getType() == 5 ) {
          // When the log is not truncated, only the scroll clock is reset and the ticker is marked
          // drawn, so it stays hidden; a truncated log lets the ticker draw after the screen.
          g.setColor(0xA8763C);
          g.fillRect(0, 0, fullWidth, fullHeight);
          g.drawImage(backgroundImage, fullWidth, 0, Graphics.TOP | Graphics.RIGHT);
          if ( !ImageCache.isLogTruncated()) {
            lastTickTime = System.currentTimeMillis();
            tickerDrawn = true;
          }
        }
        else {
          g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
          if ( tickerVisible && gs instanceof Bounds ) {
            Bounds bounds = (Bounds) gs;
            // The ticker is drawn only when the screen's box ends more than 2 px above the ticker
            // box, so they never overlap; it is marked drawn either way.
            if ( bounds.getPosY() + bounds.getBoxHeight() < tickerBox.getPosY() - 2 ) {
              g.setColor(0x6B3500);
              g.fillRect(tickerBox.getPosX(), tickerBox.getPosY(), tickerBox.getBoxWidth(), tickerBox.getBoxHeight());
              drawTicker(g);
            }
          }
          tickerDrawn = true;
        }
      } else if ( gs instanceof MenuScreen2 ) { //without background image
        ((GameScreen) screenStack.firstElement()).paint(g);
        // No snapshot here, so the bottom screen of the stack is painted live under the menu.
        if ( tickerVisible ) {
          g.setColor(0x6B3500);
          g.fillRect(tickerBox.getPosX(), tickerBox.getPosY(), tickerBox.getBoxWidth(), tickerBox.getBoxHeight());
          drawTicker(g);
          tickerDrawn = true;
        }
        MenuScreen2 ms = (MenuScreen2) gs;
        g.setColor(0x6B3500);
        g.fillRect(ms.getPosX(), ms.getPosY(), ms.getBoxWidth(), ms.getBoxHeight());

      } else if ( !isNotSamsung() && gs.getType() == 5 ) {
        g.setColor(0xA8763C);
        g.fillRect(0, 0, fullWidth, fullHeight);
      }

      // The ticker goes after the screen so it stays on top; soft keys go last of all.
      if ( tickerVisible && !tickerDrawn ) {
        gs.paint(g);
        g.setColor(0x6B3500);
        g.fillRect(tickerBox.getPosX(), tickerBox.getPosY(), tickerBox.getBoxWidth(), tickerBox.getBoxHeight());
        drawTicker(g);
      } else {
        gs.paint(g);
      }
      if ( softKeys != null && softKeys.size() > 0 ) {
        drawSoftKeys(g);
      }

      return true;
    }
    return false;
  }

  /**
   * Labels are ImageCache button ids stored as decimal strings; an empty string leaves that side
   * blank. With arrows or more than two keys, the right label moves left by the arrow width plus
   * 1.
   */
  private void drawSoftKeys(Graphics g) {
    String left = (String) softKeys.elementAt(0);
    int offset = ServerClient.isShowNotifications() ? 0 : 2;  //magic correcting value
    if ( !"".equals(left) )
      ImageCache.getInstance().drawButtonBar(g, Byte.parseByte(left), offset+1, fullHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
    if ( softKeys.size() > 1 ) {
      int pos = (fullWidth - 1);
      if ( arrowsVisible || softKeys.size() > 2 ) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        Image arrows = (Image) ImageCache.getInstance().getImage("arrows");
        // The arrows image holds two frames stacked vertically. The clip shows only the lower one,
        // because the image is drawn with its bottom at fullHeight - 1.
        int frameH = arrows.getHeight() / 2;
        int frameW = arrows.getWidth();
        g.setClip(pos - frameW, fullHeight - 1 - frameH, frameW, frameH);
        g.drawImage(arrows, pos - frameW, fullHeight - 1 - arrows.getHeight(), Graphics.TOP | Graphics.LEFT);
        pos -= frameW + 1;
        g.setClip(clipX, clipY, clipW, clipH);
      }
      String right = null;
      // With more than two keys the right side shows fixed id 12, the same value keyPressed stores
      // under "11" when it opens the soft-key menu.
      if ( softKeys.size() > 2 )
        right = String.valueOf(12);
      else
        right = (String) softKeys.elementAt(1);
      if ( !"".equals(right) )
        ImageCache.getInstance().drawButtonBar(g, Byte.parseByte(right), pos - offset, fullHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
    }
  }

  /**
   * Paints border lines, advances the scroll by elapsed time, then draws messages left to right
   * until they pass the right edge. The clip is widened to cover the borders and reset to the full
   * screen at the end.
   */
  private void drawTicker(Graphics g) {
    long currentTime = System.currentTimeMillis();
    // While paused, elapsed time is zeroed so the text does not jump when scrolling resumes.
    if ( tickerPaused ) {
      lastTickTime = currentTime;
    }
    g.setClip(tickerBox.getPosX(), tickerBox.getPosY() - 2, tickerBox.getBoxWidth(), tickerBox.getBoxHeight() + 5);
    g.setColor(ImageCache.highlightColors[1]);
    g.drawLine(tickerBox.getPosX(), tickerBox.getPosY() - 2, tickerBox.getPosX() + tickerBox.getBoxWidth(), tickerBox.getPosY() - 2);
    g.drawLine(tickerBox.getPosX(), tickerBox.getPosY() + tickerBox.getBoxHeight() + 1, tickerBox.getPosX() + tickerBox.getBoxWidth(), tickerBox.getPosY() + tickerBox.getBoxHeight() + 1);
    g.setColor(0x000000);
    g.drawLine(tickerBox.getPosX(), tickerBox.getPosY() - 1, tickerBox.getPosX() + tickerBox.getBoxWidth(), tickerBox.getPosY() - 1);
    g.drawLine(tickerBox.getPosX(), tickerBox.getPosY() + tickerBox.getBoxHeight(), tickerBox.getPosX() + tickerBox.getBoxWidth(), tickerBox.getPosY() + tickerBox.getBoxHeight());

    int timeOffset = (int) (currentTime - lastTickTime);
    // Pixels to move. Example: 100 ms elapsed, box 176 wide, log font size 8 gives 100*176/8/1000
    // = 2 px. Shorter intervals give 0 and keep accumulating, because lastTickTime only advances
    // once a move happens.
    int offset = timeOffset * tickerBox.getBoxWidth() / ImageCache.getLogFontSize() / 1000;
    if ( offset > 0 ) {
      lastTickTime += timeOffset;
      tickerOffset -= offset;
    }
    if ( !ImageCache.messages.isEmpty() ) {
      String logString = (String) ImageCache.messages.elementAt(0);
      int logMessageWidth = tickerFont.stringWidth(logString);
      // Once the leading message has fully scrolled off the left edge, endLog is called, the
      // offset moves right by its width so the rest keep their place, and the colour index
      // advances.
      if ( tickerOffset < -logMessageWidth ) {
        ImageCache.endLog();
        tickerOffset += logMessageWidth;
        tickerIndex = (tickerIndex + 1) % ImageCache.hintColors.length;
      }
      int x = 0;
      g.setFont(tickerFont);
      for ( int i = 0; i < ImageCache.messages.size(); i++ ) {
        logString = (String) ImageCache.messages.elementAt(i);
        // Colour rule: truncated log in yellow, messages starting with '[' in pink, otherwise the
        // rotating hint colours.
        if ( ImageCache.isLogTruncated()) {
          g.setColor(0xFFDC04);
        } else if ( logString.charAt(0) == '[' ) {
          g.setColor(0xFFBBBB);
        } else {
          g.setColor(ImageCache.hintColors[(i + tickerIndex) % ImageCache.hintColors.length]);
        }
        g.drawString(logString, tickerOffset + x, tickerBox.getPosY() + 1, Graphics.TOP | Graphics.LEFT);
        x += tickerFont.stringWidth(logString);
        if ( tickerOffset + x > tickerBox.getBoxWidth() ) break;
      }
      // If the list emptied during this frame while the log is truncated, the last string restarts
      // from the right edge.
      if ( ImageCache.messages.isEmpty() && ImageCache.isLogTruncated()) {
        tickerOffset = tickerBox.getBoxWidth();
        ImageCache.startLog(logString);
      }
    } else
      tickerOffset = tickerBox.getBoxWidth();
    g.setClip(0, 0, fullWidth, fullHeight);
  }

  /**
   * Returns spaces filling the gap right of the visible text, or an empty string once the text
   * reaches past the box. Example: box 176, offset 20, text 100 wide, space 4 px leaves a 56 px
   * gap, and the loop runs for 56, 52, …, 0, giving 15 spaces.
   */
  public String getTickerText() {
    StringBuffer buffer = new StringBuffer("");
    int width = 0;
    for ( int i = 0; i < ImageCache.messages.size(); i++ ) {
      String text = (String) ImageCache.messages.elementAt(i);
      width += tickerFont.stringWidth(text);
      if ( tickerBox.getBoxWidth() - tickerOffset - width < 0 )
        return buffer.toString();
    }
    int charWidth = tickerFont.charWidth(' ');
    int emptySpaceWidth = tickerBox.getBoxWidth() - tickerOffset - width;
    while ( emptySpaceWidth >= 0 ) {
      buffer.append(' ');
      emptySpaceWidth -= charWidth;
    }
    return buffer.toString();
  }

  public void setTickerVisible(boolean visible) {
    // Returns early when the state is unchanged, so the scroll position and log survive repeated
    // calls.
    if ( ( tickerVisible && visible ) || ( !tickerVisible && !visible ) ) return;
    if ( visible ) {
      // The box is the font height plus 2, set 16 px above that height from the bottom. Example:
      // full height 208 and font height 14 give y = 208 - 11 - 16 - 5 = 176. It relies on the full
      // height draw has already recorded.
      int fontHeight = tickerFont.getHeight() + 2;
      int fullW = getFullWidth();
      if ( ImageCache.isLogTruncated() )
        tickerOffset = fullW / 2;
      else
        tickerOffset = fullW;
      tickerBox =
          new Bounds(0, getFullHeight() - 11 - fontHeight - 5, fullW, fontHeight);
      lastTickTime = System.currentTimeMillis();
    } else {
      ImageCache.clearLog();
    }
    tickerVisible = visible;
  }

  /**
   * Resets the clock in both directions so neither pausing nor resuming causes a jump.
   */
  public void setTickerPaused(boolean val) {
    tickerPaused = val;
    lastTickTime = System.currentTimeMillis();
  }


  public void setArrowsVisible(boolean visible) {
    arrowsVisible = visible;
  }

  /**
   * Maps the raw code via Platform. Codes -205, -202/211 and -201/212 are handled as soft keys
   * only when soft keys are set; every other code goes to the top screen's onKey.
   */
  public void keyPressed(int i) {
    int key = Platform.getInstance().translateKey(i);
    if ( key == 254 ) return;
    GameScreen gs = (GameScreen) screenStack.peek();
    // While paused, only a ProgressScreen reacts, and only to -202 or -205, which send the right
    // soft-key command.
    if ( renderState == 3 ) {
      if ( gs instanceof ProgressScreen ) {
        if ( key == -202 || key == -205 )
          gs.commandAction(new Command((String) softKeys.elementAt(1),
                                       Command.OK,
                                       2), this);
      }
    } else {
      if ( !softKeys.isEmpty() ) {
        switch ( key ) {
          // Closes an open soft-key menu by sending the right key's command; with the menu closed,
          // the key goes to the screen.
          case -205:
            if ( menuOpen ) {
              menuOpen = false;
              gs.commandAction(new Command((String) softKeys.elementAt(1), Command.OK, 2), this);
            } else {
              gs.onKey(key);
            }
            break;
          case -202:
          case 211:
            // With three or more keys, every key after the left one is stored as menu items under
            // "10", with 12 under "11", before navigating to 38. Pressing again, or having only
            // two keys, sends the right key's command.
            if ( !menuOpen && softKeys.size() > 2 ) {
              //collect softkeys menu items and show the menu
              String[] items = new String[softKeys.size() - 1];
              for ( int j = 1; j < softKeys.size(); j++ )
                items[j - 1] = (String) softKeys.elementAt(j);
              ImageCache.getInstance().putImage("10",
                                                items);
              ImageCache.getInstance().putImage("11",
                                                new Integer(12));
              Navigator.navigate(38);
              menuOpen = true;
            } else {
              if ( softKeys.size() > 1 ) {
                //execute soft right key command
                menuOpen = false;
                gs.commandAction(new Command((String) softKeys.elementAt(1), Command.OK, 2), this);
              }
            }
            break;
          // Left command uses priority 1 and right uses 2, matching cmdOk and cmdError priorities.
          case -201:
          case 212:
            //execute soft left key command
            if ( menuOpen )
              menuOpen = false;
            String command = (String) softKeys.elementAt(0);
            if ( !"".equals(command) )
              gs.commandAction(new Command(command, Command.OK, 1), this);
            break;
          default:
            gs.onKey(key);
        }
      } else {

        gs.onKey(key);
      }
    }
  }

  /**
   * Decides what stays beneath the new screen, pushes it, and makes it the timer's pendingAction
   * last of all. Type 0 clears the stack and background. Type 5, other than a ProgressScreen,
   * clears only the stack. Other screens replace a top screen that is not type 0 and snapshot the
   * bottom screen.
   */
  public void showScreen(GameScreen screen) {
    pendingAction = null;

    if ( !( screen instanceof MenuScreen2 ) )
      menuOpen = false;
    if ( !screenStack.empty() ) {
      GameScreen current = (GameScreen) screenStack.peek();
      if ( screen.getType() == 0 ) {
        screenStack.removeAllElements();
        backgroundImage = null;
      } else if ( screen.getType() == 5 && !( screen instanceof ProgressScreen) ) {
        screenStack.removeAllElements();
      } else {
        // A MenuScreen2 stacks on top without removing anything, so the screen under it is kept
        // for repainting.
        if ( current.getType() != 0 && !( screen instanceof MenuScreen2 ) ) {
          screenStack.removeElement(current);
          backgroundImage = null;
        }
        // The snapshot is taken only once per background. Type 2 dims the new screen's own box;
        // type 4 dims the whole image.
        if ( screenStack.size() > 0 && backgroundImage == null && !( screen instanceof MenuScreen2 ) ) {
          backgroundImage = Image.createImage(fullWidth, fullHeight);
          ( (GameScreen) screenStack.firstElement() ).paint(backgroundImage.getGraphics());
          if ( screen.getType() == 2 ) {
            Bounds bounds = (Bounds) screen;
            dimRegion(backgroundImage, bounds.getPosX(), bounds.getPosY(), bounds.getBoxWidth(), bounds.getBoxHeight());
          } else if ( screen.getType() == 4 ) {
            dimRegion(backgroundImage, 0, 0, fullWidth, fullHeight);
          }

        }
      }
    }
    // Type 5 gets the "bg" image when isNotSamsung() is true, and no background otherwise.
    if ( screen.getType() == 5 ) {
      if ( isNotSamsung() ) {
        backgroundImage = (Image) ImageCache.getInstance().getImage("bg");
      }
      else
        backgroundImage = null;
    }
    // Coming back from a native screen: the menu is restored and a fresh timer is started before
    // the push.
    if ( resumePending ) {
      TIMIDlet.showMenu();
      pendingAction = screen;
      startTimer();
      resumePending = false;
    }
    screenStack.push(screen);
    // The timer is started by the first shown screen, not by the constructor.
    if ( firstShow ) {
      startTimer();
      firstShow = false;
    }
    if ( screen instanceof MenuListener )
      ( (MenuListener) screen ).dismiss();
    pendingAction = screen;
  }

  /**
   * The timer stops first, so no screen runs while the native Screen holds the display.
   */
  public void showNativeScreen(Screen screen) {
    stopTimer();
    resumePending = true;
    TIMIDlet.showScreen(screen);
  }

  public static ScreenCanvas getInstance() {
    return instance;
  }

  /**
   * Index 0 is the left label, 1 the right, and any more are extra menu items; null or an empty
   * array clears all of them.
   */
  public void setSoftKeys(String[] newSoftKeys) {
    if ( newSoftKeys == null )
      softKeys.removeAllElements();
    else {
      softKeys.removeAllElements();
      for ( int i = 0; i < newSoftKeys.length; i++ ) {
        softKeys.addElement(newSoftKeys[i]);
      }
    }
  }

  public void setSoftKeyText(String key, int position) {
    softKeys.setElementAt(key, position);
  }

  /**
   * A ProgressScreen gets every command. A MenuListener gets all but cmdOk, and other screens get
   * none.
   */
  public void dispatchCommand(Command cmd) {
    if ( screenStack.isEmpty() ) return;
    GameScreen screen = (GameScreen) screenStack.peek();
    if ( screen instanceof ProgressScreen )
      screen.commandAction(cmd, this);
    else if ( screen instanceof MenuListener ) {
      if ( cmd == cmdOk ) //ignore ok command
        return;
      ( (MenuListener) screen ).onCommand(cmd);
    }
  }

  /**
   * Each call creates a new Timer, which runs immediately and then every 50 ms. renderState is set
   * to 1 so the first tick runs the screen.
   */
  private void startTimer() {
    timer = new Timer();
    TimerTask timerTask = new TimerTask() {
      public void run() {

        // The task stays alive while stopped or paused but does nothing.
        if (renderState == 3 || renderState == 0 ) return;
        // Acknowledges a pending pause: it sets 3 and wakes the thread blocked in pauseOrResume.
        if (renderState == 2) {
          synchronized(instance) {
            renderState = 3;
            instance.notify();
          }
        } else {
          if ( pendingAction != null ) {
            pendingAction.run();
          }
          // The counter resets at 100, so the double System.gc() happens once every 100 ticks,
          // about every 5 s, and only when isNotSamsung() is false.
          if (timerCounter % 100 == 0) {
            timerCounter = 0;
            if ( !isNotSamsung()) { //gc only on Samsung devices
              System.gc();
              System.gc();
            }

          }
          timerCounter++;
        }
      }
    };
    renderState = 1;
    timer.scheduleAtFixedRate(timerTask, 0, 50);
  }

  /**
   * State 0 also makes pauseOrResume a no-op until a timer is started again.
   */
  public void stopTimer() {
    if ( timer != null ) {
      timer.cancel();
      timer = null;
    }
    pendingAction = null;
    renderState = 0;

  }

  /**
   * Pause blocks the caller until the timer task reaches state 3, so it needs a running timer.
   * Resume acts only from 3, dismisses a pending MenuListener and sets state 1; a resume arriving
   * while the state is still 2 changes nothing.
   */
  public void pauseOrResume(boolean pause) {
    if ( renderState == 0 || ( pause && ( renderState == 3 || renderState == 2 ) ) )
      return;
    if ( pause ) {
      synchronized(ScreenCanvas.getInstance()) {
        renderState = 2;
        try {
          this.wait();
        } catch ( InterruptedException e ) {
        }
      }
    } else {
      if ( renderState == 3 ) {
        if (pendingAction instanceof MenuListener )
          ( (MenuListener) pendingAction ).dismiss();
        renderState = 1;
      }
    }
  }

  /**
   * Halves each colour channel of the region by shifting right by n. Example: 0xFF8040 becomes
   * 0x7F4020. Alpha is dropped, and the result is written back with processAlpha false. For the
   * vendors excluded by the test, the region is filled with a solid colour instead.
   */
  private static void dimRegion(Image image, int x, int y, int w, int h) {
    if ( w == 0 || h == 0 ) return;

    char n = 1;

    if ( !"motorola".equals(Platform.getInstance().getVendor()) && isNotSamsung()) {
      int[] array = new int[w * h];
      image.getRGB(array, 0, w, x, y, w, h);
      for ( int i = 0; i < h; i++ )
        for ( int j = 0; j < w; j++ ) {
          int temp = array[i * w + j];
          // Each channel is masked, moved to the low byte, shifted, and moved back, so bits do not
          // spill into the neighbouring channel.
          array[i * w + j] = ( ( temp & 0xFF0000 ) >> 16 >> n << 16 ) |
              ( ( temp & 0x00FF00 ) >> 8 >> n << 8 ) |
              ( temp & 0x0000FF ) >> n;
        }
      image.getGraphics().drawRGB(array, 0, w, x, y, w, h, false);
    } else {
      Graphics g = image.getGraphics();
      g.setColor(0x6B3500);
      g.fillRect(x, y, w, h);
    }
  }

  /**
   * 0 until the first draw with a screen on the stack.
   */
  public int getFullWidth() {
    return fullWidth;
  }

  public int getFullHeight() {
    return fullHeight;
  }

  public int getScreenHeight() {
    return screenHeight;
  }

  /**
   * Builds a "RegisterInstallation" message from fixed values, device system properties, canvas
   * sizes and capability flags. Optional APIs are probed with Class.forName and reported as 1 or
   * 0.
   */
  public static KeyValueMessage createInstallationInfo() {
    KeyValueMessage msg = new KeyValueMessage("RegisterInstallation");
    msg.putString("version", TIMIDlet.getAppVersion());
    msg.putString("branch", "spring");
    msg.putString("language", "en");
    msg.putString("platform", "small");
    msg.putString("device", System.getProperty("microedition.platform"));
    msg.putString("encoding", System.getProperty("microedition.encoding"));
    msg.putString("profiles", System.getProperty("microedition.profiles"));
    msg.putString("configuration", System.getProperty("microedition.configuration"));
    msg.putString("locale", System.getProperty("microedition.locale"));
    msg.putString("locationVersion", System.getProperty("microedition.location.version"));
    msg.putString("pimVersion", System.getProperty("microedition.pim.version"));
    msg.putString("hostname", System.getProperty("microedition.hostname"));
    msg.putString("IMEI", getImei());
    msg.putInt("width", getInstance().screenWidth);
    msg.putInt("height", getInstance().screenHeight);
    msg.putInt("fullScreenWidth", getInstance().getFullWidth());
    msg.putInt("fullScreenHeight", getInstance().getFullHeight());
    msg.putInt("alphaLevels", TIMIDlet.getAlphaLevels());
    msg.putInt("colors", TIMIDlet.getNumColors());
    msg.putInt("totalMemory", (int) Runtime.getRuntime().totalMemory());
    msg.putInt("hasPointerMotionEvents", getInstance().hasPointerMotionEvents() ? 1 : 0);
    msg.putInt("hasPointerEvents", getInstance().hasPointerEvents() ? 1 : 0);
    msg.putInt("hasRepeatedEvents", getInstance().hasRepeatEvents() ? 1 : 0);
    msg.putString("detectedDevice", Platform.getInstance().getVendor());
    try {
      Class.forName("javax.wireless.messaging.Message");
      msg.putInt("isWMAClassesAvailable", 1);
    } catch ( ClassNotFoundException e ) {
      msg.putInt("isWMAClassesAvailable", 0);
    }
    msg.putString("wirelessMessagingSMSC", System.getProperty("wireless.messaging.sms.smsc"));
    try {
      // Bluetooth properties are read only after the class is found, so devices without the API
      // just get the 0 flag.
      Class.forName("javax.bluetooth.LocalDevice");
      msg.putInt("isBlueToothClassesAvailable", 1);
      msg.putString("bluetoothApiVersion", LocalDevice.getProperty("bluetooth.api.version"));
      msg.putString("bluetoothConnectedDevicesMax", LocalDevice.getProperty("bluetooth.connected.devices.max"));
      msg.putString("bluetoothSdTransMax", LocalDevice.getProperty("bluetooth.sd.trans.max"));
      msg.putString("bluetoothL2capReceiveMTUMax", LocalDevice.getProperty("bluetooth.l2cap.receiveMTU.max"));
    } catch ( ClassNotFoundException e ) {
      msg.putInt("isBlueToothClassesAvailable", 0);
    }
    return msg;
  }

  /**
   * Tries each property name from last to first and appends "name=value; " for every one set. It
   * returns an empty string when none is found.
   */
  private static String getImei() {
    StringBuffer buff = new StringBuffer();
    String[] imeiProviders = new String[] { "com.nokia.mid.imei", "phone.imei", "com.nokia.IMEI", "com.sonyericsson.imei", "com.siemens.IMEI", "com.motorola.IMEI", "IMEI" };
    for ( int i = imeiProviders.length - 1; i >= 0; i-- ) {
      String imei = System.getProperty(imeiProviders[i]);
      if ( imei != null ) {
        buff.append(imeiProviders[i]).append('=').append(imei).append("; ");
      }
    }
    return buff.toString();
  }

  /**
   * Compares the vendor reported by Platform with one fixed name; several rendering and memory
   * paths branch on this result.
   */
  public static boolean isNotSamsung() {
    return !Platform.getInstance().getVendor().equals("samsung");
  }

}
