/*
 * Stand-in for the NetBeans MIDP components library, which no registry reachable here serves;
 * it holds only the members that DTMFDial calls.
 */
package org.netbeans.microedition.lcdui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

/**
 * Shows its image and, once shown, hands DISMISS_COMMAND to its CommandListener after the
 * timeout.
 */
public class SplashScreen extends AbstractInfoScreen {

    public static final Command DISMISS_COMMAND = new Command("Dismiss", Command.OK, 0); // NOI18N

    private int timeout;

    public SplashScreen(Display display) {
        super(display);
    }

    /**
     * Sets how long the screen shows before it is dismissed.
     *
     * @param timeout the time in milliseconds
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    Command work() {
        try {
            Thread.sleep(timeout);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return DISMISS_COMMAND;
    }
}
