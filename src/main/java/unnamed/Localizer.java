/*
 * Builds its singleton eagerly, and the constructor loads English strings from the
 * /island_en.properties resource into a Hashtable. readFile reads the whole resource and decodes
 * it as UTF-8. parse splits that text into key-value pairs, and get looks values up by key,
 * returning null for an unknown key.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class Localizer 
{
    private static final Localizer instance = new Localizer();
    private final Hashtable strings = new Hashtable();
    
    
    private Localizer() 
    {
        if(strings.isEmpty()) loadLocale("en");
    }
    
    public static Localizer getInstance()
    {
        return instance;
    }
    
    private void loadLocale(String locale)
    {
        final String path = new StringBuffer().append("/island_").append(locale).append(".properties").toString();
        // Clearing comes first, so a read that fails with IOException leaves the table empty and
        // every get returns null.
        strings.clear();
        try
        {
            readFile(path);
        }
        catch (IOException e) 
        { }
		// Collection runs only when ScreenCanvas.isNotSamsung() returns false.
		if(!ScreenCanvas.isNotSamsung()) System.gc();
    }
    
    private void readFile(String path) throws IOException
    {
        final InputStream is = getClass().getResourceAsStream(path);
        // skip the 3-byte UTF-8 byte order mark
        is.skip(3);
        // available() only sets the starting buffer size; the byte-by-byte loop below reads until
        // end of stream regardless.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(is.available());
        int read;
        while((read = is.read()) != -1)
        {
            baos.write(read);
        }
        is.close();
        byte[] raw = baos.toByteArray();
        parse(new String(raw, "UTF-8"));
    }
    
    private void parse(String source)
    {
        int from = 0; boolean done = false; 
        
        while(!done && from < source.length())
        {
            if(source.charAt(from) == '#')
            {

                // A line starting with '#' is skipped up to the next line feed (char 10). A
                // comment on the last line with no line feed ends parsing.
                final int to = source.indexOf(10, from);
                
                if(to == -1) break;
                
                from = to + 1;
            }
            else
            {
                // Any other line must contain '=' (char 61), or substring throws. The key is the
                // trimmed text before it, and a repeated key overwrites the earlier value.
                final int delimeter = source.indexOf(61, from);
                final String key = source.substring(from, delimeter).trim();
                // When a line feed follows, the value ends at to - 1, which drops the carriage
                // return of a CRLF ending, so "title=Island\r\n" stores "Island". The last line
                // runs to the end of the text.
                int to = source.indexOf(10, delimeter);
                String value;
                
                if(to == -1) 
                { 
                    value = source.substring(delimeter + 1).trim(); 
                    done = true; 
                }
                else
                    value = source.substring(delimeter + 1, to - 1).trim();
                
                strings.put(key, value);
                
                from = to + 1;
            }
        }
    }
    
    public String get(String id)
    {
        return (String)strings.get(id);
    }
}
