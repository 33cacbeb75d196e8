/*
 * Opens a JDBC connection described by ConnectionInfo and gathers schema metadata into a DataSet
 * named "DVGMetadata". The constructor obtains an IQueryProvider from ProviderFactory and loads
 * the driver class. Callers then use Connect, GetDBInformation and Disconnect, in that order. For
 * "iSeries Native", "MySQL" and "Informix" the loading is handed to dedicated loader objects,
 * while other DBMSs run the provider's SQL one catalog table at a time. Failures are never thrown
 * from these steps: each one writes an error file and sets the shared anyError flag, which later
 * steps check and most query methods reset first. SetIgnoreErrors suppresses both the file and the
 * flag.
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Enumeration;
import java.util.Properties;

public class DBConnection {

	private Connection connection;
	private DataSet dataSet;
	private ConnectionInfo connInfo;
	private IQueryProvider queryProvider;
	private iSeriesDatabaseInfoLoader iSeriesLoader;
	private MySqlDatabaseInfoLoader mySQLLoader;
	private InformixDatabaseInfoLoader informixLoader;
	private boolean anyError;
	private boolean ignoreErrors;
	/**
	 * Stays 0 until a Connect call succeeds in reading the database metadata.
	 */
	private int dbmsMajorVersion = 0;

	public DBConnection(ConnectionInfo connInfo) {

		this.connInfo = connInfo;
		queryProvider = ProviderFactory.GetQueryProvider(this.connInfo);
		iSeriesLoader = new iSeriesDatabaseInfoLoader(this.connInfo, queryProvider);
		mySQLLoader = new MySqlDatabaseInfoLoader(this.connInfo, queryProvider);
		informixLoader = new InformixDatabaseInfoLoader(this.connInfo, queryProvider);
		anyError = false;
		ignoreErrors = false;

		try {
			// A "Custom Driver" takes its class name straight from ConnectionInfo, and every other
			// driver name is mapped through the provider.
			if (!connInfo.GetDriver().equals("Custom Driver")) {
				Class.forName(queryProvider.GetDriverClass(connInfo.GetDriver()));
			} else {
				Class.forName(connInfo.GetDriverClass());
			}
		} catch (Exception e) {
			// ignoreErrors was just set to false, so a driver-loading failure in the constructor
			// is always logged and flagged.
			if (!ignoreErrors) {
				Log.CreateErrorFile(e.toString());
				if (DebugFlag.DEBUG)
					Log.WriteInfo(e.toString());
				if (DebugFlag.DEBUG)
					Log.WriteInfo(e.getMessage());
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

		// A new DataSet is created on every call. If the constructor or Connect left anyError set,
		// it is returned empty.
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
			// Tables must load first and the other five catalog tables before
			// LoadSynonymsInformation, because that method walks the Tables rows and appends to
			// the rest. Each ExecuteQuery resets and re-sets anyError, so the first failing step
			// stops all later ones, and the partly filled DataSet is still returned.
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
			if (!anyError && queryProvider.LoadSynonyms())
				LoadSynonymsInformation();
			// Both extra loads run under this single check, so the second one runs even if the
			// first fails.
			if (!anyError && connInfo.GetDBMS().equals("DB2 UDB for iSeries")) {
				LoadOtherIndexes();
				LoadOtherIndexAttributes();
			}
		}
		return dataSet;
	}

	private boolean UseISeriesLoader() {

		return connInfo.GetDBMS().equals("iSeries Native");
	}

	private boolean UseMySQLLoader() {

		return connInfo.GetDBMS().equals("MySQL");
	}

	private boolean UseInformixLoader() {

		return connInfo.GetDBMS().equals("Informix");
	}

	public void Connect(boolean forceConnect) {

		// Unless forceConnect is set, no connection is opened for iSeries Native or MySQL, and
		// Disconnect skips those DBMSs the same way.
		if (!forceConnect && (UseISeriesLoader() || UseMySQLLoader()))
			return;

		try {
			// Clearing the flag here also discards a driver-loading failure flagged by the
			// constructor.
			anyError = false;
			String url = "";

			if (!connInfo.GetDriver().equals("Custom Driver")) {
				url = queryProvider.GetConnectionString(connInfo);
			} else {
				url = connInfo.GetURL();
			}

			Properties props = new Properties();
			props.put("user", connInfo.GetUsername());
			props.put("password", connInfo.GetPassword());
			// User and password go in first, so the provider can add to or overwrite them before
			// the connection is opened.
			queryProvider.SetConnectionProperties(connInfo, props);
			connection = DriverManager.getConnection(url, props);

			if (DebugFlag.DEBUG)
				Log.WriteInfo("Connection Openened: " + url);

			if (DebugFlag.DEBUG) {
				SQLWarning warning = connection.getWarnings();
				while (warning != null) {
					Log.WriteInfo("Warning: " + warning.getMessage());
					warning = warning.getNextWarning();
				}
			}

			// This is read only after the connection opens, so a failed connect leaves the
			// previous value in place.
			dbmsMajorVersion = connection.getMetaData().getDatabaseMajorVersion();

		} catch (Exception e) {
			if (!ignoreErrors) {
				Log.CreateErrorFile(e.toString());
				if (DebugFlag.DEBUG)
					Log.WriteInfo(e.toString());
				if (DebugFlag.DEBUG)
					Log.WriteInfo(e.getMessage());
				if (DebugFlag.DEBUG)
					Log.CloseLog();
				anyError = true;
			}
		}
	}

	public void Disconnect(boolean forceDisconnect) {

		// Calling this before Connect, or after Connect failed without ever assigning a
		// connection, does nothing.
		if (connection == null)
			return;

		if (!forceDisconnect && (UseISeriesLoader() || UseMySQLLoader()))
			return;

		try {
			anyError = false;
			connection.close();

			if (DebugFlag.DEBUG)
				Log.WriteInfo("Connection Closed");

			if (DebugFlag.DEBUG)
				Log.CloseLog();

		} catch (Exception e) {
			if (!ignoreErrors) {
				Log.CreateErrorFile(e.toString());
				if (DebugFlag.DEBUG)
					Log.WriteInfo(e.toString());
				if (DebugFlag.DEBUG)
					Log.WriteInfo(e.getMessage());
				if (DebugFlag.DEBUG)
					Log.CloseLog();
				anyError = true;
			}
		}
	}

	public void ExecuteQuery(String sql, DataTable table) {
		ExecuteQuery(sql, table, false);
	}

	public void ExecuteQuery(String sql, DataTable table, boolean generateColumnTitles) {

		ResultSet rs;

		// Resetting the flag makes anyError describe only this query, which the retry in
		// LoadAttributes depends on.
		anyError = false;
		try (java.sql.PreparedStatement stmt = connection.prepareStatement(sql)) {
			rs = stmt.executeQuery();
			table.FillWith(rs, generateColumnTitles);
			rs.close();
		} catch (Exception e) {
			if (!ignoreErrors) {
				Log.CreateErrorFile(e.toString());
				if (DebugFlag.DEBUG)
					Log.WriteInfo("Error executing query " + sql);
				if (DebugFlag.DEBUG)
					Log.WriteInfo(e.toString());
				if (DebugFlag.DEBUG)
					Log.WriteInfo(e.getMessage());
				if (DebugFlag.DEBUG)
					Log.CloseLog();
				anyError = true;
			}
		}
	}

	/**
	 * Unlike the other overloads, this one lets SQLException reach the caller, leaves anyError
	 * untouched, and hands the open ResultSet to the caller to close.
	 */
	public ResultSet ExecuteQuery(String sql) throws SQLException {

		ResultSet rs;

		rs = connection.prepareStatement(sql).executeQuery();

		return rs;
	}

	public void ExecuteQuery(String sql, GenericDataTable table) {

		ResultSet rs;

		anyError = false;
		try (java.sql.PreparedStatement stmt = connection.prepareStatement(sql)) {
			rs = stmt.executeQuery();
			table.FillWith(rs);
			rs.close();
		} catch (Exception e) {
			if (!ignoreErrors) {
				Log.CreateErrorFile(e.toString());
				if (DebugFlag.DEBUG)
					Log.WriteInfo("Error executing query " + sql);
				if (DebugFlag.DEBUG)
					Log.WriteInfo(e.toString());
				if (DebugFlag.DEBUG)
					Log.WriteInfo(e.getMessage());
				if (DebugFlag.DEBUG)
					Log.CloseLog();
				anyError = true;
			}
		}
	}

	public void ExecuteNonQuery(String sql) {

		anyError = false;
		try (java.sql.PreparedStatement stmt = connection.prepareStatement(sql)) {
			stmt.execute();
		} catch (Exception e) {
			if (!ignoreErrors) {
				Log.CreateErrorFile(e.toString());
				if (DebugFlag.DEBUG)
					Log.WriteInfo("Error executing nonquery " + sql);
				if (DebugFlag.DEBUG)
					Log.WriteInfo(e.toString());
				if (DebugFlag.DEBUG)
					Log.WriteInfo(e.getMessage());
				if (DebugFlag.DEBUG)
					Log.CloseLog();
				anyError = true;
			}
		}
	}

	private void LoadTables() {

		DataTable table = new TablesDataTable("Tables");

		// These columns are added under the same condition that later enables
		// LoadSynonymsInformation, which reads them from each Tables row.
		if (queryProvider.LoadSynonyms()) {
			table.AddColumn("REFTBLNAME");
			table.AddColumn("REFTBLSCHEMA");
		}

		String sql = queryProvider.GetTablesQuery();

		if (DebugFlag.DEBUG)
			Log.WriteInfo("Loading Tables...");

		ExecuteQuery(sql, table);
		dataSet.AddTable(table);
	}

	private void LoadViews() {

		ViewsDataTable table = new ViewsDataTable("Views");

		String sql = queryProvider.GetViewsQuery();

		if (DebugFlag.DEBUG)
			Log.WriteInfo("Loading Views...");

		ExecuteQuery(sql, table);
		dataSet.AddTable(table);
	}

	private void LoadAttributes() {

		DataTable table = new AttributesDataTable("Attributes");

		// The extra columns depend on the DBMS. For example, "DB2 UDB for iSeries" gets
		// ATTDECIMALS, ATTCOLTXT and DDSTYPE, while SAP Hana gets only ATTPOS.
		if (connInfo.GetDBMS().equals("SQL Server") || connInfo.GetDBMS().equals("MySQL") || connInfo.GetDBMS().equals("DB2 Universal Database")) {
			table.AddColumn("ATTAUTONUM");
		}

		if (connInfo.GetDBMS().equals("DB2 Universal Database")) {
			table.AddColumn("ATTDECIMALS");
		}

		if (connInfo.GetDBMS().equals("DB2 UDB for iSeries")) {
			table.AddColumn("ATTDECIMALS");
		}

		if (connInfo.GetDBMS().equals("DB2 UDB for iSeries") || connInfo.GetDBMS().equals("iSeries Native")) {
			table.AddColumn("ATTCOLTXT");
			table.AddColumn("DDSTYPE");
		}

		if (connInfo.GetDBMS().equals("Oracle")) {
			table.AddColumn("ATTPREC");
			table.AddColumn("ATTSCALE");
		}

		if (connInfo.GetDBMS().equals("SQL Server") || connInfo.GetDBMS().equals("SAP Hana")) {
			table.AddColumn("ATTPOS");
		}

		String sql = queryProvider.GetAttributesQuery();

		if (DebugFlag.DEBUG)
			Log.WriteInfo("Loading Attributes...");

		ExecuteQuery(sql, table);

		// If the first attributes query fails, its error file is deleted and GetAttributesQuery2
		// fills the same table, so anyError afterwards reflects only the second query.
		if (anyError) {
			anyError = false;
			Log.DeleteErrorFile();
			sql = queryProvider.GetAttributesQuery2();
			ExecuteQuery(sql, table);
		}

		dataSet.AddTable(table);
	}

	private void LoadPrimaryKeys() {

		PrimaryKeysDataTable table = new PrimaryKeysDataTable("PrimaryKeys");

		String sql = queryProvider.GetPrimaryKeysQuery();

		if (DebugFlag.DEBUG)
			Log.WriteInfo("Loading PrimaryKeys...");

		ExecuteQuery(sql, table);
		dataSet.AddTable(table);
	}

	private void LoadForeignKeys() {

		ForeignKeysDataTable table = new ForeignKeysDataTable("ForeignKeys");

		String sql = queryProvider.GetForeignKeysQuery();

		if (DebugFlag.DEBUG)
			Log.WriteInfo("Loading ForeignKeys...");

		ExecuteQuery(sql, table);
		dataSet.AddTable(table);
	}

	private void LoadIndexes() {

		IndexesDataTable table = new IndexesDataTable("Indexes");

		String sql = queryProvider.GetIndexesQuery();

		if (DebugFlag.DEBUG)
			Log.WriteInfo("Loading Indexes...");

		ExecuteQuery(sql, table);
		dataSet.AddTable(table);
	}

	private void LoadIndexAttributes() {

		IndexesColumnsDataTable table = new IndexesColumnsDataTable("IndexColumns");

		String sql = queryProvider.GetIndexAttributesQuery();

		if (DebugFlag.DEBUG)
			Log.WriteInfo("Loading Indexes Attributes...");

		ExecuteQuery(sql, table);
		dataSet.AddTable(table);
	}

	private void LoadOtherIndexes() {

		IndexesDataTable table = new IndexesDataTable("OtherAS400Indexes", true);

		// The cast throws ClassCastException unless the provider is a DB2400QueryProvider. It is
		// reached only when GetDBMS() is "DB2 UDB for iSeries".
		String sql = ((DB2400QueryProvider) queryProvider).GetOtherIndexesQuery();

		if (DebugFlag.DEBUG)
			Log.WriteInfo("Loading AS400 Indexes...");

		ExecuteQuery(sql, table);
		dataSet.AddTable(table);
	}

	private void LoadOtherIndexAttributes() {

		IndexesColumnsDataTable table = new IndexesColumnsDataTable("OtherAS400IndexColumns", true);

		String sql = ((DB2400QueryProvider) queryProvider).GetOtherIndexAttributesQuery();

		if (DebugFlag.DEBUG)
			Log.WriteInfo("Loading AS400 Indexes Attributes...");

		ExecuteQuery(sql, table);
		dataSet.AddTable(table);
	}

	private void LoadSynonymsInformation() {

		if (DebugFlag.DEBUG)
			Log.WriteInfo("Loading Synonyms...");

		// Precondition: the Tables table holds REFTBLSCHEMA and REFTBLNAME, and the Attributes,
		// PrimaryKeys, ForeignKeys, Indexes and IndexColumns tables already exist in dataSet.
		Enumeration e = dataSet.GetTable("Tables").GetRows().elements();
		while (e.hasMoreElements()) {
			DataRow row = (DataRow) e.nextElement();

			String tblSchema = row.GetColumn("TBLSCHEMA").trim();
			String refSchema = row.GetColumn("REFTBLSCHEMA").trim();
			String tblName = row.GetColumn("TBLNAME").trim();
			String refName = row.GetColumn("REFTBLNAME").trim();

			// For each table the provider reports as a synonym, the referenced object's metadata
			// is queried into a temporary table and appended to the shared table. anyError is not
			// checked inside the loop, so one failed query does not stop the other synonyms, and
			// the final flag reflects only the last query.
			if (queryProvider.IsSynonym(tblSchema, refSchema, tblName, refName)) {
				DataTable attTmpTable = new AttributesDataTable("Attributes");
				ExecuteQuery(queryProvider.GetAttributesQuery(refSchema, refName), attTmpTable);
				dataSet.GetTable("Attributes").GetRows().addAll(attTmpTable.GetRows());

				DataTable pkTmpTable = new PrimaryKeysDataTable("PrimaryKeys");
				ExecuteQuery(queryProvider.GetPrimaryKeysQuery(refSchema, refName), pkTmpTable);
				dataSet.GetTable("PrimaryKeys").GetRows().addAll(pkTmpTable.GetRows());

				DataTable fkTmpTable = new ForeignKeysDataTable("ForeignKeys");
				ExecuteQuery(queryProvider.GetForeignKeysQuery(refSchema, refName), fkTmpTable);
				dataSet.GetTable("ForeignKeys").GetRows().addAll(fkTmpTable.GetRows());

				DataTable iTmpTable = new IndexesDataTable("Indexes");
				ExecuteQuery(queryProvider.GetIndexesQuery(refSchema, refName), iTmpTable);
				dataSet.GetTable("Indexes").GetRows().addAll(iTmpTable.GetRows());

				DataTable iaTmpTable = new IndexesColumnsDataTable("IndexColumns");
				ExecuteQuery(queryProvider.GetIndexAttributesQuery(refSchema, refName), iaTmpTable);
				dataSet.GetTable("IndexColumns").GetRows().addAll(iaTmpTable.GetRows());
			}
		}
	}

	/**
	 * Returns 0 until Connect has succeeded in reading the database metadata.
	 */
	public int GetDBMSMajorVersion() {
		return dbmsMajorVersion;
	}
}
