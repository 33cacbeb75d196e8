package com.evrodor.xml;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.util.Stack;

/**
 * Writes one element per line, indented by one tab per open element. The stack holds the open
 * names so WriteEndElement closes the innermost one.
 */
public class XmlWriter
{
	/* save the file stream. */
	private OutputStreamWriter fw;

	/* use this BufferedWriter to write faster. */
	private BufferedWriter bw;

	/* save the xml file encoding. */
	private String encoding;

	/* this is a stack with the elements that we have written. */
	private Stack elementsStack;
	
	/**
	 * Create a new XML writer.
	 * @param xmlFileName will be the output file.
	 * @param _encoding the file encoding.
	 */
	public XmlWriter (String xmlFileName, String _encoding)
	{
		/* first, open the output file. */
		try
		{
			/* an unknown encoding fails here, before the file is created. */
			Charset charset = Charset.forName (_encoding.toUpperCase().trim());
			fw = new OutputStreamWriter (new FileOutputStream (xmlFileName), charset);
		}
		catch (IOException ioe)
		{
			throw new UncheckedIOException (ioe);
		}

		/* and use it to write the file line by line :) */
		bw = new BufferedWriter (fw);

		/* save the encoding. */
		encoding = _encoding;

		/* initialize the elements stack. */
		elementsStack = new Stack();
	}

	/**
	 * Write the xml version and file encoding at
	 * the start of the output file.
	 */
	public void WriteStartDocument()
	{
		try
		{
			// The declaration repeats _encoding as passed, not the trimmed upper-case name used to
			// pick the charset.
			bw.write ("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>");
			bw.newLine();
		}
		catch (IOException e)
		{
			throw new UncheckedIOException (e);
		}
	}

	/**
	 * Write the comment to the output file.
	 * @param comment the comment which should be surrounded by "&lt;!--" and "--&gt;".
	 */
	public void WriteComment (String comment)
	{
		try
		{
			Indent();
			// The comment text is written as is, so it must not contain "--".
			bw.write ("<!--" + comment + "-->");
			bw.newLine();
		}
		catch (IOException e)
		{
			throw new UncheckedIOException (e);
		}
	}

	/**
	 * Write the open element.
	 * @param elementName the name of the element.
	 */
	public void WriteStartElement (String elementName)
	{
		try
		{
			Indent();
			// Element names are written unescaped.
			bw.write ("<" + elementName + ">");
			bw.newLine();

			/* push this element to the stack. */
			elementsStack.push (elementName);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException (e);
		}
	}

	/**
	 * Write the close element.
	 */
	public void WriteEndElement()
	{
		try
		{
			/* get the element name from the stack. */
			String elementName = (String)elementsStack.pop();

			Indent();
			bw.write ("</" + elementName + ">");
			bw.newLine();
		}
		catch (IOException e)
		{
			throw new UncheckedIOException (e);
		}
	}

	/**
	 * Write any data that were not previously written to the file.
	 */
	public void Flush()
	{
		try
		{
			bw.flush();
		}
		catch (IOException e)
		{
			throw new UncheckedIOException (e);
		}
	}

	/**
	 * Close the xml file.
	 */
	public void Close()
	{
		try
		{
			bw.close();
			fw.close();
		}
		catch (IOException e)
		{
			throw new UncheckedIOException (e);
		}
	}

	/**
	 * Write an element with the value set.
	 * @param elementName the name of the element to write.
	 * @param elementValue the value of the element.
	 */
	public void WriteElementString (String elementName, String elementValue)
	{
		try
		{
			Indent();
			bw.write ("<" + elementName + ">" + XmlEscaped(elementValue) + "</" + elementName + ">");
			bw.newLine();
		}
		catch (IOException e)
		{
			throw new UncheckedIOException (e);
		}
	}

	/**
	 * Write indentation for readability.
	 */
	private void Indent()
	{
		/* just write as many tabs as the number of the elements in the stack. */
		int elements = elementsStack.size();
		for (int i = 0; i < elements; i++)
		{
			try
			{
				bw.write ("\t");
			}
			catch (IOException e)
			{
				throw new UncheckedIOException (e);
			}
		}
	}

	/**
	 * Return the XML escaped string of the input string.
	 * @param s the string to escape.
	 * @return the escaped string.
	 */
	private String XmlEscaped (String s)
	{
		// & must be replaced first, or the & of the other entities would be escaped again. a<b &
		// "c" becomes a&lt;b &amp; &quot;c&quot;.
		return (s == null || s.equals("")) ? "" : s.replaceAll ("&", "&amp;").replaceAll ("'", "&apos;").replaceAll ("\"", "&quot;").replaceAll (">", "&gt;").replaceAll ("<", "&lt;");
	}
}
