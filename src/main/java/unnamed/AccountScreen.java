/*
 * Drives one of several account screens chosen by an integer type: the login form (4), the
 * registration form (3), the password change form (59), the error alert (65), a second alert (76)
 * and a text box (75). The constructor builds the native LCDUI screen and its commands. onKey(0)
 * shows that screen, rebuilding it if onShow has released it, and commandAction maps a pressed
 * command to onCommand by its array position. onCommand validates the fields and queues
 * KeyValueMessage requests through ServerClient, while later onKey codes drive the follow-up
 * navigation. Values pass between screens through shared ImageCache keys such as "15", "16", "18"
 * and "24".
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

public class AccountScreen extends ScreenController implements CommandListener {

	/**
	 * The LCDUI screen built by buildUi; it is null until then, and again after onShow releases
	 * it.
	 */
	private Screen nativeScreen = null;
	/**
	 * Form items in a fixed order that later methods read by index and cast, so reordering them
	 * breaks validation and message building.
	 */
	private Item[] items = null;

	/**
	 * Chooses both the layout in buildUi and the branch taken in onKey, onCommand and
	 * validateInput; an unlisted value leaves the screen unbuilt.
	 */
	private int screenType;
	private Command[] commands;

	/**
	 * Set once a RegisterAccount message is queued, so key 1 does not send a second one.
	 */
	private boolean registrationSent = false;

	/**
	 * True while a login was queued from stored credentials rather than typed ones; savePassword
	 * then returns without reading the form fields.
	 */
	private boolean loginPending = false;

	/**
	 * Reset on construction and on key 0; commandAction compares against it to drop commands that
	 * arrive within 500 ms.
	 */
	private long lastCommandTime;

	/**
	 * In each command key array, position 0 is the back or dismiss command, and a command's
	 * position becomes its onCommand index.
	 */
	private static final String[] textBoxCommandKeys = new String[] {
		"b",
		"sy"
	};
	/**
	 * The third entry is offered only when no login name is stored yet.
	 */
	private static final String[] loginCommandKeys = new String[] {
		"b",
		"ln",
		"m0"
	};
	private static final String[] registerCommandKeys = new String[] {
		"b",
		"ac"
	};
	private static final String[] alertCommandKeys = new String[] {
		"ac"
	};
	private static final String[] changePasswordCommandKeys = new String[] {
		"b",
		"ac"
	};

	public AccountScreen(int type) {
		screenType = type;
		lastCommandTime = System.currentTimeMillis();
		buildUi();
	}

	/**
	 * Creates the native screen and command set for screenType. BACK commands get a priority equal
	 * to the command count, a larger number than any OK command's, so MIDP ranks them below the OK
	 * commands.
	 */
	private void buildUi() {
		switch (screenType) {
		case 4:
			items = new Item[2];
			String loginName = SettingsStore.getInstance().getLoginName();
			items[0] = new TextField(Localizer.getInstance().get("na"), loginName != null ? loginName : "", 10, TextField.INITIAL_CAPS_SENTENCE);

			// Falls back to the password cached under "16" when none is stored; both login fields
			// are capped at 10 characters.
			String pass = SettingsStore.getInstance().getPassword();
			if (pass == null)
				pass = (String) ImageCache.getInstance().getImage("16");
			items[1] = new TextField(Localizer.getInstance().get("pw"), pass != null ? pass : "", 10, TextField.PASSWORD);
			((TextField) items[1]).setInitialInputMode("MIDP_LOWERCASE_LATIN");
			nativeScreen = new Form(Localizer.getInstance().get("ln"), items);
			// The ticker appears only while no login name of 3 or more characters is stored.
			if (SettingsStore.getInstance().getLoginName() == null) {
				Ticker ticker = new Ticker("");
				ticker.setString(Localizer.getInstance().get("ts"));
				nativeScreen.setTicker(ticker);
			}
			// With no stored name, the login screen offers three commands (back at priority 3, the
			// others at 1 and 2); otherwise the third is dropped and back takes priority 2.
			if (loginName == null) {
				commands = new Command[loginCommandKeys.length];
				commands[0] = new Command(Localizer.getInstance().get(loginCommandKeys[0]), Command.BACK, loginCommandKeys.length);
				for (int i = 1; i < loginCommandKeys.length; i++) {
					commands[i] = new Command(Localizer.getInstance().get(loginCommandKeys[i]), Command.OK, i);
				}
			} else {
				commands = new Command[loginCommandKeys.length - 1];
				commands[0] = new Command(Localizer.getInstance().get(loginCommandKeys[0]), Command.BACK, loginCommandKeys.length - 1);
				commands[1] = new Command(Localizer.getInstance().get(loginCommandKeys[1]), Command.OK, 1);
			}
			break;
		case 59:
			items = new Item[3];
			items[0] = new TextField(Localizer.getInstance().get("EP"), "", 10, TextField.PASSWORD);
			((TextField) items[0]).setInitialInputMode("MIDP_LOWERCASE_LATIN");
			items[1] = new TextField(Localizer.getInstance().get("Np"), "", 10, TextField.PASSWORD);
			((TextField) items[1]).setInitialInputMode("MIDP_LOWERCASE_LATIN");
			items[2] = new TextField(Localizer.getInstance().get("Co"), "", 10, TextField.PASSWORD);
			((TextField) items[2]).setInitialInputMode("MIDP_LOWERCASE_LATIN");
			nativeScreen = new Form(Localizer.getInstance().get("PC"), items);
			commands = new Command[changePasswordCommandKeys.length];
			commands[0] = new Command(Localizer.getInstance().get(changePasswordCommandKeys[0]), Command.BACK, changePasswordCommandKeys.length);
			commands[1] = new Command(Localizer.getInstance().get(changePasswordCommandKeys[1]), Command.OK, 1);
			break;
		case 65:
			// Lists the codes gathered in cache list "18", one per line, skipping null or empty
			// entries and using the raw code when the localizer has no text for it. Example:
			// entries "E4" and "" give one line, the localized text for E4.
			Vector errors = (Vector) ImageCache.getInstance().getImage("18");
			StringBuffer bulletList = new StringBuffer("");
			for (int i = 0; i < errors.size(); i++) {
				String error = (String) errors.elementAt(i);
				if (errors.elementAt(i) == null || errors.elementAt(i).equals(""))
					continue;

				String localized = Localizer.getInstance().get(error);
				if (localized != null)
					bulletList.append(localized).append((char) 10);
				else
					bulletList.append(error).append((char) 10);
			}
			Alert alert = new Alert(Localizer.getInstance().get("er"), bulletList.toString(), null, AlertType.ERROR);
			alert.setTimeout(Alert.FOREVER);
			commands = new Command[alertCommandKeys.length];
			// The alert's only command dismisses it; onCommand index 0 then clears the error list.
			commands[0] = new Command(Localizer.getInstance().get(alertCommandKeys[0]), Command.OK, alertCommandKeys.length);
			nativeScreen = alert;
			break;
		case 75:
			// The text box starts from any draft kept under "24" and accepts up to 100 characters.
			String text = (String) ImageCache.getInstance().getImage("24");

			nativeScreen = new TextBox(Localizer.getInstance().get("cH"), text == null ? "" : text, 100, TextField.INITIAL_CAPS_SENTENCE);

			commands = new Command[textBoxCommandKeys.length];
			commands[0] = new Command(Localizer.getInstance().get(textBoxCommandKeys[0]), Command.BACK, textBoxCommandKeys.length);
			commands[1] = new Command(Localizer.getInstance().get(textBoxCommandKeys[1]), Command.OK, 1);
			break;
		case 76:
			// Full-screen mode is turned off for one vendor before this alert is shown.
			if ("nokia".equals(Platform.getInstance().getVendor()))
				ScreenCanvas.getInstance().setFullScreenMode(false);
			alert = new Alert(Localizer.getInstance().get("at"), Localizer.getInstance().get("a!"), null, AlertType.ALARM);
			alert.setTimeout(Alert.FOREVER);
			commands = new Command[alertCommandKeys.length];
			commands[0] = new Command(Localizer.getInstance().get(alertCommandKeys[0]), Command.OK, alertCommandKeys.length);
			nativeScreen = alert;
			break;
		case 3:
			// Registration items are name, password, confirmation, phone, email, gender choice and
			// a two-digit numeric age; validateInput and sendRegistration read them by these
			// indices.
			items = new Item[7];
			items[0] = new TextField(Localizer.getInstance().get("na"), "", 10, TextField.INITIAL_CAPS_SENTENCE);
			items[1] = new TextField(Localizer.getInstance().get("pw"), "", 10, TextField.PASSWORD);
			((TextField) items[1]).setInitialInputMode("MIDP_LOWERCASE_LATIN");
			items[2] = new TextField(Localizer.getInstance().get("pC"), "", 10, TextField.PASSWORD);
			((TextField) items[2]).setInitialInputMode("MIDP_LOWERCASE_LATIN");
			items[3] = new TextField(Localizer.getInstance().get("ph"), "", 15, TextField.PHONENUMBER);
			items[4] = new TextField(Localizer.getInstance().get("e"), "", 40, TextField.EMAILADDR);
			ChoiceGroup gender;
			items[5] = gender = new ChoiceGroup(null, Choice.EXCLUSIVE, new String[] {
				Localizer.getInstance().get("ml"),
				Localizer.getInstance().get("fl")
			}, null);
			// Index 0 starts selected; sendRegistration sends it as gender 1 and the other choice
			// as 0.
			gender.setSelectedIndex(0, true);
			items[6] = new TextField(Localizer.getInstance().get("ag"), "", 2, TextField.NUMERIC);
			nativeScreen = new Form(Localizer.getInstance().get("m0"), items);
			commands = new Command[registerCommandKeys.length];
			commands[0] = new Command(Localizer.getInstance().get(registerCommandKeys[0]), Command.BACK, registerCommandKeys.length);
			commands[1] = new Command(Localizer.getInstance().get(registerCommandKeys[1]), Command.OK, 1);
			break;
		default:
			return;
		}
	}

	/**
	 * Shows the screen, then attaches the commands and this listener; it needs buildUi to have
	 * produced a screen for screenType.
	 */
	private void showScreen() {
		ScreenCanvas.getInstance().showNativeScreen(nativeScreen);
		for (int i = 0; i < commands.length; i++)
			nativeScreen.addCommand(commands[i]);
		nativeScreen.setCommandListener(this);
	}

	/**
	 * Detaches the commands and the listener so the displayed screen stops routing presses here;
	 * it does nothing when no screen exists.
	 */
	public void update() {
		if (nativeScreen != null) {
			for (int i = 0; i < commands.length; i++)
				nativeScreen.removeCommand(commands[i]);
			nativeScreen.setCommandListener(null);
		}
	}

	/**
	 * Set once a Login message is queued. It stops key 0 from auto-logging in again and makes key
	 * 1 finish the attempt instead of starting one.
	 */
	private boolean loginStarted = false;

	public void onKey(int key) {
		switch (key) {
		case 0:
			// Restarting the timer here makes commandAction ignore presses in the first 500 ms
			// after showing, on the vendor it checks.
			lastCommandTime = System.currentTimeMillis();

			switch (screenType) {
			case 3:
				// Registration marks the client as awaiting login, then shows the form as the
				// default case does.
				ServerClient.getInstance().setLoginPending(true);
				// falls through
			default:
				loginPending = false;
				if (nativeScreen == null)
					buildUi();
				showScreen();
				break;

			case 65:
			case 76:
				if (nativeScreen == null)
					buildUi();
				showScreen();
				break;

			case 4:
				// Entering the login screen resets the client, the cached lists under "6", "7",
				// "13" and "18", and the log, so nothing from a previous session remains.
				ServerClient.shutdown();
				ServerClient.getInstance().setLoginPending(true);
				ImageCache.getInstance().putImage("6", new Vector());
				ImageCache.getInstance().putImage("7", new Vector());
				ImageCache.getInstance().putImage("13", new Vector());
				ImageCache.getInstance().putImage("18", new Vector());
				ImageCache.clearLog();
				// Auto-login runs only once, and only with a stored password of at least 5
				// characters. With password saving on, it sends the stored password; otherwise, if
				// a name is stored, it sends the password cached under "16". In both cases the
				// method returns before the form is shown.
				if (!loginStarted && SettingsStore.getInstance().getPassword() != null) {
					if (SettingsStore.getInstance().isSavePassword()) {
						Navigator.navigate(10);
						KeyValueMessage msg = new KeyValueMessage("Login");
						msg.putString("loginName", SettingsStore.getInstance().getLoginName());
						msg.putString("password", SettingsStore.getInstance().getPassword());
						msg.putString("instID", SettingsStore.getInstance().getInstId());
						ServerClient.getInstance().queueMessage(msg);
						loginPending = true;
						loginStarted = true;
						return;
					}
					if (SettingsStore.getInstance().getLoginName() != null) {
						Navigator.navigate(10);
						KeyValueMessage msg = new KeyValueMessage("Login");
						msg.putString("loginName", SettingsStore.getInstance().getLoginName());
						msg.putString("password", (String) ImageCache.getInstance().getImage("16"));
						msg.putString("instID", SettingsStore.getInstance().getInstId());
						ServerClient.getInstance().queueMessage(msg);
						loginPending = true;
						loginStarted = true;
						return;
					} else {
						loginPending = false;
						if (nativeScreen == null)
							buildUi();
						showScreen();
					}
				} else {
					loginPending = false;
					if (nativeScreen == null)
						buildUi();
					showScreen();
				}
				break;
			}
			break;

		case 1:
			switch (screenType) {
			case 4:
				// After a login attempt, key 1 stores the name cached under "15" if it differs,
				// keeps the password, and goes to screen 1 when "20" is cached; otherwise it
				// clears the pending flag and goes to screen 27.
				if (loginStarted) {
					if (SettingsStore.getInstance().getLoginName() == null
							|| !SettingsStore.getInstance().getLoginName().equals(ImageCache.getInstance().getImage("15")))
						SettingsStore.getInstance().setLoginName((String) ImageCache.getInstance().getImage("15"));
					savePassword();
					if (ImageCache.getInstance().getImage("20") != null) {
						Navigator.navigate(1);
						break;
					}
					ServerClient.getInstance().setLoginPending(false);
					Navigator.navigate(27);
				} else {
					// With no attempt yet, key 1 acts as the login command (index 1).
					onCommand(-2);
				}
				break;

			case 59:
				Navigator.navigate(57);
				break;

			case 75:
				ImageCache.getInstance().putImage("24", null);
				Navigator.goBack(1);
				break;

			case 3:
				// The first press sends the registration. Once it is sent, or when a name is
				// already stored, key 1 saves the password and moves to screen 1 or screen 26
				// depending on cache key "20".
				if (SettingsStore.getInstance().getLoginName() == null && !registrationSent)
					sendRegistration(0);
				else if (ImageCache.getInstance().getImage("20") != null) {
					savePassword();
					Navigator.navigate(1);
				} else {
					savePassword();
					Navigator.navigate(26);
				}
				break;
			}
			break;

		case 2:
			// For the login screen, an error code of "20" at the head of list "18" routes to
			// screen 88 instead of 23; this reads element 0, so the list must be non-empty.
			if (screenType == 59)
				Navigator.navigate(65);
			else if (screenType == 4) {
				Vector errors = (Vector) ImageCache.getInstance().getImage("18");
				String errorType = (String) errors.elementAt(0);
				if (String.valueOf(20).equals(errorType)) {
					Navigator.navigate(88);
				} else
					Navigator.navigate(23);
			} else
				Navigator.navigate(23);
			break;

		case 3:
			// Puts the name cached under "15" into the name field before resending, with extra
			// info 1 added to additionalInfo.
			if (screenType == 3) {
				((TextField) items[0]).setString((String) ImageCache.getInstance().getImage("15"));
				sendRegistration(1);
			}
			break;

		case 4:
			if (screenType == 3) {
				Navigator.goBack(0);
				Navigator.navigate(2);
			}
			break;

		case 5:
			if (screenType == 3) {
				// Clearing the flag allows a fresh send; without a stored instId, screen 84 opens
				// instead.
				registrationSent = false;
				if (SettingsStore.getInstance().getInstId() == null) {
					Navigator.navigate(84);
					break;
				}
				if (SettingsStore.getInstance().getLoginName() == null && !registrationSent)
					sendRegistration(0);
			}
			break;

		case 6:
			if (screenType == 59)
				Navigator.goBack(0);
			break;
		}
	}

	/**
	 * Releases the screen: removes the commands and the listener, then drops items, commands and
	 * screen so the next key 0 rebuilds them from current settings and cache.
	 */
	public void onShow() {
		update();
		if (items != null) {
			for (int i = 0; i < items.length; i++)
				items[i] = null;

			items = null;
		}
		commands = null;
		nativeScreen = null;
	}

	/**
	 * Receives -1 - i for command i, so commands[1] arrives as -2 and gives index 1; non-negative
	 * values are ignored. Index 0 is the back or dismiss command on every screen.
	 */
	public void onCommand(int c) {
		if (c < 0) {
			int index = -c - 1;
			if (index == 0) {
				// Before going back, the error alert clears list "18" and the text box keeps its
				// draft under "24"; the type 76 alert navigates to screen 3 instead.
				if (screenType == 65)
					((Vector) ImageCache.getInstance().getImage("18")).removeAllElements();
				else if (screenType == 75)
					ImageCache.getInstance().putImage("24", ((TextBox) nativeScreen).getString());
				else if (screenType == 76) {
					Navigator.navigate(3);
					return;
				}
				Navigator.goBack(0);
				return;
			}
			switch (screenType) {
			case 3:
				// A valid registration form stores phone, name and password under "17", "15" and
				// "16" and moves to screen 58; nothing is sent here.
				if (index == 1 && validateInput()) {
					ImageCache.getInstance().putImage("17", ((TextField) items[3]).getString());
					ImageCache.getInstance().putImage("15", ((TextField) items[0]).getString());
					ImageCache.getInstance().putImage("16", ((TextField) items[1]).getString());
					Navigator.navigate(58);
				}
				break;
			case 4:
				switch (index) {
				case 1:
					// Invalid login input adds "LE" to list "18" and opens screen 23. Valid input
					// caches the name under "15" and queues a Login with the typed values, but
					// only once an instId is stored; otherwise screen 84 opens.
					if (!validateInput()) {
						((Vector) ImageCache.getInstance().getImage("18")).addElement("LE");
						Navigator.navigate(23);
					} else {
						if (SettingsStore.getInstance().getInstId() != null) {
							ImageCache.getInstance().putImage("15", ((TextField) items[0]).getString());
							Navigator.navigate(10);
							KeyValueMessage msg = new KeyValueMessage("Login");
							msg.putString("loginName", ((TextField) items[0]).getString());
							msg.putString("password", ((TextField) items[1]).getString());
							msg.putString("instID", SettingsStore.getInstance().getInstId());
							ServerClient.getInstance().queueMessage(msg);
							loginStarted = true;
						} else {
							Navigator.navigate(84);
						}
					}
					break;
				case 2:
					// The third login command stores 20 under "28", the value sendRegistration
					// reads for additionalInfo, and opens screen 76.
					ImageCache.getInstance().putImage("28", new Integer(20));
					Navigator.navigate(76);
					break;
				}
				break;
			case 59:
				if (index == 1) {
					// Both passwords need 5 or more characters, and the confirmation must match
					// the new one. A short password reports E5 ahead of any mismatch, which
					// reports E4. Example: "abcd", "abcdef", "x" gives E5 only.
					if (((TextField) items[0]).getString().length() >= 5
							&& ((TextField) items[1]).getString().length() >= 5
							&& ((TextField) items[2]).getString().equals(((TextField) items[1]).getString()))
						changePassword();
					else {
						if (((TextField) items[0]).getString().length() < 5
								|| ((TextField) items[1]).getString().length() < 5)
							((Vector) ImageCache.getInstance().getImage("18")).addElement("E5");
						else
							((Vector) ImageCache.getInstance().getImage("18")).addElement("E4");
						Navigator.navigate(65);
					}
				}
				break;
			case 75:
				if (index == 1) {
					// An empty draft is not sent; a non-empty one goes out with the nick cached
					// under "32", which is then cleared.
					String text = ((TextBox) nativeScreen).getString();
					if (text.length() > 0) {
						Navigator.navigate(92);
						KeyValueMessage keyValueMessage = new KeyValueMessage("Say");
						keyValueMessage.putString("text", text);
						keyValueMessage.putString("nick", (String) ImageCache.getInstance().getImage("32"));
						ImageCache.getInstance().putImage("32", null);
						ServerClient.getInstance().queueMessage(keyValueMessage);
					}
				}
				break;
			}
		}
	}

	public void commandAction(Command c, Displayable d) {
		// Motorola devices may deliver a command right after the screen appears; ignore it
		if (Platform.getInstance().getVendor().equals("motorola"))
			if (System.currentTimeMillis() - lastCommandTime < 500L)
				return;
		// Finds the pressed command by position and passes -1 - i, so onCommand can tell it from
		// non-negative values.
		for (int i = 0; i < commands.length; i++)
			if (c.equals(commands[i])) {
				onCommand(-1 - i);
				return;
			}
	}

	/**
	 * Registration checks every field and reports all errors together, login checks only lengths,
	 * and other types accept any input.
	 */
	private boolean validateInput() {
		switch (screenType) {
		default:
			return true;

		case 3:
			boolean hasError = false;
			// One slot per item index; slot 5 (gender) never gets an error, and unused slots stay
			// "" so the listing skips them.
			String errors[] = new String[7];
			for (int i = 0; i < errors.length; i++)
				errors[i] = "";

			String nick = ((TextField) items[0]).getString();
			// A name under 3 characters gets E2 when empty and E1 otherwise. A longer name gets E3
			// if any character, upper-cased, is not A-Z, 0-9, '-' or '_'. Example: "ab!" fails on
			// '!'.
			if (nick.length() < 3) {
				if (nick.length() == 0)
					errors[0] = "E2";
				else
					errors[0] = "E1";
				hasError = true;
			} else {
				for (int i = nick.length() - 1; i >= 0; i--) {
					char c = nick.toUpperCase().charAt(i);
					if ((c < 'A' || c > 'Z') && (c < '0' || c > '9') && c != '-' && c != '_') {
						errors[0] = "E3";
						hasError = true;
					}
				}

			}
			if (((TextField) items[1]).getString().length() < 5) {
				errors[1] = "E5";
				hasError = true;
			}
			if (!((TextField) items[2]).getString().equals(((TextField) items[1]).getString())) {
				errors[2] = "E4";
				hasError = true;
			}
			String phone = ((TextField) items[3]).getString();
			// The phone needs at least 12 characters, each a digit, a space or one of "-+()";
			// either failure gives E7.
			if (phone.length() < 12) {
				errors[3] = "E7";
				hasError = true;
			}
			for (int i = 0; i < phone.length(); i++) {
				char c = phone.charAt(i);
				if (!Character.isDigit(c) && c != ' ' && c != '-' && c != '+' && c != '(' && c != ')') {
					errors[3] = "E7";
					hasError = true;
					break;
				}
			}

			String email = ((TextField) items[4]).getString();
			// Email is optional; only a non-empty value is checked.
			if (email.length() > 0 && !isEmailValid(email)) {
				errors[4] = "E6";
				hasError = true;
			}
			String age = ((TextField) items[6]).getString();
			// Age must be present and above 5; a missing age gives E8 and one of 5 or less gives
			// E9.
			if (age.length() < 1) {
				errors[6] = "E8";
				hasError = true;
			} else if (Integer.parseInt(age) <= 5) {
				errors[6] = "E9";
				hasError = true;
			}
			// Errors are numbered in field order. For example, a bad name and a missing age add
			// "1. " and "2. " entries to list "18", using localized text or the raw code, and
			// error screen 23 opens.
			if (hasError) {
				int n = 1;
				for (int i = 0; i < errors.length; i++)
					if (!errors[i].equals("")) {
						String error = Localizer.getInstance().get(errors[i]);
						if (error == null)
							error = errors[i];
						((Vector) ImageCache.getInstance().getImage("18")).addElement(n++ + ". " + error);
					}

				Navigator.navigate(23);
			}
			return !hasError;

		case 4:
			// Login accepts a name of 3 or more and a password of 5 or more characters, the same
			// minimums SettingsStore applies when reading.
			return ((TextField) items[0]).getString().length() >= 3
					&& ((TextField) items[1]).getString().length() >= 5;
		}
	}

	private boolean isEmailValid(String email) {
		int atPos = email.indexOf("@");
		int pointPos = email.lastIndexOf('.');
		return email.indexOf("@", atPos + 1) == -1
				&& atPos > 0
				&& email.length() - pointPos > 2
				&& pointPos - atPos > 1;
	}

	/**
	 * Queues a RegisterAccount with the form values. The value cached under "28" must be an
	 * Integer, and extraInfo is added to it. Gender index 0 is sent as 1, and age is parsed from
	 * the numeric field.
	 */
	private void sendRegistration(int extraInfo) {
		Navigator.navigate(10);
		KeyValueMessage keyValueMessage = new KeyValueMessage("RegisterAccount");
		keyValueMessage.putString("loginName", ((TextField) items[0]).getString());
		keyValueMessage.putString("password", ((TextField) items[1]).getString());
		keyValueMessage.putString("instID", SettingsStore.getInstance().getInstId());
		String phone = ((TextField) items[3]).getString();
		if (phone != null)
			keyValueMessage.putString("phoneNumber", phone);
		String email = ((TextField) items[4]).getString();
		if (email != null)
			keyValueMessage.putString("email", email);
		keyValueMessage.putInt("gender", ((ChoiceGroup) items[5]).getSelectedIndex() != 0 ? 0 : 1);
		keyValueMessage.putInt("age", Integer.parseInt(((TextField) items[6]).getString()));
		keyValueMessage.putInt("additionalInfo", ((Integer) ImageCache.getInstance().getImage("28")).intValue() + extraInfo);
		ServerClient.getInstance().queueMessage(keyValueMessage);
		registrationSent = true;
	}

	/**
	 * Skipped after an auto-login. Writes the field password to settings only when saving is on,
	 * and always caches it under "16" for later logins.
	 */
	private void savePassword() {
		if (loginPending)
			return;
		if (SettingsStore.getInstance().isSavePassword()
				&& (((TextField) items[1]).getString() != null || !((TextField) items[1]).getString().equals("")))
			SettingsStore.getInstance().setPassword(((TextField) items[1]).getString());
		ImageCache.getInstance().putImage("16", ((TextField) items[1]).getString());
	}

	/**
	 * Sends the old and new passwords with the stored name, and caches the new one under "16",
	 * which the login form and auto-login fall back to.
	 */
	private void changePassword() {
		Navigator.navigate(10);
		KeyValueMessage keyValueMessage = new KeyValueMessage("ChangePassword");
		keyValueMessage.putString("password", ((TextField) items[0]).getString());
		keyValueMessage.putString("newPassword", ((TextField) items[1]).getString());
		keyValueMessage.putString("loginName", SettingsStore.getInstance().getLoginName());
		ServerClient.getInstance().queueMessage(keyValueMessage);
		ImageCache.getInstance().putImage("16", ((TextField) items[1]).getString());
	}
}
