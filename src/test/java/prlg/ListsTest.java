/*
 * Checks list generation from start to end. Each test loads stim.txt or a small file of its own,
 * adds constraints, runs Randomize and reads the result back from the Info area, the list-count
 * field or files written into the temporary directory. alternating and unmeetable build the two
 * usual starting states. shownLists turns Show's printout into one column per list for the order
 * checks. All tests share the one application that begin starts, so each test begins by loading a
 * file again.
 */
package prlg;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.assertj.swing.fixture.JTextComponentFixture;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.assertj.swing.core.matcher.JButtonMatcher.withText;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Generating, showing and saving lists, and the rules they rest on.
 */
class ListsTest extends GuiTest {

    @BeforeAll
    static void begin() {
        start();
    }

    /** stim.txt loaded afresh, constraint cond nback 1 nsame 1, then Randomize. */
    static void alternating(int lists) throws IOException {
        load(stim(), "Tab", true);
        // nBack 1 with nSame 1 allows no two equal cond values side by side, and stim.txt's four A
        // and four B rows let alternating orders meet it.
        addConstraint(1, "cond", 1);
        randomize(lists);
    }

    /** stim.txt with constraints that no order meets, then Randomize, left running. */
    static void unmeetable() throws IOException {
        load(stim(), "Tab", true);
        addConstraint(1, "cond", 1);
        // In an alternating order no row has the same cond as the row before, so no
        // SameDifferent_1 value is Same and the Equal SD rule cannot hold at the same time.
        addEqualSD(1, "cond");
        // Clicked directly rather than through click(), so settle() is skipped and the caller
        // meets the run while it is still going.
        window.button(withText("Randomize")).click();
    }

    @Test
    void randomizeMakesNewOrdersThatMeetTheConstraint() throws IOException {
        alternating(3);
        assertEquals("3", listCount());
        window.button(withText("Randomize")).requireEnabled();
        List<List<String>> conds = shownLists("cond");
        assertEquals(3, conds.size());
        for (List<String> cond : conds) {
            assertEquals(8, cond.size());
            for (int i = 1; i < cond.size(); i++) {
                // Every neighbouring pair must differ; the list itself is the failure message.
                assertNotEquals(cond.get(i - 1), cond.get(i), cond.toString());
            }
        }
        // A HashSet keeps equal itemNr orders only once, so a size of 3 means the three lists are
        // all different.
        assertEquals(3, new HashSet<>(shownLists("itemNr")).size());
        // the log file's handler is added once, so each message is logged once
        assertEquals(1, Stimuli.LOGGER.getHandlers().length);
    }

    @Test
    void aListCountThatIsNoNumberIsReportedAndRandomizeComesBack() throws IOException {
        load(stim(), "Tab", true);
        // "x" is no number, so parsing fails and Info shows the parse error's message, while the
        // count stays at 0.
        new JTextComponentFixture(robot, app.fNrOfLists).setText("x");
        click("Randomize");
        window.button(withText("Randomize")).requireEnabled();
        assertTrue(info().contains("For input string: \"x\""));
        assertEquals("0", listCount());
    }

    @Test
    void showPrintsEveryListWithItsHeader() throws IOException {
        alternating(2);
        String shown = shown("Show Generated Lists");
        assertTrue(shown.startsWith("Number of generated lists: 2\nList: 1\nitemNr\tword\tcond\tlen\n"), shown);
        // Splitting on the header line gives the text before the first list plus one part per
        // list: 1 + 2 = 3.
        assertEquals(3, shown.split("itemNr\tword\tcond\tlen\n").length);
    }

    @Test
    void reverseListsAddsTheNewReversedCopiesOnce() throws IOException {
        alternating(2);
        click("Reverse Lists");
        List<List<String>> orders = shownLists("itemNr");
        // Reverse adds the reversed copy of each list that is not yet stored, so the count must
        // grow past 2, match what Show prints, and hold the reverse of every order.
        assertTrue(orders.size() > 2);
        assertEquals(Integer.toString(orders.size()), listCount());
        for (List<String> order : orders) {
            List<String> reversed = new ArrayList<>(order);
            Collections.reverse(reversed);
            assertTrue(orders.contains(reversed));
        }
        // Every reversal is now stored already, so the second Reverse adds none and the count
        // stays the same.
        click("Reverse Lists");
        assertTrue(info().endsWith("Number of reversed lists added: 0\n"));
        assertEquals(Integer.toString(orders.size()), listCount());
    }

    @Test
    void deleteAllLeavesNoList() throws IOException {
        alternating(2);
        click("Delete All");
        assertEquals("0", listCount());
        // With no lists left, Show is disabled.
        window.button(withText("Show")).requireDisabled();
    }

    @Test
    void saveWritesOneFilePerListBesideTheStimulusFile() throws IOException {
        alternating(3);
        click("Save");
        for (int n = 1; n <= 3; n++) {
            List<String> lines = Files.readAllLines(dir.resolve("stim_" + n + ".txt"));
            // 9 lines are the header plus 8 rows; presNr runs from 1 in the first column, and the
            // last column holds the list number, which is also the file number.
            assertEquals(9, lines.size());
            assertEquals("presNr\titemNr\tword\tcond\tlen\tlistNr", lines.get(0));
            assertTrue(lines.get(1).startsWith("1\t") && lines.get(1).endsWith("\t" + n));
            assertTrue(lines.get(8).startsWith("8\t") && lines.get(8).endsWith("\t" + n));
        }
    }

    @Test
    void saveAllWritesOneFileAndAsksBeforeOverwriting() throws IOException {
        alternating(2);
        Path all = dir.resolve("all_lists.txt");
        menu("Generate", "Save All Generated Lists As...");
        choose(all, null);
        List<String> lines = Files.readAllLines(all);
        // 17 lines = one header + 2 lists × 8 rows, so the header is written only once.
        assertEquals(17, lines.size());
        assertEquals(1, lines.stream().filter(l -> l.startsWith("presNr")).count());
        // The marker content shows whether the No answer really left the file untouched.
        Files.writeString(all, "kept");
        menu("Generate", "Save All Generated Lists As...");
        choose(all, null);
        answer("Select an Option", "No");
        assertEquals("kept", Files.readString(all));
        menu("Generate", "Save All Generated Lists As...");
        choose(all, null);
        answer("Select an Option", "Yes");
        // The lists have not changed since the first save, so Yes writes the same lines again.
        assertEquals(lines, Files.readAllLines(all));
    }

    @Test
    void showRandomnessPrintsTheMatrixAndTransitionTables() throws IOException {
        alternating(2);
        String shown = shown("Show Randomness Matrix");
        // Columns 1 to 8 are the positions of the eight items in each list.
        assertTrue(shown.contains("Number of lists: 2\n\nNumber order of each list:\nListNr\t1\t2\t3\t4\t5\t6\t7\t8\n"), shown);
        assertTrue(shown.contains("\nMean:\t"));
        // The A-to-A count is 0 because alternating orders never put A after A.
        assertTrue(shown.contains("1st order transition table: cond\n\tA\tB\t\nA\t0\t"), shown);
        assertTrue(shown.contains("2nd order transition table: cond\n"));
    }

    @Test
    void saveRandomnessWritesTheTextShown() throws IOException {
        alternating(2);
        String shown = shown("Show Randomness Matrix");
        Path file = dir.resolve("randomness.txt");
        menu("Generate", "Save Randomness Matrix As...");
        choose(file, null);
        // trim drops line breaks at either end that may differ between the Info text and the file.
        assertEquals(shown.trim(), Files.readString(file).trim());
    }

    @Test
    void clearInfoWindowEmptiesIt() throws IOException {
        load(stim(), "Tab", true);
        menu("Generate", "Clear Info Window");
        assertEquals("", info());
    }

    @Test
    void savedListsOfACommaFileUseCommasOnly() throws IOException {
        // Six rows, three A and three B, with no constraint, so Randomize can find orders freely.
        load(write("stimc.txt", "word,cond", "cat,A", "dog,B", "fox,A", "owl,B", "bee,A", "ant,B"), "Comma", true);
        randomize(2);
        click("Save");
        menu("Generate", "Save All Generated Lists As...");
        choose(dir.resolve("stimc_all.txt"), null);
        for (String name : List.of("stimc_1.txt", "stimc_2.txt", "stimc_all.txt")) {
            List<String> lines = Files.readAllLines(dir.resolve(name));
            assertEquals("presNr,itemNr,word,cond,listNr", lines.get(0));
            for (String line : lines) {
                assertFalse(line.contains("\t"), line);
                // Each line has five fields, presNr, itemNr, word, cond and listNr, with no tab
                // anywhere.
                assertEquals(5, line.split(",").length, line);
            }
        }
    }

    @Test
    void maxSameWithNBack2AndNSame2() throws IOException {
        load(stim(), "Tab", true);
        addConstraint(2, "cond", 2);
        randomize(5);
        for (List<String> c : shownLists("cond")) {
            for (int i = 3; i < c.size(); i++) {
                // The check fails where the pair at i-1, i repeats the pair two back, as in A B A
                // B at positions 0 to 3.
                assertFalse(c.get(i).equals(c.get(i - 2)) && c.get(i - 1).equals(c.get(i - 3)), c.toString());
            }
        }
    }

    @Test
    void equalLevelsWithNBack2() throws IOException {
        load(stim(), "Tab", true);
        addEqualSD(2, "cond");
        randomize(3);
        List<List<String>> sd = shownLists("SameDifferent_2");
        // Shown twice with nothing in between, so row k of sd and row k of cond come from the same
        // list.
        List<List<String>> cond = shownLists("cond");
        assertEquals(3, sd.size());
        for (int k = 0; k < sd.size(); k++) {
            assertEquals(4, Collections.frequency(sd.get(k), "Same"));
            for (int i = 0; i < 8; i++) {
                // A row is Same when its cond equals the one two back; rows 0 and 1 have nothing
                // two back and are always Different, and Equal SD makes exactly 4 of the 8 rows
                // Same.
                boolean same = i >= 2 && cond.get(k).get(i).equals(cond.get(k).get(i - 2));
                assertEquals(same ? "Same" : "Different", sd.get(k).get(i));
            }
        }
    }

    @Test
    void storedListsAreNeverEqual() throws IOException {
        load(write("three.txt", "word", "a", "b", "c"), "Tab", true);
        randomize(6);
        // Three items have 3! = 6 orders, so six different lists use every order once.
        assertEquals(6, new HashSet<>(shownLists("itemNr")).size());
    }

    @Test
    void constraintsThatCannotBeMetGiveTheWarningAndStoreNoList() throws IOException {
        unmeetable();
        // The warning dialog has an empty title, hence "" in answer().
        assertEquals("Unable to find a random order! Change constraints.", answer("", "Ok"));
        assertEquals("0", listCount());
    }

    @Test
    void stopEndsARunThatCannotSucceed() throws IOException {
        unmeetable();
        // The Stop button's text is HTML and must be matched as it stands.
        window.button(withText("<html><b>Stop</b></html>")).click();
        settle();
        assertEquals("0", listCount());
        window.button(withText("Randomize")).requireEnabled();
    }

    @Test
    void outputFileNamesGetAZeroPaddedNumberBeforeTheExtension() throws IOException {
        load(write("stim.list.txt", "word", "a", "b"), "Tab", true);
        // With 120 lists the number 7 is padded to 007 and goes before the last dot, or at the end
        // of a name that has no dot.
        assertEquals("stim.list_007.txt", app.createOutputFilename(7, 120));
        load(write("stim", "word", "a", "b"), "Tab", true);
        assertEquals("stim_007", app.createOutputFilename(7, 120));
    }
}
