/*
 * Runs in a fixed order: the first test checks what start-up wrote, and the last one exits the
 * program. Setup points the version check at an address it fails to reach and answers the dialog
 * this opens before any test runs. The tests read the log under the user's home folder, the About
 * dialog and a failed first load while a default handler collects uncaught exceptions, and they
 * run Exit under a no-exit security manager that records the status.
 */
package prlg;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JMenu;

import org.assertj.swing.finder.WindowFinder;
import org.assertj.swing.fixture.DialogFixture;
import org.assertj.swing.security.NoExitSecurityManagerInstaller;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.assertj.swing.core.matcher.JLabelMatcher.withText;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Start, About, Exit, and a first load that fails. The website can't be reached here: the
 * start-up check answers "Problem accessing URL".
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartTest extends GuiTest {

    @BeforeAll
    static void startWithUnreachableWebsite() {
        // Set before start() so that the start-up check already uses this URL.
        System.setProperty("prlg.versionUrl", "http://localhost:1/prlg/PRLGversion.htm");
        start();
        // The check's modal dialog must be answered before the main window can be driven.
        answer("Problem accessing URL", "Continue");
    }

    @Test
    @Order(1)
    void startOpensTheMainWindowAndTheLog() throws Exception {
        window.requireTitle("PseudoRandom List Generator (PRLG)");
        assertEquals(Arrays.asList("File", "Edit", "Generate", "Help"),
                Arrays.stream(app.getJMenuBar().getSubElements()).map(m -> ((JMenu) m).getText()).toList());
        // The log lives in a PRLG folder of the user's home directory.
        Path log = Path.of(System.getProperty("user.home"), "PRLG", "PRLG.log");
        assertTrue(Files.readString(log).contains("Version: 2.30"));
        assertTrue(Files.readString(log).contains("Unable to check online if a new version of PRLG is available."));
    }

    @Test
    @Order(2)
    void aboutShowsTheVersion() {
        menu("Help", "About PRLG");
        DialogFixture about = WindowFinder.findDialog(AboutDialog.class).using(robot);
        about.label(withText("2.30")).requireVisible();
        about.close();
    }

    @Test
    @Order(3)
    void aFirstStimulusFileWithDuplicatedItemNrsIsLeftUnloadedWithoutAnError() throws IOException {
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        // Collects exceptions that no code catches on any thread, such as the load thread; an
        // empty list means the failed load threw nothing.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> errors.add(e));
        load(write("dup.txt", "itemNr\tword", "1\tcat", "1\tdog"), "Tab", true);
        assertEquals("ItemNr column in stimulus file contains duplicated items!", answer("", "Ok"));
        assertEquals(List.of(), errors);
    }

    @Test
    @Order(4)
    void exitEndsTheProgram() {
        int[] status = {-1};
        // System.exit is turned into a call that records its status, so the test JVM goes on;
        // status stays -1 if exit is never called.
        NoExitSecurityManagerInstaller noExit = NoExitSecurityManagerInstaller.installNoExitSecurityManager(s -> status[0] = s);
        window.menuItemWithPath("File", "Exit").click();
        robot.waitForIdle();
        noExit.uninstall();
        // 0 means Exit ended the program normally.
        assertEquals(0, status[0]);
    }
}
