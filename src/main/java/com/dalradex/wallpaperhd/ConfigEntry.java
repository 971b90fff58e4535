/*
 * Parses one comma-separated line into six longs and two strings, with spaces removed inside each
 * field. A line with fewer than eight fields, or one failing the checks, gives zeros and empty
 * strings.
 */
package com.dalradex.wallpaperhd;

public class ConfigEntry
{
    long first;
    long second;
    long third;
    long fourth;
    long fifth;
    long sixth;
    String seventh;
    String eighth;

    public ConfigEntry(String entry)
    {
        // split drops trailing empty fields, so "1,2,3,4,5,6,x," has seven parts and takes the
        // zero branch.
        String[] parts = entry.split(",");
        if (parts.length > 7)
        {
            // guard against parsing a blank string
            if (isNumeric(parts[0].replace(" ", "")) && isNumeric(parts[1].replace(" ", "")) && isNumeric(parts[2].replace(" ", "")) && (!parts[3].replace(" ", "").equals("")) && (!parts[4].replace(" ", "").equals("")))
            {
                // Only the first three fields are checked as numbers. Non-numeric text in the
                // fourth to sixth makes parseLong throw NumberFormatException out of the
                // constructor.
                first = Long.parseLong(parts[0].replace(" ", ""));
                second = Long.parseLong(parts[1].replace(" ", ""));
                third = Long.parseLong(parts[2].replace(" ", ""));
                fourth = Long.parseLong(parts[3].replace(" ", ""));
                fifth = Long.parseLong(parts[4].replace(" ", ""));
                // Raised to at least 1 on this path only; the zero branches leave it 0.
                if (fifth < 1L)
                {
                    fifth = 1L;
                }
                sixth = Long.parseLong(parts[5].replace(" ", ""));
                seventh = parts[6].replace(" ", "").toLowerCase();
                eighth = parts[7].replace(" ", "");
            }
            else
            {
                first = 0;
                second = 0;
                third = 0;
                fourth = 0;
                fifth = 0;
                sixth = 0;
                seventh = "";
                eighth = "";
            }
        }
        else
        {
            first = 0;
            second = 0;
            third = 0;
            fourth = 0;
            fifth = 0;
            sixth = 0;
            seventh = "";
            eighth = "";
        }
    }

    /**
     * "", "1.5" and values beyond the long range give false.
     */
    public boolean isNumeric(String str)
    {
        try
        {
            Long.parseLong(str);
            return true;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }
}
