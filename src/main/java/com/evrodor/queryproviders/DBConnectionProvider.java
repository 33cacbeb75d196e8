/*
 * Command-line entry point. It reads the debug flag, builds ConnectionInfo from args, connects,
 * runs an optional non-query statement and disconnects. Any Throwable is written to result.jdbc.
 */
package com.evrodor.queryproviders;

import com.evrodor.ConnectionInfo;
import com.evrodor.MetadataWriter;
import com.evrodor.connection.DBConnection;
import com.evrodor.debug.DebugFlag;

public class DBConnectionProvider 
{
    public DBConnection GetConnection(ConnectionInfo ci)
    {   
        // StartLog does nothing if the log is already open, so main's earlier call and this one
        // open the file only once.
        if (com.evrodor.debug.DebugFlag.DEBUG)
        {
             com.evrodor.debug.Log.StartLog();
                com.evrodor.debug.Log.WriteConnectionInfo(ci);
             }
             return new DBConnection(ci);
       }
       
       public static void main(String[] args)
       {       
             // Set first, because every later logging branch tests this flag.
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
               if (ci.GetQuery() != null && !ci.GetQuery().isEmpty())
                  con.ExecuteNonQuery(ci.GetQuery());
             con.Disconnect(true);
            }
            catch (Throwable ex)
            {
                // Written even when debug is off; after a failure, Disconnect is skipped.
                com.evrodor.debug.Log.CreateErrorFile(ex.toString());
                    if (DebugFlag.DEBUG)
                         {
                            com.evrodor.debug.Log.WriteInfo(ex.getMessage());
                   }
            }
             if (com.evrodor.debug.DebugFlag.DEBUG)
                   com.evrodor.debug.Log.CloseLog();
       }
}
