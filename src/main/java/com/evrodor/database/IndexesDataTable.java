package com.evrodor.database;

import java.util.Enumeration;
import java.util.Vector;

/**
 * DataTable w/ table Indexes information.
 * 
 */
public class IndexesDataTable extends DataTable
{	
	public IndexesDataTable(String name)
	{
		super(name);
	}

	public IndexesDataTable(String name, boolean isAS400Table)
	{
		super(name, isAS400Table);
	}

	public void LoadColumnTitles() 
	{
		columnTitles = new Vector();
		
		columnTitles.add("TBLSCHEMA");
		columnTitles.add("TBLNAME");
		columnTitles.add("IDXNAME");

		// IDXUNIQUE is left out when isAS400Table is set, so such tables have three titles instead
		// of four.
		if (!isAS400Table)
			columnTitles.add("IDXUNIQUE");
	}
	
	/**
	 * Retrieves vector of rows that match specified filter. In this case, filter array contains table schema and name values.
	 * 
	 * @param filter The array w/ table schema and name values.
	 */
	public Vector GetRowsByFilter(String[] filter)
	{
		// Only schema and table name are matched, so every index of that table is returned. filter
		// needs at least two entries.
		Vector rows = new Vector();
		
		Enumeration enum_rows = this.rows.elements();
		
		while (enum_rows.hasMoreElements())
		{
			DataRow row = (DataRow)enum_rows.nextElement();
			
			if ( (row.GetColumn("TBLSCHEMA").equals(filter[0]))	&& (row.GetColumn("TBLNAME").equals(filter[1])) )
				rows.add(row);
		}
		
		return rows;
	}
}
