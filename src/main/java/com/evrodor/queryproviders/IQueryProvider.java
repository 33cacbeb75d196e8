/*
 * Describes what one DBMS supplies to the rest of the program: a JDBC connection string and driver
 * class built from ConnectionInfo, extra driver properties, name and type tests for catalog rows,
 * and catalog SQL texts. Each catalog query comes twice, once with no arguments and once narrowed
 * to one owner and object name.
 */
package com.evrodor.queryproviders;

import com.evrodor.ConnectionInfo;

import java.util.Properties;

/**
 * Connection data and catalog queries of one DBMS.
 */
public interface IQueryProvider
{
    public String GetConnectionString(ConnectionInfo connInfo);

    public String GetDriverClass(String driver);

    public void SetConnectionProperties(ConnectionInfo connInfo, Properties props);

    public boolean IsExceptionName(String name);

    public boolean IsEnumType(String type);

    public boolean IsSynonym(String synowner, String realowner, String synname, String realname);

    public boolean LoadSynonyms();

    public String GetTablesQuery();

    public String GetViewsQuery();

    public String GetAttributesQuery();

    public String GetPrimaryKeysQuery();

    public String GetForeignKeysQuery();

    public String GetIndexesQuery();

    public String GetIndexAttributesQuery();

    public String GetAttributesQuery(String owner, String name);

    public String GetPrimaryKeysQuery(String owner, String name);

    public String GetForeignKeysQuery(String owner, String name);

    public String GetIndexesQuery(String owner, String name);

    public String GetIndexAttributesQuery(String owner, String name);
}
