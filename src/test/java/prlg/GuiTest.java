package prlg;

import java.awt.Container;
import java.awt.Window;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;

import org.assertj.swing.core.BasicRobot;
import org.assertj.swing.core.GenericTypeMatcher;
import org.assertj.swing.core.Robot;
import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.finder.JFileChooserFinder;
import org.assertj.swing.finder.WindowFinder;
import org.assertj.swing.fixture.DialogFixture;
import org.assertj.swing.fixture.FrameFixture;
import org.assertj.swing.fixture.JCheckBoxFixture;
import org.assertj.swing.fixture.JComboBoxFixture;
import org.assertj.swing.fixture.JFileChooserFixture;
import org.assertj.swing.fixture.JTextComponentFixture;
import org.assertj.swing.timing.Condition;
import org.assertj.swing.timing.Pause;
import org.junit.jupiter.api.io.TempDir;

import static org.assertj.swing.core.matcher.JButtonMatcher.withText;

/**
 * Starts PRLG once per test class (each class runs in a JVM of its own) and drives it as a user
 * does: its buttons, menus, file choosers and dialogs.
 */
abstract class GuiTest {

    static Robot robot;
    static FrameFixture window;
    static MyApp app;

    @TempDir
    static Path dir;

    static void start() {
        robot = BasicRobot.robotWithNewAwtHierarchy();
        PRLG.main(new String[0]);
        window = WindowFinder.findFrame(MyApp.class).withTimeout(20000).using(robot);
        app = (MyApp) window.target();
        // wide enough to show the Reverse Lists button beside Randomize
        window.resizeWidthTo(1500);
        robot.waitForIdle();
    }

    /** Answers the modal dialog with this title and returns its message. */
    static String answer(String title, String button) {
        DialogFixture d = WindowFinder.findDialog(new GenericTypeMatcher<JDialog>(JDialog.class) {
            @Override
            protected boolean isMatching(JDialog dialog) {
                return title.equals(dialog.getTitle()) && dialog.isShowing();
            }
        }).withTimeout(120000).using(robot);
        String message = String.valueOf(d.optionPane().target().getMessage());
        d.button(withText(button)).click();
        afterModal();
        return message;
    }

    /** Waits until the load, generate and write threads end, or one of them asks in a dialog. */
    static void settle() {
        robot.waitForIdle();
        Pause.pause(new Condition("the program to finish its task") {
            @Override
            public boolean test() {
                return Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof JDialog && w.isShowing())
                        || Thread.getAllStackTraces().keySet().stream().noneMatch(
                                t -> t instanceof LoadThread || t instanceof GenerateThread || t instanceof WriteThread);
            }
        }, 120000);
        robot.waitForIdle();
    }

    /** The action goes on once its modal dialog has closed: give it time to start its thread. */
    static void afterModal() {
        robot.waitForIdle();
        Pause.pause(300);
        settle();
    }

    static void click(String button) {
        window.button(withText(button)).click();
        settle();
    }

    static void menu(String... path) {
        window.menuItemWithPath(path).click();
        settle();
    }

    static String info() {
        return GuiActionRunner.execute(() -> app.feedbackTextArea.getText());
    }

    /** Clears the Info area, runs this Generate item and returns what it printed. */
    static String shown(String generateItem) {
        menu("Generate", "Clear Info Window");
        menu("Generate", generateItem);
        return info();
    }

    static String listCount() {
        return GuiActionRunner.execute(() -> app.tfLists.getText());
    }

    static Path write(String name, String... lines) throws IOException {
        return Files.write(dir.resolve(name), Arrays.asList(lines));
    }

    /** The stimulus file of most tests: 8 rows, cond A,A,B,B,A,B,A,B. */
    static Path stim() throws IOException {
        return write("stim.txt", "word\tcond\tlen", "house\tA\tshort", "table\tA\tlong", "chair\tB\tshort",
                "lamp\tB\tlong", "door\tA\tshort", "book\tB\tlong", "pen\tA\tshort", "cup\tB\tlong");
    }

    /** Column Separator and Header as given, then Select File with the UTF-8 encoding. */
    static void load(Path file, String separator, boolean header) {
        new JComboBoxFixture(robot, app.cbSeparator).selectItem(separator);
        new JCheckBoxFixture(robot, app.cHeader).check(header);
        window.button(withText("Select File")).click();
        choose(file, "UTF-8");
    }

    /** Picks the file in the open file chooser, and the encoding where it has an encoding box. */
    static void choose(Path file, String encoding) {
        JFileChooserFixture fc = JFileChooserFinder.findFileChooser().withTimeout(20000).using(robot);
        if (encoding != null) {
            Container box = (Container) fc.target().getAccessory();
            new JComboBoxFixture(robot, robot.finder().findByType(box, JComboBox.class)).selectItem(encoding);
        }
        GuiActionRunner.execute(() -> fc.target().setSelectedFile(file.toFile()));
        fc.approve();
        afterModal();
    }

    static void addConstraint(int nback, String column, int nsame) {
        new JComboBoxFixture(robot, app.cbNback).selectItem(Integer.toString(nback));
        new JComboBoxFixture(robot, app.cbColumn).selectItem(column);
        new JComboBoxFixture(robot, app.cbSame).selectItem(Integer.toString(nsame));
        click("Add Constraint");
    }

    static void addEqualSD(int nback, String column) {
        new JComboBoxFixture(robot, app.cb_SD_Nback).selectItem(Integer.toString(nback));
        new JComboBoxFixture(robot, app.cb_SD_Column).selectItem(column);
        click("Add Equal SD");
    }

    static void randomize(int lists) {
        new JTextComponentFixture(robot, app.fNrOfLists).setText(Integer.toString(lists));
        click("Randomize");
    }

    /** Show, then the given column of each list that the Info area prints. */
    static List<List<String>> shownLists(String column) {
        menu("Generate", "Clear Info Window");
        click("Show");
        List<List<String>> lists = new ArrayList<>();
        List<String> list = null;
        int col = -1;
        for (String line : info().split("\\R")) {
            if (line.startsWith("List: ")) {
                list = null;
                col = -2;
            } else if (col == -2) {
                col = Arrays.asList(line.split("\t")).indexOf(column);
                list = new ArrayList<>();
                lists.add(list);
            } else if (list != null && !line.isEmpty()) {
                list.add(line.split("\t")[col]);
            }
        }
        return lists;
    }
}
