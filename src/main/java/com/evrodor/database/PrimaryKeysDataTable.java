package com.evrodor.database;

import java.util.Enumeration;
import java.util.Vector;

/**
 * DataTable w/ table Primary Keys information.
 * 
 */
public class PrimaryKeysDataTable extends DataTable
{	
	public PrimaryKeysDataTable(String name)
	{
		super(name);
	}
	
	public void LoadColumnTitles() 
	{
		columnTitles = new Vector();
		
		columnTitles.add("TBLSCHEMA");
		columnTitles.add("TBLNAME");
		columnTitles.add("ATTNAME");
	}
	
	/**
	 * Retrieves vector of rows that match specified filter. In this case, filter array contains table schema, name and column name values.
	 * 
	 * @param filter The array w/ table schema, name and column name values.
	 */	
	public Vector GetRowsByFilter(String[] filter)
	{
		// The column name in filter[2] is matched too, so only the rows for one key column come
		// back. filter needs three entries or it throws.
		Vector rows = new Vector();
		
		Enumeration enum_rows = this.rows.elements();
		
		while (enum_rows.hasMoreElements())
		{
			DataRow row = (DataRow)enum_rows.nextElement();
			
			if ( (row.GetColumn("TBLSCHEMA").equals(filter[0]))
					&& (row.GetColumn("TBLNAME").equals(filter[1]))
					&& (row.GetColumn("ATTNAME").equals(filter[2])) )
					
					rows.add(row);
		}
		
		return rows;
	}
}
