/*
 * Opens plain JDBC connections to the local PostgreSQL and MySQL servers with an empty password,
 * and reads written XML files back with DOM and XPath. Each call opens and closes its own
 * connection.
 */
package com.evrodor;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;

/**
 * Test helpers: SQL on the local servers, XPath on the written files.
 */
final class TestSupport
{
	static final String PG_URL = "jdbc:postgresql://127.0.0.1:5432/";
	static final String MY_URL = "jdbc:mysql://127.0.0.1:3306/";

	static void Execute(String url, String user, String... sql) throws Exception
	{
		try (Connection conn = DriverManager.getConnection(url, user, "");
			Statement stmt = conn.createStatement())
		{
			for (String s : sql)
				stmt.execute(s);
		}
	}

	static String Query(String url, String user, String sql) throws Exception
	{
		try (Connection conn = DriverManager.getConnection(url, user, "");
			ResultSet rs = conn.createStatement().executeQuery(sql))
		{
			// Reads only the first column of the first row; on an empty result getString throws an
			// SQLException.
			rs.next();
			return rs.getString(1);
		}
	}

	static Document Read(String file) throws Exception
	{
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file));
	}

	static String Get(Document doc, String xpath) throws Exception
	{
		// Returns the result as a string: count(...) gives e.g. 2, and a path matching nothing
		// gives an empty string.
		return XPathFactory.newInstance().newXPath().evaluate(xpath, doc);
	}

	static void Delete(String... files)
	{
		for (String f : files)
			new File(f).delete();
	}
}
