/*
 * Shows a modal information dialog with a single Ok button on its own thread, with running true
 * only while the dialog is open.
 */
package prlg;

import javax.swing.JOptionPane;

public class URLCheckingThread extends Thread {

    boolean running = false;
    Object options[] = {"Ok"};
    Object selectedObject = null;

    URLCheckingThread() {

    }

    public void closeOptionPane() {
    }

    @Override
    public void run() {
        running = true;
        // Blocks until closed; the returned option index is boxed into selectedObject.
        selectedObject = JOptionPane.showOptionDialog(null,
                "Checking online if new version PRLG is available",
                "...",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.INFORMATION_MESSAGE,
                null,
                options,
                options[0]);
        running = false;
    }
}
