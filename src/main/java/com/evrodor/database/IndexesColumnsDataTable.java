/*
 * Holds index-column rows whose column layout depends on the AS400 and Informix flags, and filters
 * them by schema, table and index name. The base constructors call LoadColumnTitles, FillWith
 * reads each title from the result set, and GetRowsByFilter scans the filled rows.
 */
package com.evrodor.database;

import java.util.Enumeration;
import java.util.Vector;

/**
 * DataTable w/ table Indexes columns information.
 * 
 */
public class IndexesColumnsDataTable extends DataTable
{		
	public IndexesColumnsDataTable(String name)
	{
		super(name);
	}

	public IndexesColumnsDataTable(String name, boolean isAS400Table)
	{
		super(name, isAS400Table);
	}

	public IndexesColumnsDataTable(String name, boolean isAS400Table, boolean isInformixTable)
	{
		super(name, isAS400Table, isInformixTable);
	}

	public void LoadColumnTitles() 
	{
		// A new vector is built rather than appended to, because the flagged base constructors run
		// this method twice: first with both flags false, then again after setting them.
		columnTitles = new Vector();
		
		columnTitles.add("TBLSCHEMA");
		columnTitles.add("TBLNAME");
		columnTitles.add("IDXNAME");
		columnTitles.add("ATTNAME");

		// Title counts: an AS400 table without Informix gets 5 titles; other tables get 6;
		// Informix adds 17 more, giving 23 when not AS400.
		if (!isAS400Table)
			columnTitles.add("ATTORDER");
		
		columnTitles.add("ATTPOS");
		
		if (isInformixTable)
		{
			columnTitles.add("COLNO");
			columnTitles.add("PART1");
			columnTitles.add("PART2");
			columnTitles.add("PART3");
			columnTitles.add("PART4");
			columnTitles.add("PART5");
			columnTitles.add("PART6");
			columnTitles.add("PART7");
			columnTitles.add("PART8");
			columnTitles.add("PART9");
			columnTitles.add("PART10");
			columnTitles.add("PART11");
			columnTitles.add("PART12");
			columnTitles.add("PART13");
			columnTitles.add("PART14");
			columnTitles.add("PART15");
			columnTitles.add("PART16");
		}
	}
	
	/**
	 * Retrieves vector of rows that match specified filter.
	 */
	public Vector GetRowsByFilter(String[] filter)
	{
		Vector rows = new Vector();
		
		Enumeration enum_rows = this.rows.elements();
		
		while (enum_rows.hasMoreElements())
		{
			DataRow row = (DataRow)enum_rows.nextElement();
			
			// The filter must hold at least three values: schema, table and index name.
			if ( (row.GetColumn("TBLSCHEMA").equals(filter[0]))
				&& (row.GetColumn("TBLNAME").equals(filter[1]))
				&& (row.GetColumn("IDXNAME").equals(filter[2])) )

				rows.add(row);
		}
		
		return rows;
	}
}
