/*
 * Stand-in for the NetBeans MIDP components library, which no registry reachable here serves;
 * it holds only the members that DTMFDial calls.
 */
package org.netbeans.microedition.lcdui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

import org.netbeans.microedition.util.SimpleCancellableTask;

/**
 * Shows its image and text and, once shown, runs its task off the UI thread; then it hands
 * SUCCESS_COMMAND, or FAILURE_COMMAND when the task threw, to its CommandListener.
 */
public class WaitScreen extends AbstractInfoScreen {

    public static final Command SUCCESS_COMMAND = new Command("Success", Command.OK, 0); // NOI18N
    public static final Command FAILURE_COMMAND = new Command("Failure", Command.OK, 0); // NOI18N

    private SimpleCancellableTask task;

    public WaitScreen(Display display) {
        super(display);
    }

    /**
     * Sets the task run each time the screen is shown.
     *
     * @param task the task
     */
    public void setTask(SimpleCancellableTask task) {
        this.task = task;
    }

    Command work() {
        task.run();
        return task.hasFailed() ? FAILURE_COMMAND : SUCCESS_COMMAND;
    }
}
