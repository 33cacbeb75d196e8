/*
 * Keeps one process-wide debug log in static fields and writes a separate error file. StartLog
 * opens dvg_db.log once. WriteConnectionInfo and WriteInfo append to it only while it is open, and
 * CloseLog flushes and closes it so it can be reopened. IOExceptions are printed and never
 * rethrown.
 */
package com.evrodor.debug;

import com.evrodor.ConnectionInfo;

public class Log 
{
	private static java.io.FileWriter fw = null;
	private static java.io.BufferedWriter bw = null;
	/**
	 * Set only after both writers exist, so if the open fails, every later write is a no-op.
	 */
	private static boolean opened = false;
	
	public static void StartLog()
	{
		if (!opened)
		{
			try
			{
				// FileWriter without the append flag truncates any earlier dvg_db.log each time
				// the log starts.
				fw = new java.io.FileWriter("dvg_db.log");
				bw = new java.io.BufferedWriter(fw);
				opened = true;
			}
			catch (java.io.IOException ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	public static void WriteConnectionInfo(ConnectionInfo ci)
	{
		if (opened)
		{
			try
			{
				bw.write("***********************************");
				bw.newLine();
				bw.write("\tDBMS: " + ci.GetDBMS());
				bw.newLine();
				bw.write("\tUsername: " + ci.GetUsername());
				bw.newLine();
				bw.write("\tDatabase: " + ci.GetDatabase());
				bw.newLine();				
				bw.write("\tServer: " + ci.GetServer());
				bw.newLine();		
				bw.write("\tDriver: " + ci.GetDriver());
				bw.newLine();
				bw.write("***********************************");
				bw.newLine();
			}
			catch(java.io.IOException ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	public static void WriteInfo(java.lang.String info)
	{
		if (opened)
		{
			try
			{
				bw.write(Now()+ ": " + info);
				bw.newLine();
			}
			catch(java.io.IOException ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	public static void CloseLog()
	{
		if (opened)
		{
			try
			{
				// Closing the BufferedWriter flushes buffered lines, which are lost if CloseLog is
				// never called. If close throws, opened stays true.
				bw.close();
				fw.close();
				opened = false;
			}
			catch(java.io.IOException ex)
			{
				ex.printStackTrace();
			}
		}		
	}
	
	private static java.lang.String Now()
	{
		java.util.Date date = new java.util.Date();
		return date.toString();
	}
	public static void CreateErrorFile(java.lang.String errorInfo)
	{
		// Overwrites result.jdbc on each call, so only the last error remains. Try-with-resources
		// flushes and closes both writers.
		try (java.io.FileWriter fileW = new java.io.FileWriter("result.jdbc");
			java.io.BufferedWriter fileB = new java.io.BufferedWriter(fileW))
		{
			fileB.write(errorInfo);
			fileB.newLine();
		} 
		catch(java.io.IOException ex)
		{
			ex.printStackTrace();
		}
	}
}
