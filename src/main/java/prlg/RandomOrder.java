/*
 * Holds one generated ordering of stimulus items as a list of rows, each row a separate copy of a
 * Stimuli item, so edits here leave the Stimuli rows untouched. Named columns are looked up in the
 * Stimuli, so rows must keep the Stimuli column layout. Callers build an order from item indices,
 * may swap or reverse rows, test it with checkConstraint and checkConstraintSD, fill
 * Same/Different columns, then display or write it. Two orders are equal when their itemNr columns
 * match row by row.
 */
package prlg;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * RandomOrder
 *
 */
public class RandomOrder {

    MyApp theApp;

    /**
     * Stimuli
     */
    Stimuli theStimuli;
    /**
     * List Array
     */
    List<List<String>> theRandomOrder;

    /**
     * Named after the Stimuli class, not this one; the constructor adds the application's log file
     * handler to it.
     */
    static final Logger LOGGER = Logger.getLogger(Stimuli.class.getName());

    public RandomOrder(MyApp app, Stimuli stim, List<String> order) {

        // Get logger
        Handler[] handlers = PRLG.LOGGER.getHandlers();
        // Finds the first FileHandler on the application logger; main adds one only when the log
        // file could be opened.
        int fileHandlerNr = -1;
        for (int h = 0; h < handlers.length; h++) {
            if (handlers[h] instanceof FileHandler) {
                fileHandlerNr = h;
                break;
            }
        }
        if (fileHandlerNr != -1) {

            FileHandler f = (FileHandler) handlers[fileHandlerNr];
            // Added once, since every new order and copy comes through here.
            if (!Arrays.asList(LOGGER.getHandlers()).contains(f)) {
                LOGGER.addHandler(f);
            }
        } else {
            System.err.println("Error: No filehandler");
        }

        this.theApp = app;
        this.theStimuli = stim;
        // The stimuli must be set before this call, because orderToList reads rows from them.
        this.orderToList(order);
    }

    public MyApp getApp() {
        return this.theApp;
    }

    public Stimuli getStimuli() {
        return this.theStimuli;
    }

    /**
     * constructor for copying a RandomOrder
     *
     * @param ro
     */
    public RandomOrder(RandomOrder ro) {
        // Rebuilds from the zero-based indices of getItemOrder, so the copy gets fresh row lists
        // and edits to one order's rows do not reach the other.
        this(ro.getApp(), ro.getStimuli(), ro.getItemOrder());
    }

    /**
     * Check whether to items from another list are equal to each other.
     *
     * @param object
     * @return
     */
    @Override
    public boolean equals(Object object) {
        // Compares only itemNr values; other columns, such as filled Same/Different labels, are
        // ignored.
        return (object instanceof RandomOrder
                && checkItemNrs((RandomOrder) object));
    }

    @Override
    public int hashCode() {
        int hash = 5;
        // Covers the itemNr column only, as equals does.
        hash = 41 * hash + Objects.hashCode(getColumn("itemNr"));
        return hash;
    }

    /**
     * getTheRandomOrder
     *
     * @return
     */
    public final List<List<String>> getTheRandomOrder() {
        return theRandomOrder;
    }

    /**
     * Check whether to items from another list are equal to each other.
     *
     * @param ro
     * @return
     */
    public final boolean checkItemNrs(RandomOrder ro) {
        // Walks this order's rows and compares each itemNr cell with the same row of the other
        // order, stopping at the first mismatch. The loop length comes from this order, so the
        // other order needs at least as many rows.
        boolean same = true;
        String s1, s2;
        List<String> row1, row2;
        int c = theStimuli.getColumnNumber("itemNr");
        List<List<String>> r = ro.getRandomOrder();
        int total = theRandomOrder.size();
        for (int n = 0; n < total; n++) {
            row1 = theRandomOrder.get(n);
            row2 = r.get(n);
            s1 = row1.get(c);
            s2 = row2.get(c);
            if (!s1.equals(s2)) {
                same = false;
                break;
            }
        }
        return same;
    }

    /**
     * orderToList
     *
     * @param order
     */
    public final void orderToList(List<String> order) {

        List<String> theItemRowList, copy;
        int n;
        // new List
        theRandomOrder = new ArrayList<>();
        // Each entry is an item index parsed as an int; a non-numeric entry throws
        // NumberFormatException. Duplicate indices give duplicate rows, each its own copy.
        for (String iStr : order) {
            n = Integer.parseInt(iStr);
            // Retrieve row
            theItemRowList = theStimuli.getItem(n);
            // Make a copy and add to List
            copy = new ArrayList<>(theItemRowList);
            theRandomOrder.add(copy);
        }
    }

    /**
     * getItemOrder
     *
     * @return
     */
    public List<String> getItemOrder() {
        // Turns each row's itemNr into the index form that orderToList takes, so itemNr 3 becomes
        // 2; the column must hold integers.
        List<String> column = new ArrayList<>();
        int n;
        int colNumber = theStimuli.getColumnNumber("itemNr");
        for (List<String> row : theRandomOrder) {
            String element = row.get(colNumber);
            // Subtract 1 from Nr, because the first item has ItemNr=1 !!
            n = Integer.parseInt(element) - 1;
            column.add(Integer.toString(n));
        }
        return column;
    }

    /**
     * getRandomOrder
     *
     * @return
     */
    public List<List<String>> getRandomOrder() {
        return theRandomOrder;

    }

    /**
     * numberOfItems
     *
     * @return
     */
    public final int numberOfItems() {
        return theRandomOrder.size();
    }

    /**
     * getNrOfColumns
     *
     * @return
     */
    public final int getNrOfColumns() {
        // Uses the width of the first row; an empty order reports 0 columns.
        int n = 0;
        if (theRandomOrder.size() > 0) {
            List<String> row = theRandomOrder.get(0);
            n = row.size();
        }
        return n;
    }

    /**
     * getCell
     *
     * @param itemNr
     * @param colNr
     * @return
     */
    public final String getCell(int itemNr, int colNr) {
        // Both indices are zero-based positions in this order, not itemNr values.
        return theRandomOrder.get(itemNr).get(colNr);
    }

    /**
     * Find the range of the string values in a column
     *
     * @param columnNr
     * @return
     */
    public final List<String> findRange(int columnNr) {

        // Collects the distinct values of a column in order of first appearance, so A, B, A, C
        // gives [A, B, C]. The class of the first value decides how later values are handled, and
        // values of another class are skipped.
        Class itemClass = null;
        int n = 0;
        List<String> range = new ArrayList<>();
        for (List<String> row : theRandomOrder) {
            Object item = row.get(columnNr);
            if (n == 0) {
                // First time
                itemClass = item.getClass();
                if (itemClass == Integer.class) {
                    // TODO
                } else if (itemClass == String.class) {
                    if (!range.contains((String) item)) {
                        range.add((String) item);
                    }
                }
            } else // next times
            {
                if ((itemClass == item.getClass())) {
                    if (itemClass == Integer.class) {
                        // TODO
                    } else if (itemClass == String.class) {
                        if (!range.contains((String) item)) {
                            range.add((String) item);
                        }
                    } else {
                        // Other class: problem
                        LOGGER.log(Level.SEVERE, "Error, different classes in column {0}"
                                + " on row {1}", new Object[]{columnNr, n});
                    }
                }
            }
            n++;
        }

        return range;
    }

    /**
     * Update Same/Differet column
     *
     * @param c
     */
    public final void updateSameDifferentColumn(Constraint c) {
        // Writes into the column named by getLabelSameDifferent, which must exist in the Stimuli
        // layout. The first nBack rows are marked Different; each later row is Same when its
        // watched column equals that of the row nBack before it. Example with nBack 2 and values
        // A, B, A, C: Different, Different, Same, Different.
        int cnt;
        int length = theRandomOrder.size();
        String previous, current;
        int sd = 0;
        String colName = c.getLabelSameDifferent();
        sd = theStimuli.getColumnNumber(colName);
        // The n-back items are different
        for (cnt = 0; cnt < c.nBack; cnt++) {
            theRandomOrder.get(cnt).set(sd, "Different");
        }
        for (cnt = c.nBack; cnt < length; cnt++) {
            previous = theRandomOrder.get(cnt - c.nBack).get(c.column);
            current = theRandomOrder.get(cnt).get(c.column);
            if (previous.equals(current)) {
                theRandomOrder.get(cnt).set(sd, "Same");
            } else {
                theRandomOrder.get(cnt).set(sd, "Different");
            }
        }
    }

    /**
     * getColumn
     *
     * @param label
     * @return
     */
    public final List<String> getColumn(String label) {
        List<String> column = new ArrayList<>();
        int colNumber = theStimuli.getColumnNumber(label);
        for (List<String> row : theRandomOrder) {
            String element = row.get(colNumber);
            column.add(element);
        }
        return column;
    }

    /**
     * removeColumn
     *
     * @param label
     */
    public final void removeColumn(String label) {
        // The index comes from the Stimuli, which this method does not change; removing the cell
        // from the row copies shifts later columns left in this order only.
        int index = theStimuli.getColumnNumber(label);
        if (index != -1) {
            ListIterator<List<String>> i = theRandomOrder.listIterator();
            while (i.hasNext()) {
                List<String> row = i.next();
                row.remove(index);
            }
        } else {
            LOGGER.log(Level.SEVERE, "Column {0} not found.", label);
        }
    }

    /**
     * reverseOrder
     */
    public final void reverseOrder() {
        // Reverses the row sequence in place; the contents of each row are unchanged.
        Collections.reverse(theRandomOrder);
    }

    /**
     * swap two rows in the list
     *
     * @param r1
     * @param r2
     */
    public final void swap(int r1, int r2) {
        // Exchanges the row references, so each row keeps its cells; indices are zero-based.
        List<String> row1, row2;
        row1 = theRandomOrder.get(r1);
        row2 = theRandomOrder.get(r2);
        theRandomOrder.set(r1, row2);
        theRandomOrder.set(r2, row1);
    }

    /**
     * Check the contraints
     *
     * @param c
     * @param thread
     * @return
     */
    public final int checkConstraint(Constraint c, GenerateThread thread) {
        // Scans the watched column from row nBack on, comparing each row with the row nBack before
        // it; sameCounter counts consecutive matches and returns to 1 on a mismatch. Returns the
        // index of the first row where the count exceeds nSame, or -1 when none does or the thread
        // asks to stop; the thread must not be null.
        int cnt;
        boolean problemWithConstraint = false;
        int length = theRandomOrder.size();
        int sameCounter = 1;
        // Item 0
        cnt = 0;
        String previous = this.getCell(cnt, c.column);
        cnt = c.nBack;
        while ((cnt < length) && !problemWithConstraint && !thread.doIhaveToStop()) {
            String current = this.getCell(cnt, c.column);
            if (previous.equals(current)) {
                // Items are the same
                sameCounter++;
            } else {
                // Items are different
                sameCounter = 1;
            }
            // Trace with nBack 1, nSame 2 and values A, A, A, B: row 1 matches (count 2, allowed),
            // row 2 matches (count 3, too many), so 2 is returned.
            if (sameCounter <= c.nSame) {
                cnt++;
                // Moves the comparison partner along, to the row nBack before the new cnt.
                previous = this.getCell(cnt - c.nBack, c.column);
            } else {
                problemWithConstraint = true;
            }
        }
        // Process identified problem
        if (problemWithConstraint) {
            return cnt;
        } else {
            return -1;
        }
    }

    /**
     * Check the contraints of the Same/Differerent scores
     *
     * @param c
     * @param thread
     * @return
     */
    public final int checkConstraintSD(Constraint c, GenerateThread thread) {
        // Counts Same and Different labels in the Same/Different column; other values count for
        // neither. Returns 0 when they are balanced, -1 when Different outnumbers Same and 1 when
        // Same outnumbers Different, so 3 Same and 5 Different gives -1. It does not poll the
        // thread.
        int sameCnt = 0, diffCnt = 0;
        String colName = c.getLabelSameDifferent();
        int sd = theStimuli.getColumnNumber(colName);
        int returnValue = -2;
        for (List<String> r : theRandomOrder) {
            String element = r.get(sd);
            if (element.equals("Same")) {
                sameCnt++;
            } else if (element.equals("Different")) {
                diffCnt++;
            }
        }
        if (sameCnt == diffCnt) {
            returnValue = 0;
        } else if (sameCnt < diffCnt) {
            returnValue = -1;
        } else if (sameCnt > diffCnt) {
            returnValue = 1;
        }
        return returnValue;
    }

    /**
     * Return String representation of the list for display
     *
     * @return
     */
    public final String showList() {
        // Writes one line per row with cells separated by tabs, then one extra line ending, so
        // consecutive lists are separated by a blank line.
        StringBuilder sb = new StringBuilder();
        int cn;
        for (List<String> r : theRandomOrder) {
            cn = 0;
            for (String e : r) {
                if (cn == 0) {
                    sb.append(e);
                } else {
                    sb.append("\t").append(e);
                }
                cn++;
            }
            sb.append(theApp.NEWLINE);
        }
        sb.append(theApp.NEWLINE);
        return sb.toString();
    }

    /**
     * writeOrder
     *
     * @param stream
     * @param n
     * @param write_separator
     */
    public final void writeOrder(PrintStream stream, int n, String write_separator) {
        // Each output line is the 1-based row number, every cell, then the 1-based list number n +
        // 1, all joined by write_separator. Example: a first row [3, cat] with n 0 and a comma
        // separator gives 1,3,cat,1.
        int cn = 0;
        for (List<String> row : theRandomOrder) {
            stream.print(cn + 1);
            for (String e : row) {
                stream.print(write_separator);
                stream.print(e);
            }
            stream.print(write_separator);
            stream.println(n + 1);
            cn++;
        }
    }


}
