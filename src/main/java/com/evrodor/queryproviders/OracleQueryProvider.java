/*
 * Supplies the JDBC URL, driver class and catalog SQL for Oracle connections, and also accepts a
 * PostgreSQL driver label in the URL and class lookups. The caller picks one of the four driver
 * labels and gets a URL and class name for it; any other label gives an empty string.
 * SetConnectionProperties copies the synonym flag into useSynonyms, and GetTablesQuery reads it
 * through LoadSynonyms, so that call must come first for synonyms to be listed. The no-argument
 * queries read the session user's USER_ dictionary views. The owner and name overloads read the
 * ALL_ views, filtered to one table through escaped, quoted literals.
 */
package com.evrodor.queryproviders;

import com.evrodor.ConnectionInfo;

import java.util.Properties;

/**
 * Class used for dealing with Oracle databases
 * 
 */
public class OracleQueryProvider extends AbstractQueryProvider
{
    /** Name of the OraThin driver */
    public static final String ORATHIN = "Oracle Thin (Type 4)";
    /** Name of the INET driver */
    public static final String INET = "I-Net Auguro (Type 4)";
    /** Name of the Merant driver */
    public static final String MERANT = "Merant SequeLink (Type 3)";
    /** Name of the PostgreSQL driver */
    public static final String POSTSQL = "PostgreSQL JDBC Driver (Type 4)";
    
    /** Flag indicating synonyms must be loaded */
    public boolean useSynonyms;
    
    /**
     * @see com.evrodor.queryproviders.AbstractQueryProvider#GetConnectionString(ConnectionInfo)
     */
    public String GetConnectionString(ConnectionInfo info)
    {
        // Labels are matched with exact, case-sensitive equals. If GetDriver returns null, this
        // first equals throws NullPointerException.
        if (info.GetDriver().equals(OracleQueryProvider.INET))
        {
            // Server, port and database follow the prefix, separated by colons.
            return "jdbc:inetora:" + info.GetServer() + ":" + info.GetPort() +
                ":" + info.GetDatabase();
        } 
        else if (info.GetDriver().equals(OracleQueryProvider.MERANT))
        {
            // This URL carries only server and port; the database from the connection info is not
            // used, and the path segment is fixed.
            return "jdbc:sequelink://" + info.GetServer() + ":" +
                info.GetPort() + "/[Oracle]";
        } 
        else if (info.GetDriver().equals(OracleQueryProvider.ORATHIN))
        {
            // Example: server db1, port 1521 and database ORCL give
            // jdbc:oracle:thin:@db1:1521:ORCL.
            return "jdbc:oracle:thin:@" + info.GetServer() + ":" +
                info.GetPort() + ":" + info.GetDatabase();
        } 
        else if (info.GetDriver().equals(OracleQueryProvider.POSTSQL))
        {
            return "jdbc:postgresql://" + info.GetServer() + ":" +
                info.GetPort() + "/" + info.GetDatabase();
        } 
        else
        {
            // An unknown label yields an empty string rather than null or an exception, so an
            // empty result tells the caller the label was not recognised.
            return "";
        }
    }
    
    /**
     * @see com.evrodor.queryproviders.AbstractQueryProvider#GetDriverClass(String)
     */
    public String GetDriverClass(String driver)
    {
        // Uses the same exact label matching as GetConnectionString, so both lookups accept the
        // same four labels and return a fully qualified driver class name.
        if (driver.equals(OracleQueryProvider.INET))
        {
            return "com.inet.ora.OraDriver";
        } 
        else if (driver.equals(OracleQueryProvider.MERANT))
        {
            return "intersolv.jdbc.sequelink.SequeLinkDriver";
        } 
        else if (driver.equals(OracleQueryProvider.ORATHIN))
        {
            return "oracle.jdbc.driver.OracleDriver";
        } 
        else if (driver.equals(OracleQueryProvider.POSTSQL))
        {
            return "org.postgresql.Driver";
        } 
        else
        {
            // Unknown label: empty string, matching GetConnectionString.
            return "";
        }
    }
    
    /**
     * @see com.evrodor.queryproviders.AbstractQueryProvider#SetConnectionProperties(ConnectionInfo, Properties)
     */
    public void SetConnectionProperties(
        ConnectionInfo info, Properties props)
    {
        // Only the synonym flag is taken and props is left untouched. The value stays in force for
        // later GetTablesQuery calls until this method runs again.
        this.useSynonyms = info.UseSynonyms();
    }
    
    /**
     * @see com.evrodor.queryproviders.AbstractQueryProvider#IsExceptionName(String)
     */
    public boolean IsExceptionName(String name)
    {
        // True when a dollar sign appears anywhere in the name, as in A$B; a name without one is
        // never treated as an exception.
        return name.indexOf("$") != -1;
    }
    
    /**
     * @see com.evrodor.queryproviders.AbstractQueryProvider#IsEnumType(String)
     */
    public boolean IsEnumType(String type)
    {
        // No type is reported as an enum, whatever the input.
        return false;
    }
    
    /**
     * Escapes single quotes so the value can be placed inside a SQL
     * string literal
     * 
     * @param value the raw value
     * @return the escaped value, or null if the value is null
     */
    private static String EscapeLiteral(String value)
    {
        // A null value passes through as null, and string concatenation in the callers then writes
        // the text null between the quotes.
        if (value == null)
        {
            return null;
        }
        
        // Doubling each quote keeps the value inside one literal: A'B becomes A''B, so WHERE
        // c.OWNER = 'A''B' compares against A'B.
        return value.replace("'", "''");
    }
    
    /**
     * Builds the query to get the tables
     * 
     * @param type the dictionary view to read from
     * @param name the name of the name column
     * @param schema the expression giving the referenced schema
     * @return a SQL query to get the tables
     */
    private String GetTablesQuery(String type, String name, String schema)
    {
        // USER is the session user and is reported as the schema of the listed name. The schema
        // argument gives the schema of the object the row refers to, while REFTBLNAME is always
        // read from the view's TABLE_NAME column.
        String ret = "SELECT t." + name + " TBLNAME, USER TBLSCHEMA, " +
            "t.TABLE_NAME REFTBLNAME, " + schema + " REFTBLSCHEMA";
            
        ret += " FROM " + type + " t";
        
        return ret;
    }
    
    /**
     * @see com.evrodor.queryproviders.AbstractQueryProvider#GetTablesQuery()
     */
    public String GetTablesQuery()
    {
        // In the base branch name is TABLE_NAME and schema is USER, so each own table refers to
        // itself: REFTBLNAME equals TBLNAME.
        String ret = this.GetTablesQuery("USER_TABLES", "TABLE_NAME", "USER");
        
        // Depends on useSynonyms. The field is false until SetConnectionProperties sets it.
        if (this.LoadSynonyms())
        {
            // Both branches select the same four columns, which UNION requires; UNION also drops
            // duplicate rows.
            ret += " UNION ";
            // In the synonym branch, TBLNAME is the synonym and REFTBLNAME and REFTBLSCHEMA are
            // its target. For example, synonym S for table T owned by X gives S, USER, T, X.
            ret += this.GetTablesQuery(
                "USER_SYNONYMS", "SYNONYM_NAME", "t.TABLE_OWNER");
        }
        
        return ret;
    }
    
    /**
     * @see com.evrodor.queryproviders.AbstractQueryProvider#GetViewsQuery
     */
    public String GetViewsQuery()
    {
        // Lists only views of the session user, with VIEWSCHEMA set to USER.
        String ret = "SELECT t.VIEW_NAME VIEWNAME, USER VIEWSCHEMA";
        
        ret += " FROM USER_VIEWS t";
        
        return ret;
    }
    
    /**
     * @see com.evrodor.queryproviders.AbstractQueryProvider#GetAttributesQuery
     */
    public String GetAttributesQuery()
    {
        // Returns one row per column in USER_TAB_COLUMNS.
        String ret = "SELECT USER OBJSCHEMA, c.TABLE_NAME OBJNAME, " +
            "c.COLUMN_NAME ATTNAME, c.NULLABLE ATTNULL";
        
        ret += ", c.DATA_TYPE ATTTYPE, c.DATA_LENGTH ATTLENGTH, " +
            "cc.COMMENTS ATTDSC, c.DATA_PRECISION ATTPREC, c.DATA_SCALE " +
            "ATTSCALE";
        
        ret += " FROM USER_TAB_COLUMNS c, USER_COL_COMMENTS cc";
        // (+) marks cc as the optional side of an outer join, so a column with no comment row
        // still appears with ATTDSC null; both table and column names must match.
        ret += " WHERE c.TABLE_NAME = cc.TABLE_NAME(+) AND " +
            "c.COLUMN_NAME = cc.COLUMN_NAME(+)";
        
        return ret;
    }
    
    /**
     * @see com.evrodor.queryproviders.AbstractQueryProvider#GetPrimaryKeysQuery
     */
    public String GetPrimaryKeysQuery()
    {
        // Returns one row per primary key column, so a key on two columns gives two rows.
        String ret = "SELECT USER TBLSCHEMA, t.TABLE_NAME TBLNAME, " +
            "c.COLUMN_NAME ATTNAME";
        
        ret += " FROM USER_TABLES tb, USER_CONSTRAINTS t, " +
            "USER_CONS_COLUMNS c";
        // 'P' selects primary key constraints, and constraint rows are tied to their columns by
        // constraint name.
        ret += " WHERE t.CONSTRAINT_TYPE = 'P' AND " +
            "t.CONSTRAINT_NAME = c.CONSTRAINT_NAME";
        // Joining USER_TABLES keeps only constraints whose table is listed there.
        ret += " AND t.TABLE_NAME = c.TABLE_NAME AND " +
            "tb.TABLE_NAME = t.TABLE_NAME";
        
        return ret;
    }
    
    /**
     * @see com.evrodor.queryproviders.AbstractQueryProvider#GetForeignKeysQuery
     */
    public String GetForeignKeysQuery()
    {
        // auc is the referencing constraint and uc the key it references. TBLNAME and ATTNAME
        // describe the referencing side; FKTBLNAME and FKATTNAME describe the referenced side. For
        // example, ORDERS(CUST_ID) referencing CUSTOMERS(ID) gives ORDERS, CUST_ID, CUSTOMERS, ID,
        // with the constraint name in FKID.
        String ret = "SELECT USER TBLSCHEMA, auc.TABLE_NAME TBLNAME, " +
            "aucc.COLUMN_NAME ATTNAME, USER FKTBLSCHEMA, " + 
            "uc.TABLE_NAME FKTBLNAME, ucc.COLUMN_NAME FKATTNAME, " +
            "auc.CONSTRAINT_NAME FKID";
        
        ret += " FROM USER_CONSTRAINTS uc, USER_CONSTRAINTS auc, " +
            "USER_CONS_COLUMNS ucc, USER_CONS_COLUMNS aucc, USER_TABLES t1, " +
            "USER_TABLES t2";
        // A row survives only when auc.R_CONSTRAINT_NAME names an existing uc constraint.
        ret += " WHERE (auc.CONSTRAINT_TYPE = 'R' OR " +
            "auc.CONSTRAINT_TYPE = 'C') AND " +
            "auc.R_CONSTRAINT_NAME = uc.CONSTRAINT_NAME";
        ret += " AND auc.R_CONSTRAINT_NAME <> ' ' AND " +
            "uc.TABLE_NAME = ucc.TABLE_NAME AND " +
            "auc.TABLE_NAME = aucc.TABLE_NAME";
        // t1 and t2 keep only rows where both tables appear in USER_TABLES.
        ret += " AND uc.TABLE_NAME = t1.TABLE_NAME AND " +
            "auc.TABLE_NAME = t2.TABLE_NAME";
        ret += " AND uc.CONSTRAINT_NAME = ucc.CONSTRAINT_NAME AND " +
            "auc.CONSTRAINT_NAME = aucc.CONSTRAINT_NAME";
        // Matching POSITION pairs the columns of a composite key, first with first and second with
        // second, instead of producing every combination.
        ret += " AND ucc.POSITION = aucc.POSITION";
        
        return ret;
    }
    
    /**
     * @see com.evrodor.queryproviders.AbstractQueryProvider#GetIndexesQuery
     */
    public String GetIndexesQuery()
    {
        // Returns one row per index on a table of the session user; IDXUNIQUE is UNIQUENESS copied
        // as text.
        String ret = "SELECT USER TBLSCHEMA, i.TABLE_NAME TBLNAME, " +
            "i.INDEX_NAME IDXNAME, i.UNIQUENESS IDXUNIQUE";
        
        ret += " FROM USER_INDEXES i, USER_TABLES t";
        ret += " WHERE t.TABLE_NAME = i.TABLE_NAME";
        
        return ret;
    }
    
    /**
     * @see com.evrodor.queryproviders.AbstractQueryProvider#GetIndexAttributesQuery
     */
    public String GetIndexAttributesQuery()
    {
        // Returns one row per indexed column, with ATTPOS from COLUMN_POSITION and ATTORDER from
        // DESCEND.
        String ret = "SELECT USER TBLSCHEMA, i.TABLE_NAME TBLNAME, " +
            "i.INDEX_NAME IDXNAME, c.COLUMN_NAME ATTNAME, " +
            "c.DESCEND ATTORDER, c.COLUMN_POSITION ATTPOS";
        
        ret += " FROM USER_TABLES t, USER_INDEXES i, USER_IND_COLUMNS c";
        ret += " WHERE i.INDEX_NAME = c.INDEX_NAME AND " +
            "i.TABLE_NAME = c.TABLE_NAME";
        ret += " AND t.TABLE_NAME = i.TABLE_NAME";
        
        return ret;
    }

    /**
     * @see com.evrodor.queryproviders.AbstractQueryProvider#LoadSynonyms()
     */
    public boolean LoadSynonyms()
    {
        // Returns the flag as last set by SetConnectionProperties, or false before that.
        return this.useSynonyms;
    }

    /**
     * @see com.evrodor.queryproviders.AbstractQueryProvider#GetAttributesQuery(String, String)
     */
    public String GetAttributesQuery(String owner, String name)
    {
        // The schema comes from OWNER instead of USER, and ALL_ views can reach other users'
        // tables visible to the session.
        String ret = "SELECT c.OWNER OBJSCHEMA, c.TABLE_NAME OBJNAME, " +
            "c.COLUMN_NAME ATTNAME, c.NULLABLE ATTNULL";
        
        ret += ", c.DATA_TYPE ATTTYPE, c.DATA_LENGTH ATTLENGTH, " +
            "cc.COMMENTS ATTDSC, c.DATA_PRECISION ATTPREC, c.DATA_SCALE " +
            "ATTSCALE";
        
        ret += " FROM ALL_TAB_COLUMNS c, ALL_COL_COMMENTS cc";
        // Owner and name are compared exactly after quote escaping, so their case must match the
        // stored names.
        ret += " WHERE c.OWNER = '" + EscapeLiteral(owner) + "' AND " +
            "c.TABLE_NAME = '" + EscapeLiteral(name) + "'";
        // OWNER is part of the outer join so that comments of a same-named table in another schema
        // are not attached.
        ret += " AND c.OWNER = cc.OWNER(+) AND c.TABLE_NAME = cc.TABLE_NAME(+) AND " +
            "c.COLUMN_NAME = cc.COLUMN_NAME(+)";
        
        return ret;
    }

    /**
     * @see com.evrodor.queryproviders.AbstractQueryProvider#GetPrimaryKeysQuery(String, String)
     */
    public String GetPrimaryKeysQuery(String owner, String name)
    {
        String ret = "SELECT tb.OWNER TBLSCHEMA, t.TABLE_NAME TBLNAME, " +
            "c.COLUMN_NAME ATTNAME";
        
        ret += " FROM ALL_TABLES tb, ALL_CONSTRAINTS t, ALL_CONS_COLUMNS c";
        ret += " WHERE tb.OWNER = '" + EscapeLiteral(owner) + "' AND " +
            "tb.TABLE_NAME = '" + EscapeLiteral(name) + "'";
        ret += " AND t.CONSTRAINT_TYPE = 'P' AND " +
            "t.CONSTRAINT_NAME = c.CONSTRAINT_NAME";
        ret += " AND t.TABLE_NAME = c.TABLE_NAME AND " +
            "tb.TABLE_NAME = t.TABLE_NAME";
        // ALL_ views can hold the same names in several schemas, so these owner equalities keep
        // table, constraint and columns within one schema.
        ret += " AND t.OWNER = c.OWNER AND tb.OWNER = t.OWNER";
        
        return ret;
    }

    /**
     * @see com.evrodor.queryproviders.AbstractQueryProvider#GetForeignKeysQuery(String, String)
     */
    public String GetForeignKeysQuery(String owner, String name)
    {
        String ret = "SELECT auc.OWNER TBLSCHEMA, auc.TABLE_NAME TBLNAME, " +
            "aucc.COLUMN_NAME ATTNAME, uc.OWNER FKTBLSCHEMA, " + 
            "uc.TABLE_NAME FKTBLNAME, ucc.COLUMN_NAME FKATTNAME, " +
            "auc.CONSTRAINT_NAME FKID";
        
        ret += " FROM ALL_CONSTRAINTS uc, ALL_CONSTRAINTS auc, " +
            "ALL_CONS_COLUMNS ucc, ALL_CONS_COLUMNS aucc, ALL_TABLES t1, " +
            "ALL_TABLES t2";
        ret += " WHERE (auc.CONSTRAINT_TYPE = 'R' OR " +
            "auc.CONSTRAINT_TYPE = 'C') AND " +
            "auc.R_CONSTRAINT_NAME = uc.CONSTRAINT_NAME";
        // R_OWNER locates the referenced key in the schema the constraint names, which can differ
        // from owner. The owner and name filters select constraints defined on the given table.
        ret += " AND uc.OWNER = auc.R_OWNER AND " +
            "auc.OWNER = '" + EscapeLiteral(owner) + "' AND " +
            "auc.TABLE_NAME = '" + EscapeLiteral(name) + "'";
        ret += " AND auc.R_CONSTRAINT_NAME <> ' ' AND " +
            "uc.TABLE_NAME = ucc.TABLE_NAME AND " +
            "auc.TABLE_NAME = aucc.TABLE_NAME";
        ret += " AND uc.TABLE_NAME = t1.TABLE_NAME AND " +
            "auc.TABLE_NAME = t2.TABLE_NAME";
        ret += " AND uc.CONSTRAINT_NAME = ucc.CONSTRAINT_NAME AND " +
            "auc.CONSTRAINT_NAME = aucc.CONSTRAINT_NAME";
        ret += " AND ucc.POSITION = aucc.POSITION";
        // These owner equalities stop columns and tables from other schemas with matching names
        // from joining in.
        ret += " AND uc.OWNER = ucc.OWNER AND auc.OWNER = aucc.OWNER" +
            " AND uc.OWNER = t1.OWNER AND auc.OWNER = t2.OWNER";
        
        return ret;
    }
    /**
     * @see com.evrodor.queryproviders.AbstractQueryProvider#GetIndexesQuery(String, String)
     */
    public String GetIndexesQuery(String owner, String name)
    {
        String ret = "SELECT i.OWNER TBLSCHEMA, i.TABLE_NAME TBLNAME, " +
            "i.INDEX_NAME IDXNAME, i.UNIQUENESS IDXUNIQUE";
        
        ret += " FROM ALL_INDEXES i, ALL_TABLES t";
        ret += " WHERE t.OWNER = '" + EscapeLiteral(owner) + "' AND " +
            "t.TABLE_NAME = '" + EscapeLiteral(name) + "'";
        // ALL_INDEXES keeps the table's schema in TABLE_OWNER, apart from the index OWNER, so the
        // join uses TABLE_OWNER while TBLSCHEMA shows i.OWNER.
        ret += " AND t.TABLE_NAME = i.TABLE_NAME AND t.OWNER = i.TABLE_OWNER";
        
        return ret;
    }

    /**
     * @see com.evrodor.queryproviders.AbstractQueryProvider#GetIndexAttributesQuery(String, String)
     */
    public String GetIndexAttributesQuery(String owner, String name)
    {
        String ret = "SELECT i.OWNER TBLSCHEMA, i.TABLE_NAME TBLNAME, " +
            "i.INDEX_NAME IDXNAME, c.COLUMN_NAME ATTNAME, " +
            "c.DESCEND ATTORDER, c.COLUMN_POSITION ATTPOS";
        
        ret += " FROM ALL_TABLES t, ALL_INDEXES i, ALL_IND_COLUMNS c";
        ret += " WHERE t.OWNER = '" + EscapeLiteral(owner) + "' AND " +
            "t.TABLE_NAME = '" + EscapeLiteral(name) + "'";
        // INDEX_OWNER ties each column row to the schema of its own index.
        ret += " AND i.INDEX_NAME = c.INDEX_NAME AND " +
            "i.TABLE_NAME = c.TABLE_NAME AND i.OWNER = c.INDEX_OWNER";
        ret += " AND t.TABLE_NAME = i.TABLE_NAME AND t.OWNER = i.TABLE_OWNER";
        
        return ret;
    }
}
