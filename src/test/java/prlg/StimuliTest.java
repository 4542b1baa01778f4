/*
 * Checks stimulus loading and the Constraints panel through menus and buttons. Results are read
 * back from the Info area via Show Stimuli and Show Levels, and from the labels of the panel's
 * rows. The order annotation puts the File-menu open first; the other tests run after it in no
 * fixed order. shownStimuli and constraints turn the printed text and the panel rows into lists of
 * strings for exact comparison.
 */
package prlg;

import java.awt.Container;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JLabel;

import org.assertj.swing.edt.GuiActionRunner;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.assertj.swing.core.matcher.JButtonMatcher.withText;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Loading stimuli and editing constraints, and the rules they rest on.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StimuliTest extends GuiTest {

    @BeforeAll
    static void begin() {
        start();
    }

    /** Show Stimuli, then the lines it prints. */
    static List<String> shownStimuli() {
        menu("Generate", "Clear Info Window");
        click("Show Stimuli");
        // Limit -1 keeps the empty string after the last newline, which the tests expect as the
        // final element.
        return Arrays.asList(info().split("\n", -1));
    }

    /** The rows of the Constraints panel, their labels joined by spaces. */
    static List<String> constraints() {
        // Runs on the event thread; each row is a container whose children are cast to JLabel and
        // whose trimmed texts are joined with a space.
        return GuiActionRunner.execute(() -> Arrays.stream(app.constraintsPanel.getComponents())
                .map(row -> Arrays.stream(((Container) row).getComponents())
                        .map(l -> ((JLabel) l).getText().trim()).collect(Collectors.joining(" ")))
                .collect(Collectors.toList()));
    }

    // first: a failed load (see duplicatedItemNr...) leaves this menu item disabled
    @Test
    @Order(1)
    void openAddsItemNrAndPrintsTheLevels() throws IOException {
        Path file = stim();
        menu("File", "Open Stimulus File...");
        choose(file, "UTF-8");
        // The label shows only the file name, not its path.
        assertEquals("stim.txt", GuiActionRunner.execute(() -> app.lStimulusFN.getText()));
        String shown = info();
        // itemNr is added as the first column and numbered 1 to 8 in row order, and each column's
        // levels appear in first-seen order, e.g. short before long.
        assertTrue(shown.contains("Loaded ['stim.txt', encoding: UTF-8]\nLevels in each column: \n"
                + "itemNr:\t[1, 2, 3, 4, 5, 6, 7, 8],\tlevels: 8\n"
                + "word:\t[house, table, chair, lamp, door, book, pen, cup],\tlevels: 8\n"
                + "cond:\t[A, B],\tlevels: 2\nlen:\t[short, long],\tlevels: 2\n"), shown);
    }

    @Test
    void showStimuliPrintsTheHeaderAndRows() throws IOException {
        load(stim(), "Tab", true);
        List<String> lines = shownStimuli();
        assertEquals(List.of("Stimulus file: stim.txt", "itemNr\tword\tcond\tlen", "1\thouse\tA\tshort"), lines.subList(0, 3));
        // Index 9 is the eighth row and index 10 the empty string after the final newline.
        assertEquals(List.of("8\tcup\tB\tlong", ""), lines.subList(9, 11));
    }

    @Test
    void showLevelsPrintsTheLevelsOfEachColumn() throws IOException {
        load(stim(), "Tab", true);
        menu("Generate", "Clear Info Window");
        click("Show Levels");
        assertTrue(info().startsWith("Levels in each column: \nitemNr:\t[1, 2, 3, 4, 5, 6, 7, 8],\tlevels: 8\n"));
        assertTrue(info().contains("\ncond:\t[A, B],\tlevels: 2\n"));
    }

    @Test
    void addConstraintListsItOnceAndDeletesTheLists() throws IOException {
        load(stim(), "Tab", true);
        randomize(1);
        assertEquals("1", listCount());
        addConstraint(1, "cond", 1);
        // Adding a constraint deletes the generated lists, so the count drops from 1 to 0.
        assertEquals("0", listCount());
        assertEquals(List.of("Nr: nBack: column: nSame:", "1 1 cond 1"), constraints());
        addConstraint(1, "cond", 2);
        // A second constraint with the same nBack and column but nSame 2 is not added, so the
        // panel keeps its one row.
        assertEquals(List.of("Nr: nBack: column: nSame:", "1 1 cond 1"), constraints());
    }

    @Test
    void addEqualSDAddsTheSameDifferentColumn() throws IOException {
        load(stim(), "Tab", true);
        addEqualSD(1, "cond");
        assertEquals(List.of("Nr: nBack: column: nSame:", "1 1 cond SD - Equal n"), constraints());
        List<String> lines = shownStimuli();
        // Row 1 is Different with nothing one back, row 2 is Same because A follows A, and row 3
        // is Different because B follows A.
        assertEquals(List.of("itemNr\tword\tcond\tlen\tSameDifferent_1", "1\thouse\tA\tshort\tDifferent",
                "2\ttable\tA\tlong\tSame", "3\tchair\tB\tshort\tDifferent"), lines.subList(1, 5));
    }

    @Test
    void removeAllConstraintsEmptiesTheListAndDropsTheSameDifferentColumns() throws IOException {
        load(stim(), "Tab", true);
        addConstraint(1, "cond", 1);
        addEqualSD(1, "cond");
        addEqualSD(2, "len");
        click("Remove All Constraints");
        assertEquals(List.of(), constraints());
        // Removing all constraints also drops the SameDifferent_1 and SameDifferent_2 columns,
        // leaving the four original columns.
        assertEquals(List.of("itemNr\tword\tcond\tlen", "1\thouse\tA\tshort"), shownStimuli().subList(1, 3));
    }

    @Test
    void headerIsMadeWithoutOneAndKeptWithItemNr() throws IOException {
        load(write("nohead.txt", "house\tA", "table\tB"), "Tab", false);
        // Without a header the columns are named Col0, Col1 and itemNr numbers the rows from 1.
        assertEquals(List.of("itemNr\tCol0\tCol1", "1\thouse\tA", "2\ttable\tB"), shownStimuli().subList(1, 4));
        load(write("numbered.txt", "itemNr\tword", "11\tcat", "12\tdog"), "Tab", true);
        // A file that already has itemNr keeps its own numbers 11 and 12 and gets no extra column.
        assertEquals(List.of("itemNr\tword", "11\tcat", "12\tdog"), shownStimuli().subList(1, 4));
    }

    @Test
    void eachSeparatorSplitsItsOwnWay() throws IOException {
        load(write("tab.txt", "word\tcond", "big house\tA"), "Tab", true);
        // Tab keeps "big house" as one field.
        assertEquals(List.of("itemNr\tword\tcond", "1\tbig house\tA"), shownStimuli().subList(1, 3));
        load(write("space.txt", "word cond", "house A"), "Space", true);
        // Space splits at each space; the header line is printed with the file's own separator and
        // the rows with tabs.
        assertEquals(List.of("itemNr word cond", "1\thouse\tA"), shownStimuli().subList(1, 3));
        load(write("either.txt", "word cond", "house A", "door\tB"), "Tab or Space", true);
        // Tab or Space splits at either, so rows separated by a space and by a tab both give two
        // fields.
        assertEquals(List.of("itemNr\tword\tcond", "1\thouse\tA", "2\tdoor\tB"), shownStimuli().subList(1, 4));
        load(write("comma.txt", "word,cond", "big house,A"), "Comma", true);
        // Comma keeps the space inside "big house".
        assertEquals(List.of("itemNr,word,cond", "1\tbig house\tA"), shownStimuli().subList(1, 3));
    }

    @Test
    void duplicatedItemNrWarnsAndLeavesTheFileUnloaded() throws IOException {
        load(write("dup.txt", "itemNr\tword", "1\tcat", "1\tdog"), "Tab", true);
        assertEquals("ItemNr column in stimulus file contains duplicated items!", answer("", "Ok"));
        // The rejected file leaves Randomize disabled and no Loaded message in Info.
        window.button(withText("Randomize")).requireDisabled();
        assertFalse(info().contains("Loaded ['dup.txt'"));
    }
}
