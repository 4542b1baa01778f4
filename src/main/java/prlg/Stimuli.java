/*
 * Holds a table of stimulus rows, each a list of string cells, plus an optional header of column
 * labels, and offers parsing, column editing and summary reports over them. Text rows are split
 * with the regex chosen by setSeparator and trimmed before being appended. Header text is written
 * back with the matching write separator. Rows stay null until the first add, and init returns to
 * that state, so methods that read rows need at least one add first. Derived columns such as
 * Same/Different are appended to every row while their label is appended to the header.
 */
package prlg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Stimuli {

    /**
     * Supplies the NEWLINE text used when building the report strings.
     */
    MyApp theApp;
    private String stimulusFileName = "";
    /**
     * Rows in insertion order; null until the first add, so a non-null list always holds at least
     * one row, which nrOfColumns and findRange rely on when they read row 0.
     */
    private List<List<String>> theStimuli;
    private List<String> theHeader;
    /**
     * Distinct values per column, rebuilt by the no-argument findRange; null after init.
     */
    private List<List<String>> columnRange;
    private List<String> allRandomOrders;
    private ArrayList<Constraint> constraintsList;

    /**
     * Regex character class used to split incoming rows, while write_separator is the literal text
     * placed between header labels on output; setSeparator changes both together.
     */
    String separator = "[ ]";
    String write_separator = "\t";

    static final Logger LOGGER = Logger.getLogger(Stimuli.class.getName());

    
    public Stimuli(MyApp app) {
        // Add the file handler of the global logger to this logger.
        Handler[] handlers = PRLG.LOGGER.getHandlers();
        // Index of the first FileHandler on the shared PRLG logger, or -1 if it has none; only
        // that one handler is reused.
        int fileHandlerNr=-1;
        for (int h=0;h<handlers.length;h++) {
            if (handlers[h] instanceof FileHandler){
                fileHandlerNr=h;
                break;
            }
        }
        if (fileHandlerNr!=-1){
            FileHandler f=((FileHandler)(handlers[fileHandlerNr]));
            LOGGER.addHandler(f);
            LOGGER.log(Level.INFO, "Init");
        } else {
            System.err.println("Error: No filehandler");
        }

        theApp = app;
        // Creates the empty header list that hasHeader, setHeader(String) and getColumnName
        // dereference without null checks.
        init();
    }

    public final void init() {
        theHeader = new ArrayList<>();
        theStimuli=null;
        columnRange=null;
    }

    public void setFileName(String f) {
        stimulusFileName = f;
    }

    public String getFileName() {
        return stimulusFileName;
    }

    //convenience function
    public final int nrOfColumns() {
        if (theStimuli == null) {
            return 0;
        }
        // Width is taken from the first row only, assuming all rows are equally wide.
        return theStimuli.get(0).size();
    }

    public boolean hasHeader() {
        return (theHeader.size()>0);
    }

    public void setHeader(List<String> h) {
        // Stores the given list itself, so a later setHeader(String) or addColumn also changes the
        // caller's list.
        theHeader=h;
    }

    public void setHeader(String row) {
        theHeader.clear();
        // With the Space separator, "a b" gives labels [a, b]; unlike cells in add, labels are not
        // trimmed.
        theHeader.addAll(Arrays.asList(row.split(separator)));
    }

    public String getColumnName(int c) {
        // if header labels are not available, returns c+1
        if (theHeader.size()>0){
            // Throws if c is beyond the header length; the 1-based fallback applies only when no
            // header is set at all.
            return theHeader.get(c);
        } else {
            return Integer.toString(c+1);
        }
    }

    
    public int getColumnNumber(String label) {
        // Returns -1 when the label is absent; with duplicate labels the first wins.
        return theHeader.indexOf(label);
    }

    
    public final List<String> getHeader() {
        return theHeader;
    }

    public final int getHeaderColumns() {
        return theHeader.size();
    }

    public String getHeaderStr() {
        StringBuilder sb = new StringBuilder();
        int n = 0;

        for (String column : theHeader) {
            if (n==0){
                sb.append(column);
            } else {
                sb.append(write_separator).append(column);
            }
            n++;
        }
        return sb.toString();
    }

    public final boolean headerContains(String label){
        boolean found=false;
        
        for  (String s : theHeader){
            if (s.equals(label)){
                found=true;
                break;
            }
        }
        return found;
    }
  
    public final void add(String row) {
        List<String> r=new ArrayList<String>();
        String [] c=row.split(separator);
        // A line made only of separators splits to an empty array and is dropped; adjacent
        // separators still yield empty cells, so "a  b" with the Space separator gives [a, , b].
        if (c.length>0){
            for (String c1 : c) {
                r.add(c1.trim());
            }
            add(r);
        }
    }
    
    public final void add(List<String> row) {
        if (theStimuli==null) {
            theStimuli = new ArrayList<List<String>>();
        }
        // The list is stored as given, so addColumn later appends to that same list.
        theStimuli.add(row);
    }

    public List<String> getItem(int n) {
        return theStimuli.get(n);
    }

    public final void addColumn(String label, List<String> column) {
        int n = 0;

        // column needs at least one entry per row, matched by position, and rows must already
        // exist.
        for (List<String> row : theStimuli) {
            row.add(column.get(n));
            n++;
        }
        theHeader.add(label);
    }

    
    public final void removeColumn(String label) {
        int index=theHeader.indexOf(label);
        if (index!=-1){
            // index is an int, so List.remove(int) removes by position, dropping that column's
            // cell from every row.
            theStimuli.forEach(row -> row.remove(index));
        } else {
            LOGGER.log(Level.SEVERE, "Unable to remove column: {0} because it does not exist.", label);
        }

    }
    
    /**
     * Example with nBack 2 and column values A, B, A, C: rows 0 and 1 get Different, row 2 gets
     * Same (A equals row 0's A) and row 3 gets Different (C versus B).
     */
    public final void addSameDifferent(Constraint c) {
        List<String> column = new ArrayList<String>();

        //first nBack items are always different, so add them:
        for (int n = 0 ; n < c.nBack ; n++) {
            column.add("Different");
        }
        //then check the rest:
        String previous;
        String current;
        // Each row is compared with the row nBack places earlier in the constraint's column.
        for (int cnt = c.nBack; cnt < theStimuli.size(); cnt++) {
            previous = theStimuli.get(cnt-c.nBack).get(c.column);
            current = theStimuli.get(cnt).get(c.column);
            if (previous.equals(current)) {
                column.add("Same");
            } else {
                column.add("Different");
            }
        }

        addColumn(c.getLabelSameDifferent(), column);
    }
    
    public final void setSeparator(String s){
        // Unknown names leave both separators unchanged; Tab or Space splits on either character
        // but writes tabs.
        switch (s) {
            case "Space":
                separator ="[ ]";
                write_separator=" ";
                break;
            case "Tab":
                separator ="[\t]";  //in java, "\t" is ascii code for a tab
                write_separator="\t";
                break;
            case "Comma":
                separator ="[,]";
                write_separator=",";
                break;
            case "Tab or Space":
                separator ="[ \t]";
                write_separator="\t";
                break;
            default:
                break;
        }
    }  



    
    public final int getNrOfItems() {
        return theStimuli.size();
    }

    public final String findRange() {
        StringBuilder sb = new StringBuilder();
        String range;
        int size;
        columnRange = new ArrayList<List<String>>();
        // Throws if no row has been added yet.
        List<String> row = theStimuli.get(0);   //assume each row has same size, so just use first row
        sb.append("Levels in each column: ").append(theApp.NEWLINE);
        for (int c = 0; c < row.size(); c++) {
            sb.append(getColumnName(c)).append(":\t");
            // For column values x, y, x the report line reads "[x, y],\tlevels: 2".
            List<String> rangeList=findRange(c);
            columnRange.add(rangeList);
            range = rangeList.toString();
            sb.append(range);
            size = rangeList.size();
            sb.append(",\tlevels: ").append(size);
            sb.append(theApp.NEWLINE);
        }
        return sb.toString();
    }

     /**
      * Same distinct-value scan as findRange(int), with the column found by header label.
      */
     public final List<String> findRange(String label) {
        Class itemClass = null;
        int n = 0;
        // The label must be in the header; otherwise columnNr is -1 and row.get throws.
        int columnNr = theHeader.indexOf(label);
        List<String> range = new ArrayList<String>();

        for (List<String> row : theStimuli) {
            Object item = row.get(columnNr);
            if (n == 0) {
                itemClass = item.getClass();
                if (itemClass == Integer.class) {
                    // integers are not collected
                } else if (itemClass == String.class) {
                    if (!range.contains((String) item)) {
                        range.add((String) item);
                    }
                }
            } else {
                if (itemClass == item.getClass()) {
                    if (itemClass == Integer.class) {
                        // integers are not collected
                    } else if (itemClass == String.class) {
                        if (!range.contains((String) item)) {
                            range.add((String) item);
                        }
                    }
                } else {
                    LOGGER.log(Level.SEVERE, "Error, different classes in column {0} on row {1}", new Object[]{columnNr, n});
                }
            }
            n++;
        }
        return range;
    }
    
    /**
     * Collects the distinct cell values of one column in order of first appearance, using contains
     * to skip repeats.
     */
    public final List<String> findRange(int columnNr) {
        Class itemClass = null;
        int n = 0;
        List<String> range = new ArrayList<String>();

        for (List<String> row : theStimuli) {
            Object item = row.get(columnNr);
            if (n == 0) {
                itemClass = item.getClass();
                if (itemClass == Integer.class) {
                    // integers are not collected
                } else if (itemClass == String.class) {
                    if (!range.contains((String) item)) {
                        range.add((String) item);
                    }
                }
            } else {
                // Each cell's class is compared with the first row's; a mismatch is logged with
                // the 0-based row number n.
                if (itemClass == item.getClass()) {
                    if (itemClass == Integer.class) {
                        // integers are not collected
                    } else if (itemClass == String.class) {
                        if (!range.contains((String) item)) {
                            range.add((String) item);
                        }
                    }
                } else {
                    LOGGER.log(Level.SEVERE, "Error, different classes in column {0} on row {1}", new Object[]{columnNr, n});
                }
            }
            n++;
        }
        return range;
    }

    public String stimuliToString() {
        StringBuilder sb = new StringBuilder();
        for (List<String> row : theStimuli) {
            int n = 0;
            for (String e : row) {
                if (n==0){
                    sb.append(e);
                } else {
                    // Cells are joined with a tab whatever separator is set, and an extra NEWLINE
                    // follows the last row.
                    sb.append("\t").append(e);
                }
                n++;
            }
            sb.append(theApp.NEWLINE);
        }
        sb.append(theApp.NEWLINE);
        return sb.toString();
    }
}
