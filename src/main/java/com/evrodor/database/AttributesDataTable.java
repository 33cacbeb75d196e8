package com.evrodor.database;

import java.util.Enumeration;
import java.util.Vector;

/**
 * DataTable w/ table attributes information.
 */
public class AttributesDataTable extends DataTable
{
	public AttributesDataTable(String name)
	{
		super(name);
	}
	
	/**
	 * Replaces any earlier title list, so calling it again does not duplicate titles. The filter
	 * below looks up columns by these names.
	 */
	public void LoadColumnTitles() 
	{
		columnTitles = new Vector();
		
		columnTitles.add("OBJSCHEMA");
		columnTitles.add("OBJNAME");
		columnTitles.add("ATTNAME");
		columnTitles.add("ATTNULL");
		columnTitles.add("ATTTYPE");
		columnTitles.add("ATTLENGTH");
		columnTitles.add("ATTDSC");
	}
	
	/**
	 * Retrieves vector of rows that match specified filter. In this case, filter array contains object schema and name values.
	 */
	public Vector GetRowsByFilter(String[] filter)
	{
		// filter[0] is the object schema and filter[1] the object name; a shorter array throws.
		// The result is a new vector, empty when nothing matches.
		Vector rows = new Vector();
		
		Enumeration enum_rows = this.rows.elements();
		
		while (enum_rows.hasMoreElements())
		{
			DataRow row = (DataRow)enum_rows.nextElement();
			
			if ( (row.GetColumn("OBJSCHEMA").equals(filter[0])) && (row.GetColumn("OBJNAME").equals(filter[1])) )
				rows.add(row);
		}
		
		return rows;
	}
}
