import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.netbeans.microedition.lcdui.SplashScreen;
import org.netbeans.microedition.lcdui.WaitScreen;
import org.netbeans.microedition.util.Executable;
import org.netbeans.microedition.util.SimpleCancellableTask;

/**
 * Plays each digit of a phone number as a DTMF tone from bundled WAV resources; timing and prefix
 * settings are loaded at start and saved on exit.
 */
public class DTMFDial extends MIDlet implements CommandListener {

    private boolean midletPaused = false;

    private Command cancelCommand;
    private Command okCommand;
    private Command cancelDial;
    private Command okDial;
    private SplashScreen splashScreen;
    private List Menu;
    private Form dtmfSettings;
    private TextField pauseTF;
    private StringItem stringItem;
    private Spacer spacer;
    private TextField durationTF;
    private TextField emptyPrefixTF;
    private TextField replacePlusTF;
    private Form numberForm;
    private TextField numberField;
    private WaitScreen DialScreen;
    private Alert CantDialAlert;
    private Image phoneImg;
    private SimpleCancellableTask task;
    /**
     * Tone length and gap between tones in milliseconds; these values hold until readSettings
     * replaces them with stored ones.
     */
    int dtmfDuration = 200;
    int dtmfPause = 100;
    /**
     * Characters that have a tone resource; '#' and '*' are rewritten to 'p' and 's' before
     * lookup, so they are listed under those letters.
     */
    private final String dtmfvals = "0123456789ps";
    private SettingsManager sm;
    /**
     * The first setting is stripped from the front of a number, and the second replaces a leading
     * '+'; see doDial for an example.
     */
    String emptyPrefix = "+45";
    String replacePlus = "00";

    /**
     * The DTMFDial constructor.
     */
    public DTMFDial() {
    }

    /**
     * Sets up the splash screen and loads the stored settings.
     */
    private void initialize() {
        // splashScreen initialized with an image
        splashScreen = new SplashScreen(getDisplay());
        splashScreen.setTitle("splashScreen"); // NOI18N
        splashScreen.setCommandListener(this);
        splashScreen.setFullScreenMode(true);
        splashScreen.setImage(getPhoneImg());
        // After 1000 ms the splash screen sends DISMISS_COMMAND, which commandAction turns into
        // showing the menu.
        splashScreen.setTimeout(1000);

        // read settings
        sm = new SettingsManager(this);
        // This must run before any settings text field is built, because the field getters copy
        // the current values into the fields once, when they are first created.
        sm.readSettings();

    }

    public void startMIDlet() {
        switchDisplayable(null, splashScreen);

    }

    public void resumeMIDlet() {
        switchDisplayable(null, getMenu());

    }

    /**
     * Switches the display to the given displayable, optionally showing an
     * alert first.
     *
     * @param alert the Alert which is temporarily set to the display; if
     * <code>null</code>, then <code>nextDisplayable</code> is set immediately
     * @param nextDisplayable the Displayable to be set
     */
    public void switchDisplayable(Alert alert, Displayable nextDisplayable) {
        Display display = getDisplay();
        if (alert == null) {
            display.setCurrent(nextDisplayable);
        } else {
            display.setCurrent(alert, nextDisplayable);
        }

    }

    public void commandAction(Command command, Displayable displayable) {
        if (displayable == DialScreen) {
            if (command == WaitScreen.FAILURE_COMMAND) {
                // The wait screen reports failure when the task throws; success returns to the
                // number form so another number can be dialled.
                switchDisplayable(getCantDialAlert(), getMenu());
            } else if (command == WaitScreen.SUCCESS_COMMAND) {
                switchDisplayable(null, getNumberForm());
            }
        } else if (displayable == Menu) {
            if (command == List.SELECT_COMMAND) {
                MenuAction();
            }
        } else if (displayable == dtmfSettings) {
            if (command == cancelCommand) {
                // Puts the current values back, so cancelled edits are not applied by a later Ok.
                durationTF.setString(dtmfDuration + "");
                pauseTF.setString(dtmfPause + "");
                emptyPrefixTF.setString(emptyPrefix);
                replacePlusTF.setString(replacePlus);
                switchDisplayable(null, getMenu());
            } else if (command == okCommand) {
                // An empty or unreadable number field keeps its current value.
                try {
                    dtmfDuration = Integer.parseInt(durationTF.getString());
                } catch (NumberFormatException ex) {
                }
                // Caps the tone duration at 300 ms, the maximum stated in the settings form text;
                // the pause is stored as entered.
                if (dtmfDuration > 300) {
                    dtmfDuration = 300;
                }
                try {
                    dtmfPause = Integer.parseInt(pauseTF.getString());
                } catch (NumberFormatException ex) {
                }
                // Edited values are kept in memory only; exitMIDlet writes them to the record
                // store.
                emptyPrefix = emptyPrefixTF.getString();
                replacePlus = replacePlusTF.getString();
                switchDisplayable(null, getMenu());
            }
        } else if (displayable == numberForm) {
            if (command == cancelDial) {
                switchDisplayable(null, getMenu());
            } else if (command == okDial) {
                // The wait screen runs its task when shown, and that task dials the number field's
                // current text.
                switchDisplayable(null, getDialScreen());
            }
        } else if (displayable == splashScreen) {
            // Commands other than dismiss are ignored while the splash screen is showing.
            if (command != SplashScreen.DISMISS_COMMAND) {
                return;
            }
            switchDisplayable(null, getMenu());
        }

    }

    /**
     * Returns an initiliazed instance of Menu component.
     *
     * @return the initialized component instance
     */
    public List getMenu() {
        if (Menu == null) {
            Menu = new List("list", List.IMPLICIT);
            Menu.append("Dial phone number", null); // NOI18N
            Menu.append("Settings", null); // NOI18N
            Menu.append("Exit", null); // NOI18N
            Menu.setCommandListener(this);
            Menu.setSelectedFlags(new boolean[]{false, false, false});

        }
        return Menu;
    }

    /**
     * Performs an action assigned to the selected list element in the Menu
     * component.
     */
    public void MenuAction() {
        // Dispatch is by label text, so these strings must match the ones appended in getMenu.
        String __selectedString = getMenu().getString(getMenu().getSelectedIndex());
        if (__selectedString != null) {
            if (__selectedString.equals("Dial phone number")) {
                switchDisplayable(null, getNumberForm());
            } else if (__selectedString.equals("Settings")) {
                switchDisplayable(null, getDtmfSettings());
            } else if (__selectedString.equals("Exit")) {
                exitMIDlet();
            }

        }
    }

    /**
     * Returns an initiliazed instance of Ok component.
     *
     * @return the initialized component instance
     */
    public Command getOkCommand() {
        if (okCommand == null) {
            okCommand = new Command("Ok", Command.OK, 0); // NOI18N
        }
        return okCommand;
    }

    /**
     * Returns an initiliazed instance of Cancel component.
     *
     * @return the initialized component instance
     */
    public Command getCancelCommand() {
        if (cancelCommand == null) {
            cancelCommand = new Command("Cancel", Command.CANCEL, // NOI18N
                    0); // NOI18N
        }
        return cancelCommand;
    }

    /**
     * Returns an initiliazed instance of okDial component.
     *
     * @return the initialized component instance
     */
    public Command getOkDial() {
        if (okDial == null) {
            okDial = new Command("Ok", Command.OK, 0); // NOI18N
        }
        return okDial;
    }

    /**
     * Returns an initiliazed instance of cancelDial component.
     *
     * @return the initialized component instance
     */
    public Command getCancelDial() {
        if (cancelDial == null) {
            cancelDial = new Command("Cancel", Command.CANCEL, 0); // NOI18N
        }
        return cancelDial;
    }

    /**
     * Returns an initiliazed instance of DTMFSettings component.
     *
     * @return the initialized component instance
     */
    public Form getDtmfSettings() {
        if (dtmfSettings == null) {
            dtmfSettings = new Form("Settings", // NOI18N
                    new Item[]{getDurationTF(), getPauseTF(),
                        getSpacer(), getEmptyPrefixTF(), getReplacePlusTF(),
                        getStringItem()});
            dtmfSettings.addCommand(getOkCommand());
            dtmfSettings.addCommand(getCancelCommand());
            dtmfSettings.setCommandListener(this);

        }
        return dtmfSettings;
    }

    /**
     * Returns an initiliazed instance of numberForm component.
     *
     * @return the initialized component instance
     */
    public Form getNumberForm() {
        if (numberForm == null) {
            numberForm = new Form("Dial interface", new Item[]{getNumberField()}); // NOI18N
            numberForm.addCommand(getOkDial());
            numberForm.addCommand(getCancelDial());
            numberForm.setCommandListener(this);
        }
        return numberForm;
    }

    /**
     * Returns an initiliazed instance of numberField component.
     *
     * @return the initialized component instance
     */
    public TextField getNumberField() {
        if (numberField == null) {
            // Accepts at most 32 characters, with the PHONENUMBER input constraint.
            numberField = new TextField("Phone number", null, 32, TextField.PHONENUMBER);


        }
        return numberField;
    }

    /**
     * Returns an initiliazed instance of DialScreen component.
     *
     * @return the initialized component instance
     */
    public WaitScreen getDialScreen() {
        if (DialScreen == null) {
            DialScreen = new WaitScreen(getDisplay());
            DialScreen.setTitle("waitScreen"); // NOI18N
            DialScreen.setCommandListener(this);
            DialScreen.setFullScreenMode(true);
            DialScreen.setImage(getPhoneImg());
            // The task reads numberField when it runs, not when it is created, so each dial uses
            // the latest entry.
            DialScreen.setTask(getTask());

        }
        return DialScreen;
    }

    /**
     * Returns an initiliazed instance of CantDialAlert component.
     *
     * @return the initialized component instance
     */
    public Alert getCantDialAlert() {
        if (CantDialAlert == null) {
            CantDialAlert = new Alert("alert", "Could not dial", null, null);
            // The alert stays up until the user dismisses it, and then the menu is shown.
            CantDialAlert.setTimeout(Alert.FOREVER);
        }
        return CantDialAlert;
    }

    /**
     * Returns an initiliazed instance of task component.
     *
     * @return the initialized component instance
     */
    public SimpleCancellableTask getTask() {
        if (task == null) {
            task = new SimpleCancellableTask();
            task.setExecutable(new Executable() {

                public void execute() throws Exception {
                    // numberField already exists here, because the dial screen is reached only
                    // from the number form.
                    doDial(numberField.getString());
                }
            });
        }
        return task;
    }

    /**
     * Returns an initiliazed instance of durationTF component.
     *
     * @return the initialized component instance
     */
    public TextField getDurationTF() {
        if (durationTF == null) {
            durationTF = new TextField("Tone duration", dtmfDuration + "", // NOI18N
                    32, TextField.NUMERIC);
        }
        return durationTF;
    }

    /**
     * Returns an initiliazed instance of pauseTF component.
     *
     * @return the initialized component instance
     */
    public TextField getPauseTF() {
        if (pauseTF == null) {
            pauseTF = new TextField("Pause duration", dtmfPause + "", // NOI18N
                    32, TextField.NUMERIC);
        }
        return pauseTF;
    }

    /**
     * Returns an initiliazed instance of stringItem component.
     *
     * @return the initialized component instance
     */
    public StringItem getStringItem() {
        if (stringItem == null) {
            stringItem = new StringItem("DTMF dialer", "Duration and pause values are in milliseconds. Maximum for duration is 300. "); // NOI18N
        }
        return stringItem;
    }

    /**
     * Returns an initiliazed instance of spacer component.
     *
     * @return the initialized component instance
     */
    public Spacer getSpacer() {
        if (spacer == null) {
            spacer = new Spacer(16, 1);

        }
        return spacer;
    }

    /**
     * Returns an initiliazed instance of image component.
     *
     * @return the initialized component instance
     */
    public Image getPhoneImg() {
        if (phoneImg == null) {
            try {
                // If loading fails, this returns null and the next call tries again; the splash
                // and wait screens then have no image.
                phoneImg = Image.createImage ("/phone.png"); // NOI18N
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }

        }
        return phoneImg;
    }

    /**
     * Returns an initiliazed instance of emptyPrefixTF component.
     *
     * @return the initialized component instance
     */
    public TextField getEmptyPrefixTF() {
        if (emptyPrefixTF == null) {
            emptyPrefixTF = new TextField("Prefix to remove:", emptyPrefix, // NOI18N
                    32, TextField.ANY);
        }
        return emptyPrefixTF;
    }

    /**
     * Returns an initiliazed instance of replacePlusTF component.
     *
     * @return the initialized component instance
     */
    public TextField getReplacePlusTF() {
        if (replacePlusTF == null) {
            replacePlusTF = new TextField("Change plus(+) to:", replacePlus, // NOI18N
                    32, TextField.ANY);
        }
        return replacePlusTF;
    }

    /**
     * Returns a display instance.
     *
     * @return the display instance.
     */
    public Display getDisplay() {
        return Display.getDisplay(this);
    }

    /**
     * Exits MIDlet.
     */
    public void exitMIDlet() {
        // Settings are saved before the display is cleared and the MIDlet is destroyed; this is
        // the one place writeSettings is called.
        sm.writeSettings();
        switchDisplayable(null, null);
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * Runs on first launch and again after each pause; setup runs only on the first call, and a
     * resume goes straight back to the menu.
     */
    public void startApp() {
        if (midletPaused) {
            resumeMIDlet();
        } else {
            initialize();
            startMIDlet();
        }
        midletPaused = false;
    }

    public void pauseApp() {
        midletPaused = true;
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * Runs on the wait screen's task and blocks until every tone has played.
     */
    public void doDial(String number) {
        //parse number string
        if(emptyPrefix.length() > 0 && number.indexOf(emptyPrefix)==0){
            // The stripped prefix and the '+' rewrite exclude each other, and an empty prefix
            // strips nothing. With the defaults, "+4512345678" becomes "12345678" and "+4612"
            // becomes "004612".
            number = number.substring(emptyPrefix.length());
        }else if(number.startsWith("+")){
            number=replacePlus+number.substring(1);
        }        
        // The displayed text still shows '#' and '*', because they are rewritten only after this
        // line.
        getDialScreen().setText("dialing "+number);
        // Maps '#' and '*' to the resource names "p" and "s".
        number=number.replace('#','p');
        number=number.replace('*','s');
        int len = number.length();                
        char tones[]=number.toCharArray();
        for(int i=0;i<len;i++){
            // Each character takes dtmfDuration plus dtmfPause. With the defaults, 8 digits take 8
            // × 300 = 2400 ms.
            dtmfSound(String.valueOf(tones[i]));
        }
    }

    private void dtmfSound(String tone) {
        // Characters with no tone, such as spaces or dashes, are skipped without a delay.
        if (dtmfvals.indexOf(tone) < 0) {
            return;
        }
        Player p = null;
        try {
            // Loads a resource such as "5.wav", resolved relative to this class.
            InputStream is = getClass().getResourceAsStream(tone + ".wav");
            p = Manager.createPlayer(is, "audio/x-wav");
            p.start();
            // The tone plays for the set duration, is stopped, and is followed by a silent gap
            // before the next character.
            Thread.sleep(dtmfDuration);
            p.stop();
            Thread.sleep(dtmfPause);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (MediaException ex) {
            ex.printStackTrace();
        } finally {
            // Closes the player, and with it the resource stream, on every path. An error is only
            // printed, and dialling goes on with the next character.
            if (p != null) {
                p.close();
            }
        }
    }
}
