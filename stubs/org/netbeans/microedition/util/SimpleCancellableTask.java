/*
 * Stand-in for the NetBeans MIDP components library, which no registry reachable here serves;
 * it holds only the members that DTMFDial calls.
 */
package org.netbeans.microedition.util;

/**
 * A task that runs an Executable and remembers whether it threw.
 */
public class SimpleCancellableTask implements Runnable {

    private Executable executable;
    private boolean failed;

    /**
     * Sets the code that run() executes.
     *
     * @param executable the code to run
     */
    public void setExecutable(Executable executable) {
        this.executable = executable;
    }

    /**
     * Runs the Executable; an exception it throws is printed and marks the task as failed.
     */
    public void run() {
        failed = false;
        try {
            executable.execute();
        } catch (Exception e) {
            e.printStackTrace();
            failed = true;
        }
    }

    /**
     * @return true when the last run threw
     */
    public boolean hasFailed() {
        return failed;
    }
}
