/*
 * Describes one rule for generated lists: the column it watches, how many rows back to compare,
 * the largest allowed run of matches, and whether it limits runs or balances Same/Different
 * labels. Equality ignores nSame, and the hash uses only nBack and column, so equal constraints
 * always hash alike.
 */
package prlg;

public class Constraint {

    /**
     * Constraint types
     */
    public static enum Type {

        MAX_SAME,
        EQUAL_LEVELS;
    }

    int nBack = 1;
    int column = -1;
    int nSame = -1;
    Type theType;

    public final void setFunction(Type t) {
        theType = t;
    }

    @Override
    public boolean equals(Object object) {
        return (object instanceof Constraint
                && (this.theType == ((Constraint) object).theType)
                && (this.nBack == ((Constraint) object).nBack)
                && (this.column == ((Constraint) object).column));
    }

    public Constraint(int nback, int col, int same, Constraint.Type t) {
        nBack = nback;
        column = col;
        nSame = same;
        theType = t;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 53 * hash + this.nBack;
        hash = 53 * hash + this.column;
        return hash;
    }

    /**
     * Gives the Same/Different column name for EQUAL_LEVELS; for example, nBack 2 yields
     * SameDifferent_2. Other types get an empty string.
     */
    public final String getLabelSameDifferent() {
        if (theType == Type.EQUAL_LEVELS) {
            return "SameDifferent_" + nBack;
        } else {
            return "";
        }
    }

}
