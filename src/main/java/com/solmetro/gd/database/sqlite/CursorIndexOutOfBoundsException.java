package com.solmetro.gd.database.sqlite;

/**
 * <p>Thrown when the index of the cursor is out of bounds</p>
 */
public class CursorIndexOutOfBoundsException extends IndexOutOfBoundsException {
    private static final long serialVersionUID = 8374118005314709713L;

    /**
     * Constructs an CursorIndexOutOfBoundsException.
     */
    public CursorIndexOutOfBoundsException(int index, int size) {
        // For example, index 5 with size 3 gives "Index 5 requested, with a size of 3".
        super("Index " + index + " requested, with a size of " + size);
    }
    
    public CursorIndexOutOfBoundsException(String error) {
        super(error);
    }

}
