/*
 * Supplies the Informix-specific parts a metadata loader needs: a JDBC URL and a driver class
 * chosen by one of two driver display names, plus SQL text over the system catalog for tables,
 * views, columns, primary keys, foreign keys, indexes and index columns. Each catalog query keeps
 * to user objects by requiring TABID above 99 and a name not matching 'sys*'. Queries tie columns
 * to indexes by comparing COLNO with the sixteen PARTn slots of SYSINDEXES. Column aliases such as
 * TBLNAME, ATTNAME and FKTBLNAME are the names the loader reads back from result rows.
 */
package com.evrodor.queryproviders;

import com.evrodor.ConnectionInfo;

import java.util.Properties;

public class InformixQueryProvider extends AbstractQueryProvider{
    /**
     * Display names compared with ConnectionInfo.GetDriver(); both the URL and the driver class
     * depend on an exact match.
     */
    public static final String INFMX = "Informix Thin (Type 4)";
	public static final String WEBLO = "WebLogic jDriver (Type 4)";

    public String GetConnectionString(ConnectionInfo connInfo) {
        String result ="";
		
        if (connInfo.GetDriver().equals(InformixQueryProvider.INFMX)){		
			result = "jdbc:informix-sqli://" + connInfo.GetServer() + ":"
						+ connInfo.GetPort() + "/" + connInfo.GetDatabase() + ":" + "informixserver=" + connInfo.GetInformixServer();
        }
			
        else            
			if (connInfo.GetDriver().equals(InformixQueryProvider.WEBLO)){
				result = "jdbc:weblogic:informix4:" +connInfo.GetDatabase() + "@" + connInfo.GetServer() + ":" + connInfo.GetPort();

			}
        return result;
				
    }

    /**
     * Returns the class name to load for a driver display name, or an empty string for an unknown
     * name.
     */
    public String GetDriverClass(String sDriver) {
		String result = "";
	   if (sDriver.equals(InformixQueryProvider.INFMX))
			result = "com.informix.jdbc.IfxDriver";
		else
		if (sDriver.equals(InformixQueryProvider.WEBLO))
			result = "weblogic.jdbc.informix4.Driver";

		return result;

    }

    /**
     * Adds no properties, so the connection uses whatever prop already holds.
     */
    public void SetConnectionProperties(ConnectionInfo connInfo, Properties prop) {
    }

    public String GetViewsQuery() {        
		StringBuffer query = new StringBuffer();
		query.append("SELECT t.TABNAME VIEWNAME, t.OWNER VIEWSCHEMA");                
		query.append(" FROM SYSTABLES t");
		// TABTYPE 'V' keeps only views; the aliases VIEWNAME and VIEWSCHEMA replace the table
		// aliases used in the other queries.
		query.append(" WHERE t.TABID > 99 AND t.TABNAME NOT MATCHES 'sys*' AND t.TABTYPE = 'V'");
		return query.toString();
        
    }

    public String GetTablesQuery() {
		StringBuffer query = new StringBuffer();        
		query.append("SELECT t.TABNAME TBLNAME, t.OWNER TBLSCHEMA");                
        query.append(" FROM SYSTABLES t");
        // No TABTYPE filter is applied, so views also appear in this result.
        query.append(" WHERE t.TABID > 99 AND t.TABNAME NOT MATCHES 'sys*'");
        return query.toString();
    }

    public String GetAttributesQuery() {
        StringBuffer selectQry = new StringBuffer();
		StringBuffer fromQry = new StringBuffer();
		StringBuffer whereQry = new StringBuffer();
        // COLTYPE is selected twice, as ATTNULL and ATTTYPE, because Informix stores the not-null
        // flag inside the type code, so nullability and base type both come from the same value.
        selectQry.append("SELECT t.OWNER OBJSCHEMA, t.TABNAME OBJNAME, c.COLNAME ATTNAME, c.COLTYPE ATTNULL");                
		selectQry.append(", c.COLTYPE ATTTYPE, c.COLLENGTH ATTLENGTH");
        fromQry.append(" FROM SYSTABLES t, SYSCOLUMNS c");
        whereQry.append(" WHERE t.TABID > 99 AND t.TABNAME NOT MATCHES 'sys*' AND t.TABID = c.TABID");
	return selectQry.toString() + fromQry.toString() + whereQry.toString();
    }

    public String GetPrimaryKeysQuery() {
	StringBuffer selectQry = new StringBuffer();
		StringBuffer fromQry = new StringBuffer();
		StringBuffer whereQry = new StringBuffer();
        selectQry.append("SELECT t.OWNER TBLSCHEMA, t.TABNAME TBLNAME, c.COLNAME ATTNAME");					                                
		fromQry.append(" FROM SYSTABLES t, SYSCOLUMNS c, SYSCONSTRAINTS cs, SYSINDEXES i");
		// CONSTRTYPE 'P' selects primary key constraints, and the constraint's index names the key
		// columns.
		whereQry.append(" WHERE cs.CONSTRTYPE = 'P' AND t.TABID > 99 AND t.TABNAME NOT MATCHES 'sys*'");
		whereQry.append(" AND t.TABID = c.TABID AND t.TABID = cs.TABID AND cs.IDXNAME = i.IDXNAME");
		// ABS is needed because a PARTn slot holds a negative column number for a descending key
		// column; unused slots hold 0, which matches no column since COLNO starts at 1.
		whereQry.append(" AND t.TABID = i.TABID AND (ABS(i.PART1) = c.COLNO OR ABS(i.PART2) = c.COLNO OR ABS(i.PART3) = c.COLNO");
		whereQry.append(" OR ABS(i.PART4) = c.COLNO OR ABS(i.PART5) = c.COLNO OR ABS(i.PART6) = c.COLNO OR ABS(i.PART7) = c.COLNO");
		whereQry.append(" OR ABS(i.PART8) = c.COLNO OR ABS(i.PART9) = c.COLNO OR ABS(i.PART10) = c.COLNO OR ABS(i.PART11) = c.COLNO");
		whereQry.append(" OR ABS(i.PART12) = c.COLNO OR ABS(i.PART13) = c.COLNO OR ABS(i.PART14) = c.COLNO OR ABS(i.PART15) = c.COLNO");
		whereQry.append(" OR ABS(i.PART16) = c.COLNO)");
		return selectQry.toString() + fromQry.toString() + whereQry.toString();
    }

    public String GetForeignKeysQuery() {
        StringBuffer selectQry = new StringBuffer();
		StringBuffer fromQry = new StringBuffer();
		StringBuffer whereQry = new StringBuffer();
        selectQry.append("SELECT t1.OWNER TBLSCHEMA, t1.TABNAME TBLNAME, c1.COLNAME ATTNAME, t2.OWNER FKTBLSCHEMA");
		selectQry.append(", t2.TABNAME FKTBLNAME, c2.COLNAME FKATTNAME, cs.CONSTRID FKID");
		// t1, c1, i1 and cs describe the referencing table and its constraint; r links cs to the
		// referenced primary constraint csp, whose index i2 gives the parent columns in t2 and c2.
		fromQry.append(" FROM SYSTABLES t1, SYSCOLUMNS c1, SYSINDEXES i1, SYSTABLES t2, SYSCOLUMNS c2, SYSINDEXES i2, SYSREFERENCES r, SYSCONSTRAINTS cs, SYSCONSTRAINTS csp");			
		// CONSTRTYPE 'R' selects referential constraints, and both the referencing and the
		// referenced table must be user tables.
		whereQry.append(" WHERE cs.CONSTRTYPE = 'R' AND t1.TABID > 99 AND t1.TABNAME NOT MATCHES 'sys*' AND t2.TABID > 99 AND t2.TABNAME NOT MATCHES 'sys*'");
		whereQry.append(" AND t1.TABID = cs.TABID AND t1.TABID = c1.TABID AND t1.TABID = i1.TABID AND cs.IDXNAME = i1.IDXNAME");
		whereQry.append(" AND cs.CONSTRID = r.CONSTRID AND r.PTABID = c2.TABID AND t2.TABID = c2.TABID AND r.PRIMARY = csp.CONSTRID");
		whereQry.append(" AND i2.TABID = t2.TABID AND csp.IDXNAME = i2.IDXNAME");
		// Each side matches its columns against all sixteen slots of its own index.
		whereQry.append(" AND (ABS(i1.PART1) = c1.COLNO OR ABS(i1.PART2) = c1.COLNO OR ABS(i1.PART3) = c1.COLNO OR ABS(i1.PART4) = c1.COLNO");
		
		whereQry.append(" OR ABS(i1.PART5) = c1.COLNO OR ABS(i1.PART6) = c1.COLNO OR ABS(i1.PART7) = c1.COLNO OR ABS(i1.PART8) = c1.COLNO");	
		whereQry.append(" OR ABS(i1.PART9) = c1.COLNO OR ABS(i1.PART10) = c1.COLNO OR ABS(i1.PART11) = c1.COLNO OR ABS(i1.PART12) = c1.COLNO");
		whereQry.append(" OR ABS(i1.PART13) = c1.COLNO OR ABS(i1.PART14) = c1.COLNO OR ABS(i1.PART15) = c1.COLNO OR ABS(i1.PART16) = c1.COLNO)");
		whereQry.append(" AND (ABS(i2.PART1) = c2.COLNO OR ABS(i2.PART2) = c2.COLNO OR ABS(i2.PART3) = c2.COLNO OR ABS(i2.PART4) = c2.COLNO");
		whereQry.append(" OR ABS(i2.PART5) = c2.COLNO OR ABS(i2.PART6) = c2.COLNO OR ABS(i2.PART7) = c2.COLNO OR ABS(i2.PART8) = c2.COLNO");	
		whereQry.append(" OR ABS(i2.PART9) = c2.COLNO OR ABS(i2.PART10) = c2.COLNO OR ABS(i2.PART11) = c2.COLNO OR ABS(i2.PART12) = c2.COLNO");
		whereQry.append(" OR ABS(i2.PART13) = c2.COLNO OR ABS(i2.PART14) = c2.COLNO OR ABS(i2.PART15) = c2.COLNO OR ABS(i2.PART16) = c2.COLNO)");
		
		
		return selectQry.toString() + fromQry.toString() + whereQry.toString();
    }

    /**
     * No Informix name is treated as an exception name.
     */
    public boolean IsExceptionName(String aName) {
        return false;
    }

    /**
     * Enum types are not recognised for this provider.
     */
    public boolean IsEnumType(String typeName) {
        return false;
    }

    /**
     * Synonyms are not loaded for Informix.
     */
    public boolean LoadSynonyms() {
        return false;
    }

    public String GetIndexesQuery() {
        StringBuffer query = new StringBuffer();
        // IDXTYPE is returned as IDXUNIQUE; in Informix it holds U for a unique index and D when
        // duplicates are allowed.
        query.append("SELECT t.OWNER TBLSCHEMA, t.TABNAME TBLNAME, i.IDXNAME IDXNAME, i.IDXTYPE IDXUNIQUE");
        query.append(" FROM SYSTABLES t, SYSINDEXES i");
		query.append(" WHERE t.TABID > 99 AND t.TABNAME NOT MATCHES 'sys*' AND t.TABID = i.TABID");
        return query.toString();
    }

    public String GetIndexAttributesQuery() {
       	 StringBuffer selectQry = new StringBuffer();
		StringBuffer fromQry = new StringBuffer();
		StringBuffer whereQry = new StringBuffer();

        // COLNO appears twice, once aliased ATTPOS, and all sixteen PARTn values come back raw
        // alongside the matched column.
        selectQry.append("SELECT t.OWNER TBLSCHEMA, t.TABNAME TBLNAME, i.IDXNAME IDXNAME, c.COLNAME ATTNAME, c.COLNO ATTPOS, c.COLNO, i.PART1, i.PART2");	
		selectQry.append(", i.PART3, i.PART4, i.PART5, i.PART6, i.PART7, i.PART8, i.PART9, i.PART10, i.PART11, i.PART12, i.PART13");
		selectQry.append(", i.PART14, i.PART15, i.PART16");
        fromQry.append(" FROM SYSTABLES t, SYSINDEXES i, SYSCOLUMNS c");
		whereQry.append(" WHERE t.TABID > 99 AND t.TABNAME NOT MATCHES 'sys*' AND t.TABID = i.TABID");
        // Produces one row for each pair of an index and a column that appears in any slot of that
        // index.
        whereQry.append(" AND t.TABID = c.TABID AND (ABS(i.PART1) = c.COLNO OR ABS(i.PART2) = c.COLNO OR ABS(i.PART3) = c.COLNO");	
	  	whereQry.append(" OR ABS(i.PART4) = c.COLNO OR ABS(i.PART5) = c.COLNO OR ABS(i.PART6) = c.COLNO OR ABS(i.PART7) = c.COLNO");	
		whereQry.append(" OR ABS(i.PART8) = c.COLNO OR ABS(i.PART9) = c.COLNO OR ABS(i.PART10) = c.COLNO OR ABS(i.PART11) = c.COLNO");
		whereQry.append(" OR ABS(i.PART12) = c.COLNO OR ABS(i.PART13) = c.COLNO OR ABS(i.PART14) = c.COLNO OR ABS(i.PART15) = c.COLNO");
	    whereQry.append(" OR ABS(i.PART16) = c.COLNO)");
        return selectQry.toString() + fromQry.toString() + whereQry.toString();
    }    

    /**
     * Owner- and object-scoped queries are not built for Informix; each of these overloads returns
     * an empty string.
     */
    public String GetAttributesQuery(String ownerName, String objectName)
	{
		return "";
	}
    public String GetPrimaryKeysQuery(String ownerName, String objectName)
	{
		return "";
	}
    public String GetForeignKeysQuery(String ownerName, String objectName)
	{
		return "";
	}
    public String GetIndexesQuery(String ownerName, String objectName)
	{
		return "";
	}
	public String GetIndexAttributesQuery(String ownerName, String objectName)
	{
		return "";
	}
}
