package com.evrodor.database;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

public class GenericDataTable extends DataTable
{
	public GenericDataTable(String name)
	{
		super(name);	
	}
	
	public void LoadColumnTitles() 
	{
		columnTitles = new Vector();
	}

	/**
	 * Retrieves vector of rows that match specified filter.
	 */	
	public Vector GetRowsByFilter(String[] filter)
	{
		// Returns all rows in generic table.
		return rows;
	}

	/**
	 * 
	 * Fill rows data with result set data.
	 */
	public void FillWith(ResultSet rs) throws SQLException
	{
		String curColumn = "";
		String data = "";
		
		ResultSetMetaData md = rs.getMetaData();
		
		int cols = md.getColumnCount();
		
		while (rs.next())
		{
			DataRow row = new DataRow();
			
            for (int i = 1; i <= cols; i++)
            {
				data = "";
				
				try
				{
					curColumn = md.getColumnName(i);
					data = rs.getString(i);
				}
				catch (Throwable ex)
				{
					// If column can't be read, then it will be filled by default.
				}
				
				row.AddColumn(curColumn, data);
            }
			
			this.rows.add(row);
		}
	}
}
