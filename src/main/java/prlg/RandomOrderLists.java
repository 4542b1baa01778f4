/*
 * Holds the random item orders generated for the loaded stimuli, the constraints those orders must
 * meet, and the text reports built from them. generate draws a random permutation with
 * randomOrderList and wraps it in a RandomOrder. It recomputes the Same/Different columns for
 * EQUAL_LEVELS constraints, then repairs the order one failing constraint at a time, using swap
 * for MAX_SAME and swap_SD for EQUAL_LEVELS. An order is stored in allRandomOrders only once it
 * meets every constraint and equals no stored order. reverseAllLists adds reversed copies that
 * already pass, and the report and write methods only read allRandomOrders. Every random draw goes
 * through the generator selected in PRLG.random_generator.
 */
package prlg;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;

import javax.swing.JOptionPane;

/**
 * Class containing the RandomOrder objects.
 *
 */
public class RandomOrderLists {

    /**
     * Supplies the NEWLINE text used in every report and receives list-count updates from
     * reverseAllLists.
     */
    MyApp theApp;
    Stimuli theStimuli;

    /**
     * One list of distinct levels per column, taken from the first stored order; stays null until
     * findRange runs.
     */
    List<List<String>> columnRange;
    /**
     * Accepted orders in the order they were added; duplicate checks here rely on RandomOrder
     * equality.
     */
    List<RandomOrder> allRandomOrders;

    /**
     * Constraints checked in list order by generate and reverseAllLists; the first failing one
     * decides the repair.
     */
    List<Constraint> constraintsList;

    /**
     * Character-class pattern paired with write_separator; setSeparator always changes the two
     * together.
     */
    String separator = "[ ]";

    /**
     * Text placed between fields when an order is written out.
     */
    String write_separator = "\t";

    public RandomOrderLists(MyApp app, Stimuli stim) {

        // Share main log (txt) file handler
        Handler[] handlers = PRLG.LOGGER.getHandlers();
        // Stays -1 when PRLG.LOGGER has no FileHandler; otherwise holds the index of the first one
        // found.
        int fileHandlerNr = -1;
        for (int h = 0; h < handlers.length; h++) {
            if (handlers[h] instanceof FileHandler) {
                fileHandlerNr = h;
                break;
            }
        }
        if (fileHandlerNr != -1) {
            FileHandler f = (FileHandler) handlers[fileHandlerNr];
            // Added once, since a new RandomOrderLists is made for each loaded file.
            if (!Arrays.asList(Stimuli.LOGGER.getHandlers()).contains(f)) {
                // After this, Stimuli.LOGGER messages (including those logged by this class) also
                // go to the main log file.
                Stimuli.LOGGER.addHandler(f);
            }
        } else {
            // Construction still continues; Stimuli.LOGGER simply keeps its existing handlers.
            System.err.println("Error: No filehandler");
        }

        theApp = app;
        theStimuli = stim;

        // Reached only after the handler sharing, so a new instance starts with no orders, no
        // constraints and no column range.
        init();
    }

    public final void init() {
        allRandomOrders = new ArrayList<>();
        constraintsList = new ArrayList<>();
        // Forces findRange to run again before getColumnRange returns anything other than null.
        columnRange = null;
    }

    public final void removeAllOrders() {
        // Clears the generated orders but keeps the constraints, so the next generate run uses the
        // same rules.
        allRandomOrders = new ArrayList<>();
    }

    public final int getNumberOfLists() {
        return allRandomOrders.size();
    }

    public final List<RandomOrder> getAllRandomOrders() {
        return allRandomOrders;
    }

    public List<Constraint> getConstraints() {
        return constraintsList;
    }

    public boolean addConstraint(Constraint c) {
        // Duplicate detection uses Constraint.equals, so adding an equal constraint a second time
        // returns false and changes nothing.
        if (!constraintsList.contains(c)) {
            constraintsList.add(c);
            return true;
        } else {
            return false;
        }
    }

    public void removeConstraint(Constraint c) {
        constraintsList.remove(c);
    }

    /**
     * Get all constraints as string.
     *
     * @return Constraints string
     */
    public String showConstraints() {
        StringBuilder sb = new StringBuilder();
        // With no constraints no heading is written, and the result is an empty string.
        if (constraintsList.size() > 0) {
            sb.append("Constraints:").append(theApp.NEWLINE);
        }

        for (Constraint c : constraintsList) {
            sb.append("nBack: ").append(c.nBack);
            sb.append(", column: ").append(theStimuli.getColumnName(c.column));
            sb.append(", nSame: ").append(c.nSame);
            sb.append(theApp.NEWLINE);
        }

        return sb.toString();
    }

    public void resetConstraints() {

        // Remove added Equal_Levels columns from the stimulus header and columns list
        for (Constraint c : constraintsList) {
            // Only EQUAL_LEVELS constraints added a derived Same/Different column, so only those
            // have a column to remove.
            if (c.theType == Constraint.Type.EQUAL_LEVELS) {
                String label = c.getLabelSameDifferent();
                theStimuli.removeColumn(label);

                // Removes the first occurrence of the label from the header and writes the header
                // back, keeping the header in step with the removed column.
                List<String> h = theStimuli.getHeader();
                int i = h.indexOf(label);
                if (i != -1) {
                    h.remove(i);
                }
                theStimuli.setHeader(h);

            }
        }

        // Cleared only after the loop, because the loop reads each constraint's label before it is
        // discarded.
        constraintsList.clear();
    }

    public final List getColumnRange() {
        return columnRange;
    }

    public final String findRange() {
        StringBuilder sb = new StringBuilder();
        columnRange = new ArrayList<>();

        // All lists should have the same levels, so we only find for the first list
        RandomOrder ro = allRandomOrders.get(0);

        int nColumns = ro.getNrOfColumns();
        sb.append("Column levels: ").append(theApp.NEWLINE);
        // Each pass appends one column's levels to columnRange, so index c in columnRange matches
        // column c of the stimuli.
        for (int c = 0; c < nColumns; c++) {
            sb.append(theStimuli.getColumnName(c)).append(": ");
            List<String> rangeList = ro.findRange(c);
            columnRange.add(rangeList);

            String range = rangeList.toString();
            sb.append(range);

            int size = rangeList.size();
            sb.append(", levels: ").append(size);
            sb.append(theApp.NEWLINE);
        }

        return sb.toString();
    }

    public final void setSeparator(String s) {

        // Any other name leaves both separators unchanged; "Tab or Space" accepts either character
        // but writes a tab.
        switch (s) {
            case "Space":
                separator = "[ ]";
                write_separator = " ";
                break;
            case "Tab":
                separator = "[\t]";
                write_separator = "\t";
                break;
            case "Comma":
                separator = "[,]";
                write_separator = ",";
                break;
            case "Tab or Space":
                separator = "[ \t]";
                write_separator = "\t";
                break;
            default:
                break;
        }
    }

    /**
     * f(n) = n!
     *
     */
    public final long factorial(long n) {
        // Recursion ends at n == 1, for example factorial(4) = 4 * 3 * 2 * 1 = 24; above 20 the
        // product no longer fits in a long.
        if (n == 1) {
            return 1;
        } else {
            return (n * factorial(n - 1));
        }
    }

    /**
     * The main generate method
     *
     * @return boolean
     */
    public final boolean generate(GenerateThread thread) {

        // Becomes true only when the current candidate meets every constraint and equals no stored
        // order, which ends both loops.
        boolean orderOk = false;
        List<String> order = null;
        int p = -1;
        int orderCnt = 0;
        int swapCnt = 0;
        // Limits the repair attempts spent on one candidate; once swapCnt reaches this value the
        // inner loop stops and the outer loop draws a fresh random order.
        final int maxPermutations = 5040; // 7! factorial
        // After more than this many candidate orders, the user is warned and generation stops
        // without storing anything.
        final int maxOrderCnt = 1000;
        RandomOrder ro = null;
        // Result of checkConstraintSD: 0 means met, -1 means more Same rows are needed and 1 means
        // fewer, as the switch further down interprets it.
        int sdCheck = 0;

        // See if there are Same - Different constraints
        List<Constraint> cToUpdate = new ArrayList<>();
        // Collects the EQUAL_LEVELS constraints once, since each new candidate needs their
        // Same/Different columns computed before any check.
        for (Constraint c : constraintsList) {
            if (c.theType == Constraint.Type.EQUAL_LEVELS) {
                cToUpdate.add(c);
            }
        }

        boolean stop = false;
        // Each pass builds one candidate order; the loop ends on success, on a stop request from
        // the thread, or when the candidate limit is exceeded.
        while (!orderOk && !thread.doIhaveToStop() && !stop) {

            orderOk = false;
            // Allows one Same/Different recomputation per repair pass, so a column changed by the
            // previous swap is refreshed before it is checked.
            boolean updateSD = true;

            // A randomly created list
            order = randomOrderList();

            ro = new RandomOrder(theApp, theStimuli, order);
            orderCnt++;

            // Always calc same columns after list creation 
            for (Constraint c : cToUpdate) {
                ro.updateSameDifferentColumn(c);
            }

            // A candidate equal to a stored order gets no repairs; it still counts toward orderCnt
            // and the next pass draws again.
            if (!allRandomOrders.contains(ro)) {

                swapCnt = 0;

                while (!orderOk && !thread.doIhaveToStop() && swapCnt < maxPermutations) {

                    // Remembers which EQUAL_LEVELS constraint failed, so swap_SD repairs that
                    // constraint and not another.
                    Constraint theConstraint = null;

                    // Check for constraints and update the different columns if neccessary
                    for (Constraint c : constraintsList) {
                        // Check for constraint
                        if (c.theType == Constraint.Type.MAX_SAME) {

                            // Check for constraint
                            p = ro.checkConstraint(c, thread);

                            // -1 means this MAX_SAME constraint holds; any other value is the
                            // position to swap, and the scan stops at the break below.
                            if (p == -1) {
                                continue;
                            }
                        } else {
                            // Constraint types other than MAX_SAME and EQUAL_LEVELS are skipped
                            // and never block acceptance.
                            if (c.theType != Constraint.Type.EQUAL_LEVELS) {
                                continue;
                            }

                            // Only the first EQUAL_LEVELS constraint reached in a pass is
                            // recomputed here; the rest keep the columns computed when the
                            // candidate was made or by swap_SD.
                            if (updateSD) {
                                ro.updateSameDifferentColumn(c);
                                updateSD = false;
                            }

                            sdCheck = ro.checkConstraintSD(c, thread);

                            if (sdCheck == 0) {
                                // SD constraint met
                                p = -1;
                                continue;
                            } else {
                                // p = -2 marks a Same/Different failure, which cannot be mistaken
                                // for a position (0 or more) or for "met" (-1).
                                theConstraint = c;
                                p = -2;
                            }
                        }

                        // Request for the swap if required
                        break;
                    }

                    // Swap two items to meet a constraint
                    if (p > -1) {
                        // Every repair counts toward maxPermutations, whichever constraint caused
                        // it.
                        swapCnt++;
                        orderOk = false;
                        // The order of items has changed, so updateSD is set again and the
                        // Same/Different column is recomputed in the next pass.
                        ro = swap(ro, p);
                        updateSD = true;
                    }

                    if (p == -2) {
                        swapCnt++;
                        orderOk = false;
                        // sdCheck still holds the value from the failing constraint, because the
                        // scan stopped at that constraint.
                        switch (sdCheck) {
                            case -1:
                                // Increase same
                                ro = swap_SD(ro, theConstraint, true);
                                break;
                            case 1:
                                // Decrease same (increase different)
                                ro = swap_SD(ro, theConstraint, false);
                                break;
                            default:
                                Stimuli.LOGGER.log(Level.INFO, "Unknown sdCheck");
                                break;
                        }
                    }

                    if (p == -1) {

                        // An order that meets every constraint but equals a stored one is not
                        // accepted, and the attempt counts toward maxPermutations.
                        if (allRandomOrders.contains(ro)) {
                            swapCnt++;
                        } else {
                            orderOk = true;
                            break;
                        }
                    }
                }
            }

            // Checked after each candidate, so at most maxOrderCnt + 1 candidates are tried before
            // giving up.
            if (orderCnt > maxOrderCnt) {
                Object[] options = {"Ok"};
                JOptionPane.showOptionDialog(null, "Unable to find a random order! Change constraints.", "", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
                stop = true;
            }
        }

        // The order is stored only on success, so a stopped or failed run leaves allRandomOrders
        // unchanged and returns false.
        if (!thread.doIhaveToStop() && orderOk && !stop) {
            allRandomOrders.add(ro);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reverse all lists and store them as new lists
     *
     * @param t
     */
    public final void reverseAllLists(GenerateThread t) {
        // total is fixed before the loop, so reversed copies appended during the loop are not
        // reversed again.
        int r = 0;
        int total = getNumberOfLists();
        int newCnt = 0;

        // See if there are Same - Different SD constraints
        List<Constraint> cToUpdate = new ArrayList<>();
        for (Constraint c : constraintsList) {
            if (c.theType == Constraint.Type.EQUAL_LEVELS) {
                cToUpdate.add(c);
            }
        }

        // Run for all current lists
        while (r < total) {

            RandomOrder ro = allRandomOrders.get(r);
            RandomOrder copy = new RandomOrder(ro);
            // reverseOrder is called on the object built from ro, not on ro itself.
            copy.reverseOrder();

            // Always calc same columns after list creation
            if (cToUpdate.size() > 0) {
                for (Constraint c : cToUpdate) {
                    copy.updateSameDifferentColumn(c);
                }
            }

            if (!allRandomOrders.contains(copy)) {

                // Unlike generate, no repairs are made: a reversed copy is kept only if it already
                // meets every constraint.
                int p = -1;
                for (Constraint c : constraintsList) {
                    // Check for constraint
                    if (c.theType == Constraint.Type.MAX_SAME) {

                        p = copy.checkConstraint(c, t);

                        if (p == -1) {
                            continue;
                        }
                    } else {
                        if (c.theType != Constraint.Type.EQUAL_LEVELS) {
                            continue;
                        }

                        int sdCheck = copy.checkConstraintSD(c, t);

                        if (sdCheck == 0) {
                            // SD Constraint met
                            p = -1;
                            continue;
                        } else {
                            // With a known generator this gives a position of 0 or more, which
                            // only serves to mark the copy as failing.
                            p = getRandomNumber(copy.numberOfItems());
                        }
                    }

                    break;
                }

                if (p == -1) {
                    allRandomOrders.add(copy);
                    newCnt++;
                    // Reports the running number of lists, for example 5 originals and 2 accepted
                    // copies gives 7.
                    theApp.showListNr(total + newCnt);
                }
            }

            r++;
        }
    }

    private int getRandomNumber(int maxN) {
        int n = -1;

        // The result lies in 0..maxN-1; Java's nextInt throws IllegalArgumentException when maxN
        // is not positive, and an unknown generator leaves -1.
        switch (PRLG.random_generator) {
            case MERSENNE_TWISTER:
                n = (int) Math.floor(PRLG.twister_random_generator.raw() * maxN);
                break;
            case JAVA:
                n = PRLG.java_random_generator.nextInt(maxN);
                break;
            default:
                Stimuli.LOGGER.log(Level.SEVERE, "Unkown random generator");
                break;
        }

        return n;
    }

    /**
     * Swap two items with the same on a n, so we increase or decrease the same
     * column count.
     *
     * @param ro Random order
     * @param c The equal levels constraint
     * @param increaseSameCount Increase same col, decrease same col when false
     * @return The swapped random order
     */
    public final RandomOrder swap_SD(RandomOrder ro, Constraint c, boolean increaseSameCount) {
        // Find a possible swap item for the one that has a maximal same constraint
        int max = theStimuli.getNrOfItems() - c.nBack;
        // The different column nr
        int col = theStimuli.getColumnNumber(c.getLabelSameDifferent());
        // current is drawn as getRandomNumber(max) + nBack, so current - nBack is always a valid
        // index; with 10 items and nBack 2, max is 8, current is 2..9 and previous is 0..7.
        int current = -1;
        int previous = -1;

        // To gain a Same row, the code needs a row marked Different whose partner nBack earlier is
        // also Different, so it redraws until both conditions hold.
        if (increaseSameCount) {
            boolean differentPrev = false;
            while (!differentPrev) {

                boolean differentCur = false;
                while (!differentCur) {
                    // Don't find the first item
                    current = getRandomNumber(max) + c.nBack;

                    // We need to find an item that is different (different stimuli)
                    // So we can increase the same column count by swapping those two 
                    // items on previous
                    if (ro.getCell(current, col).equals("Different")) {
                        differentCur = true;
                    }
                }
                previous = current - c.nBack;

                if (ro.getCell(previous, col).equals("Different")) {
                    differentPrev = true;
                }
            }
        } else {
            // To lose a Same row, only the current row needs to be marked Same.
            boolean sameCur = false;
            while (!sameCur) {
                // Don't find the first item
                current = getRandomNumber(max) + c.nBack;

                if (ro.getCell(current, col).equals("Same")) {
                    sameCur = true;
                }
            }

            previous = current - c.nBack;
        }

        // Contents come from the constrained column c.column, not from the derived Same/Different
        // column col.
        String currentContent = ro.getCell(current, c.column);
        String previousContent = ro.getCell(previous, c.column);

        // Stays -1 if the while loop below never runs, that is, when the contents already match
        // (increase) or already differ (decrease).
        int swapNr = -1;
        if (increaseSameCount) {
            // Finds another position holding current's value; swapping it into previous puts equal
            // values nBack apart, e.g. current A, previous B: a position holding A is found and
            // moved into previous.
            while (!currentContent.equals(previousContent)) {
                swapNr = current;
                while (swapNr == current) {
                    swapNr = getRandomNumber(max) + c.nBack;

                }
                previousContent = ro.getCell(swapNr, c.column);

            }
        } else {
            // Finds another position whose value differs from current's, so moving it into
            // previous breaks the Same pair.
            while (currentContent.equals(previousContent)) {
                swapNr = current;
                while (swapNr == current) {
                    swapNr = getRandomNumber(max) + c.nBack;
                }
                previousContent = ro.getCell(swapNr, c.column);

            }
        }

        // Only previous and swapNr change places; current keeps its item, so the pair
        // current/previous is the one that changes.
        if (swapNr != -1) {
            ro.swap(previous, swapNr);
            // Two positions moved, so the Same/Different column must be recomputed before the next
            // check.
            ro.updateSameDifferentColumn(c);
        } else {
            Stimuli.LOGGER.log(Level.SEVERE, "Swap (-1) issue!");
        }

        return ro;
    }

    /**
     * This method uses the selected random generator to create a random
     * permutation of the item numbers 0...nrOfItems-1.
     *
     * @return A list of random item indices from 0 to nrOfItems-1.
     */
    public final List<String> randomOrderList() {

        // Builds a permutation by removing a randomly chosen remaining index each step, e.g. pool
        // [0,1,2] with draw 1 gives order [1] and pool [0,2].
        int length = theStimuli.getNrOfItems();

        List<String> copy = new ArrayList<>(length);
        List<String> order = new ArrayList<>(length);

        for (int n = 0; n < length; n++) {
            // Items are kept as index strings 0..n-1, which is the form RandomOrder is built from.
            copy.add(Integer.toString(n));
        }

        int p;

        switch (PRLG.random_generator) {
            case MERSENNE_TWISTER:
                // Using the Mersenne twister library
                while (length > 0) // until we have used all the elements in copy
                {
                    p = (int) (Math.floor(PRLG.twister_random_generator.raw() * (length)));
                    order.add(copy.get(p));
                    copy.remove(p);
                    // The shrinking pool size is both the loop condition and the range of the next
                    // draw, so every index is taken exactly once.
                    length = copy.size();
                }
                break;
            case JAVA:
                // Java's random
                while (length > 0) // until we have used all the elements in copy
                {
                    p = PRLG.java_random_generator.nextInt(length);
                    order.add(copy.get(p));
                    copy.remove(p);
                    length = copy.size();
                }
                break;
            default:
                // An unknown generator leaves the order empty.
                Stimuli.LOGGER.log(Level.SEVERE, "Unkown random generator");
                break;
        }

        return order;
    }

    /**
     * Swap a position on a random order with a new other random position.
     *
     * @param ro Random order
     * @param p1 Position to swap
     * @return List swapped
     */
    public final RandomOrder swap(RandomOrder ro, int p1) {
        // p2 starts equal to p1, so the loop draws at least once and repeats until a different
        // position comes up.
        int p2 = p1;

        // Make sure swapping never results in the same swapped order
        while (p2 == p1) {
            switch (PRLG.random_generator) {
                case MERSENNE_TWISTER:
                    p2 = (int) Math.floor(PRLG.twister_random_generator.raw() * ro.numberOfItems());
                    break;
                case JAVA:
                    p2 = PRLG.java_random_generator.nextInt(ro.numberOfItems());
                    break;
                default:
                    Stimuli.LOGGER.log(Level.SEVERE, "Unkown random generator");
                    break;
            }
        }

        // Changes ro in place; the return value is the same object that was passed in.
        ro.swap(p1, p2);

        // Return the swapped List
        return ro;
    }

    /**
     * All lists
     *
     * @return Random Lists
     */
    public final String showAllLists() {
        StringBuilder sb = new StringBuilder();

        sb.append("Number of generated lists: ").append(allRandomOrders.size());
        sb.append(theApp.NEWLINE);

        // Lists are numbered from 1 in the report, while allRandomOrders is indexed from 0.
        int t = 1;
        for (RandomOrder ro : allRandomOrders) {
            sb.append("List: ").append(t);
            sb.append(theApp.NEWLINE);

            sb.append(theStimuli.getHeaderStr()).append(theApp.NEWLINE);
            sb.append(ro.showList());

            t++;
        }

        return sb.toString();
    }

    public final void writeOrder(PrintStream stream, int listNr, List fillers, int blockSize, boolean headerUsed) {

        // The header line frames the stimulus header with a leading presNr and a trailing listNr,
        // joined by the current write separator.
        if (headerUsed) {
            stream.print("presNr"); // sequence number
            stream.print(write_separator);
            stream.print(theStimuli.getHeaderStr());
            stream.print(write_separator);
            stream.println("listNr");
        }
        // listNr is a zero-based index into allRandomOrders; an out-of-range value throws
        // IndexOutOfBoundsException.
        RandomOrder ro = allRandomOrders.get(listNr); // one list

        ro.writeOrder(stream, listNr, write_separator);

    }

    /**
     * The function that creates a matrix of the random orders and shows the
     * mean number that an item is presented
     *
     * @return Matrix string
     */
    public final String randomNumberMatrix() {
        StringBuilder sb = new StringBuilder();

        // The rows (lists)
        int rowLength = allRandomOrders.size();

        // The columns (items)
        int colLength = theStimuli.getNrOfItems();

        // Row r holds, for list r, the item number shown at each position.
        int[][] matrix = new int[rowLength][colLength];

        // Reset
        for (int r = 0; r < rowLength; r++) {
            for (int c = 0; c < colLength; c++) {
                matrix[r][c] = 0;
            }
        }

        int rCnt = 0;
        // Per-position sums of item numbers, later divided by the number of lists to give the mean
        // item number at each position.
        double[] elements = new double[colLength];

        // Reset
        for (int e = 0; e < colLength; e++) {
            elements[e] = 0;
        }

        for (RandomOrder ro : allRandomOrders) {

            // Relies on each order having an "itemNr" column of integer strings; any other text
            // makes parseInt throw NumberFormatException.
            List<String> itemColumn = ro.getColumn("itemNr");

            int cCnt = 0;
            for (String row1 : itemColumn) {

                int nn = Integer.parseInt(row1);
                matrix[rCnt][cCnt] = nn;
                elements[cCnt] += nn;

                cCnt++;
            }

            rCnt++;
        }

        sb.append("Number of lists: ").append(allRandomOrders.size()).append(theApp.NEWLINE);
        sb.append(theApp.NEWLINE);

        sb.append("Number order of each list:").append(theApp.NEWLINE);
        sb.append("ListNr").append("\t");
        for (int e = 0; e < colLength; e++) {
            if (e == 0) {
                sb.append(e + 1);
            } else {
                sb.append("\t").append(e + 1);
            }
        }
        sb.append(theApp.NEWLINE);

        for (int r = 0; r < rowLength; r++) {
            sb.append(r + 1).append("\t");

            for (int c = 0; c < colLength; c++) {
                if (c == 0) {
                    sb.append(matrix[r][c]);
                } else {
                    sb.append("\t").append(matrix[r][c]);
                }
            }

            sb.append(theApp.NEWLINE);
        }
        sb.append(theApp.NEWLINE);

        sb.append("Mean:");
        sb.append("\t");

        double tmean = 0;
        for (int c = 0; c < colLength; c++) {
            // With no lists this divides 0.0 by 0 and gives NaN.
            elements[c] = elements[c] / rowLength;

            tmean += elements[c];

            if (c == 0) {
                sb.append(MyApp.DF.format(elements[c]));
            } else {
                sb.append("\t").append(MyApp.DF.format(elements[c]));
            }
        }
        sb.append(theApp.NEWLINE);

        sb.append("Position mean:").append("\t");
        // Averages the per-position means; for items 0..3 each list sums to 6, so this is always
        // 1.5 whatever the orders.
        sb.append(MyApp.DF.format(tmean / colLength));

        return sb.toString();
    }

    /**
     * A matrix for all lists that shows how often Same is followed by Same,
     * etc.
     *
     * @return String for output
     */
    public String randomnessTableAllConditions() {

        StringBuilder sb = new StringBuilder();

        // Each header column gets a first-order table (neighbouring values) and then a
        // second-order table (values two positions apart).
        List<String> header = theStimuli.getHeader();

        // First order
        for (String label : header) {
            sb.append("1st order transition table: ");
            sb.append(label);
            sb.append(theApp.NEWLINE);

            sb.append(randomnessTableCondition(label, 1));
            sb.append(theApp.NEWLINE);
        }
        sb.append(theApp.NEWLINE);

        // Second order
        for (String label : header) {
            sb.append("2nd order transition table: ");
            sb.append(label);
            sb.append(theApp.NEWLINE);

            sb.append(randomnessTableCondition(label, 2));
            sb.append(theApp.NEWLINE);
        }

        return sb.toString();
    }

    public String randomnessTableCondition(String label, int nBack) {
        ArrayList<Integer> elements = new ArrayList<>();

        StringBuilder sb = new StringBuilder();

        // Row and column indices of the matrix follow this level list; a value missing from it
        // gives index -1 and an ArrayIndexOutOfBoundsException.
        List<String> rangeList = theStimuli.findRange(label);

        int size = rangeList.size();
        int[][] matrix = new int[size][size];

        // Reset
        for (int r = 0; r < size; r++) {
            for (int c = 0; c < size; c++) {
                matrix[r][c] = 0;
            }
        }

        for (RandomOrder ro : allRandomOrders) {

            // To store the tranistion between the items
            List<String> column = ro.getColumn(label);

            // The columns
            for (int n = nBack; n < column.size(); n++) {
                String element = column.get(n - nBack);
                int previous = rangeList.indexOf(element);

                element = column.get(n);
                int current = rangeList.indexOf(element);

                matrix[previous][current]++;
            }
        }

        sb.append("\t");
        for (int c = 0; c < rangeList.size(); c++) {
            sb.append(rangeList.get(c));
            sb.append("\t");
        }
        sb.append("\n");

        // The levels
        for (int r = 0; r < rangeList.size(); r++) {
            sb.append(rangeList.get(r));
            sb.append("\t");

            // The columns
            for (int c = 0; c < rangeList.size(); c++) {
                if (c == 0) {
                    sb.append(matrix[r][c]);
                } else {
                    sb.append("\t").append(matrix[r][c]);
                }

                // Every cell is collected, including zero cells, so the min, max and mean cover
                // the whole matrix.
                elements.add(matrix[r][c]);
            }
            sb.append("\n");
        }

        sb.append("\n");

        // Throws NoSuchElementException when the column has no levels, because elements is then
        // empty.
        int min = Collections.min(elements);
        int max = Collections.max(elements);
        int sum = 0;
        sum = elements.stream().reduce(sum, Integer::sum);
        // Integer division truncates, for example a sum of 7 over 4 cells reports a mean of 1.
        int mean = sum / elements.size();

        sb.append("Min:\t");
        sb.append(min);
        sb.append("\n");

        sb.append("Max:\t");
        sb.append(max);
        sb.append("\n");

        sb.append("Mean:\t");
        sb.append(mean);
        sb.append("\n");

        return sb.toString();
    }

}
