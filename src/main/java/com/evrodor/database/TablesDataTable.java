package com.evrodor.database;

import java.util.Vector;

/**
 * DataTable w/ tables information.
 * 
 */
public class TablesDataTable extends DataTable
{
	/**
	 * GetRowsByFilter ignores its filter and returns this table's own row vector, so changing the
	 * result changes the table.
	 */
	public TablesDataTable(String name)
	{
		super(name);
	}

	public void LoadColumnTitles()
	{
		columnTitles = new Vector();

		// Name comes before schema here, the reverse of the other tables.
		columnTitles.add("TBLNAME");
		columnTitles.add("TBLSCHEMA");
	}

	/**
	 * Retrieves vector of rows that match specified filter.
	 */	
	public Vector GetRowsByFilter(String[] filter)
	{
		// Get all rows in TablesDataTable
		return rows;
	}	
}
