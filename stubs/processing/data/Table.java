/*
 * Stand-in for Processing's processing.data.Table: named columns and rows of values, with the
 * members that the sketch calls. PApplet.loadTable and saveTable read and write it as CSV.
 */
package processing.data;

import java.util.ArrayList;

public class Table {
	public final ArrayList<String> columns = new ArrayList<String>();
	public final ArrayList<TableRow> rows = new ArrayList<TableRow>();

	public void addColumn(String name) {
		columns.add(name);
	}

	public int getColumnIndex(String name) {
		int index = columns.indexOf(name);
		if (index < 0) {
			throw new IllegalArgumentException("This table has no column named " + name);
		}
		return index;
	}

	public TableRow addRow() {
		TableRow row = new TableRow(this);
		rows.add(row);
		return row;
	}

	public void removeRow(int row) {
		rows.remove(row);
	}

	public int lastRowIndex() {
		return rows.size() - 1;
	}

	public int getInt(int row, int column) {
		// An unset cell throws here; Processing returns missingInt instead.
		return Integer.parseInt(rows.get(row).values[column]);
	}
}
