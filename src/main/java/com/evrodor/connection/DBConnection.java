/*
 * Collects database metadata over JDBC into a DataSet. The constructor picks a query provider from
 * the connection info, builds three DBMS-specific loaders and loads the JDBC driver class. Connect
 * then opens the connection and GetDBInformation fills the data set, either by handing it to the
 * loader that matches the DBMS name or by running a fixed chain of provider queries, each filling
 * a typed table. The anyError flag is shared by all steps: each Connect, Disconnect and DataTable
 * or GenericDataTable query resets it and sets it on failure unless ignoreErrors is on. The
 * expected order is construct, Connect, GetDBInformation, Disconnect.
 */
package com.evrodor.connection;

import com.evrodor.ConnectionInfo;
import com.evrodor.database.AttributesDataTable;
import com.evrodor.database.DataRow;
import com.evrodor.database.DataSet;
import com.evrodor.database.DataTable;
import com.evrodor.database.ForeignKeysDataTable;
import com.evrodor.database.GenericDataTable;
import com.evrodor.database.IndexesColumnsDataTable;
import com.evrodor.database.IndexesDataTable;
import com.evrodor.database.PrimaryKeysDataTable;
import com.evrodor.database.TablesDataTable;
import com.evrodor.database.ViewsDataTable;
import com.evrodor.debug.DebugFlag;
import com.evrodor.debug.Log;
import com.evrodor.queryproviders.DB2400QueryProvider;
import com.evrodor.queryproviders.IQueryProvider;
import com.evrodor.queryproviders.InformixDatabaseInfoLoader;
import com.evrodor.queryproviders.MySqlDatabaseInfoLoader;
import com.evrodor.queryproviders.ProviderFactory;
import com.evrodor.queryproviders.iSeriesDatabaseInfoLoader;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Enumeration;
import java.util.Properties;

public class DBConnection {

	private Connection connection;
	/**
	 * Rebuilt on every GetDBInformation call; the private Load methods add their tables to it.
	 */
	private DataSet dataSet;

	private ConnectionInfo connInfo;

	private IQueryProvider queryProvider;

	private iSeriesDatabaseInfoLoader iSeriesLoader;
	private MySqlDatabaseInfoLoader mySQLLoader;
	private InformixDatabaseInfoLoader informixLoader;

	/**
	 * Records whether the most recent guarded step failed; GetDBInformation checks it between
	 * steps to stop the chain.
	 */
	private boolean anyError;
	/**
	 * When true, failures are neither logged nor recorded in anyError, so the load chain keeps
	 * going past failed queries.
	 */
	private boolean ignoreErrors;
	/**
	 * Stays 0 until a Connect call succeeds.
	 */
	private int dbmsMajorVersion = 0;

	public DBConnection(ConnectionInfo connInfo) {
		this.connInfo = connInfo;

		this.queryProvider = ProviderFactory.GetQueryProvider(this.connInfo);

		this.iSeriesLoader = new iSeriesDatabaseInfoLoader(this.connInfo, queryProvider);
		this.mySQLLoader = new MySqlDatabaseInfoLoader(this.connInfo, queryProvider);
		this.informixLoader = new InformixDatabaseInfoLoader(this.connInfo, queryProvider);

		this.anyError = false;
		this.ignoreErrors = false;

		// ignoreErrors is still false here, so a failure always sets anyError, and
		// GetDBInformation then returns an empty data set. Loading the class lets a JDBC driver
		// register itself with DriverManager.
		try {
			if (!connInfo.GetDriver().equals("Custom Driver")) {
				Class.forName(queryProvider.GetDriverClass(connInfo.GetDriver()));
			} else {
				Class.forName(connInfo.GetDriverClass());
			}
		} catch (Exception ex) {
			if (!ignoreErrors) {
				Log.CreateErrorFile(ex.toString());
				if (DebugFlag.DEBUG)
					Log.WriteInfo(ex.toString());
				if (DebugFlag.DEBUG)
					Log.WriteInfo(ex.getMessage());
				if (DebugFlag.DEBUG)
					Log.CloseLog();
				anyError = true;
			}
		}
	}

	public void SetIgnoreErrors(boolean ignoreErrors) {
		this.ignoreErrors = ignoreErrors;
	}

	public DataSet GetDBInformation() {
		// Returned even when nothing could be loaded, so callers get an empty DataSet rather than
		// null.
		dataSet = new DataSet("DVGMetadata");

		if (anyError)
			return dataSet;

		if (UseISeriesLoader()) {
			if (!anyError)
				iSeriesLoader.LoadDBInformation(dataSet);
		} else if (UseMySQLLoader()) {
			if (!anyError)
				mySQLLoader.LoadDBInformation(dataSet);
		} else if (UseInformixLoader()) {
			if (!anyError)
				informixLoader.LoadDBInformation(dataSet);
		} else {

			// Each Load step runs one query, and ExecuteQuery resets anyError, so the chain stops
			// after the first query that fails. With ignoreErrors on, every step runs and each
			// still adds its table, even an empty one.
			if (!anyError)
				LoadTables();

			if (!anyError)
				LoadViews();

			if (!anyError)
				LoadAttributes();

			if (!anyError)
				LoadPrimaryKeys();

			if (!anyError)
				LoadForeignKeys();

			if (!anyError)
				LoadIndexes();

			if (!anyError)
				LoadIndexAttributes();

			// Needs the REFTBLNAME and REFTBLSCHEMA columns that LoadTables adds under the same
			// LoadSynonyms condition, and the tables added by the steps before it.
			if (!anyError && queryProvider.LoadSynonyms()) {
				LoadSynonymsInformation();
			}

			if (!anyError) {

				// Only this DBMS name gets the two extra index tables, and their loaders cast the
				// provider to DB2400QueryProvider.
				if (connInfo.GetDBMS().equals("DB2 UDB for iSeries")) {
					LoadOtherIndexes();
					LoadOtherIndexAttributes();
				}

			}

		}

		return dataSet;
	}

	private boolean UseISeriesLoader() {
		return (connInfo.GetDBMS().equals("iSeries Native"));
	}

	private boolean UseMySQLLoader() {
		return (connInfo.GetDBMS().equals("MySQL"));
	}

	private boolean UseInformixLoader() {
		return (connInfo.GetDBMS().equals("Informix"));
	}

	/**
	 * For "iSeries Native" and "MySQL", no connection is opened here unless force is true, since
	 * GetDBInformation hands those to their loaders.
	 */
	public void Connect(boolean force) {
		if (force || (!UseISeriesLoader() && !UseMySQLLoader())) {
			try {
				anyError = false;

				String connectionString = "";
				// A custom driver takes its URL as given; otherwise the provider builds the URL
				// from the connection info.
				if (!connInfo.GetDriver().equals("Custom Driver")) {
					connectionString = queryProvider.GetConnectionString(connInfo);
				} else {
					connectionString = connInfo.GetURL();
				}

				// User and password go in first so the provider can add to or replace them. A null
				// username or password makes Properties.put throw NullPointerException, which the
				// catch below records.
				Properties connectionProperties = new Properties();
				connectionProperties.put("user", connInfo.GetUsername());
				connectionProperties.put("password", connInfo.GetPassword());
				queryProvider.SetConnectionProperties(connInfo, connectionProperties);

				connection = DriverManager.getConnection(connectionString, connectionProperties);

				if (DebugFlag.DEBUG)
					Log.WriteInfo("Connection Openened: " + connectionString);

				if (DebugFlag.DEBUG) {
					SQLWarning warn = connection.getWarnings();
					while (warn != null) {
						Log.WriteInfo("Warning: " + warn.getMessage());
						warn = warn.getNextWarning();
					}
				}

				// Read only after the connection opens, so a failed or skipped Connect leaves the
				// version at 0.
				dbmsMajorVersion = connection.getMetaData().getDatabaseMajorVersion();

			} catch (Exception ex) {
				if (!ignoreErrors) {
					Log.CreateErrorFile(ex.toString());
					if (DebugFlag.DEBUG)
						Log.WriteInfo(ex.toString());
					if (DebugFlag.DEBUG)
						Log.WriteInfo(ex.getMessage());
					if (DebugFlag.DEBUG)
						Log.CloseLog();
					anyError = true;
				}
			}

		}
	}

	public void Disconnect(boolean force) {
		// Returns quietly if Connect never opened a connection.
		if (connection == null)
			return;

		// Uses the same force rule as Connect, so a connection skipped there is also left alone
		// here.
		if (force || (!UseISeriesLoader() && !UseMySQLLoader())) {
			try {
				anyError = false;

				connection.close();

				if (DebugFlag.DEBUG)
					Log.WriteInfo("Connection Closed");

				if (DebugFlag.DEBUG)
					Log.CloseLog();

			} catch (Exception ex) {
				if (!ignoreErrors) {
					Log.CreateErrorFile(ex.toString());
					if (DebugFlag.DEBUG)
						Log.WriteInfo(ex.toString());
					if (DebugFlag.DEBUG)
						Log.WriteInfo(ex.getMessage());
					if (DebugFlag.DEBUG)
						Log.CloseLog();
					anyError = true;
				}
			}
		}
	}

	public void ExecuteQuery(String query, DataTable table) {
		ExecuteQuery(query, table, false);

	}

	/**
	 * Fills the table from the result set and closes the statement. On failure the table holds
	 * whatever FillWith added before the error, and anyError is set unless ignoreErrors is on.
	 */
	public void ExecuteQuery(String query, DataTable table, boolean generateColumnTitles) {
		anyError = false;
		try (PreparedStatement stmt = connection.prepareStatement(query)) {
			ResultSet rs = stmt.executeQuery();
			table.FillWith(rs, generateColumnTitles);
			rs.close();

		} catch (Exception ex) {
			if (!ignoreErrors) {
				Log.CreateErrorFile(ex.toString());
				if (DebugFlag.DEBUG)
					Log.WriteInfo("Error executing query " + query);
				if (DebugFlag.DEBUG)
					Log.WriteInfo(ex.toString());
				if (DebugFlag.DEBUG)
					Log.WriteInfo(ex.getMessage());
				if (DebugFlag.DEBUG)
					Log.CloseLog();
				anyError = true;
			}
		}

	}

	/**
	 * Unlike the other overloads, SQL errors reach the caller and anyError is not touched. The
	 * caller owns the returned ResultSet.
	 */
	public ResultSet ExecuteQuery(String sql) throws SQLException {
		PreparedStatement stmt = connection.prepareStatement(sql);
		return stmt.executeQuery();
	}

	public void ExecuteQuery(String query, GenericDataTable table) {
		anyError = false;
		try (PreparedStatement stmt = connection.prepareStatement(query)) {
			ResultSet rs = stmt.executeQuery();
			table.FillWith(rs);
			rs.close();

		} catch (Exception ex) {
			if (!ignoreErrors) {
				Log.CreateErrorFile(ex.toString());
				if (DebugFlag.DEBUG)
					Log.WriteInfo("Error executing query " + query);
				if (DebugFlag.DEBUG)
					Log.WriteInfo(ex.toString());
				if (DebugFlag.DEBUG)
					Log.WriteInfo(ex.getMessage());
				if (DebugFlag.DEBUG)
					Log.CloseLog();
				anyError = true;
			}
		}

	}

	/**
	 * For statements that return no rows; errors are handled the same way as in ExecuteQuery.
	 */
	public void ExecuteNonQuery(String query) {
		anyError = false;
		try (PreparedStatement stmt = connection.prepareStatement(query)) {
			stmt.execute();

		} catch (Exception ex) {
			if (!ignoreErrors) {
				Log.CreateErrorFile(ex.toString());
				if (DebugFlag.DEBUG)
					Log.WriteInfo("Error executing nonquery " + query);
				if (DebugFlag.DEBUG)
					Log.WriteInfo(ex.toString());
				if (DebugFlag.DEBUG)
					Log.WriteInfo(ex.getMessage());
				if (DebugFlag.DEBUG)
					Log.CloseLog();
				anyError = true;
			}
		}

	}

	private void LoadTables() {
		DataTable table = new TablesDataTable("Tables");
		// These extra columns carry the table a synonym points to; LoadSynonymsInformation reads
		// them later.
		if (queryProvider.LoadSynonyms()) {
			table.AddColumn("REFTBLNAME");
			table.AddColumn("REFTBLSCHEMA");
		}

		String query = queryProvider.GetTablesQuery();

		if (DebugFlag.DEBUG)
			Log.WriteInfo("Loading Tables...");

		ExecuteQuery(query, table);

		dataSet.AddTable(table);
	}

	private void LoadViews() {
		ViewsDataTable table = new ViewsDataTable("Views");

		String query = queryProvider.GetViewsQuery();

		if (DebugFlag.DEBUG)
			Log.WriteInfo("Loading Views...");

		ExecuteQuery(query, table);

		dataSet.AddTable(table);
	}

	private void LoadAttributes() {
		DataTable table = new AttributesDataTable("Attributes");
		// Extra columns depend on the DBMS name. For example, "SQL Server" matches three of these
		// checks and gains ATTAUTONUM, ATTPREC, ATTSCALE and ATTPOS, while "DB2 UDB for iSeries"
		// gains ATTDECIMALS, ATTCOLHDG and ATTCOLTXT.
		if (connInfo.GetDBMS().equals("SQL Server") || connInfo.GetDBMS().equals("MySQL")
				|| connInfo.GetDBMS().equals("DB2 Universal Database")) {
			table.AddColumn("ATTAUTONUM");
		}
		if (connInfo.GetDBMS().equals("DB2 UDB for iSeries")) {
			table.AddColumn("ATTDECIMALS");
			table.AddColumn("ATTCOLHDG");
			table.AddColumn("ATTCOLTXT");
		}
		if (connInfo.GetDBMS().equals("Oracle") || connInfo.GetDBMS().equals("SQL Server")) {
			table.AddColumn("ATTPREC");
			table.AddColumn("ATTSCALE");
		}
		if (connInfo.GetDBMS().equals("SQL Server")) {
			table.AddColumn("ATTPOS");
		}

		String query = queryProvider.GetAttributesQuery();

		if (DebugFlag.DEBUG)
			Log.WriteInfo("Loading Attributes...");

		ExecuteQuery(query, table);

		dataSet.AddTable(table);
	}

	private void LoadPrimaryKeys() {
		PrimaryKeysDataTable table = new PrimaryKeysDataTable("PrimaryKeys");

		String query = queryProvider.GetPrimaryKeysQuery();

		if (DebugFlag.DEBUG)
			Log.WriteInfo("Loading PrimaryKeys...");

		ExecuteQuery(query, table);

		dataSet.AddTable(table);
	}

	private void LoadForeignKeys() {
		ForeignKeysDataTable table = new ForeignKeysDataTable("ForeignKeys");

		String query = queryProvider.GetForeignKeysQuery();

		if (DebugFlag.DEBUG)
			Log.WriteInfo("Loading ForeignKeys...");

		ExecuteQuery(query, table);

		dataSet.AddTable(table);
	}

	private void LoadIndexes() {
		IndexesDataTable table = new IndexesDataTable("Indexes");

		String query = queryProvider.GetIndexesQuery();

		if (DebugFlag.DEBUG)
			Log.WriteInfo("Loading Indexes...");

		ExecuteQuery(query, table);

		dataSet.AddTable(table);
	}

	private void LoadIndexAttributes() {
		IndexesColumnsDataTable table = new IndexesColumnsDataTable("IndexColumns");

		String query = queryProvider.GetIndexAttributesQuery();

		if (DebugFlag.DEBUG)
			Log.WriteInfo("Loading Indexes Attributes...");

		ExecuteQuery(query, table);

		dataSet.AddTable(table);
	}

	private void LoadOtherIndexes() {
		// The second constructor argument marks this as the separate AS400 index table, added next
		// to "Indexes" rather than merged into it.
		IndexesDataTable table = new IndexesDataTable("OtherAS400Indexes", true);

		// The cast relies on the provider for "DB2 UDB for iSeries" being a DB2400QueryProvider;
		// any other provider throws ClassCastException, which nothing here catches.
		String query = ((DB2400QueryProvider) queryProvider).GetOtherIndexesQuery();

		if (DebugFlag.DEBUG)
			Log.WriteInfo("Loading AS400 Indexes...");

		ExecuteQuery(query, table);

		dataSet.AddTable(table);
	}

	private void LoadOtherIndexAttributes() {
		IndexesColumnsDataTable table = new IndexesColumnsDataTable("OtherAS400IndexColumns", true);

		String query = ((DB2400QueryProvider) queryProvider).GetOtherIndexAttributesQuery();

		if (DebugFlag.DEBUG)
			Log.WriteInfo("Loading AS400 Indexes Attributes...");

		ExecuteQuery(query, table);

		dataSet.AddTable(table);
	}

	private void LoadSynonymsInformation() {
		if (DebugFlag.DEBUG)
			Log.WriteInfo("Loading Synonyms...");

		// Walks the rows of "Tables", so LoadTables must have run with the synonym columns added.
		// Each value is trimmed before the synonym check.
		Enumeration enTableRows = dataSet.GetTable("Tables").GetRows().elements();
		while (enTableRows.hasMoreElements()) {
			DataRow row = (DataRow) enTableRows.nextElement();
			String owner = row.GetColumn("TBLSCHEMA").trim();
			String refOwner = row.GetColumn("REFTBLSCHEMA").trim();
			String name = row.GetColumn("TBLNAME").trim();
			String refName = row.GetColumn("REFTBLNAME").trim();

			// For each synonym, the five metadata queries run against the table it points to, and
			// their rows are appended to the existing tables under the synonym's load. The Tables
			// rows being walked are never changed.
			if (queryProvider.IsSynonym(owner, refOwner, name, refName)) {
				//Attributes
				DataTable refAttributes = new AttributesDataTable("Attributes");
				// anyError reflects only the last of these queries, so an earlier failure inside
				// this loop does not stop later ones.
				ExecuteQuery(queryProvider.GetAttributesQuery(refOwner, refName), refAttributes);
				dataSet.GetTable("Attributes").GetRows().addAll(refAttributes.GetRows());

				//PrimaryKeys
				DataTable refPrimaryKeys = new PrimaryKeysDataTable("PrimaryKeys");
				ExecuteQuery(queryProvider.GetPrimaryKeysQuery(refOwner, refName), refPrimaryKeys);
				dataSet.GetTable("PrimaryKeys").GetRows().addAll(refPrimaryKeys.GetRows());

				//ForeignKeys
				DataTable refForeignKeys = new ForeignKeysDataTable("ForeignKeys");
				ExecuteQuery(queryProvider.GetForeignKeysQuery(refOwner, refName), refForeignKeys);
				dataSet.GetTable("ForeignKeys").GetRows().addAll(refForeignKeys.GetRows());

				//Indexes
				DataTable refIndexes = new IndexesDataTable("Indexes");
				ExecuteQuery(queryProvider.GetIndexesQuery(refOwner, refName), refIndexes);
				dataSet.GetTable("Indexes").GetRows().addAll(refIndexes.GetRows());

				//IndexColumns
				DataTable refIndexColumns = new IndexesColumnsDataTable("IndexColumns");
				ExecuteQuery(queryProvider.GetIndexAttributesQuery(refOwner, refName), refIndexColumns);
				dataSet.GetTable("IndexColumns").GetRows().addAll(refIndexColumns.GetRows());
			}
		}

	}

	/**
	 * Gives 0 when Connect was skipped or failed.
	 */
	public int GetDBMSMajorVersion() {
		return dbmsMajorVersion;
	}
}
