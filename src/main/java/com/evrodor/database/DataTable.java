package com.evrodor.database;

import com.evrodor.xml.XmlWriter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

/**
 *
 * Repository of database data.
 * 
 */
public abstract class DataTable
{
	private String name;
	protected Vector rows;
	protected Vector columnTitles;

	protected boolean isAS400Table;
	protected boolean isInformixTable;

	/**
	 * The base constructor calls LoadColumnTitles before any subclass constructor body or field
	 * initializer runs, so the override must create columnTitles itself.
	 */
	public DataTable(String name)
	{
		this.name = name;
		rows = new Vector();

		isAS400Table	= false;
		isInformixTable	= false;

		// Load the specific column names.
		LoadColumnTitles();
	}

	public DataTable(String name, boolean isAS400Table)
	{
		// this(name) has already loaded titles with both flags false; they are loaded again once
		// the flags are set.
		this(name);

		this.isAS400Table = isAS400Table;

		// Load the specific column names.
		LoadColumnTitles();
	}

	public DataTable(String name, boolean isAS400Table, boolean isInformixTable)
	{
		// As above, titles are reloaded after both flags are assigned.
		this(name);

		this.isAS400Table	= isAS400Table;
		this.isInformixTable= isInformixTable;

		// Load the specific column names.
		LoadColumnTitles();
	}

	public Vector GetRows()
	{
		return rows;
	}

	public void AddColumn(String title)
	{
		columnTitles.add(title);
	}
	
	/**
	 *
	 * Fill columnTitles vector with specific column names.
	 */
	public abstract void LoadColumnTitles();
	/**
	 *
	 * Retrieves vector of rows that match specified filter.
	 *
	 * @param filter	Array of string parameters to filter by.
	 */
	public abstract Vector GetRowsByFilter(String[] filter);
	
	/**
	 *
	 * Save the database data from database query result in to the data collection.
	 */
	public void FillWith(ResultSet rs) throws SQLException
	{
		String curColumn = "";
		
		// Each title is read by column label, and the row keeps the titles' order. A read failure
		// or SQL NULL becomes "", and every value is trimmed.
		while (rs.next())
		{
			DataRow row = new DataRow();
			
            for (int i = 0; i < columnTitles.size(); i++)
            {
                curColumn = (String)columnTitles.elementAt(i);
				
				String data = "";
				
				try
				{
					data = rs.getString(curColumn);
				}
				catch (Throwable ex)
				{
					// If column can't be read, then it will be filled by default.
				}

				if (data == null)
					data = "";
				
				row.AddColumn(curColumn, data.trim());
            }
			
			this.rows.add(row);
		}
	}
	
	public void FillWith(ResultSet rs, boolean generate_col_titles) throws SQLException
	{
		int columnCount;
		
		// Metadata columns are 1-based and are appended to any titles already loaded, before rows
		// are read.
		if (generate_col_titles)
		{
			columnCount = rs.getMetaData().getColumnCount();

			for (int i=1; i<=columnCount; i++)
			{
				this.columnTitles.add(rs.getMetaData().getColumnName(i));
			}
		}
		
		FillWith(rs);
	}
		
	/**
	 * The row has names but no values; add values with AddColumn(String) in title order.
	 */
	public DataRow GetNewRow()
	{
		DataRow row = new DataRow();
		
		for (int i=0; i<columnTitles.size(); i++)
			row.AddColumnName((String)columnTitles.elementAt(i));
		
		return row;
	}
	
	/**
	 *
	 * Returns DataTable's name.
	 */
	public String getName()
	{
		return name;
	}
	
	/**
	 * Save data into current xml object.
	 * 
	 * @param xml The xml object which will hold the parsed data.
	 */
	public void ToXml(XmlWriter xml)
	{
		xml.WriteStartElement("DataTable");
		xml.WriteElementString("Name", name);
		
		xml.WriteStartElement("DataRows");
		
		DataRow row;
		Enumeration enum_rows = rows.elements();
		
		while (enum_rows.hasMoreElements())
		{
			row = (DataRow)enum_rows.nextElement();

			row.ToXml(xml);
		}
		
		xml.WriteEndElement();
	
		xml.WriteEndElement();
	}

	public void ToXml(XmlWriter xml, boolean indexed)
	{
		xml.WriteStartElement("DataTable");
		xml.WriteElementString("Name", name);
		xml.WriteElementString("RowCount", Integer.toString(rows.size()));
		
		xml.WriteStartElement("DataRows");
		
		DataRow row;
		Enumeration enum_rows = rows.elements();
		
		while (enum_rows.hasMoreElements())
		{
			row = (DataRow)enum_rows.nextElement();

			row.ToXml(xml, indexed);
		}
		
		xml.WriteEndElement();
	
		xml.WriteEndElement();
	}
}
