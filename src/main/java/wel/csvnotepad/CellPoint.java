package wel.csvnotepad;

/**
 * Utility class to address to cells in a spreadsheet.
 * This class provides a neet way to find reference within cells in
 * HashMaps and so on.
 * 
 * The point (0,0) is located in top-left corner.
 *  Y 
 * X x--------->
 *   |
 *   |   row (1,0)
 *   |
 *   V
 */
public class CellPoint implements Comparable {
	// x is row, y is col (from top-left)
	private int col, row;
	
	/**
	 * constructor with position
	 * 
	 * @param aRow row
	 * @param aCol col
	 */
	public CellPoint(int aRow, int aCol) {
		// The constructor takes row first, then column.
		row = aRow;
		col = aCol;
	}	
	
	/**
	 * gets col the value
	 * 
	 * @return col
	 */
	public int getCol() {
		return col;
	}

	/**
	 * gets row value
	 * 
	 * @return row
	 */
	public int getRow() {
		return row;
	}
	
	/**
	 * compares two cell points
	 * 
	 * @param x entry
	 */
	public int compareTo(Object x) {
		// Row-major order: (1,5) sorts before (2,0), and (2,0) before (2,3). Any argument that is
		// not a CellPoint returns 2.
		if (x instanceof CellPoint) {
			CellPoint y = (CellPoint) x; 
			if (row > y.row) {
				return 1;
			} else if (row == y.row) {
				if (col > y.col) {
					return 1;
				} else if (col == y.col) {
					return 0;
				}
				return -1;
			}
			return -1;
		}
		return 2;
	}
	
	/**
	 * returns true if two cell points are equivalent
	 * 
	 * @param x entry
	 */
	public boolean equals(Object x) {
		// Two points are equal exactly when both row and column match.
		if (x instanceof CellPoint) {
			CellPoint y = (CellPoint) x;
			if ((row == y.row) && (col == y.col)) {
				return true;
			}
			return false;
		}
		return false;
	}
	
	/**
	 * returns a hash code that agrees with equals
	 * 
	 * @return hash code of row and col
	 */
	public int hashCode() {
		return 31 * row + col;
	}
	
	/**
	 * returns a sring representation of this CellPoint
	 * 
	 * @return String representation of this CellPoint
	 */
	public String toString() {
		// The column part comes first, then the row part, both as produced by Node.
		return "" + Node.translateColumn(col) + Node.translateRow(row);
	}
	
	/**
	 * set row
	 * 
	 * @param row set row
	 */
	void setRow(int row) {
		// Changes a value that equals and compareTo use, so a point should not be changed while it
		// sits in a sorted or keyed collection.
		this.row = row;
	}
	
	/**
	 * set col
	 * 
	 * @param col set col
	 */
	void setCol(int col) {
		this.col = col;
	}
	
	/**
	 * increments col
	 * 
	 * @param x amount
	 */
	void incrCol(int x) {
		col += x;
	}
	
	/**
	 * increments row
	 * 
	 * @param x amount
	 */
	void incrRow(int x) {
		row += x;
	}
}
