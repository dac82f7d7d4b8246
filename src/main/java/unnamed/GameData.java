/*
 * Declares only getters, so every value is fixed by the implementing class: a dialog flag,
 * content, title and extras objects, a width and a height, alignment and style bytes, a style
 * array, a names list, and cursor and transparency flags.
 */
package unnamed;

public abstract interface GameData {

    public abstract boolean isDialog();

    public abstract Object getContent();

    public abstract byte getMode();

    public abstract int getWidthPercent();

    public abstract boolean isLocalized();

    public abstract int getAlignment();

    public abstract String[] getNames();

    public abstract byte getTextAlign();

    public abstract boolean isTransparent();

    public abstract byte getStyleMode();

    public abstract byte getStyleAlign();

    public abstract boolean hasCursor();

    public abstract byte[] getStyles();

    public abstract boolean hasExtras();

    public abstract int getHeightPercent();

    public abstract Object getTitle();

    public abstract Object getExtras();
}
