package com.evrodor.database;

import com.evrodor.xml.XmlWriter;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Holds DataTable objects and info to retrieve DataTables.
 */
public class DataSet
{
	private String name;
	private Vector tables;

	public DataSet(String name)
	{
		this.name	= name;	
		tables		= new Vector();
	}
	
	public void AddTable(DataTable dt)
	{
		tables.add(dt);
	}

	/**
	 *
	 * Get DataTable object with matching name.
	 *
	 * @param dt_name The DataTable object's name.
	 * @return If DataTable with matching name found, then it will be returned. Return "null" otherwise.
	 */
	public DataTable GetTable(String dt_name)
	{
		// Searches in insertion order, so with duplicate names the first added table wins. A null
		// name matches nothing.
		DataTable table_temp = null;
		Enumeration dataTables = tables.elements();
		
		while (dataTables.hasMoreElements())
		{
			table_temp = (DataTable)dataTables.nextElement();
			
			if (table_temp.getName().equals(dt_name)) return table_temp;
		}
		
		return null;
	}

	/**
	 * Save current object state into given XmlWriter.
	 * 
	 * @param xml The XmlWriter object, which gets and arranges object data.
	 */
	public void ToXml(XmlWriter xml)
	{
		xml.WriteStartElement("DataSet");
		xml.WriteElementString("Name", name);

		// Layout is DataSet > Name > DataTables, with each table writing its own element inside.
		// The two closing calls end DataTables and then DataSet. An empty set still writes an
		// empty DataTables element.
		xml.WriteStartElement("DataTables");
		
		Enumeration dataTables = tables.elements();
		DataTable temp_dt = null;
		
		while (dataTables.hasMoreElements())
		{
			temp_dt = (DataTable)dataTables.nextElement();
		
			temp_dt.ToXml(xml);
		}
		
		xml.WriteEndElement();

		xml.WriteEndElement();
	}

	public void ToXml(XmlWriter xml, boolean indexed)
	{
		xml.WriteStartElement("DataSet");
		xml.WriteElementString("Name", name);
		// Same layout plus TableCount, e.g. "3" for three tables; the indexed flag is passed to
		// every table.
		xml.WriteElementString("TableCount", Integer.toString(tables.size()));

		xml.WriteStartElement("DataTables");
		
		Enumeration dataTables = tables.elements();
		DataTable temp_dt = null;
		
		while (dataTables.hasMoreElements())
		{
			temp_dt = (DataTable)dataTables.nextElement();
		
			temp_dt.ToXml(xml, indexed);
		}
		
		xml.WriteEndElement();

		xml.WriteEndElement();
	}
}
