/*
 * Starts the application. It opens a log file in a PRLG folder under the user's home directory,
 * logs a banner and every system property, seeds the random generators, then builds and shows the
 * MyApp window on the Swing event thread. Its static constants and fields are shared with other
 * classes: AboutDialog reads the version and the website address, and RandomOrder attaches this
 * LOGGER's file handler to its own logger, so the handler must be added here before any order is
 * built.
 */
package prlg;

import cern.jet.random.engine.MersenneTwister64;

import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Random;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * PRLG Main application
 *
 */
public class PRLG {

    static final String APPLICATION_STR = "PseudoRandom List Generator (PRLG)";
    static final String SHORTNAME = "PRLG";
    static final String VERSION = "2.30";
    static final String DATE = "27 April 2020";

    static final String AUTHOR = "Jane Doe";
    static final String EMAIL = "jane.doe@mail.example";

    /**
     * For version checking; the system property prlg.versionUrl points the check elsewhere
     */
    static final String URL_VERSION = System.getProperty("prlg.versionUrl", "https://prlg-site.example/prlg/PRLGversion.htm");

    static final String URL_APPLICATION = "https://prlg-site.example/prlg/";
    static final String LOGFILENAME = "PRLG.log";
    static final String PREFERENCES_FILENAME = "PRLG.preferences";

    /**
     * Platform line separator, used when building the log banner.
     */
    static final String NEWLINE = System.getProperty("line.separator");
    static final String FILE_SEPARATOR = System.getProperty("file.separator");

    static final Logger LOGGER = Logger.getLogger(PRLG.class.getName());

    /**
     * Filled in by main, which selects the Mersenne Twister and seeds both engines: the 64-bit
     * twister from the current date and the Java generator from the current time in milliseconds.
     */
    static RandomGeneratorEnum random_generator;
    static MersenneTwister64 twister_random_generator;
    static Random java_random_generator;

    /**
     * check operating system
     *
     * @return
     */
    public static boolean runningOnMac() {
        String osName = System.getProperty("os.name");
        return osName.contains("OS X");
    }

    /**
     * Main program
     *
     * @param args
     */
    public static void main(String[] args) {

        String logDir = System.getProperty("user.home") + FILE_SEPARATOR + "PRLG";
        // The result is ignored; if the folder cannot be made, the FileHandler below fails with
        // IOException and the program runs on without a log file.
        new File(logDir).mkdirs();
        String theLogFile = logDir + FILE_SEPARATOR + LOGFILENAME;

        FileHandler f;
        // FileHandler treats the path as a pattern and, with this constructor, starts the file
        // empty on each run; if it fails, records still reach the console through the parent
        // handlers.
        try {
            // Add a Filehandler to the Logger
            f = new FileHandler(theLogFile);
            f.setFormatter(new SimpleFormatter());
            LOGGER.addHandler(f);
        } catch (IOException e) {
            System.err.println(e.toString() + "Unable to create log file");
        }

        // Set before any Swing window is created, so that the Swing look-and-feel on macOS uses
        // the system menu bar.
        System.setProperty("apple.laf.useScreenMenuBar", "true");

        // Log System info
        StringBuilder sb = new StringBuilder();
        sb.append(NEWLINE);
        sb.append("#####################################################").append(NEWLINE);
        sb.append(APPLICATION_STR).append(NEWLINE);
        sb.append("Version: ").append(VERSION).append(NEWLINE);
        sb.append("Date: ").append(DATE).append(NEWLINE);
        sb.append("#####################################################").append(NEWLINE);
        Properties prop = System.getProperties();
        Enumeration<?> en = prop.propertyNames();
        while (en.hasMoreElements()) {
            String key = (String) en.nextElement();
            sb.append(key).append(" = ").append(System.getProperty(key)).append(NEWLINE);
        }
        LOGGER.log(Level.INFO, sb.toString());
        LOGGER.log(Level.INFO, "logFile: {0}", theLogFile);

        // Set up the random generator
        random_generator = RandomGeneratorEnum.MERSENNE_TWISTER;
        twister_random_generator = new MersenneTwister64(new Date());
        java_random_generator = new Random(System.currentTimeMillis());

        LOGGER.log(Level.INFO, "Random generator: {0}", random_generator);

        // Constructed on the main thread, but its components are built and shown on the event
        // thread; the inner invokeLater queues the version check behind the task that shows the
        // window.
        MyApp mainWindow = new MyApp();
        EventQueue.invokeLater(() -> {
            mainWindow.initComponents();
            mainWindow.setVisible(true);
            EventQueue.invokeLater(() -> {
                mainWindow.checkForNewVersionApp(true);
            });
        });

    }

}
