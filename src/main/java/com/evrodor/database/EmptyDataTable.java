package com.evrodor.database;

import java.util.Vector;

/**
 * DataTable without columns or rows.
 * 
 */
public class EmptyDataTable extends DataTable
{
	public EmptyDataTable(String name)
	{
		super(name);
	}
	
	/**
	 * With an empty title list, FillWith still adds one row per result row, but each row has no
	 * columns.
	 */
	public void LoadColumnTitles()
	{
		columnTitles = new Vector();
	}
	
	/**
	 * Retrieves vector of rows that match specified filter.
	 */
	public Vector GetRowsByFilter(String[] filter)
	{
		return new Vector();
	}
}
