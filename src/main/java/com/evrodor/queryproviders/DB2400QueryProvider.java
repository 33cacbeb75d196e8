/*
 * Builds the toolbox JDBC URL and catalog queries scoped to one iSeries schema.
 * GetConnectionString must run before any query method, because it stores the escaped database
 * name in userSchema and every query embeds that value as a string literal. Each query selects the
 * same column aliases as DB2QueryProvider (TBLNAME, TBLSCHEMA, ATTNAME and so on). The
 * parameterless queries return every matching row in the schema, with no table filter.
 */
package com.evrodor.queryproviders;

import com.evrodor.ConnectionInfo;

import java.util.Properties;

public class DB2400QueryProvider extends AbstractQueryProvider {
    public static final String TOOLBOX = "iSeries Toolbox (Type 4)";

	/**
	 * Holds "" until GetConnectionString runs, so earlier queries compare TABLE_SCHEMA = ''. If
	 * the database is null, it stays null and concatenates as the text null.
	 */
	private String userSchema = "";
	
    public String GetConnectionString(ConnectionInfo ci)
    {
        // database is used as schema in the metadata queries, quotes escaped for SQL literals
        userSchema = ci.GetDatabase();
        // Doubling quotes keeps the literal closed: O'HARE becomes O''HARE inside '...'.
        if (userSchema != null)
            userSchema = userSchema.replace("'", "''");
        
        // userSchema is set even when the driver name does not match and the empty URL is
        // returned.
        if (ci.GetDriver().equals(TOOLBOX))
        	return "jdbc:as400://" + ci.GetServer();

        return "";
    }

    public String GetDriverClass(String driver)
    {
        // Exact, case-sensitive match against the display name; any other name gives "".
        if (driver.equals(TOOLBOX))
            return "com.ibm.as400.access.AS400JDBCDriver";

        return "";
    }

    public void SetConnectionProperties(ConnectionInfo info, Properties props)
    {
    	// Uses system naming and passes the raw, unescaped database name as the library list.
    	props.put("naming", "system");
    	props.put("libraries", info.GetDatabase());
    }
    
    /**
     * Case-sensitive prefix test: SYSTABLES and SYSTEMX are excluded, but sysfoo is not.
     */
    public boolean IsExceptionName(String objName)
    {
        // exclude 'SYS' objects
        return objName.startsWith("SYS");
    }

    public boolean IsEnumType(String attType)
    {
        return false;
    }

    public String GetTablesQuery()
    {
        String query = "";
        String select;
        String from;
        String where;

        // export tables of specified schema
        select = "SELECT t.TABLE_NAME TBLNAME, t.TABLE_SCHEMA TBLSCHEMA";
        // Keeps rows whose TABLE_TYPE is T or P; the views query takes V and L from the same
        // SYSTABLES view.
        from = " FROM SYSTABLES t";
        where = " WHERE t.TABLE_SCHEMA = '" + userSchema + "' AND (t.TABLE_TYPE = 'T'" +
                " OR t.TABLE_TYPE = 'P')";

        query = select + from + where;

        return query;
    }

    public String GetViewsQuery()
    {
        String query = "";
        String select;
        String from;
        String where;

        // export views of specified schema
        select = "SELECT v.TABLE_NAME VIEWNAME, v.TABLE_SCHEMA VIEWSCHEMA";
        from = " FROM SYSTABLES v";
        where = " WHERE v.TABLE_SCHEMA = '" + userSchema + "'" +
                " AND (v.TABLE_TYPE = 'V' OR v.TABLE_TYPE = 'L')";

        query = select + from + where;  
        return query;
    }

    /**
     * Returns one row per column of every table and view in the schema. On top of the shared
     * aliases, it adds iSeries heading, text and numeric scale columns, and it has no ATTAUTONUM.
     */
    public String GetAttributesQuery()
    {
        String query = "";
        String select;
        String from;
        String where;

        // process attributes for a physical or logical view
        // or table
        select = "SELECT c.TABLE_SCHEMA OBJSCHEMA, c.TABLE_NAME OBJNAME, " +
                 "c.COLUMN_NAME ATTNAME, c.IS_NULLABLE ATTNULL, " +
                 "c.DATA_TYPE ATTTYPE, c.LENGTH ATTLENGTH, c.LONG_COMMENT ATTDSC";

        // special column headings for iSeries
        select += ", c.COLUMN_HEADING ATTCOLHDG, c.COLUMN_TEXT ATTCOLTXT, c.NUMERIC_SCALE ATTDECIMALS";


        // SYSCOLUMNS is filtered by schema only, so columns of every object type come back.
        from = " FROM SYSCOLUMNS c";

        where = " WHERE c.TABLE_SCHEMA = '" + userSchema + "'";

        query = select + from + where;
        return query;
    }

    public String GetPrimaryKeysQuery()
    {
        String query = "";
        String select;
        String from;
        String where;
       
        // Joins each primary key constraint to its columns on schema plus name, giving one row per
        // key column.
        select = "SELECT c.TABLE_SCHEMA TBLSCHEMA, c.TABLE_NAME TBLNAME,"+
                 " sc.COLUMN_NAME ATTNAME";
 
           from = " FROM SYSCST c, SYSCSTCOL sc";
           where = " WHERE c.TABLE_SCHEMA = '" + userSchema + "'" +
                   " AND c.CONSTRAINT_TYPE = 'PRIMARY KEY'" +
                   " AND c.CONSTRAINT_SCHEMA = sc.CONSTRAINT_SCHEMA" +
                   " AND c.CONSTRAINT_NAME = sc.CONSTRAINT_NAME";

       query = select + from + where;
       return query;
   }

    public String GetForeignKeysQuery()
    {
        String query = "";
        String select;
        String from;
        String where;

        // TBLNAME and ATTNAME come from the referencing constraint's columns (scc1). The FK*
        // aliases come from the referenced table's columns (scol). FKID is the constraint name.
        select = "SELECT sc.TABLE_SCHEMA TBLSCHEMA,"+
                 " scc1.TABLE_NAME TBLNAME,"+
                 " scc1.COLUMN_NAME ATTNAME,"+
                 " scol.TABLE_SCHEMA FKTBLSCHEMA,"+
                 " scol.TABLE_NAME FKTBLNAME,"+
                 " scol.COLUMN_NAME FKATTNAME,"+
                 " src.CONSTRAINT_NAME FKID";

        // Join chain: sc is the foreign key constraint, src its referential entry, and skc2 its
        // key columns. skc holds the key columns of the referenced unique constraint. Columns are
        // paired by equal ORDINAL_POSITION, and skc.COLUMN_POSITION locates the referenced column
        // in scol, so a two-column key yields two rows matched position by position.
        from = " FROM SYSCST sc, SYSREFCST src,"+
               " SYSCSTCOL scc1, SYSKEYCST skc,"+
               " SYSCOLUMNS scol, SYSKEYCST skc2";

          where = " WHERE sc.TABLE_SCHEMA = '" + userSchema + "'" +
                  " AND sc.CONSTRAINT_TYPE = 'FOREIGN KEY'" +
                  " AND sc.CONSTRAINT_SCHEMA = src.CONSTRAINT_SCHEMA" +
                  " AND sc.CONSTRAINT_NAME = src.CONSTRAINT_NAME" +
                  " AND sc.CONSTRAINT_NAME = src.CONSTRAINT_NAME" +
                  " AND sc.CONSTRAINT_SCHEMA = src.CONSTRAINT_SCHEMA" +
                  " AND sc.CONSTRAINT_NAME = scc1.CONSTRAINT_NAME" +
                  " AND sc.CONSTRAINT_SCHEMA = scc1.CONSTRAINT_SCHEMA" +
                  " AND src.UNIQUE_CONSTRAINT_SCHEMA = skc.CONSTRAINT_SCHEMA" +
                  " AND src.UNIQUE_CONSTRAINT_NAME = skc.CONSTRAINT_NAME" +
                  " AND src.CONSTRAINT_SCHEMA = skc2.CONSTRAINT_SCHEMA" +
                  " AND src.CONSTRAINT_NAME = skc2.CONSTRAINT_NAME" +
                  " AND scc1.TABLE_NAME = skc2.TABLE_NAME" +
                  " AND scc1.TABLE_SCHEMA = skc2.TABLE_SCHEMA" +
                  " AND scc1.COLUMN_NAME = skc2.COLUMN_NAME" +
                  " AND scol.TABLE_NAME = skc.TABLE_NAME" +
                  " AND scol.TABLE_SCHEMA = skc.TABLE_SCHEMA" +
                  " AND skc2.ORDINAL_POSITION = skc.ORDINAL_POSITION" +
                  " AND skc.COLUMN_POSITION = scol.ORDINAL_POSITION";

     query = select + from + where;
     return query;    
    }

    /**
     * Lists the schema's indexes, passing IS_UNIQUE through unchanged as IDXUNIQUE.
     */
    public String GetIndexesQuery()
    {
        String query = "";
        String select;
        String from;
        String where;

        // choose all table indexes for specified schema
        select = "SELECT i.TABLE_SCHEMA TBLSCHEMA, i.TABLE_NAME TBLNAME, i.INDEX_NAME IDXNAME, i.IS_UNIQUE IDXUNIQUE";

        from = " FROM SYSINDEXES i";

        where = " WHERE i.TABLE_SCHEMA = '" + userSchema + "'";
        query = select + from + where;
        return query;
    }

    public String GetIndexAttributesQuery()
    {
        String query = "";
        String select;
        String from;
        String where;

        select = "SELECT i.TABLE_SCHEMA TBLSCHEMA, i.TABLE_NAME TBLNAME," +
             " i.INDEX_NAME IDXNAME, c.COLUMN_NAME ATTNAME, c.ORDERING ATTORDER," +
             " c.ORDINAL_POSITION ATTPOS";

        // SYSKEYS is joined on index name and index schema, but filtered on the table schema,
        // giving one row per key column with its ordering and position.
        from = " FROM SYSINDEXES i, SYSKEYS c";

        where = " WHERE i.TABLE_SCHEMA = '" + userSchema + "'" +
                " AND i.INDEX_NAME = c.INDEX_NAME AND i.INDEX_SCHEMA = c.INDEX_SCHEMA";

        query = select + from + where;  
        return query;  
    }

    /**
     * Reports each primary key constraint as an index-like row, using the constraint name as
     * IDXNAME.
     */
    public String GetOtherIndexesQuery()
    {
        String query = "";
        String select;
        String from;
        String where;

        // index for primary key
        select = "SELECT sc.TABLE_SCHEMA TBLSCHEMA, sc.TABLE_NAME TBLNAME, sc.CONSTRAINT_NAME IDXNAME";

        from = " FROM SYSCST sc";

        where = " WHERE sc.TABLE_SCHEMA = '" + userSchema + "'" +
                " AND sc.CONSTRAINT_TYPE = 'PRIMARY KEY'";

        query = select + from + where;
        return query;
    }

    /**
     * Lists the columns of those primary key constraints, keyed by the same IDXNAME as
     * GetOtherIndexesQuery, so the rows of the two queries can be matched.
     */
    public String GetOtherIndexAttributesQuery()
    {
        String query = "";
        String select;
        String from;
        String where;

        // primary key constraint definition columns
        select =  "SELECT sc.TABLE_SCHEMA TBLSCHEMA, sc.TABLE_NAME TBLNAME," +
                " sc.CONSTRAINT_NAME IDXNAME, scc.COLUMN_NAME ATTNAME";

        // Joined on constraint name plus schema; ATTORDER and ATTPOS are absent, unlike
        // GetIndexAttributesQuery.
        from = " FROM SYSCST sc, SYSCSTCOL scc";

        where = " WHERE sc.TABLE_SCHEMA = '" + userSchema + "'" +
                " AND sc.CONSTRAINT_TYPE = 'PRIMARY KEY'" +
                " AND sc.CONSTRAINT_NAME = scc.CONSTRAINT_NAME AND sc.CONSTRAINT_SCHEMA = scc.CONSTRAINT_SCHEMA";

        query = select + from + where;
        return query;
    }

	@Override
	public boolean LoadSynonyms() {
		return false;
	}

	@Override
	public String GetAttributesQuery(String objSchema, String objName) {
		return "";
	}

	@Override
	public String GetPrimaryKeysQuery(String objSchema, String objName) {
		return "";
	}

	@Override
	public String GetForeignKeysQuery(String objSchema, String objName) {
		return "";
	}

	@Override
	public String GetIndexesQuery(String objSchema, String objName) {
		return "";
	}

	@Override
	public String GetIndexAttributesQuery(String objSchema, String objName) {
		return "";
	}
 }
