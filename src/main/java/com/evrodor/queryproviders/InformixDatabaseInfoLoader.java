/*
 * Reads Informix catalog metadata into a DataSet. LoadDBInformation opens a DBConnection from the
 * stored ConnectionInfo, and LoadInformation then adds one typed DataTable for each catalog query
 * that the IQueryProvider supplies. The connection is closed afterwards. LoadDBInfo picks the
 * DataTable subclass from the table name and fills it through the open connection, so the
 * connection and dataSet fields must be set before it runs. LoadForeignKeys regroups raw
 * foreign-key rows by table and attribute into a ForeignKeysDataTable.
 */
package com.evrodor.queryproviders;

import com.evrodor.ConnectionInfo;
import com.evrodor.connection.DBConnection;
import com.evrodor.database.AttributesDataTable;
import com.evrodor.database.DataRow;
import com.evrodor.database.DataSet;
import com.evrodor.database.DataTable;
import com.evrodor.database.EmptyDataTable;
import com.evrodor.database.ForeignKeysDataTable;
import com.evrodor.database.IndexesColumnsDataTable;
import com.evrodor.database.IndexesDataTable;
import com.evrodor.database.PrimaryKeysDataTable;
import com.evrodor.database.TablesDataTable;
import com.evrodor.database.ViewsDataTable;
import com.evrodor.debug.DebugFlag;
import com.evrodor.debug.Log;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class InformixDatabaseInfoLoader {
	/**
	 * Created anew on each LoadDBInformation call and shared with LoadDBInfo, which runs every
	 * query through it.
	 */
	private DBConnection connection;
	private ConnectionInfo connInfo;
	private IQueryProvider queryProvider;
	/**
	 * Target set by LoadDBInformation; every loaded table is added here.
	 */
	private DataSet dataSet;

	public InformixDatabaseInfoLoader(ConnectionInfo connInfo, IQueryProvider queryProvider) {
		this.connInfo = connInfo;
		this.queryProvider = queryProvider;
	}

	/**
	 * Any exception from connecting, loading or disconnecting is caught here and written to the
	 * error file, so the caller gets no signal beyond a DataSet that may hold only some of the
	 * tables.
	 */
	public void LoadDBInformation(DataSet dataSet) {
		this.dataSet = dataSet;
		try {
			connection = new DBConnection(connInfo);
			connection.Connect(true);
			
			// Runs while the connection is open; Disconnect(true) follows after all seven AddTable
			// calls.
			LoadInformation();
			connection.Disconnect(true);
			
			
		} 
		catch (Exception e) {
			Log.CreateErrorFile(e.toString());
			if (DebugFlag.DEBUG) {
				Log.WriteInfo(e.toString());
			}
			if (DebugFlag.DEBUG) {
				Log.WriteInfo(e.getMessage());
			}
			if (DebugFlag.DEBUG) {
				Log.CloseLog();
			}
		}
	}

	private void LoadInformation() {
		// A failing query still yields an EmptyDataTable named Empty, so seven tables are added
		// whatever the queries return.
		dataSet.AddTable(LoadDBInfo(queryProvider.GetTablesQuery(), "Tables"));
		dataSet.AddTable(LoadDBInfo(queryProvider.GetViewsQuery(), "Views"));
		dataSet.AddTable(LoadDBInfo(queryProvider.GetAttributesQuery(),	"Attributes"));
		
		dataSet.AddTable(LoadDBInfo(queryProvider.GetPrimaryKeysQuery(), "PrimaryKeys"));
		
		dataSet.AddTable(LoadDBInfo(queryProvider.GetForeignKeysQuery(), "ForeignKeys"));
		dataSet.AddTable(LoadDBInfo(queryProvider.GetIndexesQuery(), "Indexes"));
		dataSet.AddTable(LoadDBInfo(queryProvider.GetIndexAttributesQuery(), "IndexColumns"));
		

	} 

	private void LoadForeignKeys() {
    	// Maps each table name to a Vector of that table's distinct foreign-key attribute names.
    	Hashtable fkatt = new Hashtable();    	
    	DataTable foreignKeysInfo = LoadDBInfo(queryProvider.GetForeignKeysQuery(), "ForeignKeysInfo");

    	String TblName = "";
    	String TblOldName = "";
    	String AttName="";
    	
    	// Group the foreign key attribute names by table name
    	for (Enumeration fki = foreignKeysInfo.GetRows().elements(); fki.hasMoreElements();)   {
    		DataRow row = (DataRow)fki.nextElement();	
    		
    		TblName = row.GetColumn("TBLNAME").trim();
    		AttName = row.GetColumn("ATTNAME").trim();
    			
    		
    		// Whenever the name differs from the previous row's, a new Vector replaces any earlier
    		// one for that name, so grouping relies on rows of one table arriving together. A
    		// repeated attribute within a run is added once.
    		if (!TblName.equals(TblOldName)) {
    			TblOldName = TblName;
    			fkatt.put(TblOldName, new Vector());
    			((Vector)fkatt.get(TblName)).add(AttName);
    		}	else
    			        	if (!((Vector)fkatt.get(TblName)).contains(AttName)) 
    				((Vector)fkatt.get(TblName)).add(AttName);
    	}
        	

    	DataTable table = new ForeignKeysDataTable("ForeignKeys");
    	
    	// j counts the tables visited and becomes the last column as "I00" + j, so the first table
    	// gives I001 and the tenth gives I0010.
    	int j = 0;
    	try {
    		for (Enumeration tbl = fkatt.keys(); tbl.hasMoreElements();)  {
    			
    			String TABLENAME = tbl.nextElement().toString().trim();
        		j ++;
        		
    			for (int i = 0; i < ((Vector)fkatt.get(TABLENAME)).size(); i ++) {
    				String ATTNAME = ((Vector)fkatt.get(TABLENAME)).elementAt(i).toString().trim();
    				
    	    		Vector foreignKeyInfo = foreignKeysInfo.GetRowsByFilter(new String[]{TABLENAME, ATTNAME});
    	    		
    	    		DataRow foreignKeyInfoRow = null; 
    	    		
    					// With several matching rows, the row at the attribute's position i in its
    					// table's list is taken; otherwise the single match at index 0 is used.
    					if (foreignKeyInfo.size() > 1) {
    						foreignKeyInfoRow = (DataRow)foreignKeyInfo.elementAt(i);
    					}
    					else 
    						foreignKeyInfoRow = (DataRow)foreignKeyInfo.elementAt(0);
    	    		
    	    		
    					DataRow row = table.GetNewRow();
    	    	   	row.AddColumn(foreignKeyInfoRow.GetColumn("TBLSCHEMA").trim());
    	    	   	row.AddColumn(TABLENAME);
    	    	   	row.AddColumn(ATTNAME);
    	    	   	row.AddColumn(foreignKeyInfoRow.GetColumn("FKTBLSCHEMA").trim());
    	    	   	row.AddColumn(foreignKeyInfoRow.GetColumn("FKTBLNAME").trim());
    	    	   	row.AddColumn(foreignKeyInfoRow.GetColumn("FKATTNAME").trim());		
    	    	   	row.AddColumn("I00" + j);
    	    	     	
    	    	   	table.GetRows().add(row);
    			}
    			
    		}
    	}
    	catch (ArrayIndexOutOfBoundsException e) {
    		// An out-of-range index ends both loops; rows added so far stay, and the table is
    		// still added to the DataSet below.
    		if (DebugFlag.DEBUG) {
                Log.WriteInfo(e.toString());
            }
    		if (DebugFlag.DEBUG) {
                Log.WriteInfo(e.getMessage());
            }
    	}
    	
    	dataSet.AddTable(table);
	}
    
	/**
	 * Builds the DataTable subclass that matches tableName and lets the connection fill it from
	 * query. On any exception it logs the error and returns an EmptyDataTable named Empty instead.
	 */
	private DataTable LoadDBInfo(String query, String tableName) {
		
		try {
			DataTable table = null;
	   		if (tableName.equals("Tables"))
	   			table = new TablesDataTable(tableName);
	   		else
	   		if (tableName.equals("Views"))
	   			table = new ViewsDataTable(tableName);
	   		else
	   		if (tableName.equals("Attributes"))
		   		table = new AttributesDataTable(tableName);
	   		else
	   		if (tableName.equals("PrimaryKeys"))
		   		table = new PrimaryKeysDataTable(tableName);
	   		else
	   		if (tableName.equals("ForeignKeys"))
		   		table = new ForeignKeysDataTable(tableName);
	   		else
	   		if (tableName.equals("Indexes"))
		   		table = new IndexesDataTable(tableName);
	   		else
		  	if (tableName.equals("IndexColumns"))
		  		table = new IndexesColumnsDataTable(tableName, false, true);

	   		// A name outside the seven checked above leaves table null when it reaches
	   		// ExecuteQuery.
	   		connection.ExecuteQuery(query, table);
	   		return table;
		}
		catch(Exception e)
		{
			Log.CreateErrorFile(e.toString());
			return new EmptyDataTable("Empty");
		}
	}
}
