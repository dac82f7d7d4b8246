/*
 * Builds one of many menu or dialog screens from a numeric menu type, then answers its keys and
 * commands by navigating elsewhere, changing shared cached values or queueing server messages. The
 * constructor stores both ids and calls unload, which creates the screen through ScreenFactory,
 * fills the layout and text fields for the type, and passes itself to the screen with enter; the
 * getters at the bottom return those fields. onShow releases the screen and drops the reference,
 * and onKey rebuilds and restarts it when it is missing or marked reloaded. onCommand turns
 * negative commands into option indexes and dispatches per type, with ImageCache serving as a
 * keyed store shared with the rest of the program.
 */
package unnamed;

import game.TIMIDlet;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * Implements GameData through the getters at the end, each of which returns a field that unload
 * fills for the current menu type.
 */
public class GameMenu extends ScreenController implements GameData
{
    /**
     * Menu type that selects the branch taken in unload, onKey and onCommand; type 27 also gets
     * its options from resetOptions.
     */
    private int type;
    /**
     * Screen id passed to ScreenFactory.create each time unload builds a screen.
     */
    private int screenId;
    /**
     * Returned by getWidthPercent: 100 by default, 95 in the dialog layouts, and -1 or -2 for
     * types 77 and 83.
     */
    private int width = 100;
    /**
     * Returned by getHeightPercent: 100 by default, 70 in the dialog layouts, and -1 or -2 for
     * types 77 and 83.
     */
    private int height = 100;
    /**
     * Returned by getAlignment: 0 by default and 96 wherever the dialog layout is chosen.
     */
    private int padding = 0;
    /**
     * Returned by isDialog; set together with the 95 by 70 layout and for types 77 and 83, and
     * left false by types 19 and 88.
     */
    private boolean scrollable = false;
    /**
     * Option labels returned by getNames, mostly numbers turned into strings; the position of an
     * entry is the index onCommand later receives. Stays null for types that never set it, such as
     * 0, 5, 70, 77 and 83.
     */
    private String[] options = null;
    /**
     * Content returned by getContent: usually a String holding a key or already localized text,
     * and a 12-entry String[] for type 47.
     */
    private Object label = null;
    /**
     * Returned by isLocalized; cleared for each type whose label is assembled here from Localizer
     * lookups, runtime values or object descriptions instead of being a plain key.
     */
    private boolean enabled = true;
    /**
     * Title key read by getTitle; for type 19 it is the cached value under "15" and for type 33
     * the message title.
     */
    private String key = null;
    /**
     * When false, getTitle returns key unchanged; only types 19 and 33 clear it, the two whose key
     * is runtime text.
     */
    private boolean translate = true;
    /**
     * Item read from cache "8" by types 31, 37, 68, 69 and 74; types 31 and 37 branch on its
     * getType and type 69 deletes it.
     */
    private PrizeItem invitation;
    /**
     * Message read from cache "9" by types 33 and 34; type 34 deletes it and onKey for type 33
     * removes it from cached vector "7".
     */
    private SaveSlot message;
    /**
     * Returned by isTransparent; set only by types that keep the non-dialog layout.
     */
    private boolean selectable = false;
    /**
     * Returned by getMode: 1 by default, 2 for most dialog layouts, 3 for types 48, 56, 71 and 72.
     */
    private byte kind = 1;
    /**
     * Returned by getExtras; only type 92 sets it, so hasExtras is true only for that type.
     */
    private Object extra = null;
    /**
     * Returned by getStyles; only type 47 sets it, to {20, 16}, together with count, subIndex and
     * result.
     */
    private byte[] data = null;
    /**
     * Returned by getStyleMode.
     */
    private byte subIndex = 0;
    /**
     * Returned by getStyleAlign.
     */
    private byte count = 0;
    /**
     * Returned by getTextAlign; stays -1 unless type 47 sets it to 0.
     */
    private byte result = -1;
    /**
     * Set by onCommand for type 67 before a new login is sent; the next onKey with key 0 sees it,
     * clears it and rebuilds the screen through unload even when one exists.
     */
    private boolean reloaded = false;

    /**
     * The six main-menu entries used by type 27. resetOptions installs either this array or a copy
     * without entry 1, and onCommand compares options.length with this length to tell the two
     * forms apart.
     */
    public static final String[] defaultItems = new String[] {String.valueOf(11), "sy", "st", "lo", "m", "mH"};
    /**
     * Title keys for types 40 to 45 and 49 to 54, indexed as type minus 39 or type minus 48, so
     * index 0 is never reached from those cases.
     */
    private static final String[] fieldKeys = new String[] {"", "i", "c", "p", "q", "bo", "C"};
    /**
     * Content keys paired by index with fieldKeys.
     */
    private static final String[] textKeys = new String[] {"", "iT", "cT", "pT", "hT", "bT", "CT"};
    /**
     * Options used only by type 29.
     */
    private static final String[] zeroOptions = new String[] {String.valueOf(0), String.valueOf(3)};
    /**
     * Shared options whose first slot is empty and whose second is "6"; the -205 command in
     * onCommand acts only when the second option is that value.
     */
    private static final String[] emptyOptions = new String[] {"", String.valueOf(6)};
    /**
     * Two-choice options shared by confirmation types such as 9, 26, 30, 34, 48, 67, 69, 73, 81
     * and 84; index 0 is the first choice and index 1 the second.
     */
    private static final String[] secondaryOptions = new String[] {String.valueOf(7), String.valueOf(8)};
    /**
     * Single-option array shared by types 56, 57, 64, 66, 71 and 72.
     */
    private static final String[] introOptions = new String[] {String.valueOf(2)};

    /**
     * The screen is built and entered during construction, so a new instance needs no further call
     * before it is shown.
     */
    public GameMenu(int menuType, int screenType)
    {
        this.type = menuType;
        this.screenId = screenType;
        unload();
    }

    /**
     * Called from the constructor and again from onKey whenever the screen was dropped or marked
     * reloaded. Cached values and settings are therefore read fresh on each rebuild, while fields
     * that a branch does not touch keep their defaults or earlier values.
     */
    private void unload()
    {
        this.screen = ScreenFactory.create(this.screenId);

        switch (this.type)
        {
            case 0:
                this.label = "0";
                break;
            case 1:
                // Cache key "21" decides the option set: with no value there are two options; with
                // a value there are three, and the value is appended to the localized text after a
                // '~'. onCommand for type 1 checks the same key again for index 1.
                if (ImageCache.getInstance().getImage("21") == null)
                {
                    this.options = new String[]{String.valueOf(17), String.valueOf(14)};
                    this.label = Localizer.getInstance().get("Ex");
                }
                else
                {
                    this.options = new String[]{String.valueOf(17), "li", "m5"};
                    this.label = new StringBuffer().append(Localizer.getInstance().get("Ex")).append('~').append(ImageCache.getInstance().getImage("21")).toString();
                }
                this.enabled = false;
                this.key = "ex";
                this.selectable = true;
                break;
            case 5:
                this.label = "1";
                break;
            case 8:
                this.options = emptyOptions;
                this.enabled = false;
                // The label is the localized "a1" text, the application version and the localized
                // "a2" text, concatenated without separators.
                this.label = new StringBuffer().append(Localizer.getInstance().get("a1")).append(TIMIDlet.getAppVersion()).append(Localizer.getInstance().get("a2")).toString();
                this.key = "m4";
                this.selectable = true;
                break;
            case 9:
                this.options = secondaryOptions;
                this.label = "e?";
                this.key = "m5";
                this.selectable = true;
                break;
            case 10:
            case 39:
            case 63:
            case 90:
            case 92:
                // Every type in this group shares these two options; only label and key differ,
                // and type 92 also sets extra.
                this.options = new String[]{"", String.valueOf(1)};
                if (this.type == 63)
                {
                    this.label = "u";
                    this.key = "uH";
                }
                else if (this.type == 90)
                {
                    this.label = "tt";
                    this.key = "th";
                }
                else if (this.type == 92)
                {
                    this.label = "sM";
                    this.key = "lH";
                    this.extra = "8";
                }
                else
                {
                    this.label = "l";
                    this.key = "lH";
                }

                // Type 10 keeps the full-size defaults (100 by 100, padding 0, kind 1); the other
                // four types switch to the dialog layout.
                if (this.type != 10)
                {
                    this.kind = 2;
                    this.scrollable = true;

                    if (ScreenCanvas.getInstance().getScreenHeight() < 165)
                    {
                        this.width = 95;
                        this.height = 70;
                    }
                    else
                    {
                        this.width = 95;
                        this.height = 70;
                    }

                    this.padding = 96;
                }

                break;
            case 19:
                this.options = new String[]{String.valueOf(4), String.valueOf(5)};
                this.label = "SN";
                this.scrollable = false;
                this.translate = false;
                // The title is the cached value "15" used as raw text, which is why translate is
                // turned off.
                this.key = (String)ImageCache.getInstance().getImage("15");
                this.selectable = true;
                break;
            case 26:
                this.options = secondaryOptions;
                this.label = "s?";
                this.key = "sH";
                this.selectable = true;
                break;
            case 28:
                // With chat enabled the first option is "19"; otherwise that slot is an empty
                // string, and onCommand checks the same setting before acting on index 0.
                if (SettingsStore.getInstance().isChatEnabled())
                    this.options = new String[]{String.valueOf(19), String.valueOf(3)};
                else
                    this.options = new String[]{"", String.valueOf(3)};

                break;
            case 29:
                this.options = zeroOptions;
                break;
            case 30:
                this.options = secondaryOptions;
                this.label = "eG";
                this.scrollable = true;

                if (ScreenCanvas.getInstance().getScreenHeight() < 165)
                {
                    this.width = 95;
                    this.height = 70;
                }
                else
                {
                    this.width = 95;
                    this.height = 70;
                }

                this.padding = 96;
                this.key = "qH";
                this.kind = 2;
                break;
            case 31:
            case 37:
                // Methods are called on the cached "8" object right away, so it must be present
                // whenever type 31 or 37 is built.
                this.invitation = ((PrizeItem)ImageCache.getInstance().getImage("8"));
                this.label = this.invitation.getDescription();
                this.enabled = false;
                this.key = "pV";
                // Type 31 shows the item in a dialog with options chosen by item type: type 0 gets
                // an empty slot plus "6", type 1 gets "15" and "6", any other type gets "15", "d"
                // and "b". Type 37 uses a compact, selectable variant with fewer options.
                if (this.type == 31)
                {
                    if (this.invitation.getType() == 0)
                        this.options = emptyOptions;
                    else if (this.invitation.getType() == 1)
                        this.options = new String[]{String.valueOf(15), String.valueOf(6)};
                    else
                        this.options = new String[]{String.valueOf(15), "d", "b"};

                    if (ScreenCanvas.getInstance().getScreenHeight() < 165)
                    {
                        this.width = 95;
                        this.height = 70;
                    }
                    else
                    {
                        this.width = 95;
                        this.height = 70;
                    }

                    this.padding = 96;
                    this.scrollable = true;
                    this.kind = 2;
                }
                else
                {
                    this.selectable = true;
                    if (this.invitation.getType() == 0)
                        this.options = emptyOptions;
                    else if (this.invitation.getType() == 1)
                        this.options = new String[]{String.valueOf(6)};
                    else
                        this.options = new String[]{String.valueOf(9), String.valueOf(6)};
                }
                break;
            case 33:
                // Title and content both come from the cached message itself, which is why
                // translate is off; cache "9" must be present.
                this.message = ((SaveSlot)ImageCache.getInstance().getImage("9"));
                this.options = new String[]{String.valueOf(15), String.valueOf(6)};
                this.label = this.message.getDescription();
                this.enabled = false;
                this.key = this.message.getTitle();
                this.kind = 2;
                this.translate = false;

                if (ScreenCanvas.getInstance().getScreenHeight() < 165)
                {
                    this.width = 95;
                    this.height = 70;
                }
                else
                {
                    this.width = 95;
                    this.height = 70;
                }

                this.padding = 96;
                this.scrollable = true;
                break;
            case 34:
            case 69:
                // Type 34 confirms deleting the cached message and type 69 the cached item; both
                // use the two-choice options, and index 0 in onCommand calls delete on the
                // matching object.
                if (this.type == 34)
                {
                    this.message = ((SaveSlot)ImageCache.getInstance().getImage("9"));
                    this.label = "H?";
                    this.key = "dH";
                }
                else
                {
                    this.invitation = ((PrizeItem)ImageCache.getInstance().getImage("8"));
                    this.label = "P?";
                    this.key = "dP";
                }
                this.options = secondaryOptions;
                this.kind = 2;

                if (ScreenCanvas.getInstance().getScreenHeight() < 165)
                {
                    this.width = 95;
                    this.height = 70;
                }
                else
                {
                    this.width = 95;
                    this.height = 70;
                }

                this.padding = 96;
                this.scrollable = true;
                break;
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            {
                // Offset by one because index 0 of both tables is empty. Example: type 42 gives i
                // = 3, so the key is "p" and the label "pT".
                int i = this.type - 40 + 1;
                this.options = emptyOptions;
                this.key = fieldKeys[i];
                this.label = textKeys[i];
                this.selectable = true;
                break;
            }
            case 47:
                Walker player;
                this.options = emptyOptions;
                this.scrollable = true;
                this.key = "st";
                this.kind = 2;

                if (ScreenCanvas.getInstance().getScreenHeight() < 165)
                {
                    this.width = 95;
                    this.height = 70;
                }
                else
                {
                    this.width = 95;
                    this.height = 70;
                }

                this.padding = 96;
                // Player data comes from cache "5", and every value below is read from it, so it
                // must be present when type 47 is built.
                player = (Walker)ImageCache.getInstance().getImage("5");
                // The 12 entries alternate caption and value: even indexes hold a localized
                // caption followed by ": ", odd indexes the matching value.
                this.label = new String[12];
                ((String[])this.label)[0] = new StringBuffer().append(Localizer.getInstance().get("ni")).append(": ").toString();
                ((String[])this.label)[1] = SettingsStore.getInstance().getLoginName();
                ((String[])this.label)[2] = new StringBuffer().append(Localizer.getInstance().get("le")).append(": ").toString();
                ((String[])this.label)[3] = String.valueOf(player.getCurrentLevel());
                ((String[])this.label)[4] = new StringBuffer().append(Localizer.getInstance().get("ep")).append(": ").toString();
                ((String[])this.label)[5] = new StringBuffer(String.valueOf(player.getCurrentExp())).append(" / ").append(String.valueOf(player.getNextLevelExp())).toString();
                ((String[])this.label)[6] = new StringBuffer().append(Localizer.getInstance().get("sp")).append(": ").toString();
                ((String[])this.label)[7] = new StringBuffer(String.valueOf(player.getCurrent())).append(" / ").append(String.valueOf(player.getMax())).toString();
                // Split the rate into its decimal digits
                int thousands = player.getRate() / 1000;
                // Example: rate 1250 gives thousands 1, hundreds 2, tens 5 and units 0; units is
                // what remains after subtracting the other three digits back out.
                int hundreds = player.getRate() % 1000 / 100;
                int tens = player.getRate() % 1000 % 100 / 10;
                int units = player.getRate() - thousands * 1000 - hundreds * 100 - tens * 10;
                ((String[])this.label)[8] = new StringBuffer().append(Localizer.getInstance().get("rS")).append(": ").toString();
                ((String[])this.label)[9] = new StringBuffer(String.valueOf(thousands)).append('.').append(String.valueOf(hundreds)).toString();

                // Tens and units are appended only when needed. 1250 becomes "1.2" and then
                // "1.25", with units 0 skipped; 1000 stays "1.0"; 1005 becomes "1.0", then "1.00"
                // because units is non-zero, then "1.005". Hundreds is always shown.
                if ((tens > 0) || (units > 0))
                    (((String[])this.label)[9]) = new StringBuffer(((String[])this.label)[9]).append(String.valueOf(tens)).toString();

                if (units > 0)
                    (((String[])this.label)[9]) = new StringBuffer(((String[])this.label)[9]).append(String.valueOf(units)).toString();

                (((String[])this.label)[9]) = new StringBuffer(((String[])this.label)[9]).append(' ').append(Localizer.getInstance().get("SP")).toString();
                ((String[])this.label)[10] = new StringBuffer().append(Localizer.getInstance().get("co")).append(": ").toString();
                ((String[])this.label)[11] = new StringBuffer(String.valueOf(player.getOpenChestChance())).append('%').toString();

                this.enabled = false;
                // These four style fields are set only here; every other type returns null from
                // getStyles, 0 from getStyleAlign and getStyleMode, and -1 from getTextAlign.
                this.count = 1;
                this.subIndex = 0;
                this.data = new byte[2];
                this.data[0] = 20;
                this.data[1] = 16;
                this.result = 0;
                break;
            case 48:
                this.options = secondaryOptions;

                player = (Walker)ImageCache.getInstance().getImage("5");
                // One sentence is built from three localized parts, the player's chest chance and
                // the basic stamina unit, read from the cached player "5".
                this.label = new StringBuffer().append(Localizer.getInstance().get("c1")).append(' ').append(player.getOpenChestChance()).append(Localizer.getInstance().get("c2")).append(' ').append(player.getBasicStaminaUnit()).append(' ').append(Localizer.getInstance().get("c3")).toString();
                this.enabled = false;
                this.scrollable = true;

                if (ScreenCanvas.getInstance().getScreenHeight() < 165)
                {
                    this.width = 95;
                    this.height = 70;
                }
                else
                {
                    this.width = 95;
                    this.height = 70;
                }

                this.padding = 96;
                this.key = "at";
                this.kind = 3;
                break;
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            {
                int i = this.type - 49 + 1;
                this.options = emptyOptions;
                this.key = fieldKeys[i];
                this.label = textKeys[i];
                this.kind = 2;
                this.scrollable = true;

                if (ScreenCanvas.getInstance().getScreenHeight() < 165)
                {
                    this.width = 95;
                    this.height = 70;
                }
                else
                {
                    this.width = 95;
                    this.height = 70;
                }

                this.padding = 96;
                break;
            }
            case 56:
                this.options = introOptions;
                // The type of the first element of cached vector "13" picks the label, so the
                // vector must be non-empty here or elementAt throws.
                if (((Vector)ImageCache.getInstance().getImage("13")).elementAt(0) instanceof SaveSlot)
                    this.label = "SH";
                else
                    this.label = "sP";

                this.key = "no";
                this.kind = 3;

                if (ScreenCanvas.getInstance().getScreenHeight() < 165)
                {
                    this.width = 95;
                    this.height = 70;
                }
                else
                {
                    this.width = 95;
                    this.height = 70;
                }

                this.padding = 96;
                this.scrollable = true;
                break;
            case 57:
                this.options = introOptions;
                this.label = "CO";
                this.key = "r?";
                this.scrollable = true;
                this.kind = 2;

                if (ScreenCanvas.getInstance().getScreenHeight() < 165)
                {
                    this.width = 95;
                    this.height = 70;
                }
                else
                {
                    this.width = 95;
                    this.height = 70;
                }

                this.padding = 96;
                break;
            case 58:
                this.options = secondaryOptions;
                // Two localized captions, each followed by a cached value ("15" and "17") and a
                // '~', then a last localized part.
                StringBuffer buf = new StringBuffer();
                buf.append(Localizer.getInstance().get("ln")).append(": ");
                buf.append(ImageCache.getInstance().getImage("15")).append('~');
                buf.append(Localizer.getInstance().get("pN")).append(": ");
                buf.append(ImageCache.getInstance().getImage("17")).append('~');
                buf.append(Localizer.getInstance().get("t?"));
                this.label = buf.toString();
                this.enabled = false;
                this.key = "r?";
                this.selectable = true;
                break;
            case 64:
                this.label = "RM";
                this.key = "nR";
                this.options = introOptions;
                this.selectable = true;
                break;
            case 66:
                this.options = introOptions;
                // Cache "26" picks the label: exactly 1 gives "rI", and any other value or none
                // gives "bM". routeAfterGate reads the same entry but tests for 2.
                Integer gate = (Integer)ImageCache.getInstance().getImage("26");
                if ((gate != null) && (gate.intValue() == 1))
                    this.label = "rI";
                else
                    this.label = "bM";
                this.key = "bu";
                this.selectable = true;
                break;
            case 67:
                this.label = "rM";
                this.key = "re";
                this.options = secondaryOptions;
                this.selectable = true;
                break;
            case 68:
            case 74:
                this.invitation = ((PrizeItem)ImageCache.getInstance().getImage("8"));
                this.options = emptyOptions;
                // Uses the URL of the item cached under "8" when there is one, otherwise the raw
                // cache value "21".
                this.label = new StringBuffer().append(Localizer.getInstance().get("ad")).append("~").append(this.invitation != null ? this.invitation.getUrl() : ImageCache.getInstance().getImage("21")).toString();
                this.enabled = false;
                this.key = "dg";
                // Type 74 takes the dialog layout, while type 68 stays compact and selectable with
                // kind 1.
                if (this.type == 74)
                {
                    if (ScreenCanvas.getInstance().getScreenHeight() < 165)
                    {
                        this.width = 95;
                        this.height = 70;
                    }
                    else
                    {
                        this.width = 95;
                        this.height = 70;
                    }

                    this.padding = 96;
                    this.scrollable = true;
                    this.kind = 2;
                    this.scrollable = true;
                    this.kind = 2;
                }
                else
                {
                    this.selectable = true;
                    this.kind = 1;
                }
                break;
            case 70:
                this.label = "2";
                break;
            case 71:
            case 72:
                this.key = "r?";
                if (this.type == 72)
                    this.label = "hD";
                else
                    this.label = "pD";
                this.options = introOptions;
                this.kind = 3;

                if (ScreenCanvas.getInstance().getScreenHeight() < 165)
                {
                    this.width = 95;
                    this.height = 70;
                }
                else
                {
                    this.width = 95;
                    this.height = 70;
                }

                this.padding = 96;
                this.scrollable = true;
                break;
            case 73:
                this.label = "E";
                this.key = "eH";
                this.options = secondaryOptions;
                this.selectable = true;
                break;
            case 77:
            case 83:
                if (this.type == 83)
                {
                    this.label = "wa";
                    // Types 77 and 83 use negative sizes, -2 for 83 and -1 for 77, instead of
                    // percentages, and set no options, so getNames returns null for them.
                    this.height = -2;
                    this.width = -2;
                }
                else
                {
                    this.label = "di";
                    this.height = -1;
                    this.width = -1;
                }
                this.scrollable = true;
                this.padding = 96;
                break;
            case 78:
                this.options = new String[]{String.valueOf(17), String.valueOf(6)};
                this.label = "SS";
                this.key = "Sh";
                this.selectable = true;
                break;
            case 81:
                this.options = secondaryOptions;
                this.label = "ap";
                this.key = "apH";
                this.selectable = true;
                break;
            case 84:
                this.options = secondaryOptions;
                this.label = "gp";
                this.key = "n?";
                this.selectable = true;
                break;
            case 88:
                // Without a login name a second option "20" is offered; onCommand for type 88
                // repeats the same check for index 1.
                if (SettingsStore.getInstance().getLoginName() == null)
                    this.options = new String[]{String.valueOf(2), String.valueOf(20)};
                else
                    this.options = new String[]{String.valueOf(2)};
                // Every layout field is set explicitly to the default values.
                this.kind = 1;
                this.width = 100;
                this.height = 100;
                this.padding = 0;
                this.scrollable = false;
                this.selectable = true;
                this.label = String.valueOf(20);
                this.key = "er";
                break;
            default:
                // Types without their own case, 27 among them, get emptyOptions and the default
                // layout; for type 27 resetOptions replaces these options before each start.
                this.options = emptyOptions;
        }

        // enter comes last, once every field is final for this type.
        this.screen.enter(this);
    }

    /**
     * Releases the current screen through its unload; the screen must not be null, so this runs
     * before onShow clears the reference.
     */
    public void update()
    {
        this.screen.unload();
    }

    /**
     * Key 2 navigates at once, key 1 runs type-specific actions, other non-zero keys may restart
     * the screen and are then handled as commands, and key 0 restarts and draws the screen.
     */
    public void onKey(int key)
    {
        if (key == 2)
        {
            // Types 26 and 66 navigate to 23; every other type navigates to 22.
            if ((this.type == 26) || (this.type == 66))
                Navigator.navigate(23);
            else
                Navigator.navigate(22);
        }
        else if (key == 1)
            switch (this.type)
            {
                case 26:
                    // Clears the pending-login flag before navigating to 27.
                    ServerClient.getInstance().setLoginPending(false);
                    Navigator.navigate(27);
                    return;
                case 27:
                    // When cached vector "13" has entries, hasPending navigates to 25 itself and
                    // nothing else happens. Otherwise notifications come back on, the screen is
                    // rebuilt if dropped or marked reloaded, the options are refreshed and the
                    // screen starts.
                    if (!hasPending())
                    {
                        ServerClient.setShowNotifications(true);

                        if ((this.screen == null) || (this.reloaded))
                        {
                            this.reloaded = false;
                            unload();
                        }

                        if (this.type == 27)
                        {
                            resetOptions();
                        }

                        this.screen.start();
                    }
                    return;
                case 29:
                    Navigator.goBack(0);
                    return;
                case 31:
                    ((Vector)ImageCache.getInstance().getImage("6")).removeElement(this.invitation);
                    Navigator.goBack(4);
                    return;
                case 33:
                    ((Vector)ImageCache.getInstance().getImage("7")).removeElement(this.message);
                    Navigator.goBack(4);
                    return;
                case 67:
                    Navigator.navigate(27);
                    return;
                case 84:
                    Navigator.goBack(key);
                    return;
            }

        else if (key != 0)
        {
            // True for key -1 and for positive keys from 3 up. Key -1 gives 0, so the screen
            // restarts before the first option is dispatched, while key -2 gives 1 and goes
            // straight to onCommand. This rebuild checks only for a missing screen and ignores
            // reloaded.
            if (-key - 1 < 1)
            {
                if (this.screen == null)
                {
                    unload();
                }

                if (this.type == 27)
                    resetOptions();
                this.screen.start();
            }
            onCommand(key);
        }
        else
        {
            // reloaded forces a full rebuild even when a screen exists; type 67 sets it before
            // reconnecting.
            if ((this.screen == null) || (this.reloaded))
            {
                this.reloaded = false;
                unload();
            }

            if (this.type == 27)
                    resetOptions();
            this.screen.start();
            // Other types are drawn at once; the main menu instead turns notifications on and lets
            // hasPending navigate to 25 when cached vector "13" has entries.
            if (this.type != 27)
            {
                ScreenCanvas.getInstance().render();
            }
            else
            {
                ServerClient.setShowNotifications(true);
                hasPending();
            }
        }
    }

    // Without the flag, the second default item is left out of the menu
    private void resetOptions()
    {
        // With chat enabled the shared array itself is used; otherwise a new five-entry array
        // holds entry 0 and then entries 2 to 5, giving {"11", "st", "lo", "m", "mH"}.
        if (SettingsStore.getInstance().isChatEnabled())
        {
            this.options = defaultItems;
        }
        else
        {
            this.options = new String[defaultItems.length - 1];
            this.options[0] = defaultItems[0];

            // Copies length minus one, that is 4, entries from index 2 into positions 1 to 4.
            System.arraycopy(defaultItems, 2, this.options, 1, this.options.length - 1);
        }
    }

    /**
     * Calls update while the screen is still set, then drops the reference, so the next onKey with
     * key 0, key -1 or a hotkey builds a new screen through unload.
     */
    public void onShow()
    {
        update();
        this.screen = null;
    }

    /**
     * Commands from -1 to -149 select option index -command-1, so -1 is the first option; hotkeys
     * and -205 fall outside that range and go to the second branch. Most types return from their
     * case; type 28, which breaks, and types without a case reach the final index-1 check.
     */
    public void onCommand(int command)
    {
        if ((command < 0) && (command > -150))
        {
            int index = -command - 1;
            switch (this.type)
            {
                case 0:
                    if (index == 0)
                        Navigator.navigate(5);
                    return;
                case 1:
                    switch (index)
                    {
                        case 0:
                            Navigator.navigate(35);
                            return;
                        case 1:
                            // Checks cache "21" again. Without a value, index 1 navigates to 9;
                            // with one, the cached string is requested through the platform and
                            // then the code navigates to 68. A ConnectionNotFoundException is
                            // ignored, so navigation happens either way.
                            if (ImageCache.getInstance().getImage("21") == null)
                            {
                                Navigator.navigate(9);
                                return;
                            }
                            try
                            {
                                TIMIDlet.requestPlatform((String)ImageCache.getInstance().getImage("21"));
                            }
                            catch (ConnectionNotFoundException ex)
                            {
                            }
                            Navigator.navigate(68);
                            return;
                        case 2:
                            Navigator.navigate(9);
                            return;
                    }
                    return;
                case 5:
                    if (index == 0)
                    {
                        // Accepted terms lead to 70; otherwise to 73, whose first option stores
                        // the acceptance and then also goes to 70.
                        if (SettingsStore.getInstance().isTermsAccepted())
                            Navigator.navigate(70);
                        else
                            Navigator.navigate(73);
                    }
                    return;
                case 9:
                    switch (index)
                    {
                        case 0:
                            TIMIDlet.exitApp();
                            return;
                        case 1:
                            Navigator.goBack(0);
                            return;
                    }
                    return;
                case 10:
                case 39:
                case 63:
                case 77:
                case 83:
                case 90:
                case 92:
                    // Indexes 3 and 4 turn notifications off before leaving; index 4 then goes to
                    // 78 or 66 through routeAfterGate.
                    if (index == 3)
                    {
                        ServerClient.setShowNotifications(false);
                        Navigator.navigate(64);
                        return;
                    }
                    if (index == 4)
                    {
                        ServerClient.setShowNotifications(false);
                        routeAfterGate();
                        return;
                    }
                    if (index == 5)
                    {
                        Navigator.goBack(2);
                        return;
                    }
                    if (index == 2)
                    {
                        // Cached vector "18" must be non-empty here because elementAt(0) is read.
                        // A leading "22" or "EC" entry is removed and leads to 67 with
                        // notifications off; any other first entry stays in place and index 2 is
                        // passed to goBack.
                        Vector data = (Vector)ImageCache.getInstance().getImage("18");
                        if (data.elementAt(0).equals(String.valueOf(22)))
                        {
                            data.removeElementAt(0);
                            ServerClient.setShowNotifications(false);
                            Navigator.navigate(67);
                        }
                        else if (data.elementAt(0).equals("EC"))
                        {
                            data.removeElementAt(0);
                            ServerClient.setShowNotifications(false);
                            Navigator.navigate(67);
                        }
                        else
                        {
                            Navigator.goBack(index);
                        }
                        return;
                    }
                    Navigator.goBack(index);
                    return;
                case 19:
                    switch (index)
                    {
                        case 0:
                            Navigator.navigate(20);
                            return;
                        case 1:
                            // Both cached values "15" and "16" are replaced with empty strings
                            // before going back.
                            ImageCache.getInstance().putImage("15", "");
                            ImageCache.getInstance().putImage("16", "");
                            Navigator.goBack(0);
                            return;
                    }
                    return;
                case 26:
                    switch (index)
                    {
                        case 0:
                            Navigator.navigate(4);
                            return;
                        case 1:
                            Navigator.goBack(4);
                            return;
                    }
                    return;
                case 27:
                    // The shortened menu lacks the second item, so skip over its index
                    if ((this.options.length < defaultItems.length) && ((index > 0) && (index < 6)))
                    {
                        // Example: in the five-entry menu index 1 is "st", and adding one gives 2,
                        // the same case that "st" reaches in the full menu, leading to 47. Indexes
                        // from 6 up are not shifted.
                        index += 1;
                    }
                    switch (index)
                    {
                        case 0:
                            // The dig request is sent only when cached vector "18" is empty, after
                            // navigating to 77; otherwise the code navigates to 22. Index 15
                            // follows the same pattern with the talk request and 90.
                            if (((Vector)ImageCache.getInstance().getImage("18")).isEmpty())
                            {
                                Navigator.navigate(77);
                                sendDigRequest();
                            }
                            else
                            {
                                Navigator.navigate(22);
                            }
                            return;
                        case 1:
                            Navigator.navigate(89);
                            return;
                        case 2:
                            Navigator.navigate(47);
                            return;
                        case 3:
                            Navigator.navigate(28);
                            return;
                        case 4:
                            Navigator.navigate(29);
                            return;
                        case 5:
                            Navigator.navigate(24);
                            return;
                        case 7:
                            Navigator.navigate(48);
                            return;
                        case 8:
                            Navigator.navigate(63);
                            // Navigates to 63, then shuts the client down and sends a new login.
                            ServerClient.shutdown();
                            ServerClient.getInstance().sendLogin(true);
                            return;
                        case 9:
                            if (((Vector)ImageCache.getInstance().getImage("18")).isEmpty())
                            {
                                Navigator.navigate(67);
                            }
                            else
                            {
                                Navigator.navigate(22);
                            }
                            return;
                        case 10:
                            routeAfterGate();
                            return;
                        case 11:
                            Navigator.navigate(64);
                            return;
                        case 12:
                            Navigator.navigate(82);
                            return;
                        case 13:
                            Navigator.navigate(87);
                            return;
                        case 14:
                            hasPending();
                            return;
                        case 15:
                            if (((Vector)ImageCache.getInstance().getImage("18")).isEmpty())
                            {
                                Navigator.navigate(90);
                                sendTalkRequest();
                            }
                            else
                            {
                                Navigator.navigate(22);
                            }
                            return;
                        case 16:
                            sendAnswerRequest();
                            return;
                    }
                    return;
                case 28:
                    if ((index == 0) && (SettingsStore.getInstance().isChatEnabled()))
                        Navigator.navigate(89);
                    break;
                case 29:
                    switch (index)
                    {
                        case 0:
                            // The screen for type 29 must be a GridPickScreen. Its cursor becomes
                            // locationNumber in a GoToLocation message with isNear 0, queued after
                            // addCoordsTo adds to the list with no player.
                            int location = ((GridPickScreen)this.screen).getCursor();
                            Navigator.navigate(83);
                            Vector messages = new Vector();
                            KeyValueMessage travelMessage = new KeyValueMessage("GoToLocation");
                            travelMessage.putInt("locationNumber", location);
                            travelMessage.putInt("isNear", 0);
                            messages.addElement(travelMessage);
                            ImageCache.getInstance().addCoordsTo(messages, null);
                            ServerClient.getInstance().queueMessages(messages);
                            return;
                        case 1:
                            Navigator.goBack(0);
                            return;
                        case 2:
                            Navigator.navigate(86);
                            return;
                    }
                    return;
                case 30:
                    switch (index)
                    {
                        case 0:
                            // Stores true under "22" and hides the ticker before the Logout
                            // message is queued; notifications are turned off last.
                            ImageCache.getInstance().putImage("22", new Boolean(true));
                            ScreenCanvas.getInstance().setTickerVisible(false);
                            Navigator.navigate(10);
                            Vector messages = new Vector();
                            messages.addElement(new KeyValueMessage("Logout"));
                            ImageCache.getInstance().addCoordsTo(messages, null);
                            ServerClient.getInstance().queueMessages(messages);
                            ServerClient.setShowNotifications(false);
                            return;
                        case 1:
                            Navigator.goBack(0);
                            return;
                    }
                    return;
                case 31:
                    // Follows the same split by item type as the options built in unload. Type 0
                    // has only an empty slot and "6", so any index goes back; type 1 handles
                    // indexes 0 and 1; any other type adds the URL option at index 1, which
                    // requests the URL and then navigates to 74 whether or not the request
                    // succeeds.
                    if (this.invitation.getType() == 0)
                    {
                        Navigator.goBack(0);
                        return;
                    }
                    if (this.invitation.getType() == 1)
                    {
                        switch (index)
                        {
                            case 0:
                                Navigator.navigate(69);
                                return;
                            case 1:
                                Navigator.goBack(0);
                                return;
                        }
                        return;
                    }
                    switch (index)
                    {
                        case 0:
                            Navigator.navigate(69);
                            return;
                        case 1:
                            try
                            {
                                TIMIDlet.requestPlatform(this.invitation.getUrl());
                            }
                            catch (ConnectionNotFoundException ex)
                            {
                            }

                            Navigator.navigate(74);
                            return;
                        case 2:
                            Navigator.goBack(0);
                            return;
                    }
                    return;
                case 33:
                    switch (index)
                    {
                        case 0:
                            Navigator.navigate(34);
                            return;
                        case 1:
                            Navigator.goBack(0);
                            return;
                    }
                    return;
                case 34:
                    switch (index)
                    {
                        case 0:
                            // Deletes the cached message with no navigation here.
                            this.message.delete();
                            return;
                        case 1:
                            Navigator.goBack(0);
                            return;
                    }
                    return;
                case 37:
                    if (this.invitation.getType() == 0)
                    {
                        Navigator.goBack(0);
                        return;
                    }
                    if (this.invitation.getType() == 1)
                    {
                        switch (index)
                        {
                            case 0:
                                Navigator.goBack(0);
                                return;
                        }
                        return;
                    }
                    switch (index)
                    {
                        case 0:
                            // When the vendor string equals "SE" the URL request is skipped, but
                            // navigation to 68 still follows.
                            if (!Platform.getInstance().getVendor().equals("SE"))
                            {
                                try
                                {
                                    TIMIDlet.requestPlatform(this.invitation.getUrl());
                                }
                                catch (ConnectionNotFoundException ex)
                                {
                                }

                            }
                            Navigator.navigate(68);
                            return;
                        case 1:
                            Navigator.goBack(0);
                            return;
                    }
                    return;
                case 38:
                    // Index 0 goes back with 0; any other index passes -index-1, so index 2 gives
                    // goBack(-3).
                    if (index == 0)
                        Navigator.goBack(0);
                    else
                        Navigator.goBack(-index - 1);
                    return;
                case 48:
                    switch (index)
                    {
                        case 0:
                            // Same empty check on cached vector "18" as index 0 of the main menu,
                            // but it navigates to 39 before sending the dig request.
                            if (((Vector)ImageCache.getInstance().getImage("18")).isEmpty())
                            {
                                Navigator.navigate(39);
                                sendDigRequest();
                            }
                            else
                            {
                                Navigator.navigate(22);
                            }
                            return;
                        case 1:
                            Navigator.goBack(0);
                            return;
                    }
                    return;
                case 56:
                    if (index == 0)
                        Navigator.goBack(0);
                    return;
                case 57:
                    Navigator.goBack(6);
                    return;
                case 58:
                    switch (index)
                    {
                        case 0:
                            Navigator.goBack(5);
                            return;
                        case 1:
                            ImageCache.getInstance().putImage("16", "");
                            Navigator.goBack(0);
                            return;
                    }
                    return;
                case 64:
                case 66:
                    if (index == 0)
                        Navigator.navigate(2);
                    return;
                case 67:
                    if (index == 0)
                    {
                        // Marks the instance so the next onKey with key 0 rebuilds the screen
                        // through unload, then reconnects with a new login. The other option hides
                        // the ticker and goes to 2.
                        this.reloaded = true;
                        Navigator.navigate(10);
                        ServerClient.shutdown();
                        ServerClient.getInstance().sendLogin(true);
                    }
                    else
                    {
                        ScreenCanvas.getInstance().setTickerVisible(false);
                        Navigator.navigate(2);
                    }
                    return;
                case 68:
                case 74:
                    Navigator.goBack(0);
                    return;
                case 69:
                    switch (index)
                    {
                        case 0:
                            this.invitation.delete();
                            return;
                        case 1:
                            Navigator.goBack(0);
                            return;
                    }
                    return;
                case 70:
                    if (index == 0)
                        Navigator.navigate(2);
                    return;
                case 71:
                    // Goes back with 0 while cached vector "6" still has entries, otherwise with
                    // 3; type 72 does the same with "7".
                    if (((Vector)ImageCache.getInstance().getImage("6")).size() != 0)
                        Navigator.goBack(0);
                    else
                        Navigator.goBack(3);
                    return;
                case 72:
                    if (((Vector)ImageCache.getInstance().getImage("7")).size() != 0)
                        Navigator.goBack(0);
                    else
                        Navigator.goBack(3);
                    return;
                case 73:
                    switch (index)
                    {
                        case 0:
                            // Stores acceptance before navigating, so later type 5 screens go
                            // straight to 70.
                            SettingsStore.getInstance().setTermsAccepted(true);
                            Navigator.navigate(70);
                            return;
                        case 1:
                            TIMIDlet.exitApp();
                            return;
                    }
                    return;
                case 78:
                    switch (index)
                    {
                        case 0:
                            Navigator.navigate(35);
                            return;
                        case 1:
                            Navigator.navigate(2);
                            return;
                    }
                    return;
                case 81:
                    switch (index)
                    {
                        case 0:
                            // Stores 10 under cache key "28" before opening 76; type 88 stores 30
                            // the same way.
                            ImageCache.getInstance().putImage("28", new Integer(10));
                            Navigator.navigate(76);
                            return;
                        case 1:
                            Navigator.navigate(4);
                            return;
                    }
                    return;
                case 84:
                    if (index == 0)
                    {
                        Navigator.navigate(10);

                        // Navigates to 10 first, then queues the installation info message built
                        // by ScreenCanvas.
                        ServerClient.getInstance().queueMessage(ScreenCanvas.createInstallationInfo());
                    }
                    else if (index == 1)
                    {
                        Navigator.goBack(0);
                    }
                    return;
                case 88:
                    // Cached vector "18" is emptied for every index before the switch runs.
                    Vector data = (Vector)ImageCache.getInstance().getImage("18");
                    data.removeAllElements();
                    switch (index)
                    {
                        case 0:
                            Navigator.goBack(0);
                            return;
                        case 1:
                            // Index 1 exists only when no login name is set; the check is
                            // repeated, so nothing happens otherwise.
                            if (SettingsStore.getInstance().getLoginName() == null)
                            {
                                ImageCache.getInstance().putImage("28", new Integer(30));
                                Navigator.navigate(76);
                            }
                            return;
                    }
                    return;
            }

            // Reached by type 28 and by types without a case: for them index 1 goes back with 0,
            // and any other index does nothing.
            if (index == 1)
                Navigator.goBack(0);
        }
        else
        {
            switch (command)
            {
                case -205:
                    // Acts only when the second option is "6", as in emptyOptions or the "15"/"6"
                    // and "17"/"6" pairs. Type 38 then issues -1; other types issue -2, and type
                    // 31 issues -3 before that -2.
                    if ((this.options != null) && (this.options.length > 1) && this.options[1].equals(String.valueOf(6)))
                    {
                        if (this.type == 38)
                        {
                            onCommand(-1);
                            break;
                        }
                        if (this.type == 31)
                            onCommand(-3);
                        onCommand(-2);
                    }
                    break;
                // Main-menu hotkeys reach the same item in both menu sizes. 207 sends -5 (index 4)
                // to the six-entry menu and -4 (index 3, shifted to 4) to the five-entry one, and
                // both reach 29; 209 reaches 28 and 200 reaches 47 the same way.
                case 207:
                    if (this.type == 27)
                    {
                        if (this.options.length == defaultItems.length)
                        {
                            onCommand(-5); break;
                        }
                        onCommand(-4);
                    }
                    break;
                case 209:
                    if (this.type == 27)
                    {
                        if (this.options.length == defaultItems.length)
                        {
                            onCommand(-4); break;
                        }
                        onCommand(-3);
                    }
                    break;
                case 200:
                    if (this.type == 27)
                    {
                        if (this.options.length == defaultItems.length)
                        {
                            onCommand(-3); break;
                        }
                        onCommand(-2);
                    }
                    break;
                // 201 maps to index 1, the entry missing from the five-entry menu, so it acts only
                // while the full menu is shown.
                case 201:
                    if ((this.type == 27) &&
                            (this.options.length == defaultItems.length))
                    {
                        onCommand(-2);
                    }
                    break;
                case 203:
                    // 203 goes straight to 24, the same screen as main-menu index 5.
                    if (this.type == 27)
                        Navigator.navigate(24);
                    break;
                // 205 and 225 select the first option for every type except 30 and 9.
                case 205:
                case 225:
                    if ((this.type != 30) && (this.type != 9))
                        onCommand(-1);
                    break;
            }
        }
    }

    /**
     * Builds a Dig message from the tile coordinates of the player cached under "5", lets
     * addCoordsTo add to the list with that player, and queues the whole list.
     */
    private void sendDigRequest()
    {
        Walker player = (Walker)ImageCache.getInstance().getImage("5");

        Vector messages = new Vector();
        KeyValueMessage digMessage = new KeyValueMessage("Dig");
        digMessage.putInt("x", player.getTileX());
        digMessage.putInt("y", player.getTileY());
        messages.addElement(digMessage);
        ImageCache.getInstance().addCoordsTo(messages, player);
        ServerClient.getInstance().queueMessages(messages);
    }

    private void sendTalkRequest()
    {
        Walker player = (Walker)ImageCache.getInstance().getImage("5");

        // Screen coordinates cached under "33" and "34"; when either is missing nothing is sent.
        Integer screenX = (Integer)ImageCache.getInstance().getImage("33");
        Integer screenY = (Integer)ImageCache.getInstance().getImage("34");
        if ((screenX == null) || (screenY == null))
            return;
        Vector messages = new Vector();
        KeyValueMessage talkMessage = new KeyValueMessage("Talk");

        // Makes the position relative to the player's offset: a screen x of 120 with offset 40
        // gives 80.
        int tapX = screenX.intValue() - player.getOffsetX();
        int tapY = screenY.intValue() - player.getOffsetY();
        talkMessage.putInt("x", tapX);
        talkMessage.putInt("y", tapY);

        messages.addElement(talkMessage);
        ImageCache.getInstance().addCoordsTo(messages, player);
        ServerClient.getInstance().queueMessages(messages);
    }

    private void sendAnswerRequest()
    {
        // Precondition: the Gift under "35" and the Integers under "33", "34" and "36" must all be
        // cached, since a missing Integer throws NullPointerException on unboxing. Navigation to
        // 90 comes before the message is queued, and the Answer message is queued on its own,
        // without addCoordsTo.
        Walker player = (Walker)ImageCache.getInstance().getImage("5");

        Gift gift = (Gift)ImageCache.getInstance().getImage("35");

        int offsetX = ((Integer)ImageCache.getInstance().getImage("33")).intValue() - player.getOffsetX();
        int offsetY = ((Integer)ImageCache.getInstance().getImage("34")).intValue() - player.getOffsetY();
        int number = ((Integer)ImageCache.getInstance().getImage("36")).intValue();
        Navigator.navigate(90);

        KeyValueMessage answerMessage = new KeyValueMessage("Answer");
        answerMessage.putInt("id", gift.id);
        answerMessage.putInt("number", number);
        answerMessage.putInt("x", offsetX);
        answerMessage.putInt("y", offsetY);

        ServerClient.getInstance().queueMessage(answerMessage);
    }

    /**
     * Cache "26" equal to 2 leads to 78; any other value, or none, leads to 66.
     */
    private void routeAfterGate()
    {
        Integer gate = (Integer)ImageCache.getInstance().getImage("26");
        if ((gate != null) && (gate.intValue() == 2))
            Navigator.navigate(78);
        else
            Navigator.navigate(66);
    }
    /**
     * Returns true after navigating to 25 when cached vector "13" has entries; callers take false
     * to mean they may continue. The vector must be cached, because isEmpty is called on it.
     */
    private boolean hasPending(){
        if (!((Vector)ImageCache.getInstance().getImage("13")).isEmpty())
        {
            Navigator.navigate(25);
            return true;
        }
        return false;
    }
    public int getWidthPercent()
    {
        return this.width;
    }

    public int getHeightPercent() {
        return this.height;
    }

    public int getAlignment() {
        return this.padding;
    }

    public boolean isDialog() {
        return this.scrollable;
    }

    public Object getTitle() {
        // Localizes key only when translate is set and key is non-null; otherwise returns key as
        // it is, which may be null.
        return this.translate && this.key != null ? Localizer.getInstance().get(this.key) : this.key;
    }

    public String[] getNames() {
        return this.options;
    }

    public Object getContent() {
        return this.label;
    }

    public boolean isLocalized() {
        return this.enabled;
    }

    public boolean hasExtras() {
        return this.extra != null;
    }

    public Object getExtras() {
        return this.extra;
    }

    public boolean isTransparent()
    {
        return this.selectable;
    }

    public byte getMode() {
        return this.kind;
    }

    public boolean hasCursor()
    {
        // Returns false for every menu type.
        return false;
    }

    public byte[] getStyles() {
        return this.data;
    }

    public byte getStyleAlign()
    {
        return this.count;
    }

    public byte getStyleMode()
    {
        return this.subIndex;
    }

    public byte getTextAlign()
    {
        return this.result;
    }
}
