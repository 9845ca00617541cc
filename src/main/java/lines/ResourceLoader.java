/*
 * Loads PNG images and raw bytes from the application resources, and keeps a table of numbered
 * strings read from a UTF-8 text file. loadStrings fills two parallel Vectors from key=value lines
 * decoded by readLine, and lookupString searches them, so loadStrings must run before any lookup.
 * Image and byte loads print a message and return null on failure.
 */
package lines;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

  public final class ResourceLoader
{
     /**
      * Parallel lists: the Integer at index j in keys is the id of the String at index j in
      * values.
      */
     private static Vector values = null;
     private static Vector keys = null;
     
    /**
     * Adds the leading slash and the .png suffix, so names are given without either; returns null
     * when the image cannot be read.
     */
    static Image loadImage(String name)
    {
        try
        {
            return Image.createImage("/" + name + ".png");
        } catch (IOException e)
        {
            System.out.println("can't find image : " + name);
            return null;
        }
    }

    /**
     * An empty name throws at charAt before the try is entered. Any failure inside the try,
     * including a resource that is not found, is printed and returns null.
     */
    public static byte[] readResource(String resName)
    {
        if (resName.charAt(0) != '/')
        {
            resName = '/' + resName;
        }
        try
        {
            InputStream res = resName.getClass().getResourceAsStream(resName);
            byte[] buf = new byte[1024];
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int r = 1;
            // Reads 1024-byte chunks until read returns 0 or less, with -1 marking the end of the
            // stream.
            while (r > 0)
            {
                if ((r = res.read(buf)) > 0)
                {
                    bos.write(buf, 0, r);
                }
            }
            res.close();
            return bos.toByteArray();
        } catch (Exception ex)
        {
            System.out.println("can't find res : " + resName);
            return null;
        }
    }

    // reads one UTF-8 line; returns the byte that ended it, or -1 at end of stream
    private static int readLine(DataInputStream reader, StringBuffer stringBuffer) throws IOException {
        int c = 0;
        stringBuffer.setLength(0);
        // A zero byte ends the line just as end of stream does, because only positive values keep
        // the loop going.
        while ((c = reader.read()) > 0 && c != '\n') {
            c &= 0xFF;
            // The top four bits of the lead byte give the sequence length: 0 to 7 is a single
            // ASCII byte, 12 or 13 starts a two-byte sequence, and 14 starts a three-byte one.
            // Continuation bytes and four-byte leads are rejected.
            switch (c >> 4) {
                case 0: case 1: case 2: case 3:
                case 4: case 5: case 6: case 7:
                    if (c != '\r') {
                        stringBuffer.append((char)c);
                    }
                    break;
                case 12: case 13:
                    int s;
                    if ((s = reader.read()) >= 0) {
                        if ((s & 0xC0) != 0x80) 
                           throw new IOException();
                        // For example, 0xC3 0xA9 gives (0x03<<6)|0x29 = 0xE9. If the stream ends
                        // right after the lead byte, that character is dropped.
                        int t = (c & 0x1F) << 6 | (s & 0x3F);
                        stringBuffer.append((char)t);
                    }
                    break;
                case 14:
                    int t;
                    if ((s = reader.read()) >= 0 && (t = reader.read()) >= 0) {
                        if (((s & 0xC0) != 0x80) || ((t & 0xC0) != 0x80))
                           throw new IOException();
                        int u = (c & 0x0F) << 12 | (s & 0x3F) << 6 | (t & 0x3F);
                        stringBuffer.append((char)u);
                    }
                    break;
                default: throw new IOException();
            }
        }
        return c;
     }

     // always reads 0.txt; the argument is not used
     static boolean loadStrings(int file)
     {
        // Each call replaces any earlier tables with empty ones.
        values = new Vector();
        keys = new Vector();
        DataInputStream reader =
            new DataInputStream(values.getClass().getResourceAsStream("/0.txt"));
        StringBuffer stringBuffer = new StringBuffer();
        try 
        {
            // skip the UTF-8 byte order mark
            reader.skip(3);
            // A final line with no newline ends with -1 but is still added.
            while ((readLine(reader, stringBuffer)) != -1 || stringBuffer.length() > 0) {
                String line = stringBuffer.toString();
                
                try {
                    // The split is at the first '=', so a value may itself contain '='. A line
                    // with no '=', blank lines included, makes substring throw and is skipped; a
                    // key that is not an integer is also skipped.
                    String key = line.substring(0, line.indexOf("="));
                    
                       String value = line.substring(line.indexOf("=") + 1);
                   
                    keys.addElement(new Integer(Integer.parseInt(key)));
                    values.addElement(value);
                } catch (StringIndexOutOfBoundsException e) {
                    System.out.println("wrong string: " + line);
                } catch (NumberFormatException e) {
                    System.out.println("wrong key: " + line);
                }
            } 
        } 
        catch (IOException e) 
        {
        }
        // A decoding IOException stops reading but keeps the entries already added; the reader is
        // closed in either case.
        try 
        {
            reader.close();
        } catch (IOException e) {}
        // Every path that returns gives true.
        return true; 
    }
     static String lookupString(int id)
     {
            Integer i;
            // Linear scan: with duplicate ids the first one loaded wins, and an unknown id returns
            // null.
            for (int j = 0; j < keys.size(); j++) 
            {
                i = (Integer) keys.elementAt(j);
                if (i.intValue() == id) 
                {
                    return(String)values.elementAt(j);
                }
            }
        return null;
    }
}
