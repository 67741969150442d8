/*
 * Stand-in for Processing's processing.data.TableRow: one row of a Table, a value a column.
 */
package processing.data;

public class TableRow {
	final Table table;
	public String[] values;

	TableRow(Table table) {
		this.table = table;
		// Fixed width; Processing widens rows for later columns.
		values = new String[table.columns.size()];
	}

	public void setInt(String column, int value) {
		values[table.getColumnIndex(column)] = String.valueOf(value);
	}
}
