/*
 * Loads data for MyApp on a separate thread. The caller sets the type and, for that type, either
 * the single stimulus file or the selected order files, then starts the thread; run passes on only
 * the field that matches the type. There is no stop flag here: stopScript only clears running,
 * which isRunning reports.
 */
package prlg;

import java.io.File;

public class LoadThread extends Thread {

    /**
     * Type indicates which part of the script needs to be executed
     */
    public static enum Type {

        OPEN_STIMULUS_FILE,
        OPEN_RANDOM_ORDER_FILES;
    }

    private final MyApp mainFrame;
    private volatile boolean running = false;
    /**
     * Not volatile, so these must be set before start; Thread.start makes earlier writes visible
     * to the new thread.
     */
    private File theFile = null;
    private File[] allSelectedFiles = null;
    private Type theType;

    LoadThread(MyApp f) {
        super();
        this.mainFrame = f;
        running = false;
    }

    public final void setFunction(LoadThread.Type t) {
        theType = t;
    }

    public final void setFile(File f) {
        theFile = f;
    }

    public final void setAllFiles(File[] f) {
        allSelectedFiles = f;
    }

    @Override
    public void run() {
        running = true;

        switch (theType) {
            case OPEN_STIMULUS_FILE: {
                mainFrame.openStimulusFile(theFile);
                break;
            }
            case OPEN_RANDOM_ORDER_FILES: {
                mainFrame.openRandomOrderFiles(allSelectedFiles);
                break;
            }
        }

        running = false;
    }

    public final void stopScript() {
        running = false;
    }

    public final boolean isRunning() {
        return running;
    }

}
