/*
 * Builds a fixed command-line style argument list for one hard-coded DBMS and uses it to open a
 * connection and bulk-create test tables. getArgs fills connection settings only in the block
 * whose name matches the local dbms value, then formats every setting as "-key:value".
 * ExecuteQueries passes that array to ConnectionInfo, connects, runs the table creation loop and
 * disconnects.
 */
package com.evrodor;

import com.evrodor.connection.DBConnection;

public class Tester {

	public static String[] getArgs(){
		// Read only by the MySQL block, where it chooses between two server names.
		boolean useITime = false;
		// Only the block below whose name equals this value runs; with "PostgreSQL" every other
		// block is skipped and leaves its settings untouched.
		String dbms = "PostgreSQL";
		String server = "";
		String iHost = "";
		String database = "";
		String user = "";
		String pass = "";
		String metadata = "DBRETMetadata.xml";
		String driver = "";
		String port = "";
		
		// SQL Server
		if (dbms.equals("SQL Server"))
		{
			server = "sqlserver-host.example";
			database = "pruebas";
			user = "testuser";
			pass = "<password>";
			driver = "I-Net Una/Sprinta (Type 4)";
			port = "1433";
		}
		
		//Oracle
		if (dbms.equals("Oracle"))
		{
			server = "oracle-host.example";
			database = "testorcl";
			user = "devuser";
			pass = "<password>";
			driver = "Oracle Thin (Type 4)";
			port = "1521";
		}
		
		//MySQL
		if (dbms.equals("MySQL"))
		{
			if (useITime)
				server = "Test4";
			else
				server = "Test5";
				
			database = "TSDBNTAYI";
			user = "testyi";
			pass = "<password>";
			driver = "mySQL JDBC Driver (Type 4)";
			port = "3306";
		}

		//PostgreSQL
		if (dbms.equals("PostgreSQL"))
		{
			// The tester.server system property overrides the server; the literal is used when the
			// property is unset.
			server = System.getProperty("tester.server", "192.168.104.3");
			database = "soporte";
			user = "postgres";
			pass = "<password>";
			driver = "PostgreSQL JDBC Driver (Type 4)";
			port = "5432";			
		}
		
		//Informix
		if (dbms.equals("Informix"))
		{
			database = "TSIRNTYI";
			server = "oracle10gr2";
			iHost = "oracle10gr2";
			user = "informix";
			pass = "<password>";			
			driver = "Informix Thin (Type 4)";
			port = "1526";
		}
		
		//DB2 UDB for iSeries
		if (dbms.equals("DB2 UDB for iSeries"))
		{
			database = "ALRPG80D";
			server = "192.168.100.16";
			user = "devuser";
			pass = "<password>";			
			driver = "iSeries Toolbox (Type 4)";
			port = "";
		}

		//iSeries Nativo
		if (dbms.equals("iSeries Native"))
		{
			database = "ALDVG80D";
			server = "as400";
			user = "devuser";
			pass = "<password>";			
			driver = "iSeries Toolbox (Type 4)";
			port = "";
		}

		//DB2 Universal Database
		if (dbms.equals("DB2 Universal Database"))
		{
			database = "test";
			server = "db2-host.example";
			user = "db2admin";
			pass = "<password>";
			driver = "IBM DB2 Driver (JCC)";			
			port = "50000";
		}
		
		// A setting left empty still produces its key with nothing after the colon, as -Ifx_server
		// does outside Informix; -debug is the only bare flag.
		String arguments[] = {
				"-dbms:" +  dbms,
				"-server:" + server,
				"-Ifx_server:" +  iHost,
				"-db:" + database,
				"-user:" + user,
				"-pass:" + pass,
				"-mdata:" +  metadata,
				"-driver:" + driver,		
				"-port:" + port,
				"-debug"
		};
		
		return arguments;		
	}
	
	public static void ExecuteQueries() {
		ConnectionInfo conn = new ConnectionInfo(getArgs());
		DBConnection dbConnection = new DBConnection(conn);
		dbConnection.Connect(true);
		// Creates 2000 tables, TRN0 to TRN1999, each with one smallint NOT NULL column such as
		// TRN0A1 as its primary key.
		for(int i=0;i<2000;i++) {
			String trn = "TRN"+i;
			String trnA1 = trn + "A1";
			dbConnection.ExecuteNonQuery("CREATE TABLE "+trn+" ("+trnA1+" smallint NOT NULL, PRIMARY KEY("+trnA1+"))");
		}
		dbConnection.Disconnect(true);
	}
	
}
