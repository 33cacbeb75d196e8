/*
 * Runs MetadataWriter and the MySQL catalog queries against scratch databases on the local server,
 * reached as root with an empty password. Each test creates what it needs, and the @After step
 * drops both scratch databases, so the tests do not depend on their order.
 */
package com.evrodor;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Document;

import com.evrodor.queryproviders.IQueryProvider;
import com.evrodor.queryproviders.ProviderFactory;

/**
 * MetadataWriter on MySQL, on a database made on the local MariaDB.
 */
public class MySqlJobsTest
{
	private static final String DB = "evrodor_test";

	@After
	public void DropDatabase() throws Exception
	{
		TestSupport.Delete("my_test.xml", "result.jdbc");
		// Also drops the second database, which only CatalogQueriesKeepSchemasApart creates; IF
		// EXISTS makes this harmless otherwise.
		TestSupport.Execute(TestSupport.MY_URL, "root", "DROP DATABASE IF EXISTS " + DB, "DROP DATABASE IF EXISTS " + DB + "2");
	}

	@Test
	public void CatalogQueriesKeepSchemasApart() throws Exception
	{
		// Two databases each hold a table named evrodor_twin, one with three columns and one with
		// two.
		TestSupport.Execute(TestSupport.MY_URL, "root", "DROP DATABASE IF EXISTS " + DB, "CREATE DATABASE " + DB,
			"DROP DATABASE IF EXISTS " + DB + "2", "CREATE DATABASE " + DB + "2",
			"CREATE TABLE " + DB + ".evrodor_twin (id int PRIMARY KEY, name varchar(40), note text)",
			"CREATE TABLE " + DB + "2.evrodor_twin (id int PRIMARY KEY, name varchar(40))");
		IQueryProvider provider = ProviderFactory.GetQueryProvider(new ConnectionInfo(new String[] {"-dbms:MySQL"}));

		// The schema-wide queries are wrapped as derived tables and filtered by name. 5 attribute
		// rows means 3 + 2, each column once and not multiplied across the two schemas; likewise
		// there are 2 primary key rows, one per table.
		assertEquals("5", TestSupport.Query(TestSupport.MY_URL, "root",
			"SELECT count(*) FROM (" + provider.GetAttributesQuery() + ") q WHERE q.OBJNAME = 'evrodor_twin'"));
		assertEquals("2", TestSupport.Query(TestSupport.MY_URL, "root",
			"SELECT count(*) FROM (" + provider.GetPrimaryKeysQuery() + ") q WHERE q.TBLNAME = 'evrodor_twin'"));
	}

	@Test
	public void MetadataWriterWritesTablesKeysIndexesAndViews() throws Exception
	{
		TestSupport.Execute(TestSupport.MY_URL, "root", "DROP DATABASE IF EXISTS " + DB, "CREATE DATABASE " + DB);
		// Putting DB on the URL selects the scratch database, so the statements need no schema
		// prefix.
		TestSupport.Execute(TestSupport.MY_URL + DB, "root",
			"CREATE TABLE customers (id int AUTO_INCREMENT PRIMARY KEY, "
				+ "kind enum('retail','wholesale') NOT NULL COMMENT 'customer kind', name varchar(40))",
			"CREATE TABLE orders (order_no int, line int, customer_id int, amount decimal(10,2), "
				+ "PRIMARY KEY (order_no, line), CONSTRAINT fk_cust FOREIGN KEY (customer_id) REFERENCES customers(id), "
				+ "UNIQUE KEY uq_amount (amount DESC, customer_id))",
			"CREATE VIEW big_orders AS SELECT order_no, amount FROM orders WHERE amount > 100");

		// -pass: with nothing after the colon gives the empty root password.
		MetadataWriter.main(new String[] {"-dbms:MySQL", "-server:127.0.0.1", "-port:3306", "-db:" + DB,
			"-user:root", "-pass:", "-driver:mySQL JDBC Driver (Type 4)", "-mdata:my_test.xml"});
		Document doc = TestSupport.Read("my_test.xml");

		// The view is not counted as a Table, so only customers and orders remain.
		assertEquals("2", TestSupport.Get(doc, "count(//Table)"));
		String customers = "//Table[Name='customers']";
		assertEquals(DB, TestSupport.Get(doc, customers + "/Schema"));
		String id = customers + "/Attributes/Attribute[Name='id']";
		assertEquals("True", TestSupport.Get(doc, id + "/Autonumber"));
		assertEquals("True", TestSupport.Get(doc, id + "/IsPrimaryKey"));
		String kind = customers + "/Attributes/Attribute[Name='kind']";
		assertEquals("customer kind", TestSupport.Get(doc, kind + "/Description"));
		assertEquals("wholesale", TestSupport.Get(doc, kind + "/EnumValues/Value[2]"));
		// Expected to be the length of the longest enum value: wholesale has 9 letters and retail
		// has 6.
		assertEquals("9", TestSupport.Get(doc, kind + "/Length"));
		assertEquals("False", TestSupport.Get(doc, kind + "/AllowNulls"));

		String orders = "//Table[Name='orders']";
		String amount = orders + "/Attributes/Attribute[Name='amount']";
		assertEquals("decimal", TestSupport.Get(doc, amount + "/Type"));
		assertEquals("10", TestSupport.Get(doc, amount + "/Length"));
		assertEquals("2", TestSupport.Get(doc, amount + "/Decimals"));
		assertEquals("2", TestSupport.Get(doc, "count(" + orders + "/Attributes/Attribute[IsPrimaryKey='True'])"));
		String fk = orders + "/ForeignKeys/ForeignKey";
		assertEquals("customers", TestSupport.Get(doc, fk + "/FKTable"));
		assertEquals("id", TestSupport.Get(doc, fk + "/Relations/Relation[Attribute='customer_id']/FKAttribute"));
		String idx = orders + "/Indexes/Index[Name='uq_amount']";
		assertEquals("True", TestSupport.Get(doc, idx + "/Unique"));
		assertEquals("amount", TestSupport.Get(doc, idx + "/Attributes/Attribute[1]/Name"));
		assertEquals("Descending", TestSupport.Get(doc, idx + "/Attributes/Attribute[1]/Order"));
		assertEquals("Ascending", TestSupport.Get(doc, idx + "/Attributes/Attribute[2]/Order"));
		// MySQL creates an index for the foreign key constraint, and it is expected here as a
		// non-unique index named fk_cust.
		assertEquals("False", TestSupport.Get(doc, orders + "/Indexes/Index[Name='fk_cust']/Unique"));

		assertEquals("2", TestSupport.Get(doc, "count(//View[Name='big_orders']/Attributes/Attribute)"));
	}
}
