/*
 * Converts raw catalog values read from different DBMS system tables into the strings
 * "True"/"False" or "Ascending"/"Descending". Every method picks its rule by comparing
 * connInfo.GetDBMS() with fixed product names, so the same input can mean opposite things on
 * different engines. A DBMS name that no branch lists falls through to a fixed default. Two
 * Informix-only helpers decode numeric column type codes and read a column's sort direction from
 * an index row.
 */
package com.evrodor;

import com.evrodor.database.DataRow;

public class MetadataWriterHelper {

	private ConnectionInfo connInfo;
	
	public MetadataWriterHelper(ConnectionInfo connInfo) {
		
		this.connInfo = connInfo;
	}
		
	/**
	 * Nullability: SQL Server and MySQL need "YES", PostgreSQL takes "0" or "F", and Oracle, DB2
	 * and iSeries take "Y" or "S", all ignoring case. Any other DBMS gives "False".
	 */
	public String GetAttNull(String value) {
		
		if (connInfo.GetDBMS().equals("SQL Server") || connInfo.GetDBMS().equals("MySQL")) {
			return value.equalsIgnoreCase("YES") ? "True" : "False";
		} else if (connInfo.GetDBMS().equals("PostgreSQL")) {
			return (value.equalsIgnoreCase("0") || value.equalsIgnoreCase("F")) ? "True" : "False";
		} else if (connInfo.GetDBMS().equals("Informix")) {
			// Informix passes a numeric code, and anything below 256 counts as nullable. For
			// example "6" gives "True" and "262" gives "False". A value that fails to parse leaves
			// intValue at 0, so it is reported as "True".
			int intValue = 0;
			try {
				intValue = Integer.parseInt(value);
			} catch (Exception e) {
			}
			return intValue < 256 ? "True" : "False";
		} else if (connInfo.GetDBMS().equals("Oracle") || connInfo.GetDBMS().equals("DB2 Universal Database") || connInfo.GetDBMS().equals("DB2 UDB for iSeries") || connInfo.GetDBMS().equals("iSeries Native")) {
			return (value.equalsIgnoreCase("Y") || value.equalsIgnoreCase("S")) ? "True" : "False";
		} else {
			return "False";
		}		
	}
	
	/**
	 * Autonumber detection: SQL Server needs "1" and MySQL the word auto_increment. PostgreSQL and
	 * Informix test only the type-name prefix, so "serial8" also gives "True". Oracle and the
	 * iSeries variants fall through to "False".
	 */
	public String GetAttributeAutonumber(String value) {
		
		if (connInfo.GetDBMS().equals("SQL Server")) {
			return value.equalsIgnoreCase("1") ? "True" : "False";
		} else if (connInfo.GetDBMS().equals("MySQL")) {
			return value.equalsIgnoreCase("auto_increment") ? "True" : "False";
		} else if (connInfo.GetDBMS().equals("DB2 Universal Database")) {
			return (value.equalsIgnoreCase("Y") || value.equalsIgnoreCase("S")) ? "True" : "False";
		} else if (connInfo.GetDBMS().equals("PostgreSQL") || connInfo.GetDBMS().equals("Informix")) {
			return value.toUpperCase().startsWith("SERIAL") ? "True" : "False";
		} else {
			return "False";
		}
	}
	
	/**
	 * Uniqueness: for MySQL the test is inverted, so "0" gives "True". The DB2/iSeries branch
	 * accepts any of four letters.
	 */
	public String GetIndexUnique(String value) {
		
		if (connInfo.GetDBMS().equals("SQL Server")) {
			return value.equalsIgnoreCase("1") ? "True" : "False";
		} else if (connInfo.GetDBMS().equals("MySQL")) {
			return value.equalsIgnoreCase("0") ? "True" : "False";
		} else if (connInfo.GetDBMS().equals("PostgreSQL")) {
			return (value.equalsIgnoreCase("1") || value.equalsIgnoreCase("T")) ? "True" : "False";
		} else if (connInfo.GetDBMS().equals("Informix")) {
			return value.equalsIgnoreCase("U") ? "True" : "False";
		} else if (connInfo.GetDBMS().equals("Oracle")) {
			return value.equalsIgnoreCase("UNIQUE") ? "True" : "False";
		} else if (connInfo.GetDBMS().equals("DB2 Universal Database") || connInfo.GetDBMS().equals("DB2 UDB for iSeries") || connInfo.GetDBMS().equals("iSeries Native")) {
			return (value.equalsIgnoreCase("U") || value.equalsIgnoreCase("P") || value.equalsIgnoreCase("Y") || value.equalsIgnoreCase("S")) ? "True" : "False";
		} else {
			return "False";
		}
	}
	
	/**
	 * SQL Server's value is returned unchanged. Oracle treats anything except "ASC" as
	 * "Descending". PostgreSQL, Informix and unlisted DBMSs always get "Ascending".
	 */
	public String GetIndexAttributeOrder(String value) {
			
		if (connInfo.GetDBMS().equals("SQL Server")) {
			return value;
		} else if (connInfo.GetDBMS().equals("Oracle")) {
			return value.equalsIgnoreCase("ASC") ? "Ascending" : "Descending";
		} else if (connInfo.GetDBMS().equals("DB2 Universal Database") || connInfo.GetDBMS().equals("DB2 UDB for iSeries") || connInfo.GetDBMS().equals("iSeries Native") || connInfo.GetDBMS().equals("MySQL")) {
			return value.equalsIgnoreCase("A") ? "Ascending" : "Descending";
		} else {
			return "Ascending";
		}
	}
	
	/**
	 * Integer.parseInt throws for non-numeric input, and nothing here catches it. 256 is
	 * subtracted only once, so "262" becomes 6 and gives "SERIAL", while "512" becomes 256 and
	 * gives "". Any code outside 0 to 21 after that step returns the empty string.
	 */
	public String GetInformixAttributeType(String code) {
		
		String type = "";
		
		int intCode = Integer.parseInt(code);
		
		if (intCode >= 256) {
			intCode = intCode - 256;
		}
		
		switch(intCode) {
			case 0:
				type = "CHAR";
				break;
			case 1:
				type = "SMALLINT";
				break;
			case 2:
				type = "INTEGER";
				break;
			case 3:
				type = "FLOAT";
				break;
			case 4:
				type = "SMALLFLOAT";
				break;
			case 5:
				type = "DECIMAL";
				break;
			case 6:
				type = "SERIAL";
				break;
			case 7:
				type = "DATE";
				break;
			case 8:
				type = "MONEY";
				break;
			case 9:
				type = "NULL";
				break;
			case 10:
				type = "DATETIME";
				break;
			case 11:
				type = "BYTE";
				break;
			case 12:
				type = "TEXT";
				break;
			case 13:
				type = "VARCHAR";
				break;
			case 14:
				type = "INTERVAL";
				break;
			case 15:
				type = "NCHAR";
				break;
			case 16:
				type = "NVARCHAR";
				break;
			case 17:
				type = "INT8";
				break;
			case 18:
				type = "SERIAL8";
				break;
			case 19:
				type = "SET";
				break;
			case 20:
				type = "MULTISET";
				break;
			case 21:
				type = "LIST";
				break;
		}
		
		return type;
	}
	
	/**
	 * Scans PART1 to PART16 for an entry whose absolute value equals COLNO, and the entry's sign
	 * gives the direction. For example, with COLNO 3 and PART2 "-3" the result is "Descending". If
	 * no part matches, the result is "Ascending".
	 */
	public String GetInformixAttributeOrder(DataRow row) {
			
		int colno = Integer.parseInt(row.GetColumn("COLNO").trim());
		int val = 0;
		
		for (int i=1; i<=16; i++) {
			String attribute = row.GetColumn("PART" + i).trim();
			try {
				val = Integer.parseInt(attribute);
			} catch (Exception e) {
			}
			if(Math.abs(val) == colno) {
				if (val > 0) {
					return "Ascending";
				} else {
					return "Descending";
				}
			}
		}
		return "Ascending";
	}
}
