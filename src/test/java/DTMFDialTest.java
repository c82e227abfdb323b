import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.netbeans.microedition.lcdui.SplashScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Runs DTMFDial headless in MicroEmulator, as a phone runs it, and drives it through its own
 * commands, menu and form fields.
 */
public class DTMFDialTest {

    /**
     * MicroEmulator closes each player from its clip's STOP event, and Java Sound can hold that
     * close, and so the next tone, for up to 2 s; a dial of 5 tones may take over 10 s.
     */
    private static final long TIMEOUT = 30000;

    @BeforeClass
    public static void useEmptyHome() throws Exception {
        // MicroEmulator reads user.home once, for the folder of its file record stores.
        System.setProperty("user.home", Files.createTempDirectory("dtmfdial").toString()); // NOI18N
    }

    @Test
    public void startShowsSplashThenMenu() throws Exception {
        DTMFDial dialer = start();
        assertTrue(next(dialer, null) instanceof SplashScreen);
        waitFor(dialer, dialer.getMenu());
        List menu = dialer.getMenu();
        assertEquals(3, menu.size());
        assertEquals("Dial phone number", menu.getString(0)); // NOI18N
        assertEquals("Settings", menu.getString(1)); // NOI18N
        assertEquals("Exit", menu.getString(2)); // NOI18N
    }

    @Test
    public void dialAppliesPrefixRulesAndPlaysEachTone() throws Exception {
        DTMFDial dialer = startAtMenu();
        saveSettings(dialer, "50", "50", "+45", "00"); // NOI18N
        select(dialer, 0);
        waitFor(dialer, dialer.getNumberForm());
        dial(dialer, "+4512", "dialing 12", 2); // NOI18N
        dial(dialer, "+4#-*", "dialing 004#-*", 5); // NOI18N
        dialer.commandAction(dialer.getCancelDial(), dialer.getNumberForm());
        waitFor(dialer, dialer.getMenu());
        // An empty prefix strips nothing, so a leading '+' is still replaced.
        saveSettings(dialer, "50", "50", "", "00"); // NOI18N
        select(dialer, 0);
        waitFor(dialer, dialer.getNumberForm());
        dial(dialer, "+12", "dialing 0012", 4); // NOI18N
    }

    @Test
    public void settingsOkKeepsValuesAndCancelKeepsOldOnes() throws Exception {
        DTMFDial dialer = startAtMenu();
        saveSettings(dialer, "500", "400", "+46", "0"); // NOI18N
        assertSettings(dialer, 300, 400, "+46", "0"); // NOI18N
        select(dialer, 1);
        waitFor(dialer, dialer.getDtmfSettings());
        dialer.getDurationTF().setString("100"); // NOI18N
        dialer.getEmptyPrefixTF().setString("+1"); // NOI18N
        dialer.commandAction(dialer.getCancelCommand(), dialer.getDtmfSettings());
        waitFor(dialer, dialer.getMenu());
        assertSettings(dialer, 300, 400, "+46", "0"); // NOI18N
        // Ok with an empty number field keeps that value and applies the others.
        saveSettings(dialer, "", "", "+1", "011"); // NOI18N
        assertSettings(dialer, 300, 400, "+1", "011"); // NOI18N
    }

    @Test
    public void exitSavesSettingsAndNextStartReadsThem() throws Exception {
        DTMFDial dialer = startAtMenu();
        // No other test exits, so there is no "TIMING" record store yet.
        assertSettings(dialer, 200, 100, "+45", "00"); // NOI18N
        saveSettings(dialer, "250", "60", "+1", "011"); // NOI18N
        select(dialer, 2);
        await("Exit did not end the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != dialer); // NOI18N
        assertSettings(start(), 250, 60, "+1", "011"); // NOI18N
    }

    @Test
    public void startAfterPauseShowsMenuWithoutSetup() throws Exception {
        DTMFDial dialer = startAtMenu();
        select(dialer, 0);
        waitFor(dialer, dialer.getNumberForm());
        dialer.pauseApp();
        dialer.startApp();
        // The setup would show the splash screen again.
        assertSame(dialer.getMenu(), next(dialer, dialer.getNumberForm()));
    }

    private static DTMFDial start() throws Exception {
        MIDlet previous = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[]{"--rms", "file", "--appclassloader", "system", "DTMFDial"}); // NOI18N
        await("DTMFDial did not start", () -> MIDletBridge.getCurrentMIDlet() != previous // NOI18N
                && MIDletBridge.getCurrentMIDlet() instanceof DTMFDial);
        return (DTMFDial) MIDletBridge.getCurrentMIDlet();
    }

    private static DTMFDial startAtMenu() throws Exception {
        DTMFDial dialer = start();
        waitFor(dialer, dialer.getMenu());
        return dialer;
    }

    private static void await(String failure, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (!done.getAsBoolean()) {
            assertTrue(failure, System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /**
     * Waits until the MIDlet shows a screen other than the given one, and returns it.
     */
    private static Displayable next(DTMFDial dialer, Displayable from) throws InterruptedException {
        await("still showing " + from, () -> dialer.getDisplay().getCurrent() != from); // NOI18N
        return dialer.getDisplay().getCurrent();
    }

    private static void waitFor(DTMFDial dialer, Displayable screen) throws InterruptedException {
        await("not shown: " + screen, () -> dialer.getDisplay().getCurrent() == screen); // NOI18N
    }

    private static void select(DTMFDial dialer, int index) {
        dialer.getMenu().setSelectedIndex(index, true);
        dialer.commandAction(List.SELECT_COMMAND, dialer.getMenu());
    }

    private static void saveSettings(DTMFDial dialer, String duration, String pause,
            String prefix, String plus) throws InterruptedException {
        select(dialer, 1);
        waitFor(dialer, dialer.getDtmfSettings());
        dialer.getDurationTF().setString(duration);
        dialer.getPauseTF().setString(pause);
        dialer.getEmptyPrefixTF().setString(prefix);
        dialer.getReplacePlusTF().setString(plus);
        dialer.commandAction(dialer.getOkCommand(), dialer.getDtmfSettings());
        waitFor(dialer, dialer.getMenu());
    }

    private static void assertSettings(DTMFDial dialer, int duration, int pause, String prefix,
            String plus) {
        assertEquals(duration, dialer.dtmfDuration);
        assertEquals(pause, dialer.dtmfPause);
        assertEquals(prefix, dialer.emptyPrefix);
        assertEquals(plus, dialer.replacePlus);
    }

    /**
     * Dials the number from the number form and counts the sound lines opened while the wait
     * screen shows, one for each tone played. A player error is only printed, so nothing may be.
     */
    private static void dial(DTMFDial dialer, String number, String text, int tones)
            throws InterruptedException {
        Set<Line> played = new HashSet<Line>();
        Set<Line> before = new HashSet<Line>();
        addOpenLines(before);
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        try {
            dialer.getNumberField().setString(number);
            dialer.commandAction(dialer.getOkDial(), dialer.getNumberForm());
            waitFor(dialer, dialer.getDialScreen());
            await("the dial did not end on the number form", () -> { // NOI18N
                addOpenLines(played);
                return dialer.getDisplay().getCurrent() == dialer.getNumberForm();
            });
        } finally {
            System.setErr(err);
        }
        played.removeAll(before);
        assertEquals(text, dialer.getDialScreen().getText());
        assertEquals(tones, played.size());
        assertEquals("", printed.toString()); // NOI18N
    }

    private static void addOpenLines(Set<Line> lines) {
        for (Mixer.Info mixer : AudioSystem.getMixerInfo()) {
            lines.addAll(Arrays.asList(AudioSystem.getMixer(mixer).getSourceLines()));
        }
    }
}
