/*
 * Stand-in for the NetBeans MIDP components library, which no registry reachable here serves;
 * it holds only the members that DTMFDial calls, and getText, which the tests read.
 */
package org.netbeans.microedition.lcdui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A canvas that paints an image centred and a text below it. Once shown, it does its work off the
 * UI thread and hands the command that the work returns to its CommandListener, on the display's
 * event thread.
 */
public abstract class AbstractInfoScreen extends Canvas {

    private final Display display;
    // MIDP's Displayable has no getter for its listener, so the one given is kept here.
    private CommandListener commandListener;
    private Image image;
    private String text;

    AbstractInfoScreen(Display display) {
        this.display = display;
    }

    public void setCommandListener(CommandListener commandListener) {
        super.setCommandListener(commandListener);
        this.commandListener = commandListener;
    }

    /**
     * Sets the image painted in the centre; it may be null.
     *
     * @param image the image
     */
    public void setImage(Image image) {
        this.image = image;
        repaint();
    }

    /**
     * Sets the text painted below the image.
     *
     * @param text the text
     */
    public void setText(String text) {
        this.text = text;
        repaint();
    }

    /**
     * @return the text painted below the image
     */
    public String getText() {
        return text;
    }

    protected void paint(Graphics g) {
        int width = getWidth();
        int height = getHeight();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, width, height);
        if (image != null) {
            g.drawImage(image, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        if (text != null) {
            g.setColor(0x000000);
            g.drawString(text, width / 2, height * 3 / 4, Graphics.HCENTER | Graphics.TOP);
        }
    }

    protected void showNotify() {
        new Thread() {

            public void run() {
                final Command command = work();
                display.callSerially(new Runnable() {

                    public void run() {
                        commandListener.commandAction(command, AbstractInfoScreen.this);
                    }
                });
            }
        }.start();
    }

    /**
     * Does the screen's work off the UI thread.
     *
     * @return the command to hand to the CommandListener
     */
    abstract Command work();
}
