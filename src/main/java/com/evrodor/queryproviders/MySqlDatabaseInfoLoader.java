/*
 * Fills a caller's DataSet with the structure of one MySQL database by running SHOW statements and
 * copying their result rows into named tables. LoadDBInformation first registers the seven target
 * tables, opens a connection, runs LoadInformation and disconnects. LoadInformation lists the
 * tables, and each base table gets its attributes, primary keys, foreign keys and indexes loaded,
 * while each view gets only its attributes. The Get*Info helpers run the queries and return an
 * empty table on failure, so a failed query adds no rows instead of stopping the load. The dataSet
 * and connection fields are set per load and read by every helper.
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

/**
 * Loads the database structure information of a MySQL database
 * using SHOW statements.
 */
public class MySqlDatabaseInfoLoader
{
    /**
     * Set by LoadDBInformation; every loader method looks up its target table here by name, so it
     * must be assigned before any of them runs.
     */
    private DataSet dataSet;
    private ConnectionInfo connInfo;
    private IQueryProvider queryProvider;
    /**
     * Opened in LoadDBInformation and used by every Get*Info query.
     */
    private DBConnection connection;
    /**
     * Counter behind the foreign key group ids. It is never reset, so ids keep growing across
     * tables and across repeated LoadDBInformation calls on the same instance.
     */
    private long lastFKId = 0;

    /**
     * Only stores its arguments; no connection is opened until LoadDBInformation.
     */
    public MySqlDatabaseInfoLoader(ConnectionInfo connInfo,
        IQueryProvider queryProvider)
    {
        this.connInfo = connInfo;
        this.queryProvider = queryProvider;
    }


    public void LoadDBInformation(DataSet ds)
    {
        /*
         * Fill dataSet by loading
         * - tables and views
         * - attributes and primary keys
         * - foreign keys and indexes of tables
         */
        try
        {
            dataSet = ds;
            // The tables must be registered before loading, because the Load and Add methods fetch
            // them by name and append rows to them.
            CreateDataTables();
            connection = new DBConnection(connInfo);
            connection.Connect(true);
            try
            {
                LoadInformation();
            }
            finally
            {
                // Disconnects whether or not loading threw, before the outer catch logs the error.
                connection.Disconnect(true);
            }
        }
        catch (Exception e)
        {
            // The exception is logged and not rethrown, so the caller gets no signal and the
            // DataSet may hold only the rows added before the failure.
            Log.CreateErrorFile(e.toString());

            if (DebugFlag.DEBUG)
                Log.WriteInfo(e.toString());

            if (DebugFlag.DEBUG)
                Log.WriteInfo(java.util.Arrays.toString(e.getStackTrace()));

            if (DebugFlag.DEBUG)
                Log.CloseLog();
        }
    }

    private void LoadInformation()
    {
        // SHOW FULL TABLES adds a Table_type column. If it yields no rows, the plain SHOW TABLES
        // form is tried instead.
        DataTable dtTables = GetTablesInfo(true);
        if (dtTables.GetRows().size() == 0)
            dtTables = GetTablesInfo(false);

        for (Enumeration en = dtTables.GetRows().elements(); en.hasMoreElements();)
        {
            DataRow drow = (DataRow) en.nextElement();
            // MySQL names the table column of SHOW TABLES "Tables_in_" followed by the database
            // name, so the same lowercased name used in the query is used here.
            String tableName = drow.GetColumn("Tables_in_" + connInfo.GetDatabase().toLowerCase()).trim();
            String tableType = drow.GetColumn("Table_type").trim();

            // The plain SHOW TABLES form has no Table_type column, so an empty type counts as a
            // base table. Types other than BASE TABLE and VIEW are skipped.
            if (tableType.equals(""))
                tableType = "BASE TABLE";

            if (tableType.equals("BASE TABLE"))
                LoadTable(tableName);
            else if (tableType.equals("VIEW"))
                LoadView(tableName);
        }
    }
    /**
     * Load information about one table
     */
    private void LoadTable(String tableName)
    {
        DataTable tablesTable = dataSet.GetTable("Tables");

        // Columns are added by position: table name, then database.
        DataRow newRow = tablesTable.GetNewRow();
        newRow.AddColumn(tableName);
        newRow.AddColumn(connInfo.GetDatabase());
        tablesTable.GetRows().add(newRow);

        // The order matters: LoadAttributes also records primary keys, taken from the Key column
        // of the column listing.
        LoadAttributes(tableName);
        LoadForeignKeys(tableName);
        LoadIndexes(tableName);
    }

    private void LoadView(String viewName)
    {
        DataTable viewsTable = dataSet.GetTable("Views");

        DataRow newRow = viewsTable.GetNewRow();
        newRow.AddColumn(viewName);
        newRow.AddColumn(connInfo.GetDatabase());
        viewsTable.GetRows().add(newRow);

        LoadAttributes(viewName);
    }

    private void LoadAttributes(String tableName)
    {
        DataTable dtAttributes = GetAttributesInfo(tableName);
        DataTable ds_atts = dataSet.GetTable("Attributes");

        for (Enumeration att = dtAttributes.GetRows().elements(); att.hasMoreElements();)
        {
            DataRow drow = (DataRow) att.nextElement();
            // The AddColumn calls below fill attRow by position, so their order has to match the
            // Attributes table, ending with the ATTAUTONUM and ENUMVALUES columns added in
            // CreateDataTables.
            DataRow attRow = ds_atts.GetNewRow();

            // Attribute name
            String attName = drow.GetColumn("Field").trim();

            // Attribute type and length
            String attTypeFull = drow.GetColumn("Type").trim();
            String attEnum = "";
            String attType;
            String attLength = "0";
            int pPos = attTypeFull.indexOf("(");
            int cpPos = attTypeFull.indexOf(")");
            String attDescr = "";

            // Splits the full SQL type at its parentheses. "int" gives type "int" and length "0".
            // "varchar(255)" gives "varchar" and "255". "decimal(10,2)" gives length "10,2".
            // "enum('a','b')" becomes type "char" with enum values "'a','b'", and its length stays
            // "0".
            if (pPos == -1)
                attType = attTypeFull;
            else
            {
                attType = attTypeFull.substring(0, pPos);
                if (queryProvider.IsEnumType(attType))
                {
                    attType = "char";
                    attEnum = attTypeFull.substring(pPos + 1, cpPos);
                }
                else
                {
                    attLength = attTypeFull.substring(pPos + 1, cpPos);
                }
            }

            attRow.AddColumn(connInfo.GetDatabase());
            attRow.AddColumn(tableName);
            attRow.AddColumn(attName);
            attRow.AddColumn(drow.GetColumn("Null").trim());
            attRow.AddColumn(attType);
            attRow.AddColumn(attLength);

            try
            {
                // Any exception while reading Comment leaves the description empty.
                attDescr = drow.GetColumn("Comment").trim();
            }
            catch (Exception e)
            {
                attDescr = "";
            }
            attRow.AddColumn(attDescr);
            // Attribute is autonumber
            String extra = drow.GetColumn("Extra").trim();
            attRow.AddColumn(extra);
            // Enum values
            attRow.AddColumn(attEnum.trim());

            ds_atts.GetRows().add(attRow);

            // Key information
            String key = drow.GetColumn("Key");
            // Only the exact value "PRI" (after trimming) records a primary key column. Other Key
            // values such as unique or multiple keys are not recorded here.
            if (key != null)
            {
                String pkKey = key.trim();
                if (pkKey.equals("PRI"))
                    AddPrimaryKey(tableName, attName);
            }
        }
    }

    private void LoadForeignKeys(String tableName)
    {
        DataTable tableDef = GetCreateTableInfo(tableName);

        for (Enumeration en = tableDef.GetRows().elements(); en.hasMoreElements();)
        {
            DataRow drow = (DataRow) en.nextElement();
            // The CREATE TABLE text puts each definition on its own line. Only lines that start
            // with CONSTRAINT after trimming are passed on, so a one-line definition would add
            // nothing.
            String createText = drow.GetColumn("Create Table");

            String[] createTextParts = createText.split("\n");

            for (int i = 0; i < createTextParts.length; i++)
            {
                String currPart = createTextParts[i].trim();
                if (currPart.startsWith("CONSTRAINT"))
                    AddForeignKey(tableName, currPart);
            }
        }
    }

    /**
     * Parses one constraint line such as "CONSTRAINT `c` FOREIGN KEY (`a`, `b`) REFERENCES `t`
     * (`x`, `y`)". Lines without FOREIGN KEY are ignored. One row is added per column pair, and
     * all rows of one constraint share the same id.
     */
    private void AddForeignKey(String tableName, String currPart)
    {
        DataTable fkTable = dataSet.GetTable("ForeignKeys");

        int fkIdx = currPart.indexOf("FOREIGN KEY");
        if (fkIdx != -1)
        {
            int ctIdx = currPart.indexOf("REFERENCES");

            // 13 is the length of "FOREIGN KEY (", so this is the first character inside the
            // parenthesis. ctIdx - 2 skips the space and the ")" before REFERENCES, giving "`a`,
            // `b`".
            int fcpStart = fkIdx + 13;
            int fcpStop = ctIdx - 2;
            // ctIdx + 12 skips "REFERENCES `" to the first letter of the table name. ccpStart - 3
            // stops before "` (", so the example gives fkTableName "t". The referenced column text
            // runs from after "(" to the line's last character.
            int ccpStart = currPart.indexOf("(", ctIdx + 12) + 1;
            int ccpStop = currPart.length() - 1;

            String fkTableName = currPart.substring(ctIdx + 12, ccpStart - 3);

            String fColNames = currPart.substring(fcpStart, fcpStop);
            String cColNames = currPart.substring(ccpStart, ccpStop);

            // Each column list is split on commas, and later on backticks, where element 1 is the
            // bare name. " `b`" gives "b", and a leftover ")" or "," after the last backtick is
            // dropped the same way.
            String[] fColNamesSplit = fColNames.split(",");
            String[] cColNamesSplit = cColNames.split(",");

            lastFKId++;

            for (int i = 0;i < fColNamesSplit.length; i++)
            {
                String currFCol = fColNamesSplit[i];
                String currCCol = cColNamesSplit[i];

                String[] fColNamePart = currFCol.split("`");
                String[] cColNamePart = currCCol.split("`");

                DataRow dataRow = fkTable.GetNewRow();
                dataRow.AddColumn(connInfo.GetDatabase());
                dataRow.AddColumn(tableName);
                dataRow.AddColumn(fColNamePart[1].trim());
                dataRow.AddColumn(connInfo.GetDatabase());
                dataRow.AddColumn(fkTableName);
                dataRow.AddColumn(cColNamePart[1].trim());
                // Each constraint gets the next counter value, so the third constraint loaded gets
                // "I003".
                dataRow.AddColumn("I00" + lastFKId);

                fkTable.GetRows().add(dataRow);
            }
        }
    }

    private void AddPrimaryKey(String tableName, String pkName)
    {
        DataTable pkTable = dataSet.GetTable("PrimaryKeys");

        DataRow dataRow = pkTable.GetNewRow();
        dataRow.AddColumn(connInfo.GetDatabase());
        dataRow.AddColumn(tableName);
        dataRow.AddColumn(pkName);

        pkTable.GetRows().add(dataRow);
    }

    private void LoadIndexes(String tableName)
    {
        DataTable indexesInfo = GetIndexesInfo(tableName);

        DataTable indexesTable = dataSet.GetTable("Indexes");
        DataTable indexColsTable = dataSet.GetTable("IndexColumns");
        // Index names already written for this table. SHOW INDEX returns one row per indexed
        // column, so an index with three columns gives one Indexes row, taken from its first row,
        // and three IndexColumns rows.
        Vector currIndexes = new Vector();

        for (Enumeration en = indexesInfo.GetRows().elements(); en.hasMoreElements();)
        {
            DataRow currRow = (DataRow) en.nextElement();

            String keyName = currRow.GetColumn("Key_name").trim();

            if (!currIndexes.contains(keyName))
            {
                DataRow dataRow = indexesTable.GetNewRow();
                dataRow.AddColumn(connInfo.GetDatabase());
                dataRow.AddColumn(tableName);
                dataRow.AddColumn(keyName);
                dataRow.AddColumn(currRow.GetColumn("Non_unique").trim());
                indexesTable.GetRows().add(dataRow);
                currIndexes.add(keyName);
            }

            String colName = currRow.GetColumn("Column_name").trim();

            DataRow dataRow = indexColsTable.GetNewRow();
            dataRow.AddColumn(connInfo.GetDatabase());
            dataRow.AddColumn(tableName);
            dataRow.AddColumn(keyName);
            dataRow.AddColumn(colName);
            dataRow.AddColumn(currRow.GetColumn("Collation").trim());
            dataRow.AddColumn(currRow.GetColumn("Seq_in_index").trim());

            indexColsTable.GetRows().add(dataRow);
        }
    }

    /*
     * Quotes a MySQL identifier with backticks, doubling embedded backticks.
     */
    private String QuoteIdentifier(String name)
    {
        // For example, a`b becomes `a``b`.
        return "`" + name.replace("`", "``") + "`";
    }

    /*
     * Private methods to fill data
     */
    private DataTable GetTablesInfo(boolean withFull)
    {
        try
        {
            // Each query below enables ignore-errors on the connection just for its own call. If
            // the query throws, an EmptyDataTable is returned, so callers loop over zero rows.
            String full = withFull ? " FULL" : "";
            String query = "SHOW" + full + " TABLES FROM " + QuoteIdentifier(connInfo.GetDatabase().toLowerCase());
            GenericDataTable tmpTable = new GenericDataTable("TablesInfo");
            connection.SetIgnoreErrors(true);
            connection.ExecuteQuery(query, tmpTable);
            connection.SetIgnoreErrors(false);
            return tmpTable;
        }
        catch (Exception e)
        {
            return new EmptyDataTable("Empty");
        }
    }

    private DataTable GetAttributesInfo(String tableName)
    {
        try
        {
            String query = "SHOW FULL COLUMNS FROM " + QuoteIdentifier(tableName) + " FROM " + QuoteIdentifier(connInfo.GetDatabase().toLowerCase());
            GenericDataTable tmpTable = new GenericDataTable("AttributesInfo");
            connection.SetIgnoreErrors(true);
            connection.ExecuteQuery(query, tmpTable);
            connection.SetIgnoreErrors(false);
            return tmpTable;
        }
        catch (Exception e)
        {
            return new EmptyDataTable("Empty");
        }
    }
    
    private DataTable GetCreateTableInfo(String tableName)
    {
        try
        {
            // The table name is not qualified with a database, so MySQL resolves it against the
            // connection's current database.
            String query = "SHOW CREATE TABLE " + QuoteIdentifier(tableName);
            GenericDataTable tmpTable = new GenericDataTable("CreateTableInfo");
            connection.SetIgnoreErrors(true);
            connection.ExecuteQuery(query, tmpTable);
            connection.SetIgnoreErrors(false);
            return tmpTable;
        }
        catch (Exception e)
        {
            return new EmptyDataTable("Empty");
        }
    }

    private DataTable GetIndexesInfo(String tableName)
    {
        try
        {
            String query = "SHOW INDEX FROM " + QuoteIdentifier(tableName) + " FROM " + QuoteIdentifier(connInfo.GetDatabase().toLowerCase());
            GenericDataTable tmpTable = new GenericDataTable("IndexesInfo");
            connection.SetIgnoreErrors(true);
            connection.ExecuteQuery(query, tmpTable);
            connection.SetIgnoreErrors(false);
            return tmpTable;
        }
        catch (Exception e)
        {
            return new EmptyDataTable("Empty");
        }
    }

    /*
     * Create necessary data tables.
     */
    private void CreateDataTables()
    {
        DataTable table = new TablesDataTable("Tables");
        dataSet.AddTable(table);

        table = new ViewsDataTable("Views");
        dataSet.AddTable(table);

        table = new AttributesDataTable("Attributes");
        table.AddColumn("ATTAUTONUM");
        table.AddColumn("ENUMVALUES");
        dataSet.AddTable(table);

        table = new PrimaryKeysDataTable("PrimaryKeys");
        dataSet.AddTable(table);

        table = new ForeignKeysDataTable("ForeignKeys");
        dataSet.AddTable(table);

        table = new IndexesDataTable("Indexes");
        dataSet.AddTable(table);
        
        table = new IndexesColumnsDataTable("IndexColumns");
        dataSet.AddTable(table);
    }
}
