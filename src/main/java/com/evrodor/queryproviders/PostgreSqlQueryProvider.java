/*
 * Supplies the JDBC URL, driver class and catalog SQL for PostgreSQL, reading pg_tables, pg_views,
 * pg_class, pg_attribute, pg_constraint, pg_index and pg_namespace. Only the POSTSQL label is
 * recognised; any other label gives empty strings. The no-argument queries leave out
 * information_schema and use column aliases such as TBLSCHEMA, TBLNAME and ATTNAME, which the
 * Oracle provider also emits. Relations are tied to schemas by joining pg_class.relnamespace to
 * pg_namespace and its name to the schema column. The provider keeps no state, never loads
 * synonyms, and its owner and name overloads return empty strings.
 */
package com.evrodor.queryproviders;

import com.evrodor.ConnectionInfo;

import java.util.Properties;

/**
 * Class used for dealing with PostgreSQL databases
 * 
 */
public class PostgreSqlQueryProvider extends AbstractQueryProvider
{
    /** Name of the PostgreSQL driver */
    public static final String POSTSQL = "PostgreSQL JDBC Driver (Type 4)";
    
    /**
     * @see com.evrodor.queryproviders.AbstractQueryProvider#GetConnectionString(ConnectionInfo)
     */
    public String GetConnectionString(ConnectionInfo info)
    {
        if (info.GetDriver().equals(PostgreSqlQueryProvider.POSTSQL))
        {
            return "jdbc:postgresql://" + info.GetServer() + ":" +
                info.GetPort() + "/" + info.GetDatabase();
        } 
        else
        {
            // An unknown label gives an empty string, not null.
            return "";
        }
    }
    
    /**
     * @see com.evrodor.queryproviders.AbstractQueryProvider#GetDriverClass(String)
     */
    public String GetDriverClass(String driver)
    {
        // Uses the same label test as GetConnectionString, so the two lookups agree.
        if (driver.equals(PostgreSqlQueryProvider.POSTSQL))
        {
            return "org.postgresql.Driver";
        } 
        else
        {
            return "";
        }
    }
    
    /**
     * @see com.evrodor.queryproviders.AbstractQueryProvider#SetConnectionProperties(ConnectionInfo, Properties)
     */
    public void SetConnectionProperties(
        ConnectionInfo info, Properties props)
    {
        // Nothing to do here
    }
    
    /**
     * @see com.evrodor.queryproviders.AbstractQueryProvider#IsExceptionName(String)
     */
    public boolean IsExceptionName(String name)
    {
        // A case-sensitive prefix test on two spellings: pg_x and PG_x match, Pg_x does not.
        return name.startsWith("pg_") || name.startsWith("PG_");
    }

    /**
     * @see com.evrodor.queryproviders.AbstractQueryProvider#IsEnumType(String)
     */
    public boolean IsEnumType(String type)
    {
        // No type is reported as an enum.
        return false;
    }
    
    /**
     * @see com.evrodor.queryproviders.AbstractQueryProvider#GetTablesQuery()
     */
    public String GetTablesQuery()
    {
        // pg_tables lists ordinary tables only, and views come from GetViewsQuery. No REFTBLNAME
        // or REFTBLSCHEMA columns are selected.
        String ret = "SELECT t.TABLENAME AS TBLNAME, t.SCHEMANAME AS " +
            "TBLSCHEMA";
        ret += " FROM PG_TABLES t";
        
        ret += " WHERE t.SCHEMANAME <> 'information_schema'";
        
        return ret;
    }
    
    /**
     * @see com.evrodor.queryproviders.AbstractQueryProvider#GetViewsQuery
     */
    public String GetViewsQuery()
    {
        String ret = "SELECT v.VIEWNAME AS VIEWNAME, v.SCHEMANAME AS " +
            "VIEWSCHEMA";
        ret += " FROM PG_VIEWS v";
        
        ret += " WHERE v.SCHEMANAME <> 'information_schema'";
        
        return ret;
    }
    
    /**
     * @see com.evrodor.queryproviders.AbstractQueryProvider#GetAttributesQuery
     */
    public String GetAttributesQuery()
    {
        // ATTNULL carries attnotnull, which is true for a NOT NULL column. ATTTYPE is the bare
        // pg_type name, and ATTLENGTH is format_type output, the type with its modifier, such as
        // character varying(20).
        String ret = "SELECT t.SCHEMANAME AS OBJSCHEMA, t.TABLENAME AS " +
            "OBJNAME, c.ATTNAME AS ATTNAME, c.ATTNOTNULL AS ATTNULL";
        
        ret += ", ct.TYPNAME AS ATTTYPE, format_type(c.ATTTYPID, " +
            "c.ATTTYPMOD) AS ATTLENGTH";
        
        // The inline union lists view columns alongside table columns. Its second branch's view
        // name fills the TABLENAME column by position.
        ret += " FROM (SELECT SCHEMANAME, TABLENAME FROM PG_TABLES UNION " +
            "SELECT SCHEMANAME, VIEWNAME FROM PG_VIEWS) t, PG_ATTRIBUTE c, " +
            "PG_CLASS cl, PG_TYPE ct, PG_NAMESPACE n";
        ret += " WHERE cl.OID = c.ATTRELID AND cl.RELNAME = t.TABLENAME";
        ret += " AND t.SCHEMANAME <> 'information_schema'";
        // A relation name can occur in several schemas, so the namespace join ties each pg_class
        // row to t's schema.
        ret += " AND cl.RELNAMESPACE = n.OID AND t.SCHEMANAME = n.NSPNAME";
        // ATTNUM > 0 leaves out system columns, whose numbers are negative.
        ret += " AND c.ATTTYPID = ct.OID AND c.ATTNUM > 0";
        
        return ret;
    }
    
    /**
     * @see com.evrodor.queryproviders.AbstractQueryProvider#GetPrimaryKeysQuery
     */
    public String GetPrimaryKeysQuery()
    {
        String ret = "SELECT t.SCHEMANAME AS TBLSCHEMA, t.TABLENAME AS " +
            "TBLNAME, c.ATTNAME AS ATTNAME";
        
        ret += " FROM PG_TABLES t, PG_ATTRIBUTE c, PG_CLASS cl, " +
            "PG_CONSTRAINT cs, PG_NAMESPACE n";
        // 'p' selects primary key constraints, giving one row per matching key column.
        ret += " WHERE cs.CONTYPE = 'p' AND cs.CONRELID = cl.OID AND " +
            "cl.RELNAME = t.TABLENAME";
        ret += " AND t.SCHEMANAME <> 'information_schema'";
        ret += " AND cl.RELNAMESPACE = n.OID AND t.SCHEMANAME = n.NSPNAME";
        // Each OR compares one CONKEY subscript, from 0 through 9, with the column number; a
        // column matches when any of them equals it.
        ret += " AND c.ATTRELID = cl.OID AND c.ATTNUM > 0 AND (" +
            "cs.CONKEY[0] = c.ATTNUM OR " +
            "cs.CONKEY[1] = c.ATTNUM OR " +
            "cs.CONKEY[2] = c.ATTNUM OR " +
            "cs.CONKEY[3] = c.ATTNUM OR " +
            "cs.CONKEY[4] = c.ATTNUM OR " +
            "cs.CONKEY[5] = c.ATTNUM OR " +
            "cs.CONKEY[6] = c.ATTNUM OR " +
            "cs.CONKEY[7] = c.ATTNUM OR " +
            "cs.CONKEY[8] = c.ATTNUM OR " +
            "cs.CONKEY[9] = c.ATTNUM)";
        
        return ret;
    }
    
    /**
     * @see com.evrodor.queryproviders.AbstractQueryProvider#GetForeignKeysQuery
     */
    public String GetForeignKeysQuery()
    {
        // cl1, c1 and n1 are the referencing table, columns and schema (conrelid, conkey); cl2, c2
        // and n2 are the referenced ones (confrelid, confkey).
        String ret = "SELECT n1.NSPNAME AS TBLSCHEMA, cl1.RELNAME AS " +
            "TBLNAME, c1.ATTNAME AS ATTNAME, n2.NSPNAME AS FKTBLSCHEMA, " +
            "cl2.RELNAME AS FKTBLNAME, c2.ATTNAME AS FKATTNAME, cs.CONNAME " +
            "AS FKID";
        
        ret += " FROM PG_ATTRIBUTE c1, PG_CLASS cl1, PG_NAMESPACE n1, " +
            "PG_ATTRIBUTE c2, PG_CLASS cl2, PG_NAMESPACE n2, PG_CONSTRAINT cs";
        ret += " WHERE cs.CONTYPE = 'f' AND cl1.OID = cs.CONRELID AND " +
            "cl2.OID = cs.CONFRELID";
        // Only the referencing side's schema is filtered.
        ret += " AND n1.NSPNAME <> 'information_schema'";
        ret += " AND cl1.RELNAMESPACE = n1.OID AND cl2.RELNAMESPACE = n2.OID";
        ret += " AND c1.ATTRELID = cl1.OID AND c2.ATTRELID = cl2.OID" +
            " AND c1.ATTNUM > 0 AND c2.ATTNUM > 0";
        ret += " AND (cs.CONKEY[0] = c1.ATTNUM OR " +
            "cs.CONKEY[1] = c1.ATTNUM OR " +
            "cs.CONKEY[2] = c1.ATTNUM OR " +
            "cs.CONKEY[3] = c1.ATTNUM OR " +
            "cs.CONKEY[4] = c1.ATTNUM OR " +
            "cs.CONKEY[5] = c1.ATTNUM OR " +
            "cs.CONKEY[6] = c1.ATTNUM OR " +
            "cs.CONKEY[7] = c1.ATTNUM OR " +
            "cs.CONKEY[8] = c1.ATTNUM OR " +
            "cs.CONKEY[9] = c1.ATTNUM)";
        ret += " AND (cs.CONFKEY[0] = c2.ATTNUM OR " +
            "cs.CONFKEY[1] = c2.ATTNUM OR " +
            "cs.CONFKEY[2] = c2.ATTNUM OR " +
            "cs.CONFKEY[3] = c2.ATTNUM OR " +
            "cs.CONFKEY[4] = c2.ATTNUM OR " +
            "cs.CONFKEY[5] = c2.ATTNUM OR " +
            "cs.CONFKEY[6] = c2.ATTNUM OR " +
            "cs.CONFKEY[7] = c2.ATTNUM OR " +
            "cs.CONFKEY[8] = c2.ATTNUM OR " +
            "cs.CONFKEY[9] = c2.ATTNUM)";
        // array_position pairs columns by their place in the key arrays. With conkey {2,3} and
        // confkey {1,4}, column 3 is at position 2 and pairs only with column 4, not with column
        // 1.
        ret += " AND array_position(cs.CONKEY, c1.ATTNUM) = " +
            "array_position(cs.CONFKEY, c2.ATTNUM)";
        
        return ret;
    }

    /**
     * @see com.evrodor.queryproviders.AbstractQueryProvider#GetIndexesQuery
     */
    public String GetIndexesQuery()
    {
        // t is joined only by schema name, so each index row repeats once for every table in that
        // schema; DISTINCT folds these repeats.
        String ret = "SELECT DISTINCT t.SCHEMANAME AS TBLSCHEMA, " +
            "clt.RELNAME AS TBLNAME, cli.RELNAME AS IDXNAME, " +
            "i.INDISUNIQUE AS IDXUNIQUE";
        
        ret += " FROM PG_TABLES t, PG_INDEX i, PG_CLASS cli, PG_CLASS clt, " +
            "PG_NAMESPACE n";
        // cli is the index's own pg_class row, which gives IDXNAME; clt is the indexed table's
        // row.
        ret += " WHERE cli.OID = i.INDEXRELID AND clt.OID = i.INDRELID";
        ret += " AND t.SCHEMANAME <> 'information_schema'";
        ret += " AND clt.RELNAMESPACE = n.OID AND t.SCHEMANAME = n.NSPNAME";
        
        return ret;
    }
    
    /**
     * @see com.evrodor.queryproviders.AbstractQueryProvider#GetIndexAttributesQuery
     */
    public String GetIndexAttributesQuery()
    {
        // ATTPOS is the subscript of the column's number in indkey as returned by array_position.
        // DISTINCT folds the repeats caused by joining t only by schema.
        String ret = "SELECT DISTINCT t.SCHEMANAME AS TBLSCHEMA, " +
            "clt.RELNAME AS TBLNAME, cli.RELNAME AS IDXNAME, " +
            "c.ATTNAME AS ATTNAME, array_position(i.INDKEY, c.ATTNUM) AS ATTPOS";
        
        ret += " FROM PG_TABLES t, PG_INDEX i, PG_CLASS cli, PG_CLASS clt, " +
            "PG_ATTRIBUTE c, PG_NAMESPACE n";
        ret += " WHERE cli.OID = i.INDEXRELID AND clt.OID = i.INDRELID";
        ret += " AND t.SCHEMANAME <> 'information_schema'";
        ret += " AND clt.RELNAMESPACE = n.OID AND t.SCHEMANAME = n.NSPNAME";
        // Each OR tests one INDKEY subscript, from 0 through 9, against the column number.
        ret += " AND c.ATTRELID = clt.OID AND c.ATTNUM > 0 AND (" +
            "i.INDKEY[0] = c.ATTNUM OR " +
            "i.INDKEY[1] = c.ATTNUM OR " +
            "i.INDKEY[2] = c.ATTNUM OR " +
            "i.INDKEY[3] = c.ATTNUM OR " +
            "i.INDKEY[4] = c.ATTNUM OR " +
            "i.INDKEY[5] = c.ATTNUM OR " +
            "i.INDKEY[6] = c.ATTNUM OR " +
            "i.INDKEY[7] = c.ATTNUM OR " +
            "i.INDKEY[8] = c.ATTNUM OR " +
            "i.INDKEY[9] = c.ATTNUM)";
        
        return ret;
    }

    /**
     * @see com.evrodor.queryproviders.AbstractQueryProvider#LoadSynonyms()
     */
    public boolean LoadSynonyms()
    {
        // Synonyms are never loaded for this provider.
        return false;
    }

    /**
     * @see com.evrodor.queryproviders.AbstractQueryProvider#GetAttributesQuery(String, String)
     */
    public String GetAttributesQuery(String owner, String name)
    {
        // No per-object query exists here; any owner and name give an empty string, as in the four
        // overloads below.
        return "";
    }

    /**
     * @see com.evrodor.queryproviders.AbstractQueryProvider#GetPrimaryKeysQuery(String, String)
     */
    public String GetPrimaryKeysQuery(String owner, String name)
    {
        return "";
    }

    /**
     * @see com.evrodor.queryproviders.AbstractQueryProvider#GetForeignKeysQuery(String, String)
     */
    public String GetForeignKeysQuery(String owner, String name)
    {
        return "";
    }
    /**
     * @see com.evrodor.queryproviders.AbstractQueryProvider#GetIndexesQuery(String, String)
     */
    public String GetIndexesQuery(String owner, String name)
    {
        return "";
    }

    /**
     * @see com.evrodor.queryproviders.AbstractQueryProvider#GetIndexAttributesQuery(String, String)
     */
    public String GetIndexAttributesQuery(String owner, String name)
    {
        return "";
    }
}
