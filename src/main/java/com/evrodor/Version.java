/*
 * Prints the version banner, then blocks until one byte of console input arrives before exiting.
 */
package com.evrodor;

import java.io.IOException;

public class Version {

	public static void main(String[] args)
	{
	    System.out.println("\nJDBC Database Reverse Engineering - Version " + "1.3.4.2");
		try
		{
			System.out.println("\nPress any key to continue...");
			System.in.read();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
