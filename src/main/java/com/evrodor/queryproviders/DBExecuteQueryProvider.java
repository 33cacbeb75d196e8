/*
 * Same startup as DBConnectionProvider. It then runs the query into an EmptyDataTable named
 * QueryResult and writes that table as UTF-8 XML. An empty or absent query produces no XML file,
 * and errors go to result.jdbc.
 */
package com.evrodor.queryproviders;

import com.evrodor.ConnectionInfo;
import com.evrodor.MetadataWriter;
import com.evrodor.connection.DBConnection;
import com.evrodor.database.DataTable;
import com.evrodor.database.EmptyDataTable;
import com.evrodor.debug.DebugFlag;
import com.evrodor.xml.XmlWriter;

public class DBExecuteQueryProvider 
{
     /**
      * A relative path, resolved against the working directory and overwritten on each run.
      */
     private static String queryresultfile = "executequeryresultbyjdbc.xml";
     
      public static void main(String[] args)
      {
        DebugFlag.DEBUG = MetadataWriter.ReadDebugInfoFromConfig();
        if (com.evrodor.debug.DebugFlag.DEBUG)
        {
           com.evrodor.debug.Log.StartLog();
        }

        ConnectionInfo ci = new ConnectionInfo(args);

        try
        {
            DBConnection con = new DBConnectionProvider().GetConnection(ci);
            con.Connect(true);
                     
            DataTable queryResult;
            if (ci.GetQuery() != null && !ci.GetQuery().isEmpty())
            {
                queryResult = new EmptyDataTable("QueryResult");
                con.ExecuteQuery(ci.GetQuery(), queryResult,true);
                
                XmlWriter res = new XmlWriter(queryresultfile, "utf-8");
                // The XML declaration must be written before ToXml emits the table.
                res.WriteStartDocument();
                queryResult.ToXml(res,true);
                res.Close();
            }
            con.Disconnect(true);
        }
        catch (Throwable ex)
        {
            // The exception text is followed directly by the query, with no separator; a failure
            // skips Disconnect.
            com.evrodor.debug.Log.CreateErrorFile("ojoj"+ex.toString() + ci.GetQuery());
            if (DebugFlag.DEBUG)
            {
               com.evrodor.debug.Log.WriteInfo(ex.getMessage());
            }
        }
        if (com.evrodor.debug.DebugFlag.DEBUG)
        com.evrodor.debug.Log.CloseLog();
      }
}
