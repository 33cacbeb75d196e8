/*
 * Drives the command-line programs and a DBConnection directly against a PostgreSQL database that
 * is built once for the whole class. The programs are called through main with switches from Args
 * and are judged by the files they leave: the metadata XML, result.jdbc for errors, the query
 * result XML and dvg_db.log. Because the schema is shared, a test that adds data removes it again,
 * and every written file is deleted after each test.
 */
package com.evrodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

import com.evrodor.connection.DBConnection;
import com.evrodor.database.DataSet;
import com.evrodor.debug.DebugFlag;
import com.evrodor.queryproviders.DBConnectionProvider;
import com.evrodor.queryproviders.DBExecuteQueryProvider;
import com.evrodor.xml.XmlWriter;

/**
 * The PostgreSQL jobs, on a database made on the local server.
 */
public class PostgreSqlJobsTest
{
	private static final String DB = "evrodor_test";

	@BeforeClass
	public static void CreateDatabase() throws Exception
	{
		// Going through the postgres database is needed because PostgreSQL will not drop a
		// database that the session itself is connected to; dropping first clears anything left by
		// an aborted run.
		TestSupport.Execute(TestSupport.PG_URL + "postgres", "postgres",
			"DROP DATABASE IF EXISTS " + DB, "CREATE DATABASE " + DB);
		TestSupport.Execute(TestSupport.PG_URL + DB, "postgres",
			"CREATE TABLE customers (id int PRIMARY KEY, name varchar(40) NOT NULL, note text)",
			"CREATE TABLE orders (order_no int, line int, customer_id int NOT NULL REFERENCES customers(id), "
				+ "placed timestamp, amount numeric(10,2), PRIMARY KEY (order_no, line))",
			"CREATE UNIQUE INDEX orders_placed_cust ON orders (placed, customer_id)",
			"CREATE TABLE order_notes (id int PRIMARY KEY, order_no int, line int, body varchar(200), "
				+ "FOREIGN KEY (order_no, line) REFERENCES orders (order_no, line))",
			"CREATE VIEW big_orders AS SELECT order_no, amount FROM orders WHERE amount > 100");
	}

	@AfterClass
	public static void DropDatabase() throws Exception
	{
		TestSupport.Execute(TestSupport.PG_URL + "postgres", "postgres", "DROP DATABASE IF EXISTS " + DB);
	}

	@After
	public void RemoveFiles()
	{
		// Lists every file written here, including DVGMetadata.xml, used when no -mdata is given,
		// and the dvg_db.log directory; File.delete can remove that directory because it is empty.
		TestSupport.Delete("pg_test.xml", "pg_test.out", "DVGMetadata.xml", "result.jdbc", "dvg_db.log",
			"executequeryresultbyjdbc.xml", "ReverseEngineering.exe.config");
	}

	private static String[] Args(String... more)
	{
		// Order matters: ConnectionErrorsGoToResultFile replaces index 0 (-dbms) and index 4
		// (-user) in place.
		String[] args = {"-dbms:PostgreSQL", "-server:127.0.0.1", "-port:5432", "-db:" + DB,
			"-user:postgres", "-pass:secret", "-driver:PostgreSQL JDBC Driver (Type 4)"};
		String[] all = new String[args.length + more.length];
		System.arraycopy(args, 0, all, 0, args.length);
		System.arraycopy(more, 0, all, args.length, more.length);
		return all;
	}

	@Test
	public void MetadataWriterWritesTablesKeysIndexesAndViews() throws Exception
	{
		MetadataWriter.main(Args("-mdata:pg_test.xml"));
		Document doc = TestSupport.Read("pg_test.xml");

		String orders = "//Table[Name='orders']";
		assertEquals("public", TestSupport.Get(doc, orders + "/Schema"));
		String amount = orders + "/Attributes/Attribute[Name='amount']";
		assertEquals("numeric", TestSupport.Get(doc, amount + "/Type"));
		assertEquals("10", TestSupport.Get(doc, amount + "/Length"));
		assertEquals("2", TestSupport.Get(doc, amount + "/Decimals"));
		assertEquals("True", TestSupport.Get(doc, amount + "/AllowNulls"));
		String name = "//Table[Name='customers']/Attributes/Attribute[Name='name']";
		assertEquals("varchar", TestSupport.Get(doc, name + "/Type"));
		assertEquals("40", TestSupport.Get(doc, name + "/Length"));
		assertEquals("False", TestSupport.Get(doc, name + "/AllowNulls"));
		assertEquals("True", TestSupport.Get(doc, orders + "/Attributes/Attribute[Name='order_no']/IsPrimaryKey"));
		assertEquals("True", TestSupport.Get(doc, orders + "/Attributes/Attribute[Name='line']/IsPrimaryKey"));
		// The count is 0 rather than False because a column outside the key is expected to have no
		// IsPrimaryKey element at all.
		assertEquals("0", TestSupport.Get(doc, "count(" + orders + "/Attributes/Attribute[Name='customer_id']/IsPrimaryKey)"));
		assertEquals("0", TestSupport.Get(doc, "count(//Table[starts-with(Name, 'pg_')])"));

		String fk = "//Table[Name='order_notes']/ForeignKeys/ForeignKey";
		assertEquals("orders", TestSupport.Get(doc, fk + "/FKTable"));
		// The two-column foreign key gives one ForeignKey with two Relations.
		assertEquals("2", TestSupport.Get(doc, "count(" + fk + "/Relations/Relation)"));
		assertEquals("order_no", TestSupport.Get(doc, fk + "/Relations/Relation[Attribute='order_no']/FKAttribute"));
		assertEquals("line", TestSupport.Get(doc, fk + "/Relations/Relation[Attribute='line']/FKAttribute"));

		String idx = orders + "/Indexes/Index[Name='orders_placed_cust']";
		assertEquals("True", TestSupport.Get(doc, idx + "/Unique"));
		assertEquals("placed", TestSupport.Get(doc, idx + "/Attributes/Attribute[1]/Name"));
		assertEquals("customer_id", TestSupport.Get(doc, idx + "/Attributes/Attribute[2]/Name"));

		String view = "//View[Name='big_orders']/Attributes";
		assertEquals("2", TestSupport.Get(doc, "count(" + view + "/Attribute)"));
		assertEquals("numeric", TestSupport.Get(doc, view + "/Attribute[Name='amount']/Type"));
	}

	@Test
	public void QueryProgramsInsertAndWriteRows() throws Exception
	{
		// The name holds &, < and > so the test can check XML escaping; note is NULL.
		DBConnectionProvider.main(Args("-query:INSERT INTO customers VALUES (7, 'A & B <C>', NULL)"));
		DBExecuteQueryProvider.main(Args("-query:SELECT id, name, note FROM customers WHERE id = 7"));

		String xml = new String(Files.readAllBytes(Paths.get("executequeryresultbyjdbc.xml")), "UTF-8");
		// The NULL note is expected as an empty Column2. Another Column2 holds the text note,
		// which can only be the column's name, because its value is NULL.
		assertTrue(xml, xml.contains("<Column1>A &amp; B &lt;C&gt;</Column1>"));
		assertTrue(xml, xml.contains("<Column2></Column2>"));
		assertTrue(xml, xml.contains("<Column2>note</Column2>"));

		// The alias has spaces around it, and the single value is still expected in Column0.
		DBExecuteQueryProvider.main(Args("-query:SELECT name AS \" padded \" FROM customers WHERE id = 7"));
		xml = new String(Files.readAllBytes(Paths.get("executequeryresultbyjdbc.xml")), "UTF-8");
		assertTrue(xml, xml.contains("<Column0>A &amp; B &lt;C&gt;</Column0>"));
		// Removes the row because the whole class shares the database.
		TestSupport.Execute(TestSupport.PG_URL + DB, "postgres", "DELETE FROM customers WHERE id = 7");
	}

	@Test
	public void FailedStatementStillClosesTheConnection() throws Exception
	{
		DBConnectionProvider.main(Args("-query:INSERT INTO no_such_table VALUES (1)"));
		assertTrue(new File("result.jdbc").exists());
		// pg_backend_pid excludes the session that runs this count, since Query opens a connection
		// of its own.
		String others = "SELECT count(*) FROM pg_stat_activity WHERE datname = '" + DB + "' AND pid <> pg_backend_pid()";
		// Polls up to 50 times at 100 ms, about 5 seconds, because the server can take a moment to
		// drop a session that has ended.
		for (int i = 0; i < 50 && !TestSupport.Query(TestSupport.PG_URL + DB, "postgres", others).equals("0"); i++)
			Thread.sleep(100);
		assertEquals("0", TestSupport.Query(TestSupport.PG_URL + DB, "postgres", others));
	}

	@Test
	public void GetDBInformationDumpsTheCatalog() throws Exception
	{
		DBConnection conn = new DBConnectionProvider().GetConnection(new ConnectionInfo(Args()));
		conn.Connect(false);
		// Major version taken from the leading digits, e.g. 160002 gives 16.
		assertEquals(TestSupport.Query(TestSupport.PG_URL + DB, "postgres", "SHOW server_version_num").substring(0, 2),
			String.valueOf(conn.GetDBMSMajorVersion()));
		DataSet ds = conn.GetDBInformation();
		conn.Disconnect(false);

		XmlWriter writer = new XmlWriter("pg_test.xml", "UTF-8");
		writer.WriteStartDocument();
		ds.ToXml(writer);
		writer.Close();
		Document doc = TestSupport.Read("pg_test.xml");
		assertEquals("1", TestSupport.Get(doc, "count(//DataTable[Name='Tables']/DataRows/DataRow[TBLNAME='order_notes'])"));
	}

	@Test
	public void ConnectionErrorsGoToResultFile() throws Exception
	{
		String[] wrongUser = Args("-mdata:pg_test.xml");
		wrongUser[4] = "-user:no_such_user";
		MetadataWriter.main(wrongUser);
		// The login failure is expected in result.jdbc, and the metadata file is still written,
		// with empty Tables and Views.
		assertTrue(new String(Files.readAllBytes(Paths.get("result.jdbc"))).contains("PSQLException"));
		Document doc = TestSupport.Read("pg_test.xml");
		assertEquals("0", TestSupport.Get(doc, "count(/Metadata/Tables/*)"));
		assertEquals("0", TestSupport.Get(doc, "count(/Metadata/Views/*)"));

		// Removes the first run's files so the next checks see only the unknown-DBMS run.
		TestSupport.Delete("result.jdbc", "pg_test.xml");
		String[] unknownDbms = Args("-mdata:pg_test.xml");
		unknownDbms[0] = "-dbms:NoSuchDBMS";
		MetadataWriter.main(unknownDbms);
		assertTrue(new File("result.jdbc").exists());
		assertEquals("0", TestSupport.Get(TestSupport.Read("pg_test.xml"), "count(//Table)"));
	}

	@Test
	public void DebugLogFollowsConfigAndFlag() throws Exception
	{
		// The log4net root level DEBUG turns the log on without -debug.
		FileWriter config = new FileWriter("ReverseEngineering.exe.config");
		config.write("<configuration>\n<log4net>\n<root>\n<level value=\"DEBUG\" />\n</root>\n</log4net>\n</configuration>\n");
		config.close();
		MetadataWriter.main(Args());
		assertTrue(new File("dvg_db.log").exists());
		assertEquals("customers", TestSupport.Get(TestSupport.Read("DVGMetadata.xml"), "//Table[Name='customers']/Name"));

		TestSupport.Delete("ReverseEngineering.exe.config", "dvg_db.log");
		MetadataWriter.main(Args("-debug"));
		assertTrue(new String(Files.readAllBytes(Paths.get("dvg_db.log"))).contains("DBMS: PostgreSQL"));

		TestSupport.Delete("dvg_db.log");
		// With neither the config nor the switch there is no log, so the flag set by the previous
		// run in this JVM must not carry over.
		MetadataWriter.main(Args());
		assertFalse(new File("dvg_db.log").exists());

		// A directory named dvg_db.log cannot be opened as the log file. The run goes in a child
		// JVM with fresh static state, and the metadata is still expected to be written.
		new File("dvg_db.log").mkdir();
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
			"-cp", System.getProperty("java.class.path"), "com.evrodor.MetadataWriter"));
		command.addAll(Arrays.asList(Args("-debug", "-mdata:pg_test.xml")));
		new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File("pg_test.out")).start().waitFor();
		assertEquals("customers", TestSupport.Get(TestSupport.Read("pg_test.xml"), "//Table[Name='customers']/Name"));
	}

	private static boolean DebugIn(String config) throws Exception
	{
		FileWriter file = new FileWriter("ReverseEngineering.exe.config");
		file.write(config);
		file.close();
		return MetadataWriter.ReadDebugInfoFromConfig();
	}

	@Test(timeout = 10000)
	public void DebugConfigIsReadAsXml() throws Exception
	{
		// The level ALL counts as debug even next to appender elements, and an XML declaration is
		// accepted. A DEBUG root inside an XML comment is ignored, so the real level OFF gives
		// false.
		assertTrue(DebugIn("<configuration>\n<log4net>\n<appender name=\"File\" type=\"log4net.Appender.FileAppender\">\n"
			+ "<file>x.log</file>\n<param name=\"A\" value=\"B\" /></appender>\n<root>\n<level value=\"ALL\" />\n</root>\n</log4net>\n</configuration>\n"));
		assertTrue(DebugIn("<?xml version=\"1.0\"?>\n<configuration><log4net><root><level value=\"DEBUG\" /></root></log4net></configuration>\n"));
		assertFalse(DebugIn("<configuration>\n<log4net>\n<!--\n<root><level value=\"DEBUG\" /></root>\n-->\n"
			+ "<root>\n<level value=\"OFF\" />\n</root>\n</log4net>\n</configuration>\n"));
	}

	@Test
	public void WriteErrorsGoToResultFile() throws Exception
	{
		MetadataWriter.main(Args("-mdata:no_such_dir/pg_test.xml"));
		assertTrue(new String(Files.readAllBytes(Paths.get("result.jdbc"))).contains("FileNotFoundException"));

		TestSupport.Delete("result.jdbc");
		// /dev/full opens normally but every write fails, so this checks that errors raised while
		// writing, and not only on open, reach result.jdbc.
		MetadataWriter.main(Args("-mdata:/dev/full"));
		assertTrue(new String(Files.readAllBytes(Paths.get("result.jdbc"))).contains("No space left on device"));
	}

	@Test
	public void TesterCreatesTablesOnTheConfiguredServer() throws Exception
	{
		TestSupport.Execute(TestSupport.PG_URL + "postgres", "postgres",
			"DROP DATABASE IF EXISTS soporte", "CREATE DATABASE soporte");
		// Points Tester at the local server; the finally block clears the property again.
		System.setProperty("tester.server", "127.0.0.1");
		try
		{
			Tester.ExecuteQueries();
			assertEquals("2000", TestSupport.Query(TestSupport.PG_URL + "soporte", "postgres",
				"SELECT count(*) FROM pg_tables WHERE tablename ~ '^trn[0-9]+$'"));
			assertEquals("1", TestSupport.Query(TestSupport.PG_URL + "soporte", "postgres",
				"SELECT count(*) FROM pg_tables WHERE tablename = 'trn1999'"));
		}
		finally
		{
			System.clearProperty("tester.server");
			// Resets the static flag so that later tests in this JVM start with it off.
			DebugFlag.DEBUG = false;
			TestSupport.Execute(TestSupport.PG_URL + "postgres", "postgres", "DROP DATABASE IF EXISTS soporte");
		}
	}
}
