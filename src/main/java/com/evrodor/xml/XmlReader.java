package com.evrodor.xml;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads XML by hand, one line at a time. Each Read yields one node, and restOfLine keeps the
 * unread part of the current line so several nodes on one line come out in turn. Text is returned
 * as written, with no entity decoding.
 */
public class XmlReader
{
	/* use these constants so you never make a typo. */
	private final String VERSION = "version=";
	private final String ENCODING = "encoding=";

	/* save the file stream. */
	private FileReader fr;

	/* and use it to read the file line by line. */
	private BufferedReader br;

	/* save the xml file encoding. */
	private String encoding;

	/* save the xml file version. */
	private String version;

	/* save the current line we are working on */
	private String currentLine;

	/* and save in this variable what's left of this line when we read a node. */
	private String restOfLine;

	/* save the current node name. */
	private String nodeName;

	/* is it a Start Element? */
	private boolean isStartElement;

	/* is it an End Element? */
	private boolean isEndElement;

	/* is it an Empty Element? */
	private boolean isEmptyElement;

	/* is there an error? */
	private boolean errorInFile = false;

	
	/**
	 * When the file cannot be opened, every method returns false or "" instead of throwing.
	 */
	public XmlReader (String xmlFileName)
	{
		/* first, open the input file. */
		try
		{
			fr = new FileReader (xmlFileName);
		}
		catch (IOException ioe)
		{
			errorInFile = true;
			return;
		}

		/* to be able to work on it line by line :) */
		br = new BufferedReader (fr);

		/* initialize (not really necessary). */
		currentLine = "";
		restOfLine = "";
		isStartElement = false;
		isEndElement = false;
		isEmptyElement = false;
	}

	/**
	 * Advance the reader to the next node.
	 * Return true if successful, false otherwise.
	 */
	public boolean Read()
	{
		if (errorInFile)
			return false;

		/* all of the following will be used to highlight an XML element. */
		int xmlPrologueStart = -1;
		int xmlPrologueEnd = -1;
		int startElementStart = -1;
		int startElementEnd = -1;
		int endElementStart = -1;
		int endElementEnd = -1;
		int emptyElementStart = -1;
		int emptyElementEnd = -1;
		int space = -1;
		int commentStart = -1;
		int commentEnd = -1;

		/* where to start trimming the line for the next read. */
		int fromHere = -1;

		/* loop until we find a new element or we reach the end of file. */
		try
		{
			int maxLineLen;
			while (true)
			{
				/* no remaining line? read again. */
				if (restOfLine.trim().equals(""))
					currentLine = br.readLine();
				else
					currentLine = restOfLine;

				/* is it the end of file? */
				if (currentLine == null)
					return false;

				/* trim this line because we don't care about spaces! */
				currentLine = currentLine.trim();

				/* and skip what is left of the previous node: its text or its attributes. */
				if (currentLine.indexOf("<") > 0)
					currentLine = currentLine.substring (currentLine.indexOf("<"));

				/* where are the start and end of xml prolog? */
				xmlPrologueStart = currentLine.indexOf("<?");
				xmlPrologueEnd = currentLine.indexOf("?>");

				/* where is the start of a start element, meaning '<ColumnName>'. */
				startElementStart = currentLine.indexOf("<");

				/* where is the end of a start element, meaning '<ColumnName>', even if it is an empty element, meaning '<ColumnName/>'. */
				startElementEnd = currentLine.indexOf(">");

				/* where is the start of an end element, meaning '</ColumnName>'. */
				endElementStart = currentLine.indexOf("</");

				/* where is the end of an empty element, meaning '<ColumnName/>'. */
				emptyElementEnd = currentLine.indexOf("/>");

				/* is there a space in this line? */
				space = currentLine.indexOf(" ");

				/* where is the start and end of a comment. */
				commentStart = currentLine.indexOf("<!--");
				commentEnd = currentLine.indexOf("-->");

				/* and where better to save the total length of this line. */
				maxLineLen = currentLine.length();

				/* is this line a node? */
				/* no more nodes in it? read the next line. */
				if (startElementStart == -1)
				{
					restOfLine = "";
					continue;
				}

				/* is there an end element in this line? */
				if (endElementStart != -1)
				{
					/* then which one comes first? */
					/* the start of an element or the end of an element? */

					/* for end of element, there is no necessity to check the start. */

					/* but for start of element, check if there is EndOfElement inside it. */
					isStartElement = (startElementEnd != -1 && startElementEnd < endElementStart);
					// For "</a>" the first '<' begins "</", so it is an end element. For
					// "<a>x</a>" the '>' at 2 comes before "</" at 4, which made it a start
					// element above.
					isEndElement = (endElementStart == startElementStart);
					// In "<a>x</a><b/>" the "/>" at 10 lies past the next '<' at 4, so the a
					// element is not empty.
					emptyElementStart = currentLine.indexOf("<", startElementStart + 1);
					if (emptyElementStart != -1) 
						isEmptyElement = (emptyElementEnd != -1 && emptyElementEnd < emptyElementStart);
					else
						isEmptyElement = (emptyElementEnd != -1);
				}
				else if (emptyElementEnd != -1)
				{
					isStartElement = (startElementStart != -1 && startElementEnd > emptyElementEnd);
					isEndElement = true;
					// For "<a/>" the '>' at 3 directly follows "/>" at 2, so it is empty. Such a
					// node also counts as an end element.
					isEmptyElement = (startElementEnd == emptyElementEnd + 1);
				}
				else
				{
					isStartElement = (startElementStart != -1); 
				}

				/* is it a comment? */
				if (commentStart == startElementStart)
				{
					nodeName = "";

					/* skip the comment, even when it goes on over more lines. */
					while (commentEnd == -1)
					{
						currentLine = br.readLine();
						if (currentLine == null)
							return false;
						commentEnd = currentLine.indexOf("-->");
						// fromHere is measured on this new line, so the length checked at the end
						// must be this line's too.
						maxLineLen = currentLine.length();
					}
					fromHere = commentEnd + 3;
					break;
				}

				/* is it prolog ("<?xml ... ?>")? */
				if (xmlPrologueStart != -1)
				{
					nodeName = currentLine.substring (xmlPrologueStart + 2, (space != -1 && space < xmlPrologueEnd) ? space : xmlPrologueEnd).trim();

					/* get info out of prolog. */
					int versionStart = currentLine.indexOf (VERSION);
					int encodingStart = currentLine.indexOf (ENCODING);

					// The character after version= is taken as the quote, and the value runs to
					// the next one. version='1.0' and version="1.0" both give 1.0.
					if (versionStart != -1)
						version = currentLine.substring (versionStart + VERSION.length() + 1, currentLine.indexOf (currentLine.charAt (versionStart + VERSION.length()), versionStart + VERSION.length() + 1));

					// Assumes encoding is the last item, with its closing quote right before "?>":
					// encoding="UTF-8"?> gives UTF-8.
					if (encodingStart != -1)
						encoding = currentLine.substring (encodingStart + ENCODING.length() + 1, xmlPrologueEnd - 1);

					/* jump xml declaration. */
					fromHere = xmlPrologueEnd + 2;
					break;
				}
				/* is it an empty element? */
				else if (isEmptyElement)
				{
					/* its name ends where its attributes start, if it has any. */
					int nameEnd = (space != -1 && space < emptyElementEnd) ? space : emptyElementEnd;
					nodeName = currentLine.substring (startElementStart + 1, nameEnd).trim();
					// With attributes present, restOfLine starts at them so ReadAttributeValue can
					// find them: <col name="x"/> leaves name="x"/>.
					fromHere = (nameEnd == space) ? space + 1 : emptyElementEnd + 2;
					break;
				}
				/* is it an End Element and not a Start Element? */
				else if (isEndElement && !isStartElement)
				{
					nodeName = currentLine.substring (endElementStart + 2, startElementEnd).trim();
					fromHere = startElementEnd + 1;
					break;
				}
				/* is it a Start Element with attributes? */
				else if (isStartElement && space < startElementEnd && space != -1)
				{
					// restOfLine starts at the attributes for ReadAttributeValue. The next Read
					// skips them by cutting the line at its first '<'.
					nodeName = currentLine.substring (startElementStart + 1, space).trim();
					fromHere = space + 1;
					break;
				}
				/* is it a Start Element with no attributes? */
				else if (isStartElement)
				{
					nodeName = currentLine.substring (startElementStart + 1, startElementEnd).trim();
					fromHere = startElementEnd + 1;
					break;
				}
			}

			if (fromHere == -1 || fromHere >= maxLineLen)
			{
				restOfLine = "";
				return true;
			}
			else
			{
				/* trim the read node. */
				restOfLine = currentLine.substring (fromHere);
				return true;
			}
		}
		catch (IOException e)
		{
			/* any character reading errors? return false. */
			return false;
		}
	}

	/**
	 * Advance the reader to the next node with name <code>nodeName</code>.
	 * Return true if successful, false otherwise.
	 * @param nodeName the name of the node to which we advance.
	 */
	public boolean Read (String nodeName)
	{
		if (errorInFile)
			return false;

		// Exact, case-sensitive name match. It stops at a start, end or empty node alike, so
		// Read("Table") can stop on </Table>.
		while (Read())
			if (this.nodeName.equals(nodeName))
				return true;

		return false;
	}

	/**
	 * Read the string between the start element and the end element
	 * of the current node.
	 * @return the string between the start and end elements of the current node
	 * or empty ("") if there is no such string.
	 */
	public String ReadString()
	{
		if (errorInFile)
			return "";

		String s = "";

		/* does this node has a text value? */
		if (!restOfLine.trim().equals(""))
		{
			// Only the current line is looked at. The text ends at the first "</" on it or at the
			// line's end, and it is not trimmed.
			int index = restOfLine.indexOf("</");

			if (index != -1)
				s = restOfLine.substring (0, index);
			else
				s = restOfLine;
		}

		return s;
	}

	/**
	 * Read the attribute value of the current node.
	 * @param attrName the name of the attribute.
	 * @return the attribute value, or an empty string if
	 * the attribute does not exist or there is any error.
	 */
	public String ReadAttributeValue (String attrName)
	{
		if (errorInFile)
			return "";

		String attrValue = "";
		// The first occurrence of attrName anywhere in restOfLine is used, so "id" also matches
		// inside "rowid". The value starts two characters after the name, past '=' and the opening
		// quote, and ends at the next double quote: id="7" gives 7.
		int index = restOfLine.indexOf (attrName);
		/* if there is a closing quotation mark after it, take the value between the quotes. */
		if (index != -1)
		{
			int valueEnd = restOfLine.indexOf ("\"", index + attrName.length() + 2);
			if (valueEnd != -1)
				attrValue = restOfLine.substring (index + attrName.length() + 2, valueEnd);
		}

		return attrValue;
	}

	/**
	 * Close the xml file.
	 */
	public void Close()
	{
		if (errorInFile)
			return;

		try
		{
			br.close();
		}
		catch (IOException e)
		{
			/* the file was only read, so nothing is lost. */
		}
	}

	/**
	 * @return the node name.
	 */
	public String NodeName()
	{
		return nodeName;
	}

	/**
	 * @return true if the current node is a start element,
	 * false otherwise.
	 */
	public boolean IsStartElement()
	{
		return isStartElement;
	}

	/**
	 * @return true if the current node is an end element,
	 * false otherwise.
	 */
	public boolean IsEndElement()
	{
		return isEndElement;
	}

	/**
	 * @return true if the current node is an empty element,
	 * false otherwise.
	 */
	public boolean IsEmptyElement()
	{
		return isEmptyElement;
	}
}
