/*
 * Configures a message or choice dialog from shared cache data according to its screen type, then
 * answers the hosting screen's layout and content queries through plain getters. The constructor
 * builds a screen through ScreenFactory, sets buttons, title key, payload, mode and next key for
 * the type, and hands itself to the screen with enter. onKey starts and renders that screen,
 * rebuilding it when it was cleared, while onCommand turns soft-key and choice codes into
 * navigation. Type 25 works through the shared queue under cache key "13" one element at a time,
 * removing the front element as each is handled.
 */
package unnamed;

import java.util.Vector;

public class ChoicePage extends ScreenController implements GameData {
    /**
     * The two sizes and the vertical offset are returned unchanged by getWidthPercent,
     * getHeightPercent and getAlignment; type 23 raises both sizes to 100 and the offset to 0.
     */
    private int screenType, itemIndex, boxWidth = 95, boxHeight = 70, offsetY = 96;
    private boolean allowBack = true;
    /**
     * Set only for type 25, where it is the shared queue from cache key "13" and its front element
     * is the one being shown.
     */
    private Vector items;
    private String[] buttons = null;
    private Object payload = null;
    private boolean isError = false, localize = true, showGauge = false;
    private String titleKey = null;
    private Object nextKey = null;
    private int resultCode = 0;
    private byte mode = 2;
    private boolean ready = false;
    private byte[] colorBands = null;
    private byte minValue, maxValue, selected = -1;

    public ChoicePage(int screenType, int itemIndex) {
        this.screenType = screenType;
        this.itemIndex = itemIndex;
        if (ScreenCanvas.getInstance().getFullHeight() < 165) {
            boxWidth = 95;
            boxHeight = 70;
        }
        unload();
    }

    /**
     * Builds the dialog rather than releasing it: creates a fresh screen, resets buttons to the
     * single label String.valueOf(2), then overrides fields for the current screen type before
     * entering the screen; types without a case keep those defaults.
     */
    private void unload() {
        screen = ScreenFactory.create(itemIndex);
        buttons = new String[]{String.valueOf(2)};
        switch (screenType) {
            case 21:
                buttons = new String[]{"", String.valueOf(6)};
                titleKey = "m7";
                maxValue = 1;
                minValue = 0;
                colorBands = new byte[]{20, 16};
                // The payload becomes the cached text under key "12" cut at its '|' characters.
                payload = splitPipe((String) ImageCache.getInstance().getImage("12"));
                break;

            case 22:
            case 23:
            case 82:
            case 86:
            case 87:
                Vector v = (Vector) ImageCache.getInstance().getImage("18");
                if (screenType == 82 || screenType == 86 || screenType == 87) {
                    // The first queued element is a cost as text; Integer.parseInt throws
                    // NumberFormatException if it is not a whole number.
                    String cost = (String) v.elementAt(0);
                    // A negative cost selects the fixed payload "ll" and the flag reported by
                    // isLocalized; otherwise cost "40" on type 82 gives the d1 text, " 40 ", the
                    // d2 text, a space, then the d3 text.
                    if (Integer.parseInt(cost) < 0) {
                        payload = "ll";
                        isError = true;
                    } else {
                        payload = Localizer.getInstance().get("d1") + ' ' + cost
                                + ' ' + Localizer.getInstance().get("d2") + ' ';
                        switch (screenType) {
                            case 82:
                                payload = payload + Localizer.getInstance().get("d3");
                                break;
                            case 86:
                                payload = payload + Localizer.getInstance().get("d4");
                                break;
                            default:
                                payload = payload + Localizer.getInstance().get("d5");
                                break;
                        }
                    }
                    titleKey = "no";
                } else {
                    // join the localized messages, each followed by '~'
                    StringBuffer text = new StringBuffer("");
                    for (int i = 0; i < v.size(); i++) {
                        String key = (String) v.elementAt(i);
                        // Null and empty entries are skipped and untranslated entries are appended
                        // as the raw key, so ["a", "", "b"] gives the text for a, '~', the text
                        // for b, '~'.
                        if (v.elementAt(i) == null || v.elementAt(i).equals("")) continue;
                        String temp = Localizer.getInstance().get(key);
                        if (temp != null)
                            text.append(temp).append('~');
                        else
                            text.append(key).append('~');
                    }
                    payload = text.toString();
                    titleKey = "er";
                }
                // Type 23 fills the whole area with no offset, disallows going back and turns on
                // the gauge flag; every other type here gets next key "6" and mode 3.
                if (screenType == 23) {
                    mode = 1;
                    boxWidth = 100;
                    boxHeight = 100;
                    offsetY = 0;
                    allowBack = false;
                    showGauge = true;
                } else {
                    nextKey = "6";
                    mode = 3;
                }
                break;

            case 25:
                items = (Vector) ImageCache.getInstance().getImage("13");
                // Only the front element is read; an empty queue makes elementAt throw, and an
                // element that is none of the three checked classes is cast to ResultInfo, which
                // throws ClassCastException for anything else.
                Object obj = items.elementAt(0);
                if (obj instanceof PrizeItem) {
                    PrizeItem p = (PrizeItem) obj;
                    switch (p.getType()) {
                        case -2:
                            nextKey = "8";
                            titleKey = "P1";
                            break;
                        case 0:
                            buttons = new String[]{String.valueOf(13)};
                            nextKey = "4";
                            titleKey = "P4";
                            break;
                        case 1:
                            buttons = new String[]{String.valueOf(13)};
                            nextKey = "4";
                            titleKey = "P3";
                            break;
                        case 2:
                            buttons = new String[]{String.valueOf(13)};
                            nextKey = "3";
                            titleKey = "P6";
                            break;
                        case 3:
                        case 4:
                        case 5:
                            // The button for types 3 to 5 depends on whether a description exists,
                            // matching the description check in onCommand that sends such prizes
                            // to navigate(56).
                            if (p.getDescription() == null)
                                buttons = new String[]{String.valueOf(2)};
                            else
                                buttons = new String[]{String.valueOf(13)};
                            nextKey = "2";
                            titleKey = "P2";
                            break;
                        case 6:
                        case 8:
                        case 9:
                            nextKey = "1";
                            titleKey = "P5";
                            break;
                        case 7:
                            titleKey = "P7";
                            nextKey = "7";
                            break;
                        default:
                            break;
                    }
                    payload = p.getMessage();
                } else if (obj instanceof SaveSlot) {
                    nextKey = "5";
                    titleKey = "hH";
                    payload = ((SaveSlot) obj).getMessage();
                    buttons = new String[]{String.valueOf(13)};
                } else if (obj instanceof Gift) {
                    nextKey = "9";
                    titleKey = "qh";
                    payload = ((Gift) obj).label;
                    buttons = new String[]{String.valueOf(23), String.valueOf(22)};
                } else {
                    ResultInfo r = (ResultInfo) obj;
                    // Cleared first because only result codes 4 and 7 supply a next key; every
                    // other code leaves hasExtras false.
                    nextKey = null;
                    switch (r.getCode()) {
                        case 4:
                            titleKey = "lU";
                            nextKey = "1";
                            break;
                        case 5:
                            titleKey = "VH";
                            break;
                        case 6:
                            titleKey = "AD";
                            break;
                        case 7:
                            titleKey = "qh";
                            nextKey = "9";
                            break;
                        case 100:
                            titleKey = "nR";
                            break;
                        default:
                            titleKey = "MH";
                            break;
                    }
                    payload = r.getMessage();
                }
                mode = 3;
                break;

            default:
                break;
        }
        // Called last so the screen is entered only once buttons, title, payload and mode hold
        // their final values.
        screen.enter(this);
    }

    // splits the text at every '|' after the first character
    private String[] splitPipe(String text) {
        // For "a|b|c" the count is 2, giving three parts "a", "b" and "c"; the last part runs to
        // the end of the text once indexOf returns -1.
        int count = 0;
        for (int i = 0; ++i != text.length(); )
            if (text.charAt(i) == '|') count++;
        String[] parts = new String[count + 1];
        int from = 0;
        for (int i = 0; i <= count; i++) {
            int to = text.indexOf('|', from);
            if (to == -1) to = text.length();
            parts[i] = text.substring(from, to);
            from = to + 1;
        }
        return parts;
    }

    public void update() {
        // Forwards to the screen's unload; onShow calls it and then drops the screen so the next
        // onKey builds a new one.
        screen.unload();
    }

    public void onKey(int keyCode) {
        // A nonzero key is remembered for Navigator.goBack; key 0 is the advance signal sent after
        // an item is removed, so it keeps the earlier code.
        if (keyCode != 0) resultCode = keyCode;
        // On type 25, key -17 discards the front element and closes the dialog at once without
        // rebuilding.
        if (screenType == 25 && keyCode == -17) {
            items.removeElementAt(0);
            Navigator.goBack(resultCode);
            return;
        } else if (keyCode == 0 && items != null)
            if (items.isEmpty()) {
                Navigator.goBack(resultCode);
                return;
            } else if (screen != null) screen = null;
        if (screen == null) unload();
        screen.start();
        ScreenCanvas.getInstance().render();
    }

    public void onShow() {
        update();
        screen = null;
    }

    public void onCommand(int command) {
        // Codes -1 to -99 are choice indexes, choice = -command - 1, so -1 selects choice 0 and -2
        // selects choice 1.
        if (command < 0 && command > -100) {
            int choice = -command - 1;
            switch (screenType) {
                case 21:
                    if (choice == 1) Navigator.goBack(0);
                    break;
                case 22:
                case 23:
                case 82:
                case 86:
                case 87:
                    switch (choice) {
                        case 0:
                            ((Vector) ImageCache.getInstance().getImage("18")).removeAllElements();
                            Navigator.goBack(resultCode);
                            break;
                        default:
                            break;
                    }
                    break;
                case 25:
                    switch (choice) {
                        case 0: {
                            Object obj = items.elementAt(0);
                            PrizeItem p;
                            // Since && binds tighter than ||, this matches a consumable prize with
                            // a description, or any SaveSlot; both open screen 56 and leave the
                            // queue, while a Gift opens screen 91 and stays at the front.
                            if (obj instanceof PrizeItem && (p = (PrizeItem) obj).isConsumable() && p.getDescription() != null
                                    || obj instanceof SaveSlot) {
                                Navigator.navigate(56);
                                items.removeElementAt(0);
                                break;
                            }
                            if (obj instanceof Gift) {
                                Navigator.navigate(91);
                                break;
                            }
                            // Any other front element is removed, and onKey(0) shows the next one
                            // or closes the dialog when the queue is empty.
                            items.removeElementAt(0);
                            onKey(0);
                            break;
                        }
                        case 1:
                            // Choice 1 discards the front element and advances the same way.
                            items.removeElementAt(0);
                            onKey(0);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        } else
            switch (command) {
                case -205:
                    // Code -205 counts as choice 1 only when the second button label is
                    // String.valueOf(6), which only type 21 sets.
                    if (buttons[1].equals(String.valueOf(6)))
                        onCommand(-2);
                    break;
                case -201:
                // These codes act as the second choice on type 21 and as the first choice on every
                // other type.
                case 205:
                case 225:
                    switch (screenType) {
                        case 21:
                            onCommand(-2);
                            break;
                        default:
                            onCommand(-1);
                            break;
                    }
                    break;
                default:
                    break;
            }
    }

    public int getWidthPercent() {
        return boxWidth;
    }

    public int getHeightPercent() {
        return boxHeight;
    }

    public int getAlignment() {
        return offsetY;
    }

    public boolean isDialog() {
        return allowBack;
    }

    public Object getTitle() {
        // The title key is looked up through Localizer while localize is set; a null key is
        // returned as null.
        return (localize && titleKey != null) ?
                Localizer.getInstance().get(titleKey) : titleKey;
    }

    public String[] getNames() {
        return buttons;
    }

    public Object getContent() {
        return payload;
    }

    public boolean isLocalized() {
        return isError;
    }

    public boolean hasExtras() {
        return nextKey != null;
    }

    public Object getExtras() {
        return nextKey;
    }

    public boolean isTransparent() {
        return showGauge;
    }

    public byte getMode() {
        return mode;
    }

    public boolean hasCursor() {
        return ready;
    }

    public byte[] getStyles() {
        return colorBands;
    }

    public byte getStyleAlign() {
        return maxValue;
    }

    public byte getStyleMode() {
        return minValue;
    }

    public byte getTextAlign() {
        return selected;
    }
}
