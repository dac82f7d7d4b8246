package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextRenderer {
    /**
     * Half the line spacing, added to every row's y so the text sits inside its line height.
     */
    private int margin = 0;
    /**
     * Pixel height of one row; drawText puts row r at r * lineHeight + top + margin.
     */
    private int lineHeight = 0;
    private int linesPerPage = -1; // lines that fit on a page
    private int page = 0; // the current line index
    private int cursorX = 0; // the current position of the cursor on the current line.
    private int lineLimit = 0; // the current width the line can include.
    /**
     * Number of lines scrolled past: a line at page p is drawn in row p - scrollPage, and rows
     * below 0 are not drawn.
     */
    private int scrollPage = 0;
    private int baseX = 0;
    /**
     * Becomes lineLimit on each new line, so the room left on a line is maxWidth - cursorX.
     */
    private int maxWidth = 0;
    private int top = 0;

    private int height = 0;
    private byte align = 0; // 0 = left, 1 = right, 2 = center
    /**
     * Optional x offsets per line: line i starts at baseX + pageBreaks[i], and lines past its end
     * start at baseX. Its length also sets how many lines wrapText pads a short text to.
     */
    private int[] pageBreaks = null;

    public int getLinesPerPage() {
        return linesPerPage;
    }

    /**
     * Spreads the spare height over the rows: with height - top = 180 and 10 lines from setLayout,
     * lineHeight grows from 17 to 18 and linesPerPage stays 10. It divides by the current
     * linesPerPage, so setLayout has to have set a positive count first.
     */
    public void recalcLayout() {
        lineHeight = (height - top) / getLinesPerPage();
        linesPerPage = (height - top) / lineHeight;
    }

    /**
     * Example: height - top = 180, font 14, spacing 5 gives spacing 3, lineHeight 17, margin 1 and
     * linesPerPage 180 / 17 = 10. height and top have to be set before this call.
     */
    public void setLayout(int fontHeight, int lineSpacing) {
        if (lineSpacing > 3) {
            lineSpacing = 3;
        }
        lineHeight = fontHeight + lineSpacing;
        margin = lineSpacing / 2;
        linesPerPage = (height - top) / lineHeight;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public void reset() {
        page = -1;
    }

    private void advancePage() {
        page++;
        resetCursor();
    }

    private void advanceCursor(int width) {
        // After a piece is placed, left-aligned text pushes cursorX right and right-aligned text
        // pulls lineLimit left, so later text on the same line goes beside it; centered text (2)
        // changes neither.
        switch (align) {
            case 0:
                cursorX += width;
                break;
            case 1:
                lineLimit -= width;
                break;
        }
    }

    private int alignedX(int width) {
        switch (align) {
            case 1:
                return lineLimit - width;
            case 2:
                // Example: cursorX 10, lineLimit 110, width 40 gives (120 - 40) / 2 = 40, so the
                // piece spans 40..80 around the midpoint 60.
                return ((lineLimit + cursorX) - width) / 2;
        }

        return cursorX;
    }

    // WARNING! ONLY Reset Horizontal pos with this!!!!
    private void resetCursor() {
        // page indexes pageBreaks only while it is inside the array; lineLimit is maxWidth either
        // way.
        if (null != pageBreaks && page < pageBreaks.length) {
            cursorX = baseX + pageBreaks[page];
            lineLimit = maxWidth;
        } else {
            cursorX = baseX;
            lineLimit = maxWidth;
        }
    }

    // Wraps the text to the available line width. Lines are separated
    // by '~' and the line count is appended as the last char.
    public String wrapText(Font font, String text, boolean incrementPage) {
        int len = text.length();
        String result = "";
        int at = 0;
        // x is the start of the current line, eolAtVisual the last space seen, eolAtEnd where the
        // line ends (-1 while unknown) and eolAt where the next line starts.
        int eolAt = 0;
        int eolAtEnd = -1;
        int eolAtVisual = -1;
        int lineCount = 0;
        int x = 0;
        int maxLineWidr = 0;

        int savedAlign = align;
        // Without incrementPage the text continues on the current line, after whatever cursorX
        // already covers.
        if (incrementPage) {
            advancePage();
        }

        if (len == 0) {
            result += '\0';
            return result;
        }

        // A leading '$', '^' or '`' picks left, center or right alignment for this text only; the
        // char stays in the result, where drawText reads and strips it.
        switch (text.charAt(0)) {
            case '$':
                align = 0;
                break;
            case '^':
                align = 2;
                break;
            case '`':
                align = 1;
                break;
        }

        do {
            at++;

            // width of the current line up to the cursor
            int subWidth = font.stringWidth(text.substring(x, at));

            int widthLeft = -(cursorX) + lineLimit;

            // A line that exactly fills the room counts as too wide. Example with 10 px chars, 50
            // px room and "ab cd": the space at 2 is recorded, at at = 5 the width 50 reaches the
            // limit, so "ab~" is cut at the space and "cd~" follows, giving "ab~cd~" plus the char
            // 2.
            if ((subWidth - widthLeft) >= 0) {
                // since we're over the width for the current area
                // that we're filling, break at the last space
                eolAtEnd = eolAtVisual;

                // if there's no space on this line, then just
                // break where we are.
                if (-1 == eolAtEnd) {
                    // With no space to break at, the line is cut before the overflowing char, but
                    // keeps at least one char so x always moves forward.
                    if (incrementPage || lineCount > 0) {
                        // a character wider than the line still goes on it alone
                        eolAtEnd = at - 1 > x ? at - 1 : at;
                        eolAt = eolAtEnd;
                    } else {
                        // nothing fits on a continued first line:
                        // emit it empty and go on with the next one
                        eolAtEnd = 0;
                        eolAt = 0;
                    }
                }
            } else {
                // The end of the text closes the last line; eolAt goes past the end so the done
                // test below fires.
                if (at == len) {
                    eolAtEnd = at;
                    eolAt = eolAtEnd + 1;
                } else // we've passed a blank space -- store that away: keep
                // going
                if (text.charAt(at) == ' ') {
                    // The next line would start after the space, so the space itself is dropped.
                    eolAtVisual = at;
                    eolAt = eolAtVisual + 1;
                } else if (text.charAt(at) == '~') {// line break
                    // The '~' is not copied; the next line starts after it.
                    eolAtEnd = eolAt = at;
                    eolAt++;
                }
            }
            if (-1 != eolAtEnd) {
                int subStringWidth = subWidth;

                if (x == eolAtEnd) {
                    result += '~';
                } else {
                    String sub = text.substring(x, eolAtEnd);
                    result += (sub + '~');
                    subStringWidth = font.stringWidth(sub);

                    // keep the widest line
                    if (subStringWidth > maxLineWidr) {
                        maxLineWidr = subStringWidth;
                    }
                }

                lineCount++;

                x = eolAt;

                // The text is done; the cursor moves by the last line's width so a following text
                // can go on beside it.
                if (x > (len - 1)) {
                    advanceCursor(subStringWidth);

                    if (null != pageBreaks && page < pageBreaks.length - 1) {
                        // pad the remaining lines alternately after and before the text
                        int countSpaceb4 = (pageBreaks.length - page - 1);

                        // Example: pageBreaks of length 4 and page 0 give 3 padding lines, added
                        // after, before and after, so one blank line goes above the text and two
                        // below, and page ends at 3.
                        while (countSpaceb4 > 0) {
                            if ((countSpaceb4 % 2) == 1) {
                                result += '~';
                            } else {
                                result = "~" + result;
                            }

                            lineCount++;
                            page++;

                            countSpaceb4--;
                        }
                    }

                    align = (byte) savedAlign;
                    result += (char) lineCount;

                    return result;
                }

                // start the next line
                eolAtVisual = -1;
                // Rescans from the start of the next line, which advancePage puts on a fresh row
                // with a reset cursor.
                eolAtEnd = -1;
                at = x;

                advancePage();
            }
        } while (true);
    }

    // the last char of a wrapped text holds its line count
    public static byte getLastChar(String s) {
        return (byte) s.charAt(s.length() - 1);
    }

    public void setScrollPage(int scrollPg) {
        scrollPage = scrollPg;
    }

    /**
     * Takes a string made by wrapText and does not restore page, so the next call goes on after
     * these lines.
     */
    public void drawText(Graphics g, Font font, int color, String text, boolean incrementPage) {
        if (null == g) {
            return;
        }
        int at = 0;
        int saveAlign = align;

        switch (text.charAt(0)) {
            case '$':
                align = 0;
                text = text.substring(1, text.length());
                break;

            case '^':
                align = 2;
                text = text.substring(1, text.length());
                break;

            case '`':
                align = 1;
                text = text.substring(1, text.length());
                break;
        }

        byte lastLineIndex = getLastChar(text);

        // Every line is above the visible rows, for example page 0, scrollPage 5 and 3 lines give
        // -2: nothing is drawn, but page moves over them, one less when the first line shares the
        // current one.
        if (((page - scrollPage) + (lastLineIndex)) < -1) {
            if (text.length() > 1) {
                page += lastLineIndex - (incrementPage ? 0 : 1);

            }
            resetCursor();
            align = (byte) saveAlign;
            return;
        }
        Font saveFont = g.getFont();

        int saveColor = g.getColor();

        g.setFont(font);
        g.setColor(color);

        int eolAt = 0;
        // Leaves out the trailing count char.
        int len = text.length() - 1;

        for (at = 0; at < len; at++) {
            if (text.charAt(at) == '~') {
                int subStringWidth;

                String subString = text.substring(eolAt, at);

                subStringWidth = font.stringWidth(subString);

                // The first line goes on the current line when incrementPage is false; each later
                // line advances.
                if (incrementPage) {
                    advancePage();
                } else {
                    incrementPage = true;
                }

                // Below the last visible row: stops here, restoring font, color and align.
                if ((page - scrollPage) > (linesPerPage - 1)) {
                    g.setColor(saveColor);
                    g.setFont(saveFont);
                    align = (byte) saveAlign;

                    return;
                }
                if ((page - scrollPage) > -1) {
                    g.drawString(subString, alignedX(subStringWidth), ((page - scrollPage) * lineHeight) + top + margin, Graphics.TOP | Graphics.LEFT);
                }

                advanceCursor(subStringWidth);

                eolAt = at + 1;
            }
        }

        g.setColor(saveColor);
        g.setFont(saveFont);

        align = (byte) saveAlign;
    }

    public void setAlign(byte align) {
        this.align = align;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getTop() {
        return top;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public void setBaseX(int baseX) {
        this.baseX = baseX;
    }

    public int getBaseX() {
        return baseX;
    }

    public void setPageBreaks(int[] pageBreaks) {
        this.pageBreaks = pageBreaks;
    }

    public int[] getPageBreaks() {
        return pageBreaks;
    }
}
