/*
 * Drives three start-up screens, chosen by a state parsed from the controller's content in enter:
 * a logo screen, a loading bar and a screen waiting for a key. enter loads the images that state
 * needs. start shows the canvas in full-screen mode and begins settings or resource loading. run
 * counts frames and repaints, and paint lays out the current state. States 0 and 1 leave on their
 * own through callback.onCommand(-1), while state 2 leaves on a key press.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Screen2 implements GameScreen {
    private Image background = null;
    private Image logo = null;
    private Image bottomImage = null;
    private Image barImage = null;
    private Image borderImage = null;
    private Image titleImage = null;
    private ScreenController callback;
    /**
     * 0 is the logo, 1 is loading and 2 waits for a key. run sets 3 once it has sent
     * onCommand(-1), so that it is not sent again.
     */
    private byte state = 0;
    /**
     * Counts run calls; only state 0 uses it, to time the automatic exit.
     */
    private int frameCounter = 0;
    
    
    public void start() 
    {
        ScreenCanvas.getInstance().setSoftKeys((String[])null);
        ScreenCanvas.getInstance().setFullScreenMode(true);
        ScreenCanvas.getInstance().showScreen(this);
        
        // Only the first two states start work here. State 0 initializes settings, and state 1
        // starts the image loading whose progress run and paint then poll.
        if(state == 0)
        {
            SettingsStore.getInstance().init();
        }
        else if(state == 1)
        {
            ImageCache.getInstance().loadResources();
        }
    }

    public void run() 
    {
        // States 2 and 3 neither count frames nor repaint from here; state 2 relies on onKey.
        if(state >= 2) return;
        
        // Loading exits as soon as progress reads 100, and the switch to state 3 stops later calls
        // from firing again.
        if(state == 1 && ImageCache.getInstance().getProgress() == 100)
        {
            state = 3;
            callback.onCommand(-1);
        }
        
        // the splash leaves automatically every 40 frames; loading leaves once it is done
        if(state == 0 && frameCounter != 0  && frameCounter % 40 == 0)
        {
            // With the counter starting at 0, this first passes on the 41st call, when the counter
            // is 40. The frameCounter != 0 test keeps the very first call from exiting.
            state = 3;
            callback.onCommand(-1);
        }
        
        // On the call that sets state 3, the counter still advances and one more render is
        // requested.
        frameCounter++;
        ScreenCanvas.getInstance().render();
    }

    public void paint(Graphics g) 
    {
        // White behind the logo screen, and a brown fill for every other state.
        if(state == 0)
            g.setColor(0xFFFFFF);
        else
            g.setColor(0xA8763C);
        
        g.fillRect(0, 0, ScreenCanvas.getInstance().getFullWidth(), ScreenCanvas.getInstance().getFullHeight());
        
        // Subtracting the image size from the canvas size pins the background to the bottom-right
        // corner. It stays null when ScreenCanvas.isNotSamsung() was false in enter.
        if(state != 0 && background != null)
            g.drawImage(background, ScreenCanvas.getInstance().getFullWidth() - background.getWidth(), ScreenCanvas.getInstance().getFullHeight() - background.getHeight(), Graphics.TOP|Graphics.LEFT);
        
        if(state == 0)
        {
            g.drawImage(logo, ScreenCanvas.getInstance().getFullWidth() / 2, ScreenCanvas.getInstance().getFullHeight() / 2, Graphics.HCENTER|Graphics.VCENTER);
            g.drawImage(bottomImage, ScreenCanvas.getInstance().getFullWidth() / 2, ScreenCanvas.getInstance().getFullHeight() - 4, Graphics.HCENTER|Graphics.BOTTOM);
        }
        else if(state == 1)
        {
            // The bar spans 100 percent of the width, so barLeft is 0. Its bottom sits 22 pixels
            // above the canvas bottom.
            int barWidth = ScreenCanvas.getInstance().getFullWidth() * 100 / 100;
            int barLeft = (ScreenCanvas.getInstance().getFullWidth() - barWidth) / 2;
            int barTop = ScreenCanvas.getInstance().getFullHeight() - 18 - 4;
            
            // Example: a width of 240 at progress 50 fills 240 * 50 / 100 = 120 columns.
            int fillWidth = barWidth * ImageCache.getInstance().getProgress() / 100;
            
            // Draws one pixel column per pass. The border image is stamped at every column, and
            // the bar image, one pixel higher, only at filled columns.
            for(int i = 0; i < barWidth; ++i)
            {
                g.drawImage(borderImage, barLeft + i, barTop, Graphics.LEFT|Graphics.BOTTOM);
                if(i < fillWidth)
                    g.drawImage(barImage, barLeft + i, barTop - 2 + 1, Graphics.LEFT|Graphics.BOTTOM);
            }
            
            
            // The loading image is centred 8 pixels above the bar's bottom edge.
            g.drawImage(bottomImage, ScreenCanvas.getInstance().getFullWidth() / 2, barTop - 9 + 1, Graphics.HCENTER|Graphics.VCENTER);
        }
        else
        {
            // Narrow canvases use the cached title image as logo (set in enter) and lay it out
            // like the logo screen.
            if(ScreenCanvas.getInstance().getFullWidth() < 176)
            {
                g.drawImage(logo, ScreenCanvas.getInstance().getFullWidth() / 2, ScreenCanvas.getInstance().getFullHeight() / 2, Graphics.HCENTER|Graphics.VCENTER);
                g.drawImage(bottomImage, ScreenCanvas.getInstance().getFullWidth() / 2, ScreenCanvas.getInstance().getFullHeight() - 4, Graphics.HCENTER|Graphics.BOTTOM);
            }
            else
            {
                int logoOffset = logo.getHeight();
                int x = 0;
                int y = 0;
                
                // Short canvases move the split image down and inward. Below 130 pixels high, y is
                // 19 and x is 9, which also moves the title 5 pixels left; below 170, only y is 7.
                // Any y above 0 puts the title at top 1 instead of 10.
                if(ScreenCanvas.getInstance().getFullHeight() < 130)
                {
                    y = 19;
                    x = 9;
                }
                else if(ScreenCanvas.getInstance().getFullHeight() < 170)
                    y = 7;
                
                g.drawImage(titleImage, ScreenCanvas.getInstance().getFullWidth() / 2 - (x > 0 ? 5 : 0), y > 0 ? 1 : 10, Graphics.HCENTER|Graphics.TOP);
                
                // the intro image is split: its first 102 pixels go left, the rest right
                g.setClip(3 - x, ScreenCanvas.getInstance().getFullHeight() - logoOffset - 3 + y, 102, logoOffset);
                g.drawImage(logo, 3 - x, ScreenCanvas.getInstance().getFullHeight() - logoOffset - 3 + y, Graphics.TOP|Graphics.LEFT);
                
                // Example: an intro 170 pixels wide leaves a right part 68 wide. That part is
                // clipped 3 pixels from the right edge, and the full image is drawn so that its
                // last 68 columns land inside the clip.
                int rightClipWidth = (logo.getWidth() - 102);
                g.setClip(ScreenCanvas.getInstance().getFullWidth() - rightClipWidth - 3 + x, ScreenCanvas.getInstance().getFullHeight() - logoOffset - 3 + y, rightClipWidth, logoOffset);
                g.drawImage(logo, ScreenCanvas.getInstance().getFullWidth() - logo.getWidth() - 3 + x, ScreenCanvas.getInstance().getFullHeight() - logoOffset - 3 + y, Graphics.TOP|Graphics.LEFT);
                
                // Resetting the clip is needed, or the bottom image and the frame would be cut to
                // the right part's clip.
                g.setClip(0, 0, ScreenCanvas.getInstance().getFullWidth(), ScreenCanvas.getInstance().getFullHeight());
                g.drawImage(bottomImage, ScreenCanvas.getInstance().getFullWidth() / 2, ScreenCanvas.getInstance().getFullHeight() - 4, Graphics.HCENTER|Graphics.BOTTOM);
            }
        }
                
        if(state != 0)
        {
            // The frame is drawn last, on top of every state except the logo screen.
            ImageCache.getInstance().drawFrame(g, 0, 0, ScreenCanvas.getInstance().getFullWidth(), ScreenCanvas.getInstance().getFullHeight());
        }
    }
    
    public void onKey(int keycode) 
    {
        // Only state 2 reacts to keys; the other states leave through run.
        if(state == 2)
        {
            callback.onCommand(-1);
        }
    }

    public void enter(ScreenController callback) 
    {
        this.callback = callback;
        // An IOException while loading an image is swallowed, and that image stays null.
        try
        {
            // The controller must be a GameData whose content is a numeric string, because the
            // parsed byte becomes the state.
            state = Byte.parseByte((String)((GameData)callback).getContent());
            
            if(state == 0)
            {
                logo = Image.createImage("/shape_logo.png");
                bottomImage = Image.createImage("/url.png");
            }
            else if(state == 1)
            {
				// When ScreenCanvas.isNotSamsung() is false, menu images are not loaded here and
				// no background image is set.
				if(ScreenCanvas.isNotSamsung())
				{
					ImageCache.getInstance().loadMenuImages();
					background = (Image)ImageCache.getInstance().getImage("bg");
                }
                bottomImage = Image.createImage("/loading.png");
                barImage = Image.createImage("/loading_bar.png");
                borderImage = Image.createImage("/loading_border.png");
            }
            else
            {
				if(ScreenCanvas.isNotSamsung())
				{
                    background = (Image)ImageCache.getInstance().getImage("bg");
                }
                bottomImage = Image.createImage("/press.png");
                titleImage = (Image)ImageCache.getInstance().getImage("logo");
                
                // Below 176 pixels wide, the cached title image is reused as logo instead of
                // loading /intro.png, which matches the width test in paint.
                if(ScreenCanvas.getInstance().getFullWidth() < 176)
                    logo = titleImage;
                else
                    logo = Image.createImage("/intro.png");
            }
        }
        catch(IOException e)
        { }
		
		ScreenCanvas.getInstance().setFullScreenMode(true);
    }

    public void unload() 
    { }
    
    public byte getType() 
    { return 0; }

    public void commandAction(Command c, Displayable d) 
    { }
}
