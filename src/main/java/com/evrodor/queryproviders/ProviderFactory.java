/*
 * Picks the query provider for a connection by an exact, case-sensitive match on its DBMS name, so
 * callers get one object holding that engine's SQL and driver details.
 */
package com.evrodor.queryproviders;

import com.evrodor.ConnectionInfo;

public abstract class ProviderFactory {

    public static IQueryProvider GetQueryProvider(ConnectionInfo connInfo) {
        IQueryProvider retValue = null;
        if (connInfo.GetDBMS().equals("SQL Server")) {
            retValue = new SqlServerQueryProvider();
        } else if (connInfo.GetDBMS().equals("Oracle")) {
            // Only the Oracle provider gets the connection's synonym setting, copied onto it right
            // after it is built.
            retValue = new OracleQueryProvider();
            ((OracleQueryProvider) retValue).useSynonyms = connInfo.UseSynonyms();
        } else if (connInfo.GetDBMS().equals("MySQL")) {
            retValue = new MySqlQueryProvider();
        } else if (connInfo.GetDBMS().equals("PostgreSQL")) {
            retValue = new PostgreSqlQueryProvider();
        } else if (connInfo.GetDBMS().equals("Informix")) {
            retValue = new InformixQueryProvider();
        } else if (connInfo.GetDBMS().equals("DB2 Universal Database")) {
            retValue = new DB2QueryProvider();
        } else if (connInfo.GetDBMS().equals("DB2 UDB for iSeries") || connInfo.GetDBMS().equals("iSeries Native")) {
            retValue = new DB2400QueryProvider();
        }
        // Stays null when the DBMS name matches no branch, so callers must handle a null provider.
        return retValue;
    }
}
