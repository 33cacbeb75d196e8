/*
 * Maps raw catalog values from several database systems to the strings the metadata output uses:
 * "True"/"False" for nullability, autonumbering and index uniqueness, and "Ascending"/"Descending"
 * for index column order. Every method branches on the DBMS name held in the shared
 * ConnectionInfo, so the same input can mean opposite things on different systems. A name that is
 * not listed falls back to a fixed default. Two methods serve Informix alone: one turns a numeric
 * column type code into a type name, and the other finds a column's sort direction inside an index
 * row.
 */
package com.evrodor;

import com.evrodor.database.DataRow;

public class MetadataWriterHelper {

	private ConnectionInfo connInfo;

	public MetadataWriterHelper(ConnectionInfo connInfo) {
		this.connInfo = connInfo;
	}
	
	/**
	 * Returns "True" when the DBMS encoding marks the column as nullable, for example "yes" on
	 * MySQL, "F" on PostgreSQL or "S" on Oracle. A null nullStatus throws on every listed branch
	 * except Informix, where the parse failure is caught.
	 */
	public String GetAttNull(String nullStatus) {
		if (connInfo.GetDBMS().equals("SQL Server") || connInfo.GetDBMS().equals("MySQL"))
		{
			if (nullStatus.equalsIgnoreCase("YES"))
				return "True";
			else
				return "False";
		}
		else if (connInfo.GetDBMS().equals("PostgreSQL"))
		{
			if (nullStatus.equalsIgnoreCase("0") || nullStatus.equalsIgnoreCase("F"))
				return "True";
			else
				return "False";
		}
		else if (connInfo.GetDBMS().equals("Informix"))
		{
			int dataType;
			try
			{
				dataType = Integer.parseInt(nullStatus);
			}
			catch(Exception e)
			{
				// Any value that is not an integer, null included, counts as type 0 and so reports
				// the column as nullable.
				dataType = 0;
			}
			
			// Informix adds 256 to the column type when the column is NOT NULL
			if (dataType < 256)
				return "True";
			else
				return "False";
		}
		else if (connInfo.GetDBMS().equals("Oracle") || connInfo.GetDBMS().equals("DB2 Universal Database") || connInfo.GetDBMS().equals("DB2 UDB for iSeries") || connInfo.GetDBMS().equals("iSeries Native"))
		{
			if (nullStatus.equalsIgnoreCase("Y") || nullStatus.equalsIgnoreCase("S"))
				return "True";
			else
				return "False";
		}
		else
			return "False";
	}
	
	/**
	 * Only SQL Server, MySQL, DB2 Universal Database, PostgreSQL and Informix can yield "True". On
	 * PostgreSQL and Informix the upper-cased value only has to start with SERIAL, so "serial8"
	 * also matches.
	 */
	public String GetAttributeAutonumber(String value) {
		if (connInfo.GetDBMS().equals("SQL Server") && value.equalsIgnoreCase("1"))
			return "True";
		else if (connInfo.GetDBMS().equals("MySQL") && value.equalsIgnoreCase("auto_increment"))
			return "True";
		else if (connInfo.GetDBMS().equals("DB2 Universal Database") && 
					(value.equalsIgnoreCase("Y") || value.equalsIgnoreCase("S")))
			return "True";
		else if ((connInfo.GetDBMS().equals("PostgreSQL") || connInfo.GetDBMS().equals("Informix")) && value.toUpperCase().startsWith("SERIAL"))
			return "True";
		else
			return "False";
	}
	
	public String GetIndexUnique(String unique) {
		if (connInfo.GetDBMS().equals("SQL Server"))
		{
			if (unique.equalsIgnoreCase("1"))
				return "True";
			else
				return "False";
		}
		else if (connInfo.GetDBMS().equals("MySQL"))
		{
			// On MySQL a "0" means unique, which is the reverse of the SQL Server branch above.
			if (unique.equalsIgnoreCase("0"))
				return "True";
			else
				return "False";
		}
		else if (connInfo.GetDBMS().equals("PostgreSQL"))
		{
			if (unique.equalsIgnoreCase("1") || unique.equalsIgnoreCase("T"))
				return "True";
			else
				return "False";
		}
		else if (connInfo.GetDBMS().equals("Informix"))
		{
			if (unique.equalsIgnoreCase("U"))
				return "True";
			else
				return "False";
		}
		else if (connInfo.GetDBMS().equals("Oracle"))
		{
			if (unique.equalsIgnoreCase("UNIQUE"))
				return "True";
			else
				return "False";
		}
		else if (connInfo.GetDBMS().equals("DB2 Universal Database") || connInfo.GetDBMS().equals("DB2 UDB for iSeries") || connInfo.GetDBMS().equals("iSeries Native"))
		{
			if (unique.equalsIgnoreCase("U") || unique.equalsIgnoreCase("P") || unique.equalsIgnoreCase("Y") || unique.equalsIgnoreCase("S"))
				return "True";
			else
				return "False";
		}
		else
			return "False";
	}
	
	public String GetIndexAttributeOrder(String order) {
		
		// SQL Server
		if (connInfo.GetDBMS().equals("SQL Server"))
			return order;
		
		//Oracle
		else if (connInfo.GetDBMS().equals("Oracle"))
		{
			if (order.equalsIgnoreCase("ASC"))
				return "Ascending";
			else
				return "Descending";
		}

		//DB2 variants and MySQL
		else if (connInfo.GetDBMS().equals("DB2 Universal Database") || connInfo.GetDBMS().equals("DB2 UDB for iSeries") || connInfo.GetDBMS().equals("iSeries Native") || connInfo.GetDBMS().equals("MySQL"))
		{
			if (order.equalsIgnoreCase("A"))
				return "Ascending";
			else
				return "Descending";
		}
		
		else
			return "Ascending";		
	}
	
	public String GetInformixAttributeType(String type) {
		
		// Unlike GetAttNull, a non-numeric type is not caught here, so the NumberFormatException
		// propagates to the caller.
		int attributeType = Integer.parseInt(type);
		
		// Strips the NOT NULL offset so both forms map alike; for example, 258 becomes 2 and
		// yields INTEGER. A code without a case returns an empty string.
		if (attributeType >= 256)
			attributeType = attributeType - 256;
			
		switch (attributeType)
		{
		case 0:
			return "CHAR";
		case 15:
			return "NCHAR";
		case 1:
			return "SMALLINT";
		case 2:
			return "INTEGER";
		case 3:
			return "FLOAT";
		case 4:
			return "SMALLFLOAT";
		case 5:
			return "DECIMAL";
		case 8:
			return "MONEY";
		case 10:
			return "DATETIME";
		case 7:
			return "DATE";
		case 13:
			return "VARCHAR";
		case 16:
			return "NVARCHAR";
		case 17:
			return "INT8";
		case 18:
			return "SERIAL8";
		case 6:
			return "SERIAL";
		case 9:
			return "NULL";
		case 21:
			return "LIST";
		case 19:
			return "SET";
		case 20:
			return "MULTISET";
		case 11:
			return "BYTE";
		case 12:
			return "TEXT";
		case 14:
			return "INTERVAL";
		default:
			return "";
		}
		
	}
	
	public String GetInformixAttributeOrder(DataRow row)	{
		
		// Scans PART1 to PART16 for the entry whose absolute value equals COLNO, and that entry's
		// sign gives the direction. For example, COLNO 3 with PART1 "1" and PART2 "-3" stops at
		// PART2 with order -3 and returns "Descending"; no match returns "Ascending".
		int columnID = Integer.parseInt(row.GetColumn("COLNO").trim());
		boolean found = false;
		int partID = 1;
		int order = 0;
		
		while (partID <= 16 && !found)
		{
			String part = row.GetColumn("PART" + partID).trim();
			try
			{
				order = Integer.parseInt(part);				
			}
			catch(Exception e)
			{
				// keep the previous value
			}
			if (Math.abs(order) == columnID)
				found = true;
			else
				partID++;
		}

		if (found)
		{
			if (order > 0)
				return "Ascending";
			else
				return "Descending";
		}
		else
			return "Ascending";
	
	}

	
	
}
