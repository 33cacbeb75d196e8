/*
 * Maps four driver display names to a JDBC URL and a driver class, and builds queries over the
 * SYSCAT catalog views. Unlike the iSeries provider, it keeps no state: the queries take no schema
 * filter and return rows for every schema, so they can be called in any order. They select the
 * same aliases as DB2400QueryProvider.
 */
package com.evrodor.queryproviders;

import com.evrodor.ConnectionInfo;

import java.util.Properties;

public class DB2QueryProvider extends AbstractQueryProvider {
    public static final String DB2JCC = "IBM DB2 Driver (JCC)";
    public static final String DB2T4 = "IBM DB2 Driver (Type 4)";
    public static final String MERANT4 = "Merant JDBC Connect (Type 4)";
    public static final String MERANT3 = "Merant SequeLink (Type 3)";

    public String GetConnectionString(ConnectionInfo ci)
    {
        if (ci.GetDriver().equals(DB2JCC))
        {
            return "jdbc:db2://" + ci.GetServer() + ":" + ci.GetPort() + 
                 "/" + ci.GetDatabase();
        }
        if (ci.GetDriver().equals(DB2T4))
        {
            return "jdbc:db2://" + ci.GetServer() + ":" + ci.GetPort() + 
                   "/" + ci.GetDatabase();
        }
        else if (ci.GetDriver().equals(MERANT4))
        {
            return "jdbc:db2://" + ci.GetServer() + ":" + ci.GetPort() + 
                   ";databaseName=" + ci.GetDatabase();
        }
        else if (ci.GetDriver().equals(MERANT3))
        {
            return "jdbc:sequelink://" +
            		ci.GetServer() + ":" + ci.GetPort() + 
                    "/[DB2 on NT]database=" + ci.GetDatabase();
        }

        return "";
    }

    /**
     * Exact, case-sensitive match; an unknown name returns "" rather than throwing.
     */
    public String GetDriverClass(String driver)
    {
        if (driver.equals(DB2JCC))
            return "com.ibm.db2.jcc.DB2Driver";
        if (driver.equals(DB2T4))
            return "COM.ibm.db2.jdbc.net.DB2Driver";
        else
        if (driver.equals(MERANT4))
            return "com.merant.datadirect.jdbc.db2.DB2Driver";
        else
        if (driver.equals(MERANT3))
            return "intersolv.jdbc.sequelink.SequeLinkDriver";
        return "";
    }

    public void SetConnectionProperties(ConnectionInfo info, Properties props)
    {
    	// nothing to do
    }
    
    public boolean IsExceptionName(String objName)
    {
        return false;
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

        // collection of tables, without views and aliases
        select = "SELECT t.TABNAME TBLNAME, t.TABSCHEMA TBLSCHEMA";
        // TYPE = 'T' leaves out views and aliases; views come from SYSCAT.VIEWS in GetViewsQuery.
        from = " FROM SYSCAT.TABLES t WHERE t.TYPE = 'T'";

        query = select + from;
        return query;
    }

    public String GetViewsQuery()
    {
        String query = "";
        String select;
        String from;

        // collection of views
        select = "SELECT v.VIEWNAME VIEWNAME, v.VIEWSCHEMA VIEWSCHEMA";
        from = " FROM SYSCAT.VIEWS v";

        query = select + from;
        return query;
    }

    public String GetAttributesQuery()
    {
        String query = "";
        String select;
        String from;

        // IDENTITY becomes ATTAUTONUM, a column the iSeries provider does not select.
        select = "SELECT c.TABSCHEMA OBJSCHEMA, c.TABNAME OBJNAME, " +
               "c.COLNAME ATTNAME, c.NULLS ATTNULL, " +
               "c.TYPENAME ATTTYPE, c.LENGTH ATTLENGTH, c.REMARKS ATTDSC, c.IDENTITY ATTAUTONUM";

        from = " FROM SYSCAT.COLUMNS c";
        query = select + from;                
        return query;
    }

    public String GetPrimaryKeysQuery()
    {
        // A nonzero KEYSEQ marks a column's position in the primary key. Each key column gives one
        // row, without the constraint name.
        String query = "SELECT c.TABSCHEMA TBLSCHEMA, c.TABNAME TBLNAME," +
        " c.COLNAME ATTNAME" +
        " FROM SYSCAT.COLUMNS c" +
        " WHERE c.KEYSEQ<>0";

        return query;
    }

    public String GetForeignKeysQuery()
    {
        String query = "";
        String select;
        String from;
        String where;

        // k1 supplies the referencing columns and k2 those of the referenced key (REFKEYNAME).
        // FKTBLNAME is therefore the referenced table.
        select = "SELECT k1.TABSCHEMA TBLSCHEMA, r.TABNAME TBLNAME," +
               " k1.COLNAME ATTNAME, k2.TABSCHEMA FKTBLSCHEMA, r.REFTABNAME FKTBLNAME," +
               " k2.COLNAME FKATTNAME, r.CONSTNAME FKID";

        from = " FROM SYSCAT.REFERENCES r, SYSCAT.KEYCOLUSE k1, SYSCAT.KEYCOLUSE k2";

        where = " WHERE r.CONSTNAME = k1.CONSTNAME AND r.TABSCHEMA = k1.TABSCHEMA AND r.TABNAME = k1.TABNAME" +
                " AND r.REFKEYNAME = k2.CONSTNAME AND r.REFTABSCHEMA = k2.TABSCHEMA " +
                "AND r.REFTABNAME = k2.TABNAME AND k1.COLSEQ = k2.COLSEQ";


        query = select + from + where;
        return query;
    }

    public String GetIndexesQuery()
    {
        // UNIQUERULE is passed through raw as IDXUNIQUE, so its values differ in kind from the
        // iSeries IS_UNIQUE.
        String query = "SELECT i.TABSCHEMA TBLSCHEMA, i.TABNAME TBLNAME, i.INDNAME IDXNAME, i.UNIQUERULE IDXUNIQUE" +
            " FROM SYSCAT.INDEXES i";

        return query;
    }

    public String GetIndexAttributesQuery()
    {
        // Joined on index schema plus name; the table schema and name come from SYSCAT.INDEXES.
        String query = "SELECT i.TABSCHEMA TBLSCHEMA, i.TABNAME TBLNAME," +
             " ic.INDNAME IDXNAME, ic.COLNAME ATTNAME, ic.COLORDER ATTORDER," +
             " ic.COLSEQ ATTPOS" +
             " FROM SYSCAT.INDEXES i, SYSCAT.INDEXCOLUSE ic" +
             " WHERE i.INDSCHEMA = ic.INDSCHEMA AND i.INDNAME = ic.INDNAME";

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
