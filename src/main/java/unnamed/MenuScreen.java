/*
 * Configures and drives one list-style menu whose contents, layout and key handling are chosen by
 * screenType. The constructor calls unload, which builds the underlying screen through
 * ScreenFactory and fills the fields the getters read back (entries, title, size and alignment
 * values). unload then hands this object to screen.enter and restores the list position. onCommand
 * records the current position in selectedIndex and maps soft-key commands to settings changes,
 * ImageCache writes and Navigator moves. onKey rebuilds or restarts the screen and always asks
 * ScreenCanvas to render. The pendingRequest flag links the two: one menu entry sets it, and later
 * keys either shut the server client down or clear the flag.
 */
package unnamed;

import java.util.Vector;

public class MenuScreen extends ScreenController implements GameData
{
    /**
     * Set per screen type in unload: 1 for the types that also set enabled, 2 for the types that
     * set full, and 0 for type 2 and for unlisted types. getMode reports it.
     */
    private byte mode; 
    private Object extra;
    /**
     * Returned by getWidthPercent. It stays 100 unless unload picks the dialog layout, which sets
     * it to 95.
     */
    private int x;
    private boolean itemsLocalized;
    private boolean enabled;
    private boolean full;
    /**
     * Returned by getHeightPercent. It stays 100 unless unload picks the dialog layout, which sets
     * it to 70.
     */
    private int rows;
    /**
     * Returned by getAlignment. It is 0 by default and 96 for dialog layouts; 96 is the code that
     * Bounds.alignTo centers on both axes.
     */
    private int type;
    private Object title;
    private String[] names;
    private Object owner;
    private boolean translateTitle;
    private boolean locked;
    private byte[] data;
    private byte size;
    private byte kind;
    private byte stage;
    
    private static final String[] logoOptions = {"m1", "m2", "m3", "m4", "m5"};
    private static final String[] urOptions = {"ur", "cH", "PC"};
    private static final String[] urRetryOptions = {"m9", "ur", "cH"};
    private static final String[] pageOptions = {"m6", "m7", "hi", "p", "m2", "m3", "e1"};
    private static final String[] onOffOptions = {"on", "of"};
    private static final String[] yesNoOptions = {"y", "n"};
    private static final String[] categoryOptions = {"i", "c", "p", "q", "bo", "C"};
    /**
     * A second entry of "6" lets command -205 act as soft key 1 in onCommand.
     */
    private static final String[] zeroAndSixValues = {String.valueOf(0), String.valueOf(6)};
    /**
     * Used when a list has no items: the first entry is blank, but the "6" still enables the -205
     * handling.
     */
    private static final String[] emptyOrSixValues = {"", String.valueOf(6)};

    /**
     * Written from the list position at the start of onCommand. restoreSelection reads it when
     * unload rebuilds the screen and then resets it to 0.
     */
    private int selectedIndex;
    private int screenType;
    private int screenArg;

    /**
     * Every field gets its default here before unload runs, because unload overrides only the
     * fields its screen type needs.
     */
    public MenuScreen(int screenType, int screenArg)
    {
        selectedIndex = 0;
        pendingRequest = false;
        x = 100;
        rows = 100;
        type = 0;
        full = false;
        names = null;
        owner = null;
        itemsLocalized = true;
        title = null;
        enabled = false;
        translateTitle = true;
        extra = null;
        locked = true;
        data = null;
        size = 0;
        kind = 0;
        stage = -1;
        this.screenType = screenType;
        this.screenArg = screenArg;
        unload();
    }
    
    /**
     * Builds a fresh screen for screenArg and sets this menu's fields for screenType; unlisted
     * types keep the constructor defaults. It ends by registering with the new screen and
     * restoring the cursor, so it serves both first construction and the rebuilds triggered from
     * onKey.
     */
    private void unload()
    {
        // Each call replaces any previous screen object with a new one.
        screen = ScreenFactory.create(screenArg);
        
        switch(screenType)
        {
            default:
                break;

            case 2: // '\002'
                names = (new String[] {
                    String.valueOf(0)
                });
                owner = logoOptions;
                itemsLocalized = true;
                enabled = true;
                // The title here is an image object, not a key, so translateTitle is cleared and
                // getTitle returns it unchanged.
                title = ImageCache.getInstance().getImage("logo");
                mode = 0;
                translateTitle = false;
                break;

            case 13: 
            case 55: 
                names = zeroAndSixValues;
                itemsLocalized = false;
                // The four entries are localized here already, which is why itemsLocalized is
                // false for these types.
                owner = new String[4];
                ((String[])owner)[0] = Localizer.getInstance().get("ur0");
                ((String[])owner)[1] = Localizer.getInstance().get("ur1");
                ((String[])owner)[2] = Localizer.getInstance().get("ur2");
                ((String[])owner)[3] = Localizer.getInstance().get("ur3");
                title = "ur";
                // Type 13 shows the choices as a mode-1 menu with enabled set; type 55 uses the
                // dialog layout.
                if(screenType == 13)
                {
                    mode = 1;
                    enabled = true;
                } else
                {
                    mode = 2;
                    full = true;
                    // Either branch yields x 95 and rows 70, whatever getFullHeight returns.
                    if(ScreenCanvas.getInstance().getFullHeight() < 165)
                    {
                        x = 95;
                        rows = 70;
                    } else
                    {
                        x = 95;
                        rows = 70;
                    }
                    type = 96;
                }
                break;

            case 7:
            case 6: // '\006'
                names = zeroAndSixValues;
                itemsLocalized = true;
                title = "m2";
                if(screenType == 6)
                {
                    owner = urRetryOptions;
                    mode = 1;
                    enabled = true;
                } else
                {
                    owner = urOptions;
                    mode = 2;
                    full = true;
                    if(ScreenCanvas.getInstance().getFullHeight() < 165 && full)
                    {
                        x = 95;
                        rows = 70;
                    } else
                    {
                        x = 95;
                        rows = 70;
                    }
                    type = 96;
                }
                break;

            case 12: // '\f'
                names = zeroAndSixValues;
                itemsLocalized = true;
                owner = yesNoOptions;
                title = "a?";
                enabled = true;
                mode = 1;
                break;

            case 24: // '\030'
            case 89: 
            case 91: 
                if(ScreenCanvas.getInstance().getFullHeight() < 165)
                {
                    x = 95;
                    rows = 70;
                } else
                {
                    x = 95;
                    rows = 70;
                }
                type = 96;
                full = true;
                mode = 2;
                if(screenType == 24)
                {
                    names = zeroAndSixValues;
                    owner = pageOptions;
                    itemsLocalized = true;
                    title = "mH";
                } else
                if(screenType == 89)
                {
                    names = zeroAndSixValues;
                    owner = ImageCache.getInstance().getImage("29");
                    itemsLocalized = false;
                    title = "us";
                } else
                if(screenType == 91)
                {
                    // The second entry is "24" rather than "6", so command -205 does not trigger
                    // soft key 1 on this screen.
                    names = (new String[] {
                        String.valueOf(0), String.valueOf(24)
                    });
                    // The entries come from the options of the Gift object cached under "35".
                    owner = ((Gift)ImageCache.getInstance().getImage("35")).options;
                    itemsLocalized = false;
                    title = "aH";
                }
                break;

            case 32: // ' '
                // isEmpty is called without a null check, so the cache entry "7" must hold a
                // Vector.
                Vector slots = (Vector)ImageCache.getInstance().getImage("7");
                if(slots.isEmpty())
                {
                    // With no slots, the content is a single sentence built from two localized
                    // strings instead of a String array, and names switches to emptyOrSixValues.
                    StringBuffer emptyText = new StringBuffer();
                    emptyText.append(Localizer.getInstance().get("nA"));
                    emptyText.append(' ').append(Localizer.getInstance().get("h").toLowerCase());
                    emptyText.append('.');
                    owner = emptyText.toString();
                    names = emptyOrSixValues;
                } else
                {
                    // Clamps a remembered index to the last slot: with 3 slots and selectedIndex
                    // 5, it becomes 2.
                    if(selectedIndex > slots.size() - 1)
                        selectedIndex = slots.size() - 1;
                    names = zeroAndSixValues;
                    owner = new String[slots.size()];
                    for(int i = 0; i < slots.size(); i++)
                        ((String[])owner)[i] = ((SaveSlot)slots.elementAt(i)).getTitle();

                }
                itemsLocalized = false;
                mode = 2;
                title = "hi";
                if(ScreenCanvas.getInstance().getFullHeight() < 165)
                {
                    x = 95;
                    rows = 70;
                } else
                {
                    x = 95;
                    rows = 70;
                }
                type = 96;
                full = true;
                break;

            case 18: // '\022'
            case 46: // '.'
                names = zeroAndSixValues;
                owner = categoryOptions;
                itemsLocalized = true;
                title = "m3";
                if(screenType == 18)
                {
                    if(ScreenCanvas.getInstance().getFullHeight() < 165)
                    {
                        x = 95;
                        rows = 70;
                    } else
                    {
                        x = 95;
                        rows = 70;
                    }
                    type = 96;
                    full = true;
                    mode = 2;
                } else
                {
                    enabled = true;
                    mode = 1;
                }
                break;

            case 20: // '\024'
                names = (new String[] {
                    String.valueOf(0), String.valueOf(5)
                });
                owner = ImageCache.getInstance().getImage("19");
                itemsLocalized = false;
                title = "FN";
                mode = 1;
                enabled = true;
                break;

            case 35: 
            case 36: 
                // Follows the slot-list pattern with the prize Vector cached under "6". Type 35
                // shows it as a mode-1 list and type 36 as a dialog.
                Vector prizes = (Vector)ImageCache.getInstance().getImage("6");
                title = "p";
                if(prizes.isEmpty())
                {
                    StringBuffer sb = new StringBuffer();
                    sb.append(Localizer.getInstance().get("nA"));
                    sb.append(' ').append(Localizer.getInstance().get("p").toLowerCase());
                    sb.append('.');
                    owner = sb.toString();
                    names = emptyOrSixValues;
                } else
                {
                    if(selectedIndex > prizes.size() - 1)
                        selectedIndex = prizes.size() - 1;
                    names = zeroAndSixValues;
                    owner = new String[prizes.size()];
                    for(int i = 0; i < prizes.size(); i++)
                    {
                        PrizeItem prizeItem = (PrizeItem)prizes.elementAt(i);
                        ((String[])owner)[i] = prizeItem.getTitle();
                    }

                }
                itemsLocalized = false;
                if(screenType == 36)
                {
                    full = true;
                    if(ScreenCanvas.getInstance().getFullHeight() < 165)
                    {
                        x = 95;
                        rows = 70;
                    } else
                    {
                        x = 95;
                        rows = 70;
                    }
                    type = 96;
                    full = true;
                    mode = 2;
                } else
                {
                    mode = 1;
                    enabled = true;
                }
                break;

            case 80: 
            case 85: 
                names = zeroAndSixValues;
                itemsLocalized = true;
                title = "cH";
                owner = onOffOptions;
                if(screenType == 80)
                {
                    full = true;
                    if(ScreenCanvas.getInstance().getFullHeight() < 165)
                    {
                        x = 95;
                        rows = 70;
                    } else
                    {
                        x = 95;
                        rows = 70;
                    }
                    type = 96;
                    mode = 2;
                } else
                {
                    enabled = true;
                    mode = 1;
                }
                break;
        }
        // enter is called only after every field is set, so anything it reads from this object
        // already reflects screenType. restoreSelection then positions the cursor.
        screen.enter(this);
        restoreSelection();
    }

    /**
     * Delegates to the screen's unload. onShow calls this before dropping the screen reference.
     */
    public void update()
    {
        screen.unload();
    }

    /**
     * Handles keys for a few screen types. Key 0 rebuilds or restarts the screen, and the other
     * handled keys navigate. The canvas is rendered after every call, whichever branch ran.
     */
    public void onKey(int key)
    {
        switch(screenType)
        {
            default:
                if(key == 0)
                {
                    // onShow clears screen, so it is rebuilt here before start when needed.
                    if(screen == null)
                        unload();
                    screen.start();
                }
                break;

            case 2: // '\002'
                switch(key)
                {
                default:
                    // Any key other than 1 or 2 rebuilds the type-2 menu from scratch and starts
                    // it.
                    unload();
                    screen.start();
                    break;

                case 1: // '\001'
                    Navigator.navigate(4);
                    break;

                case 2: // '\002'
                    ((Vector)ImageCache.getInstance().getImage("18")).addElement("LE");
                    Navigator.navigate(23);
                    break;
                }
                break;

            case 24: // '\030'
                switch(key)
                {
                default:
                    // Any other key drops the pending request before restarting.
                    pendingRequest = false;
                    if(screen == null)
                        unload();
                    screen.start();
                    break;

                case 1: // '\001'
                case 2: // '\002'
                    // While a request is pending, keys 1 and 2 both shut the server client down,
                    // clear cache entry "22" and navigate to 2 instead of their usual targets.
                    if(pendingRequest)
                    {
                        ServerClient.shutdown();
                        ImageCache.getInstance().putImage("22", null);
                        Navigator.navigate(2);
                        break;
                    }
                    if(key == 2)
                    {
                        Navigator.navigate(22);
                    } else
                    {
                        Navigator.navigate(21);
                    }
                    break;
                }
                break;

            case 89: 
                switch(key)
                {
                case 0: // '\0'
                    unload();
                    screen.start();
                    break;

                case 1: // '\001'
                    Navigator.goBack(0);
                    break;
                }
                break;

            case 32: // ' '
                switch(key)
                {
                case 0: // '\0'
                    unload();
                    screen.start();
                    break;

                case 3: // '\003'
                    Navigator.goBack(0);
                    break;

                case 4: // '\004'
                    Navigator.navigate(72);
                    break;
                }
                break;

            case 36: 
                switch(key)
                {
                case 0: // '\0'
                    unload();
                    screen.start();
                    break;

                case 3: // '\003'
                    Navigator.goBack(0);
                    break;

                case 4: // '\004'
                    Navigator.navigate(71);
                    break;
                }
                break;
            }
        // Runs for every key and screen type, including combinations no case handled.
        ScreenCanvas.getInstance().render();
    }

    /**
     * Moves the list cursor to the stored selection or, for settings menus, to the entry that
     * matches the current setting. It then clears selectedIndex, so the next rebuild starts at the
     * top unless onCommand stores a new value.
     */
    private void restoreSelection()
    {
        int index = selectedIndex;
        switch(screenType)
        {
            default:
                ((ListScreen)screen).setPosition(index);
                break;

            case 2: // '\002'
                // Type 2 maps -1 to 0 and returns early, so selectedIndex is not reset for this
                // type.
                if(selectedIndex == -1)
                    index = 0;
                ((ListScreen)screen).setPosition(index);
                return;

            case 12: // '\f'
                ((ListScreen)screen).setPosition(!SettingsStore.getInstance().isSavePassword() ? 1 : 0);
                break;

            case 13: 
            case 55: 
                ((ListScreen)screen).setPosition(SettingsStore.getInstance().getIntervalIndex());
                break;

            case 80: 
            case 85: 
                ((ListScreen)screen).setPosition(SettingsStore.getInstance().isChatEnabled() ? 0 : 1);
                break;
        }
        selectedIndex = 0;
    }

    /**
     * Releases the screen through update and drops the reference; a later onKey with key 0
     * rebuilds it before start.
     */
    public void onShow()
    {
        update();
        screen = null;
    }

    /**
     * Records the list position first, so a later rebuild can restore it. Commands from -1 to -149
     * are soft keys numbered from 0. Other values are treated as raw codes and may re-enter this
     * method with -1 or -2.
     */
    public void onCommand(int command)
    {
        // The screen is cast to ListScreen, so it must be a non-null ListScreen whenever a command
        // arrives.
        int selection = ((ListScreen)screen).getPosition();
        selectedIndex = selection;
        if(command < 0 && command > -150)
        {
            // Command -1 gives softKey 0, which acts on the selection in most menus; -2 gives 1,
            // which mostly goes back; -11 gives 10.
            int softKey = -command - 1;
            switch(screenType)
            {
            default:
                break;

            case 2: // '\002'
                switch(softKey)
                {
                case 0: // '\0'
                    switch(selection)
                    {
                    case 0: // '\0'
                        // Without a stored login name, the password is blanked and navigation goes
                        // to 81 instead of 4.
                        if(SettingsStore.getInstance().getLoginName() == null)
                        {
                            SettingsStore.getInstance().setPassword("");
                            Navigator.navigate(81);
                        } else
                        {
                            Navigator.navigate(4);
                        }
                        break;

                    case 1: // '\001' 
                        Navigator.navigate(6);
                        // Hides the ticker and unpauses it, then starts the log with the localized
                        // "h1" text.
                        ScreenCanvas.getInstance().setTickerVisible(false);
                        ScreenCanvas.getInstance().setTickerPaused(false);
                        ImageCache.startLog(Localizer.getInstance().get("h1"));
                        break;

                    case 2: // '\002'
                        Navigator.navigate(46);
                        break;

                    case 3: // '\003'
                        Navigator.navigate(8);
                        break;

                    case 4: // '\004'
                        Navigator.navigate(9);
                        break;
                    }
                    break;
                }
                break;

            case 13: 
            case 55: 
                switch(softKey)
                {
                case 0: // '\0'
                    // The selected index is stored directly as the interval index, the same value
                    // restoreSelection reads back.
                    SettingsStore.getInstance().setIntervalIndex(selection);
                    Navigator.goBack(0);
                    break;

                case 1: // '\001'
                    Navigator.goBack(0);
                    break;
                }
                break;

            case 6: // '\006'
                switch(softKey)
                {
                case 0: // '\0'
                    switch(selection)
                    {
                    case 0: // '\0'
                        Navigator.navigate(12);
                        break;

                    case 1: // '\001'
                        Navigator.navigate(13);
                        break;

                    case 2: // '\002'
                        Navigator.navigate(85);
                        break;
                    }
                    break;

                case 1: // '\001'
                    ScreenCanvas.getInstance().setTickerVisible(false);
                    ScreenCanvas.getInstance().setTickerPaused(true);
                    Navigator.goBack(0);
                    break;

                case 10: // '\n'
                    // The log key is "h" plus the 1-based position: selection 2 gives "h3".
                    selection++;
                    ScreenCanvas.getInstance().setTickerVisible(false);
                    ImageCache.startLog(Localizer.getInstance().get((new StringBuffer("h")).append(String.valueOf(selection)).toString()));
                    break;
                }
                break;

            case 7:
                switch(softKey)
                {
                case 0: // '\0'
                    switch(selection)
                    {
                    case 0: // '\0'
                        Navigator.navigate(55);
                        break;

                    case 1: // '\001'
                        Navigator.navigate(80);
                        break;

                    case 2: // '\002'
                        Navigator.navigate(59);
                        break;
                    }
                    break;

                case 1: // '\001'
                    Navigator.goBack(0);
                    break;
                }
                break;

            case 24: // '\030'
                // Only soft key 1 is special here: it forces entry 0, which goes back. Any other
                // soft key acts on the selected entry.
                if(softKey == 1)
                    selection = 0;
                switch(selection)
                {
                case 0: // '\0'
                    Navigator.goBack(0);
                    break;

                case 1: // '\001'
                    Navigator.navigate(39);
                    // Navigates first, then queues a DataRequest with roundInfo 0 on the server
                    // client.
                    KeyValueMessage request = new KeyValueMessage("DataRequest");
                    request.putInt("roundInfo", 0);
                    ServerClient.getInstance().queueMessage(request);
                    break;

                case 2: // '\002'
                    Navigator.navigate(32);
                    break;

                case 3: // '\003'
                    Navigator.navigate(36);
                    break;

                case 4: // '\004'
                    Navigator.navigate(7);
                    break;

                case 5: // '\005'
                    Navigator.navigate(18);
                    break;

                case 6: // '\006'
                    // Sets pendingRequest, so the next key 1 or 2 in onKey takes the shutdown
                    // path.
                    pendingRequest = true;
                    Navigator.navigate(30);
                    break;
                }
                break;

            case 89: 
                switch(softKey)
                {
                case 0: // '\0'
                    // Entry 0 clears cache entry "32". Any other entry stores that user name,
                    // indexed into the same "29" array that unload shows as content.
                    if(selection == 0)
                        ImageCache.getInstance().putImage("32", null);
                    else
                    {
                        String userNames[] = (String[])ImageCache.getInstance().getImage("29");
                        ImageCache.getInstance().putImage("32", userNames[selection]);
                    }
                    Navigator.navigate(75);
                    break;

                case 1: // '\001'
                    Navigator.goBack(0);
                    break;
                }
                break;

            case 91: 
                switch(softKey)
                {
                case 0: // '\0'
                    // Stores the chosen index, boxed, in cache entry "36" before going back with
                    // -17.
                    ImageCache.getInstance().putImage("36", new Integer(selection));
                    Navigator.goBack(-17);
                    break;

                case 1: // '\001'
                    Navigator.goBack(0);
                    break;
                }
                break;

            case 32: // ' '
                switch(softKey)
                {
                case 0: // '\0'
                    Vector slots = (Vector)ImageCache.getInstance().getImage("7");
                    // With an empty list the content is only a message, so selecting does nothing;
                    // otherwise the chosen slot object is cached under "9".
                    if(!slots.isEmpty())
                    {
                        ImageCache.getInstance().putImage("9", slots.elementAt(selection));
                        Navigator.navigate(33);
                    }
                    break;

                case 1: // '\001'
                    Navigator.goBack(0);
                    break;
                }
                break;

            case 35: 
            case 36: 
                switch(softKey)
                {
                case 0: // '\0'
                    Vector prizes = (Vector)ImageCache.getInstance().getImage("6");
                    if(!prizes.isEmpty())
                    {
                        ImageCache.getInstance().putImage("8", prizes.elementAt(selection));
                        // Both types cache the chosen prize under "8"; type 36 then navigates to
                        // 31 and type 35 to 37.
                        if(screenType == 36)
                            Navigator.navigate(31);
                        else
                            Navigator.navigate(37);
                    }
                    break;

                case 1: // '\001'
                    Navigator.goBack(0);
                    break;
                }
                break;

            case 12: // '\f'
                switch(softKey)
                {
                case 0: // '\0'
                    
                    // Yes turns password saving on. No turns it off, blanks the stored password
                    // and clears cache entry "16". Both paths then go back.
                    switch(selection)
                    {
                    case 0:
                        SettingsStore.getInstance().setSavePassword(true);
                        break;

                    case 1: // '\001'
                        SettingsStore.getInstance().setSavePassword(false);
                        SettingsStore.getInstance().setPassword("");
                        ImageCache.getInstance().putImage("16", null);
                        break;
                    }
                    Navigator.goBack(0);
                    break;

                case 1: // '\001'
                    Navigator.goBack(0);
                    break;
                }
                break;

            case 18: // '\022'
                switch(softKey)
                {
                case 0: // '\0'
                    switch(selection)
                    {
                    case 0: // '\0'
                        Navigator.navigate(49);
                        break;

                    case 1: // '\001'
                        Navigator.navigate(50);
                        break;

                    case 2: // '\002'
                        Navigator.navigate(51);
                        break;

                    case 3: // '\003'
                        Navigator.navigate(52);
                        break;

                    case 4: // '\004'
                        Navigator.navigate(53);
                        break;

                    case 5: // '\005'
                        Navigator.navigate(54);
                        break;
                    }
                    break;

                case 1: // '\001'
                    Navigator.goBack(0);
                    break;
                }
                break;

            case 20: // '\024'
                switch(softKey)
                {
                case 0: // '\0'
                    // Reads the position again instead of using selection, and stores the chosen
                    // string from the "19" array under "15".
                    ImageCache.getInstance().putImage("15", ((String[])owner)[((ListScreen)screen).getPosition()]);
                    Navigator.goBack(3);
                    break;

                case 1: // '\001'
                    // Soft key 1 sets both "15" and "16" to empty strings, not null.
                    ImageCache.getInstance().putImage("15", "");
                    ImageCache.getInstance().putImage("16", "");
                    Navigator.goBack(0);
                    break;
                }
                break;

            case 46: // '.'
                switch(softKey)
                {
                case 0: // '\0'
                    switch(selection)
                    {
                    case 0: // '\0'
                        Navigator.navigate(40);
                        break;

                    case 1: // '\001'
                        Navigator.navigate(41);
                        break;

                    case 2: // '\002'
                        Navigator.navigate(42);
                        break;

                    case 3: // '\003'
                        Navigator.navigate(43);
                        break;

                    case 4: // '\004'
                        Navigator.navigate(44);
                        break;

                    case 5: // '\005'
                        Navigator.navigate(45);
                        break;
                    }
                    break;

                case 1: // '\001'
                    Navigator.goBack(0);
                    break;
                }
                break;

            case 80: 
            case 85: 
                switch(softKey)
                {
                case 0: // '\0'
                    switch(selection)
                    {
                    case 0: // '\0'
                        SettingsStore.getInstance().setChatEnabled(true);
                        break;

                    case 1: // '\001'
                        SettingsStore.getInstance().setChatEnabled(false);
                        // Only the type-80 dialog also hides the ticker when chat is switched off.
                        if(screenType == 80)
                            ScreenCanvas.getInstance().setTickerVisible(false);
                        break;
                    }
                    Navigator.goBack(0);
                    break;

                case 1: // '\001'
                    Navigator.goBack(0);
                    break;
                }
                break;
            }
        } else
        {
            switch(command)
            {
            case -205: 
            case 205: // '\315'
            case 225: // 'á'
                // Command -205 maps to soft key 1 only when names has a second entry equal to "6".
                // With zeroAndSixValues that holds, but with {"0","24"} or the single-entry type-2
                // names it does not. Commands 205 and 225 always map to soft key 0.
                if(command == -205)
                {
                    if(names.length > 1 && names[1].equals(String.valueOf(6)))
                        onCommand(-2);
                } else
                {
                    onCommand(-1);
                }
                break;

            case 201: // 'É'
                // Code 201 is handled only for type 89, where it clears the chosen user and
                // navigates to 75, just like selecting entry 0.
                if(screenType == 89)
                {
                    ImageCache.getInstance().putImage("32", null);
                    Navigator.navigate(75);
                }
                break;
            }
        }
    }

    public int getWidthPercent()
    {
        return x;
    }

    public int getHeightPercent()
    {
        return rows;
    }

    public int getAlignment()
    {
        return type;
    }

    public boolean isDialog()
    {
        return full;
    }

    public String[] getNames()
    {
        return names;
    }

    /**
     * Returns a single String message when a list is empty; otherwise returns the array or cached
     * object that unload picked for this type.
     */
    public Object getContent()
    {
        return owner;
    }

    public boolean isLocalized()
    {
        return itemsLocalized;
    }

    public boolean hasExtras()
    {
        return extra != null;
    }

    public Object getExtras()
    {
        return extra;
    }

    /**
     * Returns enabled, which unload sets for the mode-0 and mode-1 menus.
     */
    public boolean isTransparent()
    {
        return enabled;
    }

    public byte getMode()
    {
        return mode;
    }

    /**
     * Always true, because locked is assigned only in the constructor.
     */
    public boolean hasCursor()
    {
        return locked;
    }

    /**
     * The style getters return constructor defaults, because unload never changes data, size, kind
     * or stage.
     */
    public byte[] getStyles()
    {
        return data;
    }

    public byte getStyleAlign()
    {
        return size;
    }

    public byte getStyleMode()
    {
        return kind;
    }

    public byte getTextAlign()
    {
        return stage;
    }

    public Object getTitle()
    {
        // Localizes the title key unless translateTitle is off or title is null; type 2's image
        // title is returned unchanged.
        return translateTitle && title != null ? Localizer.getInstance().get((String)title) : title;
    }

    /**
     * Set only by entry 6 of type 24, and cleared by the constructor or by that type's default
     * branch in onKey.
     */
    private boolean pendingRequest;
}
