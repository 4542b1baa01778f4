/*
 * Runs one long MyApp operation off the calling thread; the caller must pick it with setFunction
 * before start, since run switches on the chosen type and a null type would fail. The volatile
 * running and stop flags are read across threads: stopScript raises stop, which the work polls
 * through doIhaveToStop, as RandomOrder's constraint check does, and isRunning reports whether the
 * work is under way.
 */
package prlg;

public class GenerateThread extends Thread {

    /**
     * Type indicates which part of the script needs to be executed
     */
    public enum Type {

        GENERATE,
        RANDOMNESS,
        REVERSE_LISTS,
        SHOW_LISTS;
    }

    private final MyApp mainFrame;
    private volatile boolean running = false;
    private volatile boolean stop = false;

    private Type theType;

    GenerateThread(MyApp f) {
        super();
        this.mainFrame = f;
        running = false;
        stop = false;
    }

    public final void setFunction(GenerateThread.Type t) {
        theType = t;
    }

    @Override
    public void run() {
        running = true;

        switch (theType) {
            case GENERATE: {
                mainFrame.generate();
                break;
            }
            case RANDOMNESS: {
                mainFrame.showRandomness();
                break;
            }
            case REVERSE_LISTS: {
                mainFrame.reverseLists();
                break;
            }
            case SHOW_LISTS: {
                mainFrame.showAllLists();
                break;
            }
        }

        // Cleared once the chosen operation returns normally, including when a stop request cut it
        // short.
        running = false;
    }

    public final void stopScript() {
        stop = true;
        running = false;
    }

    public final boolean isRunning() {
        return running;
    }

    public final boolean doIhaveToStop() {
        return stop;
    }

}
