/*
 * Checks how MetadataWriter turns hand-built catalog DataTables into metadata XML for Oracle, SQL
 * Server, DB2 for iSeries and Informix, and how MetadataWriterHelper maps raw flag values, with no
 * database server. Each test fills tables with Add and Columns, then runs Write, which writes
 * rules_test.xml and parses it back, and reads single values through TestSupport.Get. Every Write
 * overwrites the same file, so the assertions after a Write see only that run's output.
 */
package com.evrodor;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Document;

import com.evrodor.database.AttributesDataTable;
import com.evrodor.database.DataRow;
import com.evrodor.database.DataSet;
import com.evrodor.database.DataTable;
import com.evrodor.database.IndexesColumnsDataTable;
import com.evrodor.database.IndexesDataTable;
import com.evrodor.database.TablesDataTable;
import com.evrodor.queryproviders.InformixQueryProvider;

/**
 * Per-DBMS rules of MetadataWriter and MetadataWriterHelper, on DataSets
 * built as the loaders build them (these DBMSes have no server here).
 */
public class MetadataWriterRulesTest
{
	/**
	 * Passed as -mdata, and deleted after every test together with result.jdbc.
	 */
	private static final String FILE = "rules_test.xml";

	@After
	public void RemoveFiles()
	{
		TestSupport.Delete(FILE, "result.jdbc");
	}

	/**
	 * Values are matched to the table's columns by position, so their order must follow the column
	 * order, including the columns added by Columns. Returns the table so that calls can be
	 * chained.
	 */
	private static DataTable Add(DataTable table, String... values)
	{
		DataRow row = table.GetNewRow();
		for (String v : values)
			row.AddColumn(v);
		table.GetRows().add(row);
		return table;
	}

	/**
	 * Adds the named extra columns in order; the tests then give their values last in each row.
	 */
	private static DataTable Columns(DataTable table, String... titles)
	{
		for (String t : titles)
			table.AddColumn(t);
		return table;
	}

	/**
	 * -dbms and -mdata always come first and extra switches follow, e.g. Info("Oracle",
	 * "-usesynonyms") gives -dbms:Oracle, -mdata:rules_test.xml, -usesynonyms.
	 */
	private static ConnectionInfo Info(String dbms, String... more)
	{
		String[] args = new String[more.length + 2];
		args[0] = "-dbms:" + dbms;
		args[1] = "-mdata:" + FILE;
		System.arraycopy(more, 0, args, 2, more.length);
		return new ConnectionInfo(args);
	}

	/**
	 * Wraps the given tables in one DataSet, runs the writer and returns the parsed file; a table
	 * that is not passed is simply absent.
	 */
	private static Document Write(ConnectionInfo info, DataTable... tables) throws Exception
	{
		DataSet ds = new DataSet("DVGMetadata");
		for (DataTable t : tables)
			ds.AddTable(t);
		new MetadataWriter(ds, info).WriteMetadata();
		return TestSupport.Read(FILE);
	}

	@Test
	public void AttributeRulesPerDbms() throws Exception
	{
		DataTable tables = Add(new TablesDataTable("Tables"), "T", "S");
		DataTable atts = Columns(new AttributesDataTable("Attributes"), "ATTPREC", "ATTSCALE");
		// Oracle: precision 10 with scale 2 is expected to give Length 11 and Decimals 2, while
		// QTY with precision 7 and scale 0 keeps Length 7; the declared length 22 is never what
		// gets written.
		Add(atts, "S", "T", "PRICE", "Y", "NUMBER", "22", "", "10", "2");
		Add(atts, "S", "T", "QTY", "N", "NUMBER", "22", "", "7", "0");
		Document doc = Write(Info("Oracle"), tables, atts);
		assertEquals("11", TestSupport.Get(doc, "//Attribute[Name='PRICE']/Length"));
		assertEquals("2", TestSupport.Get(doc, "//Attribute[Name='PRICE']/Decimals"));
		assertEquals("7", TestSupport.Get(doc, "//Attribute[Name='QTY']/Length"));
		assertEquals("False", TestSupport.Get(doc, "//Attribute[Name='QTY']/AllowNulls"));

		// SQL Server: for amount, precision 10 wins over length 9. A length of -1 on varchar or
		// nvarchar becomes the max type, and body gets Length 2048. ATTAUTONUM 1 means Autonumber,
		// and ATTPOS gives Position.
		atts = Columns(new AttributesDataTable("Attributes"), "ATTAUTONUM", "ATTPREC", "ATTSCALE", "ATTPOS");
		Add(atts, "S", "T", "amount", "YES", "decimal", "9", "", "0", "10", "2", "2");
		Add(atts, "S", "T", "body", "NO", "varchar", "-1", "", "1", "", "", "3");
		Add(atts, "S", "T", "title", "NO", "nvarchar", "-1", "", "0", "", "", "4");
		doc = Write(Info("SQL Server"), tables, atts);
		assertEquals("10", TestSupport.Get(doc, "//Attribute[Name='amount']/Length"));
		assertEquals("2", TestSupport.Get(doc, "//Attribute[Name='amount']/Decimals"));
		assertEquals("2", TestSupport.Get(doc, "//Attribute[Name='amount']/Position"));
		assertEquals("varcharmax", TestSupport.Get(doc, "//Attribute[Name='body']/Type"));
		assertEquals("2048", TestSupport.Get(doc, "//Attribute[Name='body']/Length"));
		assertEquals("True", TestSupport.Get(doc, "//Attribute[Name='body']/Autonumber"));
		assertEquals("nvarcharmax", TestSupport.Get(doc, "//Attribute[Name='title']/Type"));

		// DB2 for iSeries: decimals, column heading and column text come straight from the extra
		// columns.
		atts = Columns(new AttributesDataTable("Attributes"), "ATTDECIMALS", "ATTCOLHDG", "ATTCOLTXT");
		Add(atts, "S", "T", "CUSNO", "N", "DECIMAL", "7", "", "2", "Customer Number", "Number of the customer");
		doc = Write(Info("DB2 UDB for iSeries"), tables, atts);
		assertEquals("2", TestSupport.Get(doc, "//Attribute[Name='CUSNO']/Decimals"));
		assertEquals("Customer Number", TestSupport.Get(doc, "//Attribute[Name='CUSNO']/ColumnHeading"));
		assertEquals("Number of the customer", TestSupport.Get(doc, "//Attribute[Name='CUSNO']/ColumnText"));

		// Informix rows carry numeric type codes and no extra columns; the test expects 262 as a
		// non-null SERIAL autonumber and 13 as a nullable VARCHAR.
		atts = new AttributesDataTable("Attributes");
		Add(atts, "S", "T", "id", "262", "262", "4", "");
		Add(atts, "S", "T", "name", "13", "13", "40", "");
		doc = Write(Info("Informix"), tables, atts);
		assertEquals("SERIAL", TestSupport.Get(doc, "//Attribute[Name='id']/Type"));
		assertEquals("False", TestSupport.Get(doc, "//Attribute[Name='id']/AllowNulls"));
		assertEquals("True", TestSupport.Get(doc, "//Attribute[Name='id']/Autonumber"));
		assertEquals("VARCHAR", TestSupport.Get(doc, "//Attribute[Name='name']/Type"));
		assertEquals("True", TestSupport.Get(doc, "//Attribute[Name='name']/AllowNulls"));
		assertEquals("False", TestSupport.Get(doc, "//Attribute[Name='name']/Autonumber"));
	}

	@Test
	public void OracleSynonymsAndExceptionNames() throws Exception
	{
		// Each row names the object it refers to: CUST_SYN points at OWNER1.CUSTOMERS, while
		// ORDERS and BIN$X1 point at themselves.
		DataTable tables = Columns(new TablesDataTable("Tables"), "REFTBLNAME", "REFTBLSCHEMA");
		Add(tables, "CUST_SYN", "APP", "CUSTOMERS", "OWNER1");
		Add(tables, "ORDERS", "APP", "ORDERS", "APP");
		Add(tables, "BIN$X1", "APP", "BIN$X1", "APP");
		DataTable atts = Columns(new AttributesDataTable("Attributes"), "ATTPREC", "ATTSCALE");
		Add(atts, "OWNER1", "CUSTOMERS", "CUSTNO", "N", "VARCHAR2", "10", "", "", "");
		Add(atts, "APP", "ORDERS", "ORDNO", "N", "VARCHAR2", "10", "", "", "");
		// With -usesynonyms the synonym gets SynonymOf and the referred table's attributes, and a
		// self-referring table gets no SynonymOf. BIN$X1 is expected to be left out, which leaves
		// two tables.
		Document doc = Write(Info("Oracle", "-usesynonyms"), tables, atts);
		assertEquals("OWNER1.CUSTOMERS", TestSupport.Get(doc, "//Table[Name='CUST_SYN']/SynonymOf"));
		assertEquals("CUSTNO", TestSupport.Get(doc, "//Table[Name='CUST_SYN']/Attributes/Attribute/Name"));
		assertEquals("0", TestSupport.Get(doc, "count(//Table[Name='ORDERS']/SynonymOf)"));
		assertEquals("ORDNO", TestSupport.Get(doc, "//Table[Name='ORDERS']/Attributes/Attribute/Name"));
		assertEquals("2", TestSupport.Get(doc, "count(//Table)"));

		doc = Write(Info("Oracle"), tables, atts);
		assertEquals("0", TestSupport.Get(doc, "count(//SynonymOf)"));
	}

	@Test
	public void IndexRulesPerDbms() throws Exception
	{
		DataTable tables = Add(new TablesDataTable("Tables"), "T", "S");
		DataTable idx = Add(new IndexesDataTable("Indexes"), "S", "T", "IX", "UNIQUE");
		DataTable cols = new IndexesColumnsDataTable("IndexColumns");
		// Positions 2, 1 and 3 arrive out of order, and the output is expected in position order
		// A, B, C.
		Add(cols, "S", "T", "IX", "B", "ASC", "2");
		Add(cols, "S", "T", "IX", "A", "DESC", "1");
		Add(cols, "S", "T", "IX", "C", "ASC", "3");
		Document doc = Write(Info("Oracle"), tables, idx, cols);
		assertEquals("True", TestSupport.Get(doc, "//Index[Name='IX']/Unique"));
		assertEquals("A", TestSupport.Get(doc, "//Index[Name='IX']/Attributes/Attribute[1]/Name"));
		assertEquals("Descending", TestSupport.Get(doc, "//Index[Name='IX']/Attributes/Attribute[1]/Order"));
		assertEquals("B", TestSupport.Get(doc, "//Index[Name='IX']/Attributes/Attribute[2]/Name"));
		assertEquals("C", TestSupport.Get(doc, "//Index[Name='IX']/Attributes/Attribute[3]/Name"));

		idx = Add(new IndexesDataTable("Indexes"), "S", "T", "IX", "D");
		// Informix uses the wider column layout chosen by this constructor; besides their names,
		// the rows differ only in the two values after the empty field, with A expected Ascending
		// and B Descending.
		cols = new IndexesColumnsDataTable("IndexColumns", false, true);
		Add(cols, "S", "T", "IX", "A", "", "1", "1", "-2", "1", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
		Add(cols, "S", "T", "IX", "B", "", "2", "2", "-2", "1", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");
		doc = Write(Info("Informix"), tables, idx, cols);
		assertEquals("False", TestSupport.Get(doc, "//Index[Name='IX']/Unique"));
		assertEquals("Ascending", TestSupport.Get(doc, "//Index[Name='IX']/Attributes/Attribute[Name='A']/Order"));
		assertEquals("Descending", TestSupport.Get(doc, "//Index[Name='IX']/Attributes/Attribute[Name='B']/Order"));

		// PK_T appears both in OtherAS400Indexes and, marked D, in Indexes. It is expected once,
		// unique, with its ID column taken from OtherAS400IndexColumns.
		DataTable other = Add(new IndexesDataTable("OtherAS400Indexes", true), "S", "T", "PK_T");
		DataTable otherCols = Add(new IndexesColumnsDataTable("OtherAS400IndexColumns", true), "S", "T", "PK_T", "ID", "1");
		idx = Add(new IndexesDataTable("Indexes"), "S", "T", "PK_T", "D");
		Add(idx, "S", "T", "IX", "U");
		cols = Add(new IndexesColumnsDataTable("IndexColumns"), "S", "T", "IX", "NAME", "D", "1");
		doc = Write(Info("DB2 UDB for iSeries"), tables, idx, cols, other, otherCols);
		assertEquals("1", TestSupport.Get(doc, "count(//Index[Name='PK_T'])"));
		assertEquals("True", TestSupport.Get(doc, "//Index[Name='PK_T']/Unique"));
		assertEquals("ID", TestSupport.Get(doc, "//Index[Name='PK_T']/Attributes/Attribute/Name"));
		assertEquals("True", TestSupport.Get(doc, "//Index[Name='IX']/Unique"));
		assertEquals("Descending", TestSupport.Get(doc, "//Index[Name='IX']/Attributes/Attribute/Order"));
	}

	@Test
	public void HelperRulesPerDbms()
	{
		// Expected mappings: SQL Server 1 and DB2 P mean unique, DB2 Y means autonumber,
		// Descending stays as it is, and an unknown DBMS reads YES as not nullable.
		assertEquals("True", new MetadataWriterHelper(Info("SQL Server")).GetIndexUnique("1"));
		assertEquals("True", new MetadataWriterHelper(Info("DB2 Universal Database")).GetIndexUnique("P"));
		assertEquals("Descending", new MetadataWriterHelper(Info("SQL Server")).GetIndexAttributeOrder("Descending"));
		assertEquals("True", new MetadataWriterHelper(Info("DB2 Universal Database")).GetAttributeAutonumber("Y"));
		assertEquals("False", new MetadataWriterHelper(Info("Unknown")).GetAttNull("YES"));
	}

	@Test
	public void InformixUrlCarriesTheServerName()
	{
		// The -ifx_server value is expected as the informixserver property after the database
		// name.
		ConnectionInfo info = new ConnectionInfo(new String[] {"-dbms:Informix", "-server:h", "-port:1526",
			"-db:d", "-ifx_server:ol_srv", "-driver:Informix Thin (Type 4)"});
		assertEquals("jdbc:informix-sqli://h:1526/d:informixserver=ol_srv",
			new InformixQueryProvider().GetConnectionString(info));
	}
}
