/*
 * Supplies the MySQL-specific pieces used elsewhere in the program: the JDBC URL and driver class
 * for the one supported driver name, a connection property, enum type detection, and
 * INFORMATION_SCHEMA queries for tables, views, columns, keys and indexes. These queries take no
 * schema filter and cover every schema the account can see. The per-schema, per-table overloads
 * and LoadSynonyms return empty or false values.
 */
package com.evrodor.queryproviders;

import com.evrodor.ConnectionInfo;

import java.util.Properties;

public class MySqlQueryProvider extends AbstractQueryProvider
{
    public MySqlQueryProvider()
    {
        super();
    }

    /**
     * Driver name that GetConnectionString and GetDriverClass compare against exactly; any other
     * name gives an empty result.
     */
    public static final String MYSQL = "mySQL JDBC Driver (Type 4)";

    public String GetConnectionString(ConnectionInfo connInfo)
    {
        String connectionString = "";
        
        if (connInfo.GetDriver().equals(MYSQL))
        {
            connectionString = "jdbc:mysql://" + connInfo.GetServer() + ":" + connInfo.GetPort() + "/" + connInfo.GetDatabase();
        }
        
        return connectionString;
    }

    public String GetDriverClass(String driverType)
    {
        String driverClass = "";
        
        if (driverType.equals(MYSQL))
        {
            driverClass = "com.mysql.jdbc.Driver";
        }
        
        return driverClass;
    }

    public void SetConnectionProperties(ConnectionInfo connInfo, Properties props)
    {
        // Only this MySQL Connector/J option is set, and connInfo is not read.
        props.put("useOldAliasMetadataBehavior", "true");
    }

    public boolean IsExceptionName(String name)
    {
        return false;
    }

    /**
     * The match is exact and case-sensitive, so "ENUM" returns false. MySqlDatabaseInfoLoader uses
     * this on the type name before the parenthesis to store enum columns as "char" with their
     * value list.
     */
    public boolean IsEnumType(String type)
    {
        if (type.equals("enum"))
            return true;
        else
            return false;
    }

    /**
     * Queries for information extraction
     */
    public String GetTablesQuery()
    {
        String query = "SELECT t.TABLE_NAME AS TBLNAME, t.TABLE_SCHEMA AS TBLSCHEMA" +
            " FROM INFORMATION_SCHEMA.TABLES t" +
            " WHERE t.TABLE_TYPE = 'BASE TABLE'";

        return query;
    }

    public String GetViewsQuery()
    {
        String query = "SELECT t.TABLE_NAME AS VIEWNAME, t.TABLE_SCHEMA AS VIEWSCHEMA" +
            " FROM INFORMATION_SCHEMA.TABLES t" +
            " WHERE t.TABLE_TYPE = 'VIEW'";

        return query;
    }

    public String GetAttributesQuery()
    {
        // The join matches on both table name and schema, so same-named tables in different
        // schemas are not crossed. ATTTYPE is the bare data type, and ATTLENGTH is the character
        // maximum length, which INFORMATION_SCHEMA leaves null for non-character types.
        String select = "SELECT t.TABLE_NAME AS OBJNAME, c.COLUMN_NAME AS ATTNAME, c.IS_NULLABLE AS ATTNULL" +
            ", c.DATA_TYPE AS ATTTYPE, c.CHARACTER_MAXIMUM_LENGTH AS ATTLENGTH, c.COLUMN_COMMENT AS ATTDSC";
        String from = " FROM INFORMATION_SCHEMA.TABLES t, INFORMATION_SCHEMA.COLUMNS c";
        String where = " WHERE t.TABLE_NAME = c.TABLE_NAME AND t.TABLE_SCHEMA = c.TABLE_SCHEMA";

        return select + from + where;
    }

    public String GetPrimaryKeysQuery()
    {
        String query = "SELECT t.TABLE_NAME AS TBLNAME, c.COLUMN_NAME AS ATTNAME" +
            " FROM INFORMATION_SCHEMA.TABLES t, INFORMATION_SCHEMA.COLUMNS c" +
            " WHERE t.TABLE_NAME = c.TABLE_NAME AND t.TABLE_SCHEMA = c.TABLE_SCHEMA AND c.COLUMN_KEY = 'PRI'";

        return query;
    }

    public String GetForeignKeysQuery()
    {
        String select = "SELECT kcu.TABLE_NAME AS TBLNAME, kcu.COLUMN_NAME AS ATTNAME" +
            ", kcu.REFERENCED_TABLE_NAME AS FKTBLNAME, kcu.REFERENCED_COLUMN_NAME AS FKATTNAME";
        String from = " FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS c, INFORMATION_SCHEMA.KEY_COLUMN_USAGE kcu";
        // Constraints are joined to their key columns by schema, constraint name and table, so
        // each foreign key column pair becomes its own row.
        String where = " WHERE c.CONSTRAINT_TYPE = 'FOREIGN KEY' AND c.CONSTRAINT_SCHEMA = kcu.CONSTRAINT_SCHEMA" +
            " AND c.CONSTRAINT_NAME = kcu.CONSTRAINT_NAME AND c.TABLE_SCHEMA = kcu.TABLE_SCHEMA AND c.TABLE_NAME = kcu.TABLE_NAME";

        return select + from + where;
    }

    public String GetIndexesQuery()
    {
        // STATISTICS has one row per index column, so an index with several columns repeats its
        // TBLNAME, IDXNAME and IDXUNIQUE values.
        String query = "SELECT st.TABLE_NAME AS TBLNAME, st.INDEX_NAME AS IDXNAME, st.NON_UNIQUE IDXUNIQUE" +
            " FROM INFORMATION_SCHEMA.STATISTICS st";

        return query;
    }

    public String GetIndexAttributesQuery()
    {
        // ATTORDER holds the COLLATION value, which gives the column's sort order within the
        // index.
        String query = "SELECT st.TABLE_NAME AS TBLNAME, st.INDEX_NAME IDXNAME, st.COLUMN_NAME ATTNAME, st.COLLATION ATTORDER" +
            " FROM INFORMATION_SCHEMA.STATISTICS st";

        return query;
    }

    public boolean LoadSynonyms()
    {
        return false;
    }

    /**
     * These overloads return an empty string, so they supply no query.
     */
    public String GetAttributesQuery(String schemaName, String tableName)
    {
        return "";
    }

    public String GetPrimaryKeysQuery(String schemaName, String tableName)
    {
        return "";
    }

    public String GetForeignKeysQuery(String schemaName, String tableName)
    {
        return "";
    }

    public String GetIndexesQuery(String schemaName, String tableName)
    {
        return "";
    }

    public String GetIndexAttributesQuery(String schemaName, String tableName)
    {
        return "";
    }
}
