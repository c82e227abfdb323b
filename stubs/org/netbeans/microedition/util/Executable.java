/*
 * Stand-in for the NetBeans MIDP components library, which no registry reachable here serves;
 * it holds only the members that DTMFDial calls.
 */
package org.netbeans.microedition.util;

/**
 * Code run by a SimpleCancellableTask.
 */
public interface Executable {

    /**
     * Does the work; an exception marks the task as failed.
     *
     * @throws Exception when the work fails
     */
    void execute() throws Exception;
}
