/*
 * Holds a rectangle's position and size as public ints and can move it to a spot on the current
 * ScreenCanvas. alignTo reads the canvas dimensions, optionally the full ones, and rewrites posX
 * and/or posY from an alignment code while leaving the size untouched.
 */
package unnamed;

public class Bounds
{
    public int posX;
    public int posY;
    public int boxWidth;
    public int boxHeight;

    public Bounds(int posX, int posY, int boxWidth, int boxHeight)
    {
        this.posX = posX;
        this.posY = posY;
        this.boxWidth = boxWidth;
        this.boxHeight = boxHeight;
    }

    /**
     * Zero position and size; set the size before calling alignTo, because its formulas subtract
     * boxWidth and boxHeight.
     */
    public Bounds()
    {
        this(0, 0, 0, 0);
    }

    public int getPosX()
    {
        return posX;
    }

    public int getPosY()
    {
        return posY;
    }

    public int getBoxWidth()
    {
        return boxWidth;
    }

    public int getBoxHeight()
    {
        return boxHeight;
    }

    /**
     * Only the coordinates change. Cases that set one axis keep the other axis's previous value,
     * and an unlisted code resets both to 0.
     */
    public void alignTo(int referenceAlignment, boolean includeLabelLines)
    {
        int width = ScreenCanvas.getInstance().getWidth();
        int height = ScreenCanvas.getInstance().getHeight();

        // includeLabelLines switches from getWidth/getHeight to getFullWidth/getFullHeight, so the
        // same formulas align against the larger area.
        if (includeLabelLines)
        {
            width = ScreenCanvas.getInstance().getFullWidth();
            height = ScreenCanvas.getInstance().getFullHeight();
        }

        switch (referenceAlignment)
        {
            default:
                posX = 0;
                posY = 0;
                break;

            case 4: // '\004'
            case 12: // '\f'
                // Flush with the bottom edge: height 320 and boxHeight 70 give posY 250.
                posY = height - boxHeight;
                break;

            case 16: // '\020'
            case 18: // '\022'
                posX = width - boxWidth;
                break;

            case 20: // '\024'
                posX = width - boxWidth;
                posY = height - boxHeight;
                break;

            case 32: // ' '
            case 34: // '"'
                // Integer division rounds down: width 240 and boxWidth 195 give posX 22.
                posX = (width - boxWidth) / 2;
                break;

            case 36: // '$'
                posX = (width - boxWidth) / 2;
                posY = height - boxHeight;
                break;

            case 64: // '@'
            case 72: // 'H'
                posY = (height - boxHeight) / 2;
                break;


            case 80: // 'P'
                posX = width - boxWidth;
                posY = (height - boxHeight) / 2;
                break;

            // Centers on both axes; a box larger than the canvas gets a negative offset.
            case 96: // '`'
                posX = (width - boxWidth) / 2;
                posY = (height - boxHeight) / 2;
                break;

        }
    }
}
