package com.evrodor.database;

import com.evrodor.xml.XmlWriter;

import java.util.Enumeration;
import java.util.Vector;

/**
*
* Hold a row data.
*/
public class DataRow
{
	/**
	 * names and columns are parallel lists matched by position, so a value belongs to the name at
	 * the same index. When names come from AddColumnName, AddColumn(String) values must be added
	 * in the same order.
	 */
	private Vector names;
	private Vector columns;
	
	protected DataRow()
	{
		names	= new Vector();
		columns	= new Vector();
	}

	protected void AddColumnName(String name)
	{
		names.add(name);
	}
	
	public void AddColumn(String column)
	{
		columns.add(column);	
	}
	
	public void AddColumn(String name, String column)
	{
		names.add(name);
		columns.add(column);	
	}
		
	public String GetColumn(int index)
	{
		return (String)columns.elementAt(index);	
	}
	
	/**
	 * Vector.indexOf uses equals, so the match is exact and case-sensitive; with duplicate names
	 * the first one wins, and an unknown name gives "".
	 */
	public String GetColumn(String name)
	{
		int index = names.indexOf(name);
		
		if (index != -1) return GetColumn(index);
		else return "";
	}

	/**
	 * Save current object state to xml.
	 * 
	 * @param xml The xml formatter which will store the current object state.
	 */
	public void ToXml(XmlWriter xml)
	{
		xml.WriteStartElement("DataRow");
		
		String c_name;
		
		Enumeration enum_names = names.elements();
		
		while (enum_names.hasMoreElements())
		{
			c_name = enum_names.nextElement().toString();
			// The element name is trimmed, but the lookup uses the untrimmed name because that is
			// what was stored.
			xml.WriteElementString(c_name.trim(), GetColumn(c_name));
		}

		xml.WriteEndElement();
	}


	/**
	 * Save current object state to xml.
	 * 
	 * @param xml The xml formatter which will store the current object state.
	 */ 
	public void ToXml(XmlWriter xml, boolean indexed)
	{
		xml.WriteStartElement("DataRow");
		xml.WriteElementString("ColumnCount", Integer.toString(columns.size()));
		
		xml.WriteStartElement("Columns");
		String c_name;
		int index = 0;
		
		Enumeration enum_names = names.elements();
		
		while (enum_names.hasMoreElements())
		{
			c_name = enum_names.nextElement().toString().trim();
			xml.WriteElementString("Column" + Integer.toString(index), c_name);
			
			index++;
		}
		
		xml.WriteEndElement();
		
		
		xml.WriteStartElement("Values");
		
		enum_names = names.elements();
		index = 0;
		
		while (enum_names.hasMoreElements())
		{
			c_name = enum_names.nextElement().toString();
			xml.WriteElementString("Column" + Integer.toString(index), GetColumn(c_name));
			
			index++;
		}
		xml.WriteEndElement();
		
		xml.WriteEndElement();
	}
}
