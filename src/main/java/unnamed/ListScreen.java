/*
 * Shows a boxed, scrollable text screen that a GameData controller configures. enter sizes the
 * box, takes soft-key labels, a title and optional per-item extras, then lays the content out
 * through layoutList, layoutSingle or layoutStyled; start installs soft keys and arrow ticking and
 * shows the screen. All three layouts fill lines with each item's wrapped text and lineStarts with
 * cumulative line indices, so item i covers lines lineStarts[i] up to lineStarts[i+1]. onKey and
 * navigate then move scrollOffset (the first visible line) or cursor, and paint draws from that
 * state.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The posX, posY, boxWidth and boxHeight used throughout, and alignTo, are not declared here, so
 * they come from Bounds.
 */
public class ListScreen extends Bounds implements GameScreen {
	private ScreenController controller;
	private TextRenderer       renderer;

	private Font     font;
	/**
	 * Used for string titles and for the title height that layoutPanel reserves in modes 1 to 3.
	 */
	private Font     boldFont    = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	private int      color;
	/**
	 * When true, getCursorFlags reports both directions as open; the list and single layouts set
	 * it, the styled layout clears it.
	 */
	private boolean  flat;
	private int      scrollOffset;
	private int      cursor;
	private int      lineGap;
	private int      upArrowX, upArrowY, downArrowX, downArrowY;
	private boolean  scrollable;
	/**
	 * The layouts set only 0 (scroll line by line) or 2 (move a highlighted cursor between items).
	 */
	private byte     mode;

	private String[] lines;
	/**
	 * Per-line indent array handed to the renderer as page breaks so wrapped text leaves room for
	 * extras.
	 */
	private int[]    lineOffsets;
	/**
	 * Holds one more entry than there are items; the last entry is where the last item ends.
	 */
	private int[]    lineStarts;

	/**
	 * The size fields below are stored by applySize so reapplySize can rebuild the box with the
	 * same values.
	 */
	private int       background  = 0xA8763C;
	private int       widthPercent  = 100;
	private int       heightPercent = 100;
	private int       variant     = 0;

	private String[]  softLabels;
	private boolean   fullScreen  = false;
	private boolean   transparent = false;

	private byte[]    itemStyles;
	private int       styleCount  = 0;
	private Object    header;
	/**
	 * Toggled between 0 and 1 by run, shifting each arrow by 2 pixels to animate it.
	 */
	private byte      arrowPhase  = 0;
	/**
	 * Text-area top captured right after layout; navigate restores it once the text has scrolled.
	 */
	private int       contentTop;
	/**
	 * May be a String, String[], Image or Image[]; computeLineOffsets and drawExtra act on each
	 * form.
	 */
	private Object    itemExtras  = null;

	/**
	 * Compared char by char against the key in decodeKeyed and turned into the message name in
	 * encodeKeyed.
	 */
	static private final int[] prefixCodes = {67, 104, 97, 110, 103, 101, 75, 101, 121};
	/**
	 * Turned into the field name under which encodeKeyed stores, and decodeKeyed reads, the
	 * payload.
	 */
	static private final int[] keySuffix   = {104, 48};

	private int       tickInterval = -1;   // ms between ticks; -1 means no automatic ticking
	/**
	 * Zero means no tick has happened yet, so the first run call always renders.
	 */
	private long      lastTick     = 0;

	/**
	 * Must run before start: applySize has to come first because every layout reads boxWidth and
	 * boxHeight.
	 */
	public void enter(ScreenController ctrl) {
		int limitPct;
		this.controller = ctrl;
		GameData data = (GameData) controller;

		fullScreen = data.isDialog();
		transparent = data.isTransparent();

		applySize(data.getWidthPercent(), data.getHeightPercent(), data.getAlignment(), true);
		String[] options = data.getNames();

		header = data.getTitle();

		if (data.hasExtras())
			itemExtras = data.getExtras();

		// The first label is kept as given; with exactly two, the second is also literal; with
		// three or more, every label from index 1 on goes through the localizer.
		if (options != null) {
			ScreenCanvas.getInstance().setFullScreenMode(true);

			softLabels = new String[options.length];
			if (options.length > 0) {
				softLabels[0] = options[0];
				if (options.length == 2) {
					softLabels[1] = options[1];
				} else if (options.length > 2) {
					for (int i = 1; i < options.length; i++) {
						softLabels[i] = Localizer.getInstance().get(options[i]);
					}
				}
			}
		}

		Object payload = data.getContent();
		// A null or empty array falls back to a fixed key laid out as localized single text.
		if (payload == null || (payload instanceof String[] && ((String[]) payload).length == 0)) {
			layoutSingle("nA", true);
		} else if (data.getStyles() != null && payload instanceof String[]) {
			layoutStyled((String[]) payload, data.isLocalized(), data.getStyles(),
					data.getStyleAlign(), data.getStyleMode());
		} else if (payload instanceof String[]) {
			layoutList((String[]) payload, data.isLocalized());
		} else {
			layoutSingle((String) payload, data.isLocalized());
		}

		// Saved before the adjustment below so navigate can put the text area back.
		contentTop = renderer.getTop();
		if (scrollOffset == 0 && mode == 0) {
			// Bit 2 means lines remain below the page; with no up arrow to show at the top, the
			// text area grows upward by 11 pixels, the 7-pixel arrow height plus a 4-pixel gap.
			limitPct = ((scrollable) ? getScrollFlags() : getCursorFlags()) & 2;
			if (limitPct != 0) {
				renderer.setTop(renderer.getTop() - 7 - 4);
				renderer.recalcLayout();
			}
		}
	}

	public void start() {

		if (softLabels != null) {
			ScreenCanvas.getInstance().setSoftKeys(softLabels);
			ScreenCanvas.getInstance().setFullScreenMode(true);
			if (softLabels.length <= 2)
				ScreenCanvas.getInstance().setArrowsVisible(false);
		} else {
			ScreenCanvas.getInstance().setSoftKeys((String[]) null);
		}
		// Ticking starts only when the content overflows at first show, so run animates only boxes
		// that show a down arrow.
		if ((((scrollable) ? getScrollFlags() : getCursorFlags()) & 2) != 0)
			tickInterval = 200;   // automatic ticking every 200ms
		ScreenCanvas.getInstance().showScreen(this);
	}

	/**
	 * With scaled set, percentages apply to the full canvas size, e.g. a full width of 240 at 80
	 * percent gives boxWidth 192.
	 */
	private void applySize(int pctX, int pctY, int alignH, boolean scaled) {
		this.widthPercent = pctX;
		this.heightPercent = pctY;
		this.variant = alignH;
		if (scaled) {
			boxWidth = ScreenCanvas.getInstance().getFullWidth() * pctX / 100;
			boxHeight = ScreenCanvas.getInstance().getFullHeight() * pctY / 100;
		} else {
			boxWidth = ScreenCanvas.getInstance().getWidth() * pctX / 100;
			boxHeight = ScreenCanvas.getInstance().getHeight() * pctY / 100;
		}
		alignTo(alignH, scaled);
	}

	private void reapplySize() {
		applySize(widthPercent, heightPercent, variant, true);
	}

	/**
	 * Lays out one wrapped entry per name; enter sends only non-empty arrays here, which the
	 * itemSpan division below relies on.
	 */
	private void layoutList(String[] names, boolean localize) {
		reapplySize();
		color     = 0xFFFFFF;
		font      = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSize());
		this.renderer = new TextRenderer();

		// Only controller alignments 0 to 2 are accepted; anything else falls back to 0.
		if (((GameData) controller).getTextAlign() != -1 && ((GameData) controller).getTextAlign() <= 2) {
			this.renderer.setAlign(((GameData) controller).getTextAlign());
		} else {
			this.renderer.setAlign((byte) 0);
		}
		layoutPanel(10, 5, 2, 2);
		// Line spacing scales with box height: 4 * 100 / 100 gives 4 pixels, and 50 percent gives
		// 2.
		this.renderer.setLayout(font.getHeight(), 4 * heightPercent / 100);

		if (itemExtras == null) {
			this.renderer.setTop(posY + (boxHeight
					- this.renderer.getLinesPerPage() * this.renderer.getLineHeight()) / 5);
			this.renderer.setHeight(boxHeight / 2 - this.renderer.getTop() + 5 * posY);
		}
		this.renderer.recalcLayout();
		flat         = true;
		scrollOffset = 0;
		cursor       = 0;
		scrollable   = true;
		lines        = null;
		lineStarts   = null;

		// Mode 2 turns on the cursor highlight and the item-wise navigation in navigate.
		mode = (byte)(((GameData) controller).hasCursor() ? 2 : 0);

		lineGap = 1;
		// Resets the renderer bounds and arrow positions from the mode's margins before any item
		// is wrapped.
		layoutPanel(10, 5, 2, 2);

		// Sized per item so computeLineOffsets can copy earlier indents as it extends the array.
		if (itemExtras != null)
			lineOffsets = new int[names.length];

		this.renderer.reset();
		allocate(names.length);

		if (names.length > 0) {
			for (int i = 0; i < names.length; i++) {
				// Offsets for item i must be set before it is wrapped so the renderer's page
				// breaks shape its lines.
				computeLineOffsets(i);
				if (localize)
					setItemCentered(i, Localizer.getInstance().get(names[i]));
				else
					setItemCentered(i, names[i]);
				if (this.renderer.getPageBreaks() != null) {
				}
			}
			// Equal up and down arrow positions trigger a second panel layout with the same
			// margins.
			if (downArrowY == upArrowY && downArrowX == upArrowX)
				layoutPanel(10, 5, 2, 2);
		}
		this.renderer.setMaxWidth(boxWidth + posX - 5);
		// Spreads the items over the text area: 120 pixels for 6 items gives 20 each, so a
		// 14-pixel font gets 6 pixels of spacing; if the font is taller than the span, spacing
		// drops to 2.
		int itemSpan = (this.renderer.getHeight() - this.renderer.getTop())
				/ (lineStarts.length - 1);
		if (font.getHeight() > itemSpan)
			itemSpan = font.getHeight() + 2;
		this.renderer.setLayout(font.getHeight(), itemSpan - font.getHeight());
		this.renderer.recalcLayout();

		// Short content is centered: with a 100-pixel area, 3 lines and a 16-pixel line height,
		// free is (100 - 48 - 6) / 2 = 23, moving the top down 23 and the bottom edge up 23.
		if (((GameData) controller).getMode() != 3) {
			// Adds the last item's TextRenderer.getLastChar count to the final lineStarts entry.
			int totalLines = lineStarts[lineStarts.length - 1] + TextRenderer.getLastChar(lines[lines.length - 1]);
			if (totalLines < this.renderer.getLinesPerPage()) {
				int free = (this.renderer.getHeight() - this.renderer.getTop()
						- totalLines * this.renderer.getLineHeight() - 6) / 2;
				if (free > 0) {
					this.renderer.setTop(this.renderer.getTop() + free);
					this.renderer.setHeight(this.renderer.getHeight() - free);
				}
			}
		}
	}

	/**
	 * Lays out one block of text as a single item, defaulting to alignment 2 where layoutList uses
	 * 0.
	 */
	private void layoutSingle(String text, boolean localize) {
		reapplySize();
		color     = 0xFFFFFF;
		font      = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSize());
		this.renderer = new TextRenderer();

		if (((GameData) controller).getTextAlign() != -1 && ((GameData) controller).getTextAlign() <= 2) {
			this.renderer.setAlign(((GameData) controller).getTextAlign());
		} else {
			this.renderer.setAlign((byte) 2);
		}
		layoutPanel(5, 5, 2, 2);
		this.renderer.setLayout(font.getHeight(), 4 * heightPercent / 100);
		this.renderer.recalcLayout();
		flat         = true;
		scrollOffset = 0;
		cursor       = 0;
		scrollable   = true;
		mode         = 0;
		lines        = null;
		lineStarts   = null;
		layoutPanel(5, 5, 2, 2);
		this.renderer.recalcLayout();
		this.renderer.reset();
		allocate(1);

		// A single offset slot is enough because only item 0 can carry an extra here.
		if (itemExtras != null) {
			lineOffsets = new int[1];
			computeLineOffsets(0);
		}

		if (localize)
			setItemCentered(0, Localizer.getInstance().get(text));
		else
			setItemCentered(0, text);

		// Vertically center short text unless the layout mode is 3.
		if (((GameData) controller).getMode() != 3) {
			// E.g. a 90-pixel area holding 2 lines of 15 pixels gives free (90 - 30) / 2 = 30.
			int free = (this.renderer.getHeight() - this.renderer.getTop() - this.renderer.getLineHeight() * TextRenderer.getLastChar(lines[0])) / 2;
			if (free > 0) {
				this.renderer.setMaxWidth(boxWidth + posX - 5);
				this.renderer.setTop(this.renderer.getTop() + free);
				this.renderer.setHeight(this.renderer.getHeight() - free);
			}
		}
		if (downArrowY == upArrowY && downArrowX == upArrowX)
			layoutPanel(10, 5, 2, 2);
	}

	/**
	 * Lays out items whose font and color come from a style code per item, cycled or one-to-one
	 * according to the style argument.
	 */
	private void layoutStyled(String[] items, boolean localize, byte[] styles, byte align, byte style) {
		reapplySize();
		// styleCount above zero is also what makes drawItems reapply styles at paint time.
		styleCount = styles.length;

		int baseFontSize = fontSize();
		color     = 0xFFFFFF;
		font      = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, baseFontSize);
		this.renderer = new TextRenderer();
		layoutPanel(5, 5, 2, 2);
		this.renderer.setLayout(font.getHeight(), 4 * heightPercent / 100);
		this.renderer.recalcLayout();

		if (((GameData) controller).getTextAlign() != -1 && ((GameData) controller).getTextAlign() <= 2) {
			this.renderer.setAlign(((GameData) controller).getTextAlign());
		} else {
			this.renderer.setAlign((byte) 0);
		}
		flat         = false;
		scrollOffset = 0;
		cursor       = 0;
		scrollable   = true;
		mode         = 0;
		lines        = null;
		lineStarts   = null;

		layoutPanel(5, 5, 2, 2);

		this.renderer.reset();
		int count = items.length;

		// styles that are not one per item cycle as in mode 0
		switch (style == 1 && styleCount != count ? 0 : style) {
			case 0:
				// Style mode 0: cycle through the styles array by item index
				itemStyles = new byte[count];
				for (int i = 0; i < count; i++) {
					// With 2 styles and 5 items, the items get styles 0, 1, 0, 1, 0.
					itemStyles[i] = styles[i % styleCount];
				}
				break;
			case 1:
				// Style mode 1: use styles array directly as one style per item
				itemStyles = styles;
				break;
		}

		allocate(count);

		for (int i = 0; i < count; i++) {
			// Sets font and color before wrapping so each item wraps with its own font width.
			setStyle(itemStyles[i], baseFontSize);
			String item;
			if (localize) {
				item = Localizer.getInstance().get(items[i]);
			} else {
				item = items[i];
			}

			// Under align 1 the first item of every style cycle is centered and the rest are
			// left-placed; with styleCount 2, items 0, 2 and 4 are centered and 1 and 3 are not.
			switch (align) {
				case 1:
					if (i % styleCount != 0) {
						setItemLeft(i, item);
					} else {
						setItemCentered(i, item);
					}
					break;
				default:
					setItemCentered(i, item);
					break;
			}
		}

		// Modes 2 and 3 redo the panel layout after all items are wrapped.
		if (((GameData) controller).getMode() == 3) {
			layoutPanel(5, 5, 2, 2);
		} else if (((GameData) controller).getMode() == 2) {
			layoutPanel(5, 5, 2, 2);
		}

		if (downArrowY == upArrowY && downArrowX == upArrowX)
			layoutPanel(5, 5, 2, 2);

		if (((GameData) controller).getMode() != 3) {
			int totalLines = lineStarts[lineStarts.length - 1] + TextRenderer.getLastChar(lines[lines.length - 1]);
			if (totalLines < this.renderer.getLinesPerPage()) {
				int free = (this.renderer.getHeight() - this.renderer.getTop()
						- totalLines * this.renderer.getLineHeight() - 6) / 2;
				if (free > 0) {
					this.renderer.setTop(this.renderer.getTop() + free);
					this.renderer.setHeight(this.renderer.getHeight() - free);
				}
			}
		}
	}

	/**
	 * Small font when the box is under 60 percent in either direction, medium otherwise.
	 */
	private int fontSize() {
		if (widthPercent < 60 || heightPercent < 60) {
		} else {
			return Font.SIZE_MEDIUM;
		}
		return Font.SIZE_SMALL;
	}

	/**
	 * Directions are 1 up, 2 down, 3 page down and 4 page up. In mode 0 the view scrolls;
	 * otherwise the cursor moves and the view follows it.
	 */
	private void navigate(byte dir) {
		if (mode == 0) {
			if (dir == 3 || dir == 4) {
				pageScroll(dir);
			} else {
				scrollStep(dir);
			}
			int bits = (scrollable) ? getScrollFlags() : getCursorFlags();
			if (scrollOffset == 0 && (bits & 2) != 0) {
				// Nothing above and more below: the text area also takes the up arrow's space.
				renderer.setTop(contentTop - 7 - 4);
				renderer.recalcLayout();
			} else if ((bits & 2) != 0 ||
					((dir == 3 || dir == 2) && (bits & 1) != 0)) {
				renderer.setTop(contentTop);
				renderer.recalcLayout();
			}
		} else {
			// Moving down: if the selected item still runs past the page bottom, scroll one line
			// instead; otherwise select the next item and scroll until its end fits, stopping once
			// its start reaches the top line.
			if (dir == 2) {
				if (getItemEnd() - scrollOffset > renderer.getLinesPerPage()) {
					scrollStep(dir);
				} else {
					moveCursor(dir);
					do {
						if (getItemEnd() - scrollOffset <= this.renderer.getLinesPerPage())
							break;
						scrollStep((byte) 2);
					} while (getItemStart() - scrollOffset >= 1);
				}
			}
			// Moving up mirrors this: scroll while the item's start is above the view, else select
			// the previous item and scroll up until its start shows.
			if (dir == 1) {
				if (getItemStart() - scrollOffset < 0) {
					scrollStep(dir);
				} else {
					moveCursor(dir);
					do {
						if (getItemStart() - scrollOffset >= 0)
							break;
						scrollStep((byte) 1);
					} while (getItemEnd() - scrollOffset <= this.renderer.getLinesPerPage() - 1);
				}
			}
		}
	}

	/**
	 * Pages move by one line less than a page so one line stays in view. With 5 lines per page and
	 * lastPage 15, offset 0 goes to 4 and offset 12 goes to 15; paging up, 7 goes to 3 and 4 goes
	 * to 0.
	 */
	private void pageScroll(byte dir) {
		if ((2 & getScrollFlags()) == 2 && dir == 3) {
			// the last page starts one page above the content's end
			int lastPage = lineStarts[lineStarts.length - 1] - this.renderer.getLinesPerPage();
			scrollOffset = (lastPage - scrollOffset > this.renderer.getLinesPerPage() - 1) ?
					scrollOffset + this.renderer.getLinesPerPage() - 1 :
					lastPage;
		}
		if ((1 & getScrollFlags()) == 1 && dir == 4) {
			scrollOffset = (scrollOffset > this.renderer.getLinesPerPage()) ?
					scrollOffset - this.renderer.getLinesPerPage() + 1 :
					0;
		}
	}

	/**
	 * Masking with the scroll flags blocks moves past either end; down with flags 1 gives 0, so
	 * nothing changes, and a value of 3 matches neither branch.
	 */
	private void scrollStep(byte dir) {
		byte clamped = (byte)(dir & getScrollFlags());
		if (clamped == 1) {
			scrollOffset--;
		}
		if (clamped == 2) {
			scrollOffset++;
		}
	}

	/**
	 * Selection wraps around: up from item 0 jumps to the last item and to the last page when the
	 * content scrolls; down past the last item returns to item 0 at the top.
	 */
	private void moveCursor(byte dir) {
		byte clamped = (byte)(dir & getCursorFlags());
		if (clamped == 1) {
			cursor--;
			if (cursor < 0) {
				cursor = (byte)(lineStarts.length - 2);
				if (getScrollFlags() != 0) {
					scrollOffset = lineStarts[lineStarts.length - 1] - this.renderer.getLinesPerPage();
				}
			}
		}
		if (clamped == 2) {
			cursor++;
			if (cursor > lineStarts.length - 2) {
				cursor = 0;
				scrollOffset = 0;
			}
		}
	}

	/**
	 * Starts at the top and scrolls down until the selected item's end fits the page, stopping
	 * once its start is above the first line.
	 */
	private void resetScroll() {
		scrollOffset = 0;
		while (true) {
			if (getItemEnd() - scrollOffset > this.renderer.getLinesPerPage()) {
				scrollStep((byte) 2);
				if (getItemStart() - scrollOffset < 1)
					break;
			} else {
				break;
			}
		}
	}

	/**
	 * Bit 2 means lines lie below the page, bit 1 that lines lie above. With 5 lines per page, a
	 * final lineStarts entry of 12 and offset 7, 5 + 7 is not below 12, so only bit 1 is set.
	 */
	private byte getScrollFlags() {
		byte flags = 0;
		if (renderer.getLinesPerPage() + scrollOffset < lineStarts[lineStarts.length - 1])
			flags |= 2;
		if (scrollOffset > 0)
			flags |= 1;
		return flags;
	}

	/**
	 * In non-flat layouts the bits are about items instead: bit 2 when a later item exists, bit 1
	 * when an earlier one does.
	 */
	private byte getCursorFlags() {
		if (flat)
			return 3;

		byte flags = 0;
		if (cursor < lineStarts.length - 2)
			flags |= 2;
		if (cursor > 0)
			flags |= 1;
		return flags;
	}

	private void drawArrows(Graphics g) {
		g.setColor(0xFFFFFF);
		int flags = (scrollable) ? getScrollFlags() : getCursorFlags();

		if ((flags & 1) != 0)
			drawArrow(g, true);

		if ((flags & 2) != 0)
			drawArrow(g, false);
	}

	/**
	 * The 9 by 7 clip cuts one arrow from the shared image; the down arrow's image is drawn 7
	 * pixels above its clip, so the clip shows the image's rows from 7 downward.
	 */
	private void drawArrow(Graphics g, boolean pointingUp) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipHeight = g.getClipHeight();
		int clipWidth = g.getClipWidth();
		String key = "arrows";

		int arrowWidth = 9;
		int arrowHeight = 7;
		if (pointingUp) {
			g.setClip(upArrowX, upArrowY - 2 * arrowPhase, arrowWidth, arrowHeight);
			g.drawImage((Image) ImageCache.getInstance().getImage(key), upArrowX, upArrowY - 2 * arrowPhase, Graphics.TOP | Graphics.LEFT);
		} else {
			g.setClip(downArrowX, downArrowY + 2 * arrowPhase, arrowWidth, arrowHeight);
			g.drawImage((Image) ImageCache.getInstance().getImage(key), downArrowX, downArrowY + 2 * arrowPhase - arrowHeight, Graphics.TOP | Graphics.LEFT);
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * Draws the highlight bar from the selected item's first line to its end line, relative to the
	 * scroll, clipped to the text area's rows.
	 */
	private void drawSelection(Graphics g) {
		if (mode > 0) {
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipHeight = g.getClipHeight();
			int clipWidth = g.getClipWidth();

			g.setClip(0, this.renderer.getTop() - 1, ScreenCanvas.getInstance().getFullWidth(), this.renderer.getHeight() - this.renderer.getTop());

			int selTop = this.renderer.getLineHeight() * (getItemStart() - scrollOffset) + this.renderer.getTop() - 1;
			int selBottom = this.renderer.getLineHeight() * (getItemEnd() - scrollOffset) + this.renderer.getTop() - 1;

			ImageCache.drawGradientBar(g, posX, selTop, boxWidth, selBottom - selTop, ColorPalette.colors);

			g.setColor(0x6B3500);
			g.drawLine(posX, selTop, posX + boxWidth - 1, selTop);
			g.drawLine(posX, selBottom, posX + boxWidth - 1, selBottom);

			g.setClip(clipX, clipY, clipWidth, clipHeight);
		}
	}

	/**
	 * Re-runs the renderer from reset on every paint, starting at scrollOffset, so the wrapped
	 * lines in lines are laid out again each frame.
	 */
	private void drawItems(Graphics g) {
		if (lines == null)
			return;

		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipHeight = g.getClipHeight();
		int clipWidth = g.getClipWidth();

		g.setClip(this.renderer.getBaseX(), this.renderer.getTop(), this.renderer.getMaxWidth() - this.renderer.getBaseX(), this.renderer.getHeight() - this.renderer.getTop());
		this.renderer.reset();
		this.renderer.setScrollPage(scrollOffset);
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			// The selected item keeps the dark color in cursor mode whatever its style.
			if (i == cursor && mode > 0) {
				color = 0x6B3500;
				this.renderer.drawText(g, font, color, line, true);
			} else if (styleCount > 0) {
				int styleIndex = i % styleCount;
				// The final flag is true for the first item of each style cycle, matching the
				// centered items of layoutStyled.
				setStyle(itemStyles[i], fontSize());
				this.renderer.drawText(g, font, color, line, styleIndex == 0);
			} else {
				color = 0xFFFFFF;
				this.renderer.drawText(g, font, color, line, true);
			}
			if (itemExtras != null)
				drawExtra(g, i);
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * Each code maps to plain, italic or bold in white, black or green; codes 0x10, 0x12 and 0x14
	 * match 0x0, 0x2 and 0x4, and any other code gives plain white.
	 */
	private void setStyle(byte code, int fontSize) {
		switch (code) {
			case 0x10:
			case 0x0 : color = 0xFFFFFF; font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSize); return;
			case 0x12:
			case 0x2 : color = 0xFFFFFF; font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, fontSize); return;
			case 0x14:
			case 0x4 : color = 0xFFFFFF; font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, fontSize); return;
			case 0x20: color = 0x0;      font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSize); return;
			case 0x22: color = 0x0;      font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, fontSize); return;
			case 0x24: color = 0x0;      font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, fontSize); return;
			case 0x48: color = 0x00FF00; font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSize); return;
			case 0x4A: color = 0x00FF00; font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, fontSize); return;
			case 0x4C: color = 0x00FF00; font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, fontSize); return;
		}
		color = 0xFFFFFF;
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSize);
	}

	private int getItemStart() {
		return lineStarts[cursor];
	}

	private int getItemEnd() {
		return lineStarts[cursor + 1];
	}

	/**
	 * Entry 0 is the first line; each setItem call fills the next entry.
	 */
	private void allocate(int count) {
		lines = new String[count];
		lineStarts = new int[count + 1];
		lineStarts[0] = 0;
	}

	private void setItemCentered(int index, String text) {
		lines[index] = this.renderer.wrapText(font, text, true);
		// The next item starts after the lines counted for this one by TextRenderer.getLastChar.
		lineStarts[index + 1] = lineStarts[index] + TextRenderer.getLastChar(lines[index]);
	}

	private void setItemLeft(int index, String text) {
		lines[index] = this.renderer.wrapText(font, text, false);
		// This item's start moves back one line before its end is computed: after an item ending
		// at 4, it starts at 3.
		lineStarts[index]--;
		lineStarts[index + 1] = lineStarts[index] + TextRenderer.getLastChar(lines[index]);
	}

	/**
	 * Takes a line index in mode 0 and an item index otherwise; resetScroll then brings that item
	 * into view.
	 */
	public void setPosition(int lineIndex) {
		if (mode == 0) {
			scrollOffset = lineIndex;
		} else {
			cursor = lineIndex;
			resetScroll();
		}
	}

	public int getPosition() {
		return (mode == 0) ? scrollOffset : cursor;
	}

	public void paint(Graphics g) {

		// Save the current clip so we can restore it after drawing
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();

		// Dialog and transparent boxes skip the background fill.
		if (!fullScreen && !transparent) {
			g.setColor(background);
			g.fillRect(posX, posY, boxWidth, boxHeight);
		}
		// Drawing order matters: the selection bar goes down before the frame and the text so
		// items are drawn over it.
		g.setClip(posX, posY, boxWidth, boxHeight);

		// Draw the title bar at the top of the box
		drawTitle(g);
		// Draw the highlighted selection bar behind the selected item
		drawSelection(g);
		// Draw the box frame
		ImageCache.getInstance().drawFrame(g, posX, posY, boxWidth, boxHeight);
		g.setColor(0xFFFFFF);
		// A NullPointerException from item drawing is swallowed, so the arrows still draw and the
		// clip is still restored.
		try {
			// Draw all the text line items
			drawItems(g);
		} catch (NullPointerException e) {
		}
		// Draw the scroll up and down arrows
		drawArrows(g);

		// Restore the original clip so subsequent drawing isn't clipped
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * A String extra belongs only to item 0; a String[] gives one per item. Extras of items
	 * starting beyond the page are skipped; y is lineGap plus the item's visible line times the
	 * line height plus the top.
	 */
	private void drawExtra(Graphics g, int lineIndex) {
		String score = null;
		if (itemExtras instanceof String && lineIndex == 0) {
			score = (String) itemExtras;
		} else if (itemExtras instanceof String[] && lineIndex < ((String[]) itemExtras).length) {
			score = ((String[]) itemExtras)[lineIndex];
		} else {
			return;
		}
		if (score == null || lineStarts[lineIndex] - scrollOffset > renderer.getLinesPerPage())
			return;
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipHeight = g.getClipHeight();
		int clipWidth = g.getClipWidth();

		g.setClip(this.renderer.getBaseX(), this.renderer.getTop(), this.renderer.getMaxWidth() - this.renderer.getBaseX(), this.renderer.getHeight() - this.renderer.getTop());
		int y = lineGap + this.renderer.getLineHeight() * (lineStarts[lineIndex] - scrollOffset) + this.renderer.getTop();
		ImageCache.getInstance().drawScore(g, score, posX + 3, y, this.renderer.getTop());
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * Both codes of each pair lead to the same direction. Unmatched keys go to the controller, and
	 * the screen re-renders only while ImageCache reports the log as not truncated.
	 */
	public void onKey(int keyCode) {
		switch (keyCode) {
			case 0xca:
			case 0xdd:
				navigate((byte) 1);
				// After an up or down move, a truncated log sends command -11 to the controller.
				if (ImageCache.isLogTruncated())
					controller.onCommand(-11);
				break;
			case 0xcc:
			case 0xdf:
				navigate((byte) 4);
				break;
			case 0xce:
			case 0xe0:
				navigate((byte) 3);
				break;
			case 0xd0:
			case 0xde:
				navigate((byte) 2);
				if (ImageCache.isLogTruncated())
					controller.onCommand(-11);
				break;
			default:
				controller.onCommand(keyCode);
		}
		if (!ImageCache.isLogTruncated())
			ScreenCanvas.getInstance().render();
	}

	public void unload() {}

	/**
	 * Soft keys map to negative commands by position: the first label sends -1, the second -2.
	 */
	public void commandAction(Command cmd, Displayable display) {
		if (softLabels != null) {
			for (int i = 0; i < softLabels.length; i++) {
				if (softLabels[i].equals(cmd.getLabel())) {
					controller.onCommand(-1 - i);
					return;
				}
			}
		}
	}

	/**
	 * Returns null unless the key matches prefixCodes exactly in length and in every char; the
	 * bytes are read by field name, and XorCipher is not applied on this path.
	 */
	public static byte[] decodeKeyed(String key, KeyValueMessage kv) throws UnsupportedEncodingException {
		if (key != null && key.length() == prefixCodes.length) {
			for (int i = 0; i < prefixCodes.length; i++) {
				if (key.charAt(i) != prefixCodes[i])
					return null;
			}
			return kv.getBytes(new String(toBytes(keySuffix), "UTF-8"));
		}
		return null;
	}

	/**
	 * Stores the payload after XorCipher.encodeBlock in a message named from prefixCodes and
	 * serializes it.
	 */
	public static byte[] encodeKeyed(byte[] payload) throws UnsupportedEncodingException {
		KeyValueMessage kv = new KeyValueMessage(new String(toBytes(prefixCodes), "UTF-8"));
		kv.putBytes(new String(toBytes(keySuffix), "UTF-8"), XorCipher.encodeBlock(payload));
		return kv.toBytes();
	}

	/**
	 * Each int is cast to byte, keeping only its low 8 bits.
	 */
	private static byte[] toBytes(int[] codes) {
		byte[] result = new byte[codes.length];
		for (int i = 0; i < codes.length; i++) {
			result[i] = (byte) codes[i];
		}
		return result;
	}

	/**
	 * Checks run in order, so a dialog returns 2 even when it is also transparent; 0 only for a
	 * full-size box.
	 */
	public byte getType() {
		if (fullScreen) return 2;
		if (transparent) return 5;
		if (widthPercent == 100 && heightPercent == 100) return 0;
		return 1;
	}

	/**
	 * String titles draw per layout mode: a filled bar in mode 1, lines on either side in mode 2
	 * and a gradient bar in mode 3; other modes draw no string title. Image titles are centered
	 * and shifted on short screens.
	 */
	private void drawTitle(Graphics g) {
		if (header == null)
			return;
		if (header instanceof String) {
			int w = boldFont.stringWidth((String) header);
			g.setFont(boldFont);
			int headerYOffset;
			switch (((GameData) controller).getMode()) {
				case 1:
					g.setColor(0x6B3500);
					g.fillRect(posX, posY + 3, boxWidth, 2 + boldFont.getHeight());
					g.setColor(0);
					headerYOffset = posY + 3 + boldFont.getHeight() + 1;
					g.drawLine(posX, headerYOffset + 1, posX + boxWidth, headerYOffset + 1);
					g.drawLine(posX, headerYOffset + 3, posX + boxWidth, headerYOffset + 3);
					g.setColor(0xFFDC04);
					g.drawLine(posX, headerYOffset + 2, posX + boxWidth, headerYOffset + 2);
					g.setColor(0xFFDC04);
					g.drawString((String) header, posX + (boxWidth - w) / 2, posY + 3 + 1, Graphics.TOP | Graphics.LEFT);
					break;
				case 2:
					g.setColor(0xFFDC04);
					headerYOffset = posY + 3 + boldFont.getHeight() / 2;
					g.drawLine(posX, headerYOffset, posX + (boxWidth - w) / 2 - 2, headerYOffset);
					g.drawLine(posX + boxWidth, headerYOffset, posX + boxWidth - (boxWidth - w) / 2 + 2, headerYOffset);
					g.setColor(0xFFDC04);
					g.drawString((String) header, posX + (boxWidth - w) / 2, posY + 3, Graphics.TOP | Graphics.LEFT);
					break;
				case 3:
					int titleHeight = 2 + 2 + boldFont.getHeight();
					ImageCache.drawGradientBar(g, posX, posY + 2, boxWidth, titleHeight, ColorPalette.colors);
					headerYOffset = posY + 2 + 4 + boldFont.getHeight();
					g.setColor(0);
					g.drawLine(posX, headerYOffset, posX + boxWidth, headerYOffset);
					g.drawLine(posX, headerYOffset + 2, posX + boxWidth, headerYOffset + 2);
					g.setColor(0xFFDC04);
					g.drawLine(posX, headerYOffset + 1, posX + boxWidth, headerYOffset + 1);
					g.setColor(0x6B3500);
					// The platform vendor value "nokia" draws the title 3 pixels lower.
					if (Platform.getInstance().getVendor().equals("nokia")) {
						g.drawString((String) header, posX + (boxWidth - w) / 2, posY + 5 + 2, Graphics.TOP | Graphics.LEFT);
					} else {
						g.drawString((String) header, posX + (boxWidth - w) / 2, posY + 2 + 2, Graphics.TOP | Graphics.LEFT);
					}
					break;
			}
		} else if (header instanceof Image) {
			int xAdj = 0, yAdj = 0;
			// Screens under 130 pixels tall move the image 5 left and 2 up; under 170, 2 up only.
			if (ScreenCanvas.getInstance().getFullHeight() < 130) {
				xAdj = 5;
				yAdj = 2;
			}
			else if (ScreenCanvas.getInstance().getFullHeight() < 170) {
				yAdj = 2;
			}
			g.drawImage((Image) header, posX + boxWidth / 2 - xAdj, posY + 3 - yAdj, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * Called repeatedly; with ticking on, it toggles the arrow phase and renders at most once per
	 * tickInterval, otherwise it renders only while the log is truncated.
	 */
	public void run() {
		if (tickInterval != -1) {
			long now = System.currentTimeMillis();
			if (lastTick != 0 && now - lastTick < tickInterval)
				return;
			lastTick = now;
			arrowPhase++;
			arrowPhase %= 2;
			ScreenCanvas.getInstance().render();
		} else if (ImageCache.isLogTruncated()) {
			ScreenCanvas.getInstance().render();
		}
	}

	/**
	 * Sets the text area for the mode's title: top sits below the title plus 7 + 4 pixels of arrow
	 * room. In mode 2, posY 10, top 2 and a 16-pixel bold font give 10 + 2 + 3 + 16 + 4 + 7 + 4 =
	 * 46. The height is a bottom edge, since callers subtract the top from it.
	 */
	private void layoutPanel(int left, int right, int top, int bottom) {
		switch (((GameData) controller).getMode()) {
			case 0:
				this.renderer.setBaseX(posX + left);
				this.renderer.setMaxWidth(posX + boxWidth - right);
				this.renderer.setTop(posY + top + 58 + 3 + 7 + 4);
				this.renderer.setHeight(boxHeight + posY - bottom - 7 - 4);
				computeArrows();
				break;
			case 1:
				this.renderer.setBaseX(posX + left);
				this.renderer.setMaxWidth(posX + boxWidth - right);
				this.renderer.setTop(posY + top + 3 + boldFont.getHeight() + 6 + 7 + 4);
				this.renderer.setHeight(boxHeight + posY - bottom - 7 - 4);
				computeArrows();
				break;
			case 2:
				this.renderer.setBaseX(posX + left);
				this.renderer.setMaxWidth(posX + boxWidth - right);
				this.renderer.setTop(posY + top + 3 + boldFont.getHeight() + 4 + 7 + 4);
				this.renderer.setHeight(boxHeight + posY - bottom - 7 - 4);
				computeArrows();
				break;
			case 3:
				this.renderer.setBaseX(posX + left);
				this.renderer.setMaxWidth(posX + boxWidth - right);
				this.renderer.setTop(posY + top + 2 + boldFont.getHeight() + 6 + 7 + 4);
				this.renderer.setHeight(boxHeight + posY - bottom - 7 - 4);
				computeArrows();
				break;
			// Unknown modes reserve no title or arrow room and leave the arrow positions
			// unchanged.
			default:
				this.renderer.setBaseX(posX + left);
				this.renderer.setMaxWidth(posX + boxWidth - right);
				this.renderer.setTop(posY + top);
				this.renderer.setHeight(boxHeight + posY - bottom);
				break;
		}
	}

	private void computeArrows() {
		// Centers the 9-pixel arrow by subtracting 4 from the text area's midpoint.
		upArrowX = this.renderer.getBaseX() + (this.renderer.getMaxWidth() - this.renderer.getBaseX()) / 2 - 4;
		// Up arrow sits just above the text area, the down arrow at its bottom edge
		upArrowY = this.renderer.getTop() - 4 - 7 + 1;
		downArrowX = upArrowX;
		downArrowY = this.renderer.getHeight();
	}

	/**
	 * Builds the indent array that keeps wrapped text clear of extras. With a line height of 14
	 * and lineGap 1, a String extra indents (25 + 1) / 14 + 1 = 2 lines by 31 + posX - baseX.
	 */
	private void computeLineOffsets(int lineIndex) {
		if (itemExtras == null)
			return;

		if (itemExtras instanceof String) {
			int paddingLines = (25 + lineGap) / this.renderer.getLineHeight() + 1;
			int[] offsets = new int[paddingLines];
			for (int i = paddingLines - 1; i >= 0; i--) {
				offsets[i] = 31 + posX - this.renderer.getBaseX();
			}
			this.renderer.setPageBreaks(offsets);
			lineOffsets = offsets;

		} else if (itemExtras instanceof String[] && ((String[]) itemExtras).length > lineIndex) {
			if (((String[]) itemExtras)[lineIndex] != null) {
				int paddingLines = (25 + lineGap) / this.renderer.getLineHeight() + 1 + lineStarts[lineIndex];
				int[] offsets = new int[paddingLines];
				for (int i = 0; i < paddingLines; i++) {
					if (i >= lineStarts[lineIndex]) {
						offsets[i] = 28;
					} else if (i < lineOffsets.length) {
						offsets[i] = lineOffsets[i];
					} else {
						offsets[i] = 0;
					}
				}
				this.renderer.setPageBreaks(offsets);
				lineOffsets = offsets;
			}

		} else if (itemExtras instanceof Image) {
			Image img = (Image) itemExtras;
			// Image extras indent enough lines to cover the image height, by its width plus 6
			// pixels.
			int paddingLines = (img.getHeight() + lineGap) / this.renderer.getLineHeight() + 1;
			int[] offsets = new int[paddingLines];
			int pad = img.getWidth();
			for (int i = paddingLines - 1; i >= 0; i--) {
				offsets[i] = pad + 6;
			}
			this.renderer.setPageBreaks(offsets);
			lineOffsets = offsets;

		} else if (itemExtras instanceof Image[] && ((Image[]) itemExtras).length > lineIndex) {
			if (((Image[]) itemExtras)[lineIndex] != null) {
				int paddingLines = (((Image[]) itemExtras)[lineIndex].getHeight() + lineGap) / this.renderer.getLineHeight() + 1 + lineStarts[lineIndex];
				int[] offsets = new int[paddingLines];
				int pad = ((Image[]) itemExtras)[lineIndex].getWidth();
				for (int i = 0; i < paddingLines; i++) {
					if (i >= lineStarts[lineIndex]) {
						offsets[i] = pad + 6;
					} else if (i < lineOffsets.length) {
						offsets[i] = lineOffsets[i];
					} else {
						offsets[i] = 0;
					}
				}
				this.renderer.setPageBreaks(offsets);
				lineOffsets = offsets;
			}
		}
	}
}
