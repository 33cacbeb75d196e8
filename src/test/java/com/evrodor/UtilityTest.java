/*
 * Tests the version number printed by Version and the way IniReader looks up a value or writes a
 * default, using files in the working directory.
 */
package com.evrodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;

import com.evrodor.util.IniReader;

public class UtilityTest
{
	@After
	public void RemoveFiles()
	{
		TestSupport.Delete("test.ini");
	}

	@Test
	public void VersionPrintsItsNumber() throws Exception
	{
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try
		{
			// Version.main gets one newline on standard input while its output is captured, and
			// both streams are restored in finally.
			System.setIn(new ByteArrayInputStream("\n".getBytes()));
			System.setOut(new PrintStream(printed));
			Version.main(new String[0]);
		}
		finally
		{
			System.setIn(in);
			System.setOut(out);
		}
		assertTrue(printed.toString(), printed.toString().contains("Version 1.3.4.2"));
	}

	@Test
	public void IniReaderReadsAValueOrWritesTheDefault() throws Exception
	{
		FileWriter ini = new FileWriter("test.ini");
		// The lookup is expected to ignore case (user finds User) and the spaces around the equals
		// sign (PORT = 5432), and the blank line does not stop it.
		ini.write("SERVER=dbhost\n\nPORT = 5432\nUser=Admin\n");
		ini.close();
		String[] value = {"1"};
		IniReader.GetValue("test.ini", "PORT", value);
		assertEquals("5432", value[0]);
		IniReader.GetValue("test.ini", "user", value);
		assertEquals("Admin", value[0]);

		new File("test.ini").delete();
		value[0] = "1521";
		// With the file gone, the value passed in acts as the default and is written as PORT=1521,
		// with no newline.
		IniReader.GetValue("test.ini", "PORT", value);
		assertEquals("PORT=1521", new String(Files.readAllBytes(Paths.get("test.ini"))));
	}
}
