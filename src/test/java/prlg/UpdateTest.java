/*
 * Checks the version check at start and from Help > Check for Update... against a version file in
 * the temporary folder, given as a file URI in a system property before start(). Each test
 * rewrites or deletes that file and reads the message of the dialog it brings up.
 */
package prlg;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Help > Check for Update... and the check at start, against a version file that the
 * tests write. The unreachable website is StartTest's.
 */
class UpdateTest extends GuiTest {

    static Path versionFile;

    @BeforeAll
    static void startUpToDate() throws Exception {
        // Its only line equals the running version 2.30, so at start the check finds the program
        // current and only writes that to the log.
        versionFile = write("PRLGversion.htm", "2.30");
        System.setProperty("prlg.versionUrl", versionFile.toUri().toString());
        start();
    }

    @Test
    void upToDateIsOnlyLoggedAtStartAndShownFromTheMenu() throws Exception {
        Path log = Path.of(System.getProperty("user.home"), "PRLG", "PRLG.log");
        assertTrue(Files.readString(log).contains("You are running the latest version [2.30]."));
        // The trailing newline must not change the up-to-date result.
        Files.writeString(versionFile, "2.30\n");
        window.menuItemWithPath("Help", "Check for Update...").click();
        assertTrue(answer("Up to date", "Continue").contains("You are running the latest version of PRLG."));
    }

    @Test
    void newerVersionOffersTheWebsite() throws Exception {
        // The second line, 2.4, is shown as the version to download.
        Files.writeString(versionFile, "2.30\n2.4\n");
        window.menuItemWithPath("Help", "Check for Update...").click();
        assertTrue(answer("A new version of PRLG is available!", "Cancel").contains("download version: 2.4"));
    }

    @Test
    void missingVersionFile() throws Exception {
        // With no file, the check shows a not-found dialog; the other tests write the file again
        // before reading it.
        Files.deleteIfExists(versionFile);
        window.menuItemWithPath("Help", "Check for Update...").click();
        answer("Current version file not found", "Continue");
    }
}
