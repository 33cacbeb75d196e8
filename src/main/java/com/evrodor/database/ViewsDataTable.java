package com.evrodor.database;

import java.util.Vector;

/**
 * DataTable w/ Views information.
 * 
 */
public class ViewsDataTable extends DataTable
{
	/**
	 * GetRowsByFilter ignores its filter and returns this table's own row vector, so changing the
	 * result changes the table.
	 */
	public ViewsDataTable(String name)
	{
		super(name);
	}
	
	public void LoadColumnTitles()
	{
		columnTitles = new Vector();
		
		// Name comes before schema, as in TablesDataTable.
		columnTitles.add("VIEWNAME");
		columnTitles.add("VIEWSCHEMA");
	}	
	
	/**
	 * Retrieves vector of rows that match specified filter.
	 */	
	public Vector GetRowsByFilter(String[] filter)
	{
		// Get all rows in ViewsDataTable
		return rows;
	}	
}
