package com.evrodor.debug;

/**
 * Global switch for the debug log (dvg_db.log).
 */
public class DebugFlag
{
	/**
	 * This is public and not final, so any code can switch it at run time.
	 */
	public static boolean DEBUG = false;
}
