/*
 * Runs one of three MyApp save operations off the calling thread. Call setFunction, and setFile
 * where the operation uses a file, before start, because run switches on the stored type and a
 * null type throws. The volatile running flag lets other threads poll isRunning to learn when the
 * work has finished.
 */
package prlg;

import java.io.File;

public class WriteThread extends Thread {

    private final MyApp mainFrame;
    private volatile boolean running = false;
    private File theFile = null;
    private Type theType;

    WriteThread(MyApp f) {
        mainFrame = f;
        running = false;
    }

    public enum Type {
        WRITE_RANDOMNESS, WRITE_SEPARATE_ORDERS, WRITE_ORDERS
    };

    public final void setFunction(Type t) {
        theType = t;
    }

    public final void setFile(File f) {
        theFile = f;
    }

    @Override
    public void run() {
        running = true;
        switch (theType) {
            case WRITE_RANDOMNESS:
                mainFrame.writeRandomness(theFile);
                break;
            case WRITE_SEPARATE_ORDERS:
                // This operation takes no file, so theFile is ignored here.
                mainFrame.saveEachList();
                break;
            case WRITE_ORDERS:
                mainFrame.saveOrders(theFile);
                break;
            default:
                break;
        }
        running = false;
    }

    // only resets the running flag; the running work is not interrupted
    public final void stopScript() {
        running = false;
    }

    public final boolean isRunning() {
        return running;
    }
}
