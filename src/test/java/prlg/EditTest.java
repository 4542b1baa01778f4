/*
 * Checks the Edit menu on two text components through the shared GuiTest helpers. Each test
 * selects text with a robot fixture, runs Edit items through menu(), then checks the component's
 * text and what the system clipboard holds.
 */
package prlg;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;

import org.assertj.swing.fixture.JTextComponentFixture;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Edit > Cut, Copy, Paste and Delete act on the focused text.
 */
class EditTest extends GuiTest {

    @BeforeAll
    static void begin() {
        start();
    }

    /**
     * Reads the clipboard as plain text; getData throws if the clipboard holds no string.
     */
    static String clipboard() throws Exception {
        return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    }

    @Test
    void copyTakesTheSelectionOfTheReadOnlyInfoArea() throws Exception {
        JTextComponentFixture infoArea = new JTextComponentFixture(robot, app.feedbackTextArea);
        // Characters 0 to 12 of the Info text are "PseudoRandom", the first word of the text shown
        // at start.
        infoArea.click().selectText(0, 12);
        menu("Edit", "Copy");
        assertEquals("PseudoRandom", clipboard());
        // The Info area is read-only, so Cut and Delete leave its text as it was, which the
        // startsWith check confirms.
        menu("Edit", "Cut");
        menu("Edit", "Delete");
        assertTrue(info().startsWith("PseudoRandom List Generator (PRLG)"));
    }

    @Test
    void cutPasteAndDeleteEditTheListCountField() throws Exception {
        JTextComponentFixture field = new JTextComponentFixture(robot, app.fNrOfLists);
        // Selecting 1 to 3 of "123" picks "23", so Cut leaves "1" and puts "23" on the clipboard,
        // and Paste at the caret puts it back.
        field.click().setText("123").selectText(1, 3);
        menu("Edit", "Cut");
        field.requireText("1");
        assertEquals("23", clipboard());
        menu("Edit", "Paste");
        field.requireText("123");
        field.selectText(0, 1);
        menu("Edit", "Delete");
        field.requireText("23");
    }
}
