/*
 * Looks up one key in a plain key=value file and returns the value through value[0]. If the file
 * does not exist, it is created holding the key with value[0] as its value.
 */
package com.evrodor.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class IniReader
{
    private static BufferedReader reader;

    public static void GetValue(String filename, String category, String[] value)
    {
        try
        {
            reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(new File(filename))));

            String line = "";
            while (true)
            {
                line = reader.readLine();

                if (line == null)
                {
                    break;
                }

                if (line.trim().equals(""))
                {
                    continue;
                }

                line = line.trim();

                // Matching is a case-insensitive prefix test, so category PORT also matches the
                // line PORTNUMBER=5. The first match wins, and value[0] stays unchanged if no line
                // matches.
                if (line.toUpperCase().startsWith(category.toUpperCase()))
                {
                    // With no = on the line, indexOf gives -1, so the whole trimmed line becomes
                    // the value.
                    line = line.substring(line.indexOf("=") + 1);
                    value[0] = line.trim();
                    break;
                }
            }

            reader.close();

        }
        catch (FileNotFoundException e)
        {
            try
            {
                BufferedWriter writer = new BufferedWriter(new FileWriter(filename));

                // The file is created only when opening it fails as not found; the default written
                // is value[0], or empty when value is null or has no elements.
                String content = category + "=" + ((value != null && value.length > 0) ? value[0] : "");
                writer.write(content);

                writer.close();
            }
            catch (IOException ioException)
            {
            }

        }
        catch (Exception e)
        {

        }
    }
}
