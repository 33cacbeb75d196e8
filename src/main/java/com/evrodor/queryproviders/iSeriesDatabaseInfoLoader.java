/*
 * Collects the physical files, optional logical files, columns, indexes, index key fields and
 * key-based primary keys of one IBM i library into a DataSet. LoadDBInformation first adds the
 * empty result tables and opens a connection. It then fetches four raw tables: DSPFD outfile
 * listings of physical and logical files, the library's SYSCOLUMNS rows, and a DSPFD listing of
 * logical file access paths. Next it walks each file listing once per distinct file, adding a
 * Tables row and, for that file, its Attributes, Indexes, IndexColumns and PrimaryKeys rows by
 * scanning the raw tables held in fields. The DSPFD steps run as CL commands through QCMDEXC and
 * write into QTEMP, so they and the queries that read their output must use the same connection.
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
import com.evrodor.database.GenericDataTable;
import com.evrodor.database.IndexesColumnsDataTable;
import com.evrodor.database.IndexesDataTable;
import com.evrodor.database.PrimaryKeysDataTable;
import com.evrodor.database.TablesDataTable;
import com.evrodor.database.ViewsDataTable;
import com.evrodor.debug.DebugFlag;
import com.evrodor.debug.Log;

import java.util.Enumeration;
import java.util.Vector;

public class iSeriesDatabaseInfoLoader
{

    private DataSet dataSet;
    private ConnectionInfo connInfo;
    private IQueryProvider queryProvider;
    private DBConnection connection;
    /**
     * Raw listings that LoadDBInformation fills before LoadInformation runs; LoadAttributes and
     * LoadKeysAndIndexes scan attributesInfo and indexesInfo in full once per loaded file.
     */
    private DataTable tablesInfo;
    private DataTable logicalInfo;
    private DataTable attributesInfo;
    private DataTable indexesInfo;

    private boolean includeLogicalFiles = false;
    
    /**
     * Library name taken from the connection's database setting; used as the DSPFD library, the
     * SYSCOLUMNS schema filter and the first value of every Attributes, Indexes, IndexColumns and
     * PrimaryKeys row.
     */
    private String userSchema = "";
    
    public boolean IncludeLogicalFiles()
    {
        return includeLogicalFiles;
    }

    public iSeriesDatabaseInfoLoader(
	    	ConnectionInfo connInfo, 
	    	IQueryProvider queryProvider
    	)
    {
        this.connInfo = connInfo;
        this.queryProvider = queryProvider;
        
        this.userSchema = this.connInfo.GetDatabase();        
        this.includeLogicalFiles = this.connInfo.IncludeLogicalFiles();
    }

    /**
     * Fills dataSet in place; the caller gets no result and no exception, because any failure is
     * logged and stops the remaining steps.
     */
    public void LoadDBInformation(DataSet dataSet)
    {
        this.dataSet = dataSet;
        try
        {
            // Must run after dataSet is assigned, because it adds the result tables that the Load
            // methods later fetch by name.
            CreateDataTables();
            this.connection = new DBConnection(this.connInfo);

            this.connection.Connect(true);
            this.tablesInfo = GetTablesInfo("TablesInfo", "*PF");
            if (this.IncludeLogicalFiles())
            {
                this.logicalInfo = GetTablesInfo("LogicalInfo", "*LF");
            }
            // Fetched before LoadInformation, which reads these fields for every file it loads.
            this.attributesInfo = GetAttributesInfo();
            this.indexesInfo = GetIndexesInfo();

            LoadInformation(this.tablesInfo, "Tables", "*PF");
            if (this.IncludeLogicalFiles())
            {
                // Logical files also go into the Tables table, with *LF passed on so that their
                // record format is read with the matching file attribute.
                LoadInformation(this.logicalInfo, "Tables", "*LF");
            }
            this.connection.Disconnect(true);
        }
        catch (Exception e)
        {
            // The error file is always written; console details and closing the log depend on
            // DebugFlag.DEBUG.
            Log.CreateErrorFile(e.toString());
            if( com.evrodor.debug.DebugFlag.DEBUG )
            	Log.WriteInfo(e.toString());
            if( com.evrodor.debug.DebugFlag.DEBUG )
            	Log.WriteInfo(java.util.Arrays.toString(e.getStackTrace()));
            if( com.evrodor.debug.DebugFlag.DEBUG )
            	Log.CloseLog();
        }
    }

    /**
     * Adds each file named in a DSPFD access path listing to dataSetTable once, along with its
     * columns and keys.
     */
    private void LoadInformation(DataTable myTable, String dataSetTable,	String type) throws Exception
    {
        DataRow row;
        // The listing can hold several rows for one file (LoadKeysAndIndexes reads one key field
        // per row), so processed names are remembered; the check uses the file name only, so a
        // repeat of the same name from another library is also skipped.
        Vector processedFiles = new Vector();

        for (Enumeration rows = myTable.GetRows().elements(); rows.hasMoreElements();)
        {
          	row = (DataRow) rows.nextElement();

          	String sourceFileName = row.GetColumn("APFILE").trim();
            String library = row.GetColumn("APLIB").trim();
            if( !processedFiles.contains(sourceFileName) )
            {
            	LoadTableOrView(dataSetTable, sourceFileName, library, type);
            	processedFiles.add(sourceFileName);
            }
        }
    }
    
    /**
     * @param tableName
     * @param type:
     *            *PF Physical File // *LF Logical File
     */
    private void LoadTableOrView(String dataSetTable, String tableName, String library, String type)
    {
        // Values are added by position, so name, library and record format must stay in the column
        // order of the target table.
        DataTable dt = this.dataSet.GetTable(dataSetTable);
        DataRow row = dt.GetNewRow();
        row.AddColumn(tableName);
        row.AddColumn(library);
        String recordFormat = GetRecordFormat(library, tableName, type);
        row.AddColumn(recordFormat);
        dt.GetRows().add(row);

        // Attributes and keys are looked up by file name only, not by library.
        LoadAttributes(tableName);
        LoadKeysAndIndexes(tableName);
    }

    /**
     * Copies every SYSCOLUMNS row whose trimmed TABLE_NAME equals tableName into Attributes,
     * scanning the whole schema listing on each call.
     */
    private void LoadAttributes(String tableName)
    {
        DataTable dataTable = this.dataSet.GetTable("Attributes");

        DataRow row, attributeRow;
        for (Enumeration rows = this.attributesInfo.GetRows().elements(); rows.hasMoreElements();)
        {
            row = (DataRow) rows.nextElement();

            String columnTableName = row.GetColumn("TABLE_NAME").trim();
            if (columnTableName.equals(tableName))
            {
                attributeRow = dataTable.GetNewRow();

                attributeRow.AddColumn(this.userSchema);
                attributeRow.AddColumn(tableName);
                attributeRow.AddColumn(row.GetColumn("COLUMN_NAME").trim());
                attributeRow.AddColumn(row.GetColumn("IS_NULLABLE").trim());
                attributeRow.AddColumn(row.GetColumn("DATA_TYPE").trim());
                attributeRow.AddColumn(row.GetColumn("LENGTH").trim());

                // The descriptive columns may come back null, so each is replaced by an empty
                // string before trimming; heading, text and scale are added last, in the same
                // order as the ATTCOLHDG, ATTCOLTXT and ATTDECIMALS columns appended to
                // Attributes.
                String longComment = row.GetColumn("LONG_COMMENT");
                if (longComment == null)
                {
                    longComment = "";
                }
                attributeRow.AddColumn(longComment.trim());
                String columnHeading = row.GetColumn("COLUMN_HEADING");
                if (columnHeading == null)
                {
                    columnHeading = "";
                }
                attributeRow.AddColumn(columnHeading.trim());
                String columnText = row.GetColumn("COLUMN_TEXT");
                if (columnText == null)
                {
                    columnText = "";
                }
                attributeRow.AddColumn(columnText.trim());
                String numericScale = row.GetColumn("NUMERIC_SCALE");
                if (numericScale == null)
                {
                    numericScale = "";
                }
                attributeRow.AddColumn(numericScale.trim());
                dataTable.GetRows().add(attributeRow);
            }
        }
    }

    /**
     * Matches access path rows whose based-on physical file (APBOF) or own file name (APFILE)
     * equals tableName. A logical file's rows are therefore picked up when its physical file is
     * loaded and again, if logical files are included, when the logical file itself is loaded.
     */
    private void LoadKeysAndIndexes(String tableName)
    {
        DataTable primaryKeysDataTable = this.dataSet.GetTable("PrimaryKeys");
        DataTable indexesDataTable = this.dataSet.GetTable("Indexes");
        DataTable columnsDataTable = this.dataSet.GetTable("IndexColumns");
        
        // Each index gets one Indexes row, while every matching row (one per key field) adds an
        // IndexColumns row. For example, a unique logical file CUSTL1 over CUST keyed on two
        // fields yields one Indexes row, two IndexColumns rows and two PrimaryKeys rows.
        Vector processedIndexes = new Vector();

        DataRow row;
        for (Enumeration rows = this.indexesInfo.GetRows().elements(); rows.hasMoreElements();)
        {
            row = (DataRow) rows.nextElement();

            String physicalFileName = row.GetColumn("APBOF").trim();
            String realName = row.GetColumn("APFILE").trim();
            String indexName;
            
            if (physicalFileName.equals(tableName) || realName.equals(tableName))
            {
            	// COLUMNS TABLE
            	// 		FIELD		DESC
            	// 		1 APKEYF    Attribute Name        
            	// 		2 APKSEQ    Key Order A = Ascending, D = Descending
            	// 		3 APKEYN    Key Field Sequence Number        
            	indexName = realName;
            	String isUnique = row.GetColumn("APUNIQ").trim();
            	if( !processedIndexes.contains(indexName) )
            	{
            		// INDEXES TABLE
            		// 		FIELD		DESC
            		// 		1 APFILE    Access Path File         
            		// 		2 APBOF		Based on Physical File
            		// 		3 APBOLF    Based on Logical File
            		// 		4 APUNIQ    Unique Key Y = Yes, N = No
            		DataRow indexRow = indexesDataTable.GetNewRow();
                    indexRow.AddColumn(this.userSchema);
                    indexRow.AddColumn(tableName);
                    indexRow.AddColumn(indexName);
                    indexRow.AddColumn(isUnique);
                    indexRow.AddColumn(row.GetColumn("APBOLF").trim());                    
                    indexesDataTable.GetRows().add(indexRow);
                    
                    processedIndexes.add(indexName);
                    
            	}
            	
            	String attribute = row.GetColumn("APKEYF").trim();
            	DataRow attrRow = columnsDataTable.GetNewRow();
            	attrRow.AddColumn(this.userSchema);
            	attrRow.AddColumn(tableName);
            	attrRow.AddColumn(indexName);
            	attrRow.AddColumn(attribute);
            	attrRow.AddColumn(row.GetColumn("APKSEQ").trim());
            	attrRow.AddColumn(row.GetColumn("APKEYN").trim());
            	columnsDataTable.GetRows().add(attrRow);
            	
                // Any of the codes Y, U, P or S, in either case, marks the index as unique, and
                // each of its key fields is then recorded as a primary key column of tableName. If
                // a file has several unique indexes, the fields of all of them land in
                // PrimaryKeys.
                if (isUnique.equalsIgnoreCase("Y") 
                	|| isUnique.equalsIgnoreCase("U") 
                	|| isUnique.equalsIgnoreCase("P")
                	|| isUnique.equalsIgnoreCase("S")
                ) {
                    DataRow pkRow = primaryKeysDataTable.GetNewRow();
                    pkRow.AddColumn(this.userSchema);
                    pkRow.AddColumn(tableName);
                    pkRow.AddColumn(attribute);
                    primaryKeysDataTable.GetRows().add(pkRow);                	
                }
            }
        }
    }

    /**
     * Returns the DSPFD access path listing of every file with the given attribute in the library,
     * read from QTEMP/GXTBLIFO right after the command writes it. Both the *PF and *LF calls reuse
     * that outfile name.
     */
    public DataTable GetTablesInfo(String dataTablename, String fileAttributes)
    {
        try
        {
            String sqlCommand = "DSPFD FILE(" + this.userSchema + "/*ALL) TYPE(*ACCPTH) FILEATR("
                    + fileAttributes + ") OUTPUT(*OUTFILE) OUTFILE(QTEMP/GXTBLIFO)";
            // A false result means the QCMDEXC call failed; the method then falls through to an
            // EmptyDataTable without logging, while an exception is logged first.
            if (ExecuteISeriesCommand(sqlCommand))
            {
                String query = "SELECT * FROM QTEMP/GXTBLIFO";
                GenericDataTable dataTable = new GenericDataTable(dataTablename);
                connection.ExecuteQuery(query, dataTable);
                return dataTable;
            }
        }
        catch (Exception e)
        {
            Log.CreateErrorFile(e.toString());
        }
        return new EmptyDataTable("Empty");
    }

    /**
     * Returns the first record format name of one file, trimmed, or an empty string when the
     * command fails. An empty outfile makes elementAt(0) throw before recordFormat is reassigned,
     * and the empty catch then returns the empty string.
     */
    public String GetRecordFormat(String library, String tableName, String type)
    {
        String recordFormat = "";

        try
        {
            String sqlCommand = "DSPFD FILE(" + library + "/" + tableName
                    + ") TYPE(*RCDFMT) OUTPUT(*OUTFILE) FILEATR(" + type
                    + ") OUTFILE(QTEMP/GXRCDFMT)";
            if (ExecuteISeriesCommand(sqlCommand))
            {
                String query = "SELECT RFNAME FROM QTEMP/GXRCDFMT";
                GenericDataTable dataTable = new GenericDataTable("RcdFmtTbl");
                connection.ExecuteQuery(query, dataTable);
                DataRow row = (DataRow) dataTable.GetRows().elementAt(0);
                recordFormat = row.GetColumn("RFNAME");
            }
            recordFormat = recordFormat.trim();
        }
        catch (Exception e)
        {
        }
        
        return recordFormat;
    }

    /**
     * Reads every column of every table in the schema in one query; a failure returns an
     * EmptyDataTable without logging.
     */
    public DataTable GetAttributesInfo()
    {
        try
        {
            // Quotes are doubled so the schema name stays inside the SQL literal
            String query = "SELECT * FROM QSYS2/SYSCOLUMNS WHERE TABLE_SCHEMA='"
                    + this.userSchema.replace("'", "''") + "'";
            GenericDataTable dataTable = new GenericDataTable("AttributesInfo");
            this.connection.ExecuteQuery(query, dataTable);
            return dataTable;
        }
        catch (Exception e)
        {
            return new EmptyDataTable("Empty");
        }
    }

    public DataTable GetIndexesInfo()
    {
        try
        {
            // Same listing as GetTablesInfo with *LF, but written to a separate outfile, so index
            // data is available even when logical files are not loaded as tables.
            String sqlCommand = "DSPFD FILE(" + this.userSchema + "/*ALL) TYPE(*ACCPTH) FILEATR(*LF) OUTPUT(*OUTFILE) OUTFILE(QTEMP/GXIDXIFO)";
            if (ExecuteISeriesCommand(sqlCommand))
            {
                String query = "SELECT * FROM QTEMP/GXIDXIFO";
                GenericDataTable dataTable = new GenericDataTable("IndexesInfo");
                this.connection.ExecuteQuery(query, dataTable);
                return dataTable;
            }
        }
        catch (Exception e)
        {
            Log.CreateErrorFile(e.toString());
        }
        
        return new EmptyDataTable("Empty");
    }

    /**
     * Runs one CL command through QCMDEXC, returning true when the CALL executes and false on any
     * exception.
     */
    private boolean ExecuteISeriesCommand(String sqlCommand)
    {
        try
        {
            int commandLength = sqlCommand.length();
            String commandLengthFormatted = "";
            // QCMDEXC takes the command length as a decimal with five fractional digits. The
            // padding gives ten integer digits for lengths 10 to 999; for example, 85 becomes
            // 0000000085.00000 and 150 becomes 0000000150.00000.
            if (commandLength >= 100)
            {
                commandLengthFormatted = "0000000" + commandLength + ".00000";
            }
            else
            {
                commandLengthFormatted = "00000000" + commandLength + ".00000";
            }

            // Quotes are doubled so the command stays inside the SQL literal
            sqlCommand = "CALL QSYS/QCMDEXC ('" + sqlCommand.replace("'", "''") + "',"
                    + commandLengthFormatted + ")";
            this.connection.ExecuteNonQuery(sqlCommand);
            return true;

        }
        catch (Exception e)
        {
            return false;
        }

    }

    /**
     * Adds seven result tables to dataSet; their names must match the lookups in the Load methods,
     * which fill rows by position.
     */
    private void CreateDataTables()
    {
        // Tables
        DataTable dataTable = new TablesDataTable("Tables");
        dataTable.AddColumn("TBLRCDFMT");
        this.dataSet.AddTable(dataTable);

        // Views
        DataTable dataView = new ViewsDataTable("Views");
        dataView.AddColumn("VIWRCDFMT");
        this.dataSet.AddTable(dataView);

        // Attributes
        DataTable attributesDataTable = new AttributesDataTable("Attributes");
        attributesDataTable.AddColumn("ATTCOLHDG");
        attributesDataTable.AddColumn("ATTCOLTXT");
        attributesDataTable.AddColumn("ATTDECIMALS");
        this.dataSet.AddTable(attributesDataTable);

        // Primary keys
        PrimaryKeysDataTable primaryKeys = new PrimaryKeysDataTable("PrimaryKeys");
        this.dataSet.AddTable(primaryKeys);

        // Foreign keys
        ForeignKeysDataTable foreignKeys = new ForeignKeysDataTable("ForeignKeys");
        this.dataSet.AddTable(foreignKeys);

        // Indexes
        DataTable indexesDataTable = new IndexesDataTable("Indexes");
        indexesDataTable.AddColumn("IDXRCDFMT");
        this.dataSet.AddTable(indexesDataTable);

        // Indexes Columns
        IndexesColumnsDataTable indexesColumnsDataTable = new IndexesColumnsDataTable("IndexColumns");
        this.dataSet.AddTable(indexesColumnsDataTable);
    }
}
