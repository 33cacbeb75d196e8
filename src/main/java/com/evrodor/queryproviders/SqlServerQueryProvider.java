/*
 * Supplies SQL Server specifics to the schema-reading code: the JDBC URL and driver class for each
 * supported driver name, and catalog queries that list tables, views, columns, keys and indexes
 * under fixed column aliases. GetConnectionString stores the connection details it is given, and
 * HasSyspropertiesTable later opens a connection with them to see which system catalog exists.
 * GetAttributesQuery and GetIndexesQuery choose their SQL by that check, so GetConnectionString
 * has to run before them. The schema- and object-specific overloads return empty strings.
 */
package com.evrodor.queryproviders;

import com.evrodor.ConnectionInfo;
import com.evrodor.connection.DBConnection;
import com.evrodor.database.DataTable;
import com.evrodor.database.GenericDataTable;

import java.util.Properties;

public class SqlServerQueryProvider extends AbstractQueryProvider {

    /**
     * These display names are matched with equals against the driver name, both here and in
     * GetDriverClass, so a name must match exactly to get a URL or class.
     */
    public static final String MS = "Microsoft JDBC Driver (Type 4)";

    public static final String JTDS = "jTDS Driver (Type 4)";

    public static final String WEBLO = "WebLogic jDriver (Type 4)";

    public static final String POSTSQL = "PostgreSQL JDBC Driver (Type 4)";

    public static final String MERANT = "Merant JDBC Connect (Type 4)";

    public static final String INET = "I-Net Una/Sprinta (Type 4)";

    /**
     * Set only by GetConnectionString and read by HasSyspropertiesTable to open its probe
     * connection.
     */
    private ConnectionInfo connInfo;

    public SqlServerQueryProvider() {}

    public String GetConnectionString(ConnectionInfo connInfo) {
        String retValue = "";

        this.connInfo = connInfo;

        if (this.connInfo.GetDriver().equals(SqlServerQueryProvider.JTDS)) {
            retValue = "jdbc:jtds:sqlserver://" + this.connInfo.GetServer() + ":" + this.connInfo.GetPort() + "/" + this.connInfo.GetDatabase();
        } else if (this.connInfo.GetDriver().equals(SqlServerQueryProvider.INET)) {
            retValue = "jdbc:inetdae:" + this.connInfo.GetServer() + ":" + this.connInfo.GetPort() + "?database=" + this.connInfo.GetDatabase();
        } else if (this.connInfo.GetDriver().equals(SqlServerQueryProvider.MERANT)) {
            // The Merant and Microsoft URLs use semicolon-separated properties and add
            // SelectMethod=cursor to the database name.
            retValue = "jdbc:sqlserver://" + this.connInfo.GetServer() + ":" + this.connInfo.GetPort() + ";databaseName=" + this.connInfo.GetDatabase() + ";SelectMethod=cursor";
        } else if (this.connInfo.GetDriver().equals(SqlServerQueryProvider.MS)) {
            retValue = "jdbc:microsoft:sqlserver://" + this.connInfo.GetServer() + ":" + this.connInfo.GetPort() + ";databaseName=" + this.connInfo.GetDatabase() + ";SelectMethod=cursor";
        } else if (this.connInfo.GetDriver().equals(SqlServerQueryProvider.POSTSQL)) {
            retValue = "jdbc:postgresql://" + this.connInfo.GetServer() + ":" + this.connInfo.GetPort() + "/" + this.connInfo.GetDatabase();
        } else if (this.connInfo.GetDriver().equals(SqlServerQueryProvider.WEBLO)) {
            // This format puts the database name before the server, as database@server:port.
            retValue = "jdbc:weblogic:mssqlserver4:" + this.connInfo.GetDatabase() + "@" + this.connInfo.GetServer() + ":" + this.connInfo.GetPort();
        }
        // An empty string comes back when the driver name matches none of the constants.
        return retValue;
    }

    /**
     * Takes the driver name itself rather than the stored connection, so it does not depend on
     * GetConnectionString having run.
     */
    public String GetDriverClass(String driver) {
        String retValue = "";

        if (driver.equals(SqlServerQueryProvider.JTDS)) {
            retValue = "net.sourceforge.jtds.jdbc.Driver";
        } else if (driver.equals(SqlServerQueryProvider.INET)) {
            retValue = "com.inet.tds.TdsDriver";
        } else if (driver.equals(SqlServerQueryProvider.MERANT)) {
            retValue = "com.merant.datadirect.jdbc.sqlserver.SQLServerDriver";
        } else if (driver.equals(SqlServerQueryProvider.MS)) {
            retValue = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
        } else if (driver.equals(SqlServerQueryProvider.POSTSQL)) {
            retValue = "org.postgresql.Driver";
        } else if (driver.equals(SqlServerQueryProvider.WEBLO)) {
            retValue = "weblogic.jdbc.mssqlserver4.Driver";
        }
        return retValue;
    }

    /**
     * No extra driver properties are needed for these drivers, so the given Properties are left as
     * they are.
     */
    public void SetConnectionProperties(ConnectionInfo connInfo, Properties properties) {
    }

    public boolean IsEnumType(String type) {
        // No SQL Server column type is treated as an enumeration.
        return false;
    }

    public boolean IsExceptionName(String tableName) {
        // Names are compared case-sensitively; besides the four fixed system names, any name
        // containing "_Sys_", such as "tbl_Sys_log", counts as an exception.
        return tableName.equals("sysconstraints") || tableName.equals("syssegments") || tableName.equals("sysdiagrams") || tableName.equals("dtproperties") || (tableName.indexOf("_Sys_") != -1);
    }

    public String GetTablesQuery() {
        StringBuffer query = new StringBuffer();
        query.append("SELECT t.TABLE_NAME AS TBLNAME, t.TABLE_SCHEMA AS TBLSCHEMA");
        query.append(" FROM INFORMATION_SCHEMA.TABLES t");
        // The 'BASE TABLE' filter leaves views out; they are listed by GetViewsQuery.
        query.append(" WHERE t.TABLE_TYPE = 'BASE TABLE'");
        return query.toString();
    }

    public String GetViewsQuery() {
        StringBuffer query = new StringBuffer();
        query.append("SELECT t.TABLE_NAME AS VIEWNAME, t.TABLE_SCHEMA AS VIEWSCHEMA");
        query.append(" FROM INFORMATION_SCHEMA.TABLES t");
        query.append(" WHERE t.TABLE_TYPE = 'VIEW'");
        return query.toString();
    }

    public String GetAttributesQuery() {
        StringBuffer query = new StringBuffer();

        query.append("SELECT t.TABLE_SCHEMA AS OBJSCHEMA, t.TABLE_NAME AS OBJNAME, c.COLUMN_NAME AS ATTNAME, c.IS_NULLABLE AS ATTNULL");
        // ATTDSC comes from the description property joined below, and ATTAUTONUM is the identity
        // flag that COLUMNPROPERTY reports for the column.
        query.append(", c.DATA_TYPE AS ATTTYPE, sc.length AS ATTLENGTH, sps.[value] AS ATTDSC, COLUMNPROPERTY(so.id, c.COLUMN_NAME, 'IsIdentity') AS ATTAUTONUM");
        query.append(", sc.prec AS ATTPREC, sc.scale AS ATTSCALE");
        // When COLUMNPROPERTY gives no column id, the position falls back to syscolumns.colorder.
        query.append(", (CASE WHEN COLUMNPROPERTY(so.id, c.COLUMN_NAME, 'ColumnID') IS NULL THEN sc.colorder ELSE COLUMNPROPERTY(so.id, c.COLUMN_NAME, 'ColumnID') END) AS ATTPOS");
        query.append(" FROM INFORMATION_SCHEMA.TABLES t INNER JOIN");
        query.append(" INFORMATION_SCHEMA.COLUMNS c ON t.TABLE_NAME = c.TABLE_NAME AND t.TABLE_SCHEMA = c.TABLE_SCHEMA INNER JOIN");
        // syscolumns is joined by column name alone here; the next join's so.id = sc.id ties it to
        // the right object.
        query.append(" syscolumns sc ON sc.name = c.COLUMN_NAME INNER JOIN");
        query.append(" sysobjects so ON c.TABLE_NAME = so.name AND so.id = sc.id");
        // The probe runs each time this query is built and opens its own connection; tables older
        // than sys.extended_properties keep descriptions in sysproperties, keyed by smallid and
        // id.
        if (this.HasSyspropertiesTable()) {
            query.append(" LEFT OUTER JOIN sysproperties sps ON");
            query.append(" sps.smallid = sc.colid AND sps.id = sc.id");
        } else {
            query.append(" LEFT OUTER JOIN sys.extended_properties sps ON");
            query.append(" sps.minor_id = sc.colid AND sps.major_id = sc.id");
        }
        // Appended after either branch, this filter stays in the LEFT JOIN's ON clause, so columns
        // with no description still appear with a null ATTDSC.
        query.append(" AND sps.name = 'MS_Description'");
        query.append(" LEFT OUTER JOIN syscomments scms ON sc.cdefault = scms.id");

        return query.toString();
    }

    public String GetPrimaryKeysQuery() {
        StringBuffer query = new StringBuffer();
        // Returns one row per primary-key column, so a composite key yields one row for each of
        // its columns.
        query.append("SELECT t.TABLE_SCHEMA AS TBLSCHEMA, t.TABLE_NAME AS TBLNAME, c.COLUMN_NAME AS ATTNAME");
        query.append(" FROM INFORMATION_SCHEMA.TABLES t INNER JOIN");
        query.append(" INFORMATION_SCHEMA.COLUMNS c ON t.TABLE_NAME = c.TABLE_NAME AND t.TABLE_SCHEMA = c.TABLE_SCHEMA INNER JOIN");
        query.append(" INFORMATION_SCHEMA.CONSTRAINT_COLUMN_USAGE ccu ON t.TABLE_NAME = ccu.TABLE_NAME AND t.TABLE_SCHEMA = ccu.TABLE_SCHEMA AND");
        query.append(" c.COLUMN_NAME = ccu.COLUMN_NAME INNER JOIN");
        query.append(" INFORMATION_SCHEMA.TABLE_CONSTRAINTS tc ON t.TABLE_NAME = tc.TABLE_NAME AND t.TABLE_SCHEMA = tc.TABLE_SCHEMA AND");
        query.append(" ccu.CONSTRAINT_NAME = tc.CONSTRAINT_NAME AND tc.CONSTRAINT_TYPE = 'PRIMARY KEY'");

        return query.toString();
    }

    public String GetForeignKeysQuery() {
        StringBuffer query = new StringBuffer();
        // FKID is the constraint id, which lets callers group the column pairs of a multi-column
        // foreign key.
        query.append("SELECT cl1.TABLE_SCHEMA AS TBLSCHEMA, f.name AS TBLNAME, cf.name AS ATTNAME, cl2.TABLE_SCHEMA AS FKTBLSCHEMA, r.name AS FKTBLNAME, cr.name AS FKATTNAME, fr.constid AS FKID");
        query.append(" FROM sysobjects f, sysobjects r, sysforeignkeys fr, syscolumns cf, syscolumns cr, INFORMATION_SCHEMA.COLUMNS cl1, INFORMATION_SCHEMA.COLUMNS cl2");
        query.append(" WHERE fr.fkeyid = f.id AND fr.rkeyid = r.id AND");
        // xtype 'U' keeps both the referencing and the referenced object to user tables.
        query.append(" f.xtype = 'U' AND r.xtype = 'U' AND f.id = cf.id AND");
        // fr.fkey and fr.rkey are column ordinals, matched against colorder to get each side's
        // column name.
        query.append(" r.id = cr.id AND cf.colorder = fr.fkey AND cr.colorder = fr.rkey AND");
        // The INFORMATION_SCHEMA joins match only table and column names and serve to supply each
        // side's schema.
        query.append(" f.name = cl1.TABLE_NAME AND cf.name = cl1.COLUMN_NAME AND");
        query.append(" r.name = cl2.TABLE_NAME AND cr.name = cl2.COLUMN_NAME");
        return query.toString();
    }

    public boolean LoadSynonyms() {
        // Synonyms are not loaded for this engine.
        return false;
    }

    public String GetAttributesQuery(String schemaName, String objectName) {
        // Empty strings from this and the other per-object overloads mean this provider has no
        // object-specific form of these queries.
        return "";
    }

    public String GetPrimaryKeysQuery(String schemaName, String objectName) {
        return "";
    }

    public String GetForeignKeysQuery(String schemaName, String objectName) {
        return "";
    }

    public String GetIndexesQuery() {
        StringBuffer query = new StringBuffer();
        if (this.HasSyspropertiesTable()) {
            // Older catalog: bit 2 of sysindexes.status marks a unique index; for status 18, 18 &
            // 2 = 2 and 2 / 2 = 1, so IDXUNIQUE is 1.
            query.append("SELECT user_name(t.uid) AS TBLSCHEMA, t.name AS TBLNAME, i.name AS IDXNAME, IDXUNIQUE = convert(bit, (i.status & 2)/2)");
            query.append(" FROM sysobjects t, sysindexes i");
            query.append(" WHERE t.xtype = 'U' and t.id = i.id");
            query.append(" AND EXISTS ");
            // The EXISTS keeps only index entries that have at least one key column in
            // sysindexkeys.
            query.append(" (SELECT 1 FROM sysindexkeys si WHERE si.indid = i.indid AND si.id = t.id)");
        } else {
            query.append("SELECT s.name AS TBLSCHEMA, t.name AS TBLNAME, i.name AS IDXNAME, i.is_unique AS IDXUNIQUE");
            query.append(" FROM sys.objects t, sys.indexes i, sys.schemas s");
            query.append(" WHERE t.type = 'U' AND t.object_id = i.object_id");
            // Newer catalog: schema names come from sys.schemas, and index type 3, XML indexes, is
            // left out.
            query.append(" AND t.schema_id = s.schema_id AND i.type <> 3 AND EXISTS ");
            query.append(" (SELECT 1 FROM sys.index_columns si WHERE si.index_id = i.index_id AND si.object_id = t.object_id)");
        }
        return query.toString();
    }

    public String GetIndexesQuery(String schemaName, String objectName) {
        return "";
    }

    public String GetIndexAttributesQuery() {
        StringBuffer query = new StringBuffer();
        // ATTORDER is 'Descending' or 'Ascending' from indexkey_property per key, and ATTPOS is
        // the key's ordinal within the index.
        query.append("SELECT cl.TABLE_SCHEMA AS TBLSCHEMA, t.name AS TBLNAME, i.name AS IDXNAME, c.name AS ATTNAME, ATTORDER = convert(char, case when indexkey_property(t.id, i.indid, ci.keyno, 'IsDescending')=1 then 'Descending' else 'Ascending' end), ci.keyno AS ATTPOS");
        query.append(" FROM sysindexes i, sysobjects t, sysindexkeys ci, syscolumns c, INFORMATION_SCHEMA.COLUMNS cl");
        query.append(" WHERE t.xtype = 'U' AND t.id = i.id AND");
        query.append(" ci.id = t.id AND ci.indid = i.indid AND");
        query.append(" t.id = c.id AND ci.colid = c.colid AND");
        query.append(" t.name = cl.TABLE_NAME AND c.name = cl.COLUMN_NAME");
        return query.toString();
    }

    public String GetIndexAttributesQuery(String schemaName, String objectName) {
        return "";
    }

    // Probes for the sysproperties table; query errors are ignored and any failure counts as absent.
    public boolean HasSyspropertiesTable() {
        boolean retValue = false;
        try {
            DBConnection connection = new DBConnection(this.connInfo);
            // Uses the details stored by the last GetConnectionString call; errors are ignored
            // only around the probe query.
            connection.Connect(true);
            connection.SetIgnoreErrors(true);
            DataTable table = new GenericDataTable("sysproperties");
            String query = "SELECT COUNT(*) FROM sysproperties";
            connection.ExecuteQuery(query, table);
            connection.SetIgnoreErrors(false);
            connection.Disconnect(true);
            // COUNT(*) returns one row whenever the query runs, so any row means the table exists,
            // and a failed query leaves the result false.
            retValue = (table.GetRows().size() > 0);
        } catch (Throwable t) {
        }
        return retValue;
    }
}
