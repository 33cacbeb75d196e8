/*
 * Holds the database connection settings, filled either by parsing "-name:value" command-line
 * arguments in the constructor or through the setters afterwards. Each setting is a String that
 * starts empty, plus two boolean switches, and each getter returns the last value stored. Parsing
 * can also turn on the global DebugFlag, which decides whether settings read after it are written
 * to the Log.
 */
package com.evrodor;

import com.evrodor.debug.DebugFlag;
import com.evrodor.debug.Log;

public class ConnectionInfo  {

	/**
	 * Display names of database systems; the -dbms: value parsed below is stored as given and is
	 * not compared against these here.
	 */
	static public final String SQLSERVER = "SQL Server";
	static public final String ORACLE = "Oracle";
	static public final String DB2 = "DB2 Universal Database";    
	static public final String DB2400 = "DB2 UDB for iSeries"; 
	static public final String DB2400NATIVE = "iSeries Native"; 
	
	static public final String INFORMIX = "Informix";    
	static public final String POSTGRESQL = "PostgreSQL";    
	
	static public final String MYSQL = "MySQL";    

	// Command line argument prefixes
	static private final String _DBMS = "-dbms:";
	/**
	 * Prefixes are matched against the lowercased argument, so they must stay lowercase; the value
	 * after the prefix keeps its original case.
	 */
	static private final String _SERVER = "-server:";
	static private final String _IFX_SERVER = "-ifx_server:";
	static private final String _DB = "-db:";
	static private final String _USER = "-user:";
	static private final String _PASS = "-pass:";
	
	// Metadata path
	static private final String _MDATA = "-mdata:";

	// Absolute path to the JDBC driver
	static private final String _DRIVER = "-driver:";
	// JDBC URL to connect to database
	static private final String _URL = "-jdbcurl:";
	// JDBC Class to connect 
	static private final String _CLASS = "-jdbcclass:";
	
	// Environment port
	static private final String _PORT = "-port:";
	
	/**
	 * These three take no value and match by prefix only, so any argument that begins with one,
	 * such as "-debugx", also sets its flag.
	 */
	static private final String _DEBUG = "-debug";
	
	// Query given on the command line
	static private final String _QUERY = "-query:";
	
	
	static private final String _SYNONYMS = "-usesynonyms";
	static private final String _LOGICAL = "-includelogical";
	
	/**
	 * Both switches start false and only the parser sets them, as there are no setters for them.
	 */
	private boolean useSynonyms = false;
	
	private boolean includeLogical = false;
	
	/**
	 * String settings start empty rather than null, so an unset value is an empty string unless a
	 * setter was passed null.
	 */
	private String DBMS = "";
	private String username = "";
	private String password = "";
	private String database = "";
	
	private String driver = "";
	private String url = "";
	private String driverClass = "";
	
	private String server = "";
	private String informixServer = "";
	private String metadataPath = "";
	private String port = "";
	
	private String query = "";

	public ConnectionInfo(){
		
	}
	
	/**
	 * Runs the empty constructor so the field defaults are in place, then overwrites them from
	 * args.
	 */
	public ConnectionInfo(String[] args){
		
		this();

		this.LoadFromArgs(args);

		
	}
	
	/**
	 * Scans args once in order; the first prefix in the else-if chain that matches wins, and
	 * unrecognised arguments are ignored. A repeated option overwrites the earlier one, so "-db:A
	 * -db:B" leaves database "B". A null array or a null element throws NullPointerException.
	 */
	private void LoadFromArgs(String[] args){
		String tmpArg = "";
		// Logs only if debugging was already on, because a -debug argument is handled later inside
		// the loop.
		if (DebugFlag.DEBUG) {
			Log.WriteInfo("Reading Connection Information...");
		}
		for (int i = 0; i < args.length; i++) {
			tmpArg = args[i];
			if (tmpArg.toLowerCase().startsWith(_DBMS)) {
				this.DBMS = tmpArg.substring(_DBMS.length());
				if (DebugFlag.DEBUG) {
					Log.WriteInfo("DBMS = " + this.DBMS);
				}
			} else if (tmpArg.toLowerCase().startsWith(_SERVER)) {
				this.server = tmpArg.substring(_SERVER.length());
				if (DebugFlag.DEBUG) {
					Log.WriteInfo("Server = " + this.server);
				}
			} else if (tmpArg.toLowerCase().startsWith(_IFX_SERVER)) {
				this.informixServer = tmpArg.substring(_IFX_SERVER.length());
				if (DebugFlag.DEBUG) {
					Log.WriteInfo("Informix Server = " + this.informixServer);
				}
			} else if (tmpArg.toLowerCase().startsWith(_DB)) {
				this.database = tmpArg.substring(_DB.length());
				if (DebugFlag.DEBUG) {
					Log.WriteInfo("Database = " + this.database);
				}
			} else if (tmpArg.toLowerCase().startsWith(_USER)) {
				this.username = tmpArg.substring(_USER.length());
				if (DebugFlag.DEBUG) {
					Log.WriteInfo("Username = " + this.username);
				}
			} else if (tmpArg.toLowerCase().startsWith(_PASS)) {
				// The password is stored but, unlike the other settings, not logged.
				this.password = tmpArg.substring(_PASS.length());
			} else if (tmpArg.toLowerCase().startsWith(_MDATA)) {
				this.metadataPath = tmpArg.substring(_MDATA.length());
				if (DebugFlag.DEBUG) {
					Log.WriteInfo("Metadata Path = " + this.metadataPath);
				}
			} else if (tmpArg.toLowerCase().startsWith(_DRIVER)) {
				this.driver = tmpArg.substring(_DRIVER.length());
				if (DebugFlag.DEBUG) {
					Log.WriteInfo("JDBC Driver = " + this.driver);
				}
			} else if (tmpArg.toLowerCase().startsWith(_URL)) {
				this.url = tmpArg.substring(_URL.length());
				if (DebugFlag.DEBUG) {
					Log.WriteInfo("JDBC URL = " + this.url);
				}
			} else if (tmpArg.toLowerCase().startsWith(_CLASS)) {
				this.driverClass = tmpArg.substring(_CLASS.length());
				if (DebugFlag.DEBUG) {
					Log.WriteInfo("JDBC Driver Class = " + this.driverClass);
				}
			} else if (tmpArg.toLowerCase().startsWith(_PORT)) {
				this.port = tmpArg.substring(_PORT.length());
				if (DebugFlag.DEBUG) {
					Log.WriteInfo("JDBC Port = " + this.port);
				}
			} else if (tmpArg.toLowerCase().startsWith(_QUERY)) {
				this.query = tmpArg.substring(_QUERY.length());
				if (DebugFlag.DEBUG) {
					Log.WriteInfo("Query = " + this.query);
				}
			} else if (tmpArg.toLowerCase().startsWith(_SYNONYMS)) {
				this.useSynonyms = true;
			} else if (tmpArg.toLowerCase().startsWith(_LOGICAL)) {
				this.includeLogical = true;
			} else if (tmpArg.toLowerCase().startsWith(_DEBUG)) {
				// Sets the global flag for the rest of the program; arguments before -debug were
				// not logged, those after it are.
				DebugFlag.DEBUG = true;
			}
		}
	}
	
	public boolean IncludeLogicalFiles(){
		return this.includeLogical;
	}
	
	public boolean UseSynonyms(){
		return this.useSynonyms;
	}
	public String GetDBMS(){
		return this.DBMS;
	}

	public String GetServer(){
		return this.server;		
	}

	public String GetInformixServer(){
		return this.informixServer;		
	}
	
	public String GetDatabase(){
		return this.database;
	}
	
	public String GetUsername(){
		return this.username;
	}
	
	public String GetPassword(){
		return this.password;
	}
	
	public String GetMetadataPath(){
		return this.metadataPath;
	}
	
	public String GetDriver(){
		return this.driver;
	}
	
	public String GetURL(){
		return this.url;
	}
	
	public String GetDriverClass(){
		return this.driverClass;
	}
	
	public String GetPort(){
		return this.port;
	}
	
	public String GetQuery(){
		return this.query;
	}
	
	/**
	 * Setters store the value as given without checking it.
	 */
	public void SetDBMS(String p_DBMS){
		this.DBMS = p_DBMS;
	}
	
	public void SetServer(String p_Server){
		this.server  = p_Server;
	}
	public void SetDatabase(String p_Database){
		this.database = p_Database;
	}
	public void SetUsername(String p_Username){
		this.username = p_Username;	
	}
	public void SetPassword(String p_Password){
		this.password = p_Password;
	}
	public void SetMetadataPath(String p_Metadata){
		this.metadataPath = p_Metadata;
	}
	public void SetDriver(String p_Driver){
		this.driver = p_Driver;
	}
	public void SetURL(String p_URL){
		this.url = p_URL;
	}
	public void SetDriverClass(String p_DriverClass){
		this.driverClass = p_DriverClass;
	}
	public void SetPort(String p_Port){
		this.port = p_Port;
	}
	public void SetQuery(String p_Query){
		this.query = p_Query;
	}
}
