/*
 * Rewrites a call log of 48-byte records into 64-byte records. Each record keeps its first 40
 * bytes in place, except byte 3, which gets a fixed call-type value. Old byte 39 moves to 50, old
 * bytes 40–47 move to 51–58, bytes 59–63 are set to 0xFF, and 40–49 stay zero.
 */
package LanmeRex.InputFileTypes;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class TSCDR extends FileConverter
{

    private static final int OLD_CDR_SIZE = 48;
    private static final int NEW_CDR_SIZE = 64;

    @Override
    public void convertFile(File input, File output) throws Exception
    {
        InputStream in = null;
        OutputStream out = null;
        try
        {
            in = new BufferedInputStream(new FileInputStream(input));
            out = new BufferedOutputStream(new FileOutputStream(output));
            // Records are copied only while a full 48 bytes remain, so a trailing partial record
            // is not written.
            while (in.available() >= OLD_CDR_SIZE)
            {
                byte[] oldcdr = new byte[OLD_CDR_SIZE];
                byte[] newcdr = new byte[NEW_CDR_SIZE];
                in.read(oldcdr);
                System.arraycopy(oldcdr, 0, newcdr, 0, 40);
                //vm call type
                newcdr[3] = -124;
                //new cid version
                newcdr[50] = oldcdr[39];
                System.arraycopy(oldcdr, 40, newcdr, 51, 8);
                //remove digit status
                for (int i = 0; i < 5; i++)
                {
                    newcdr[i + 59] = (byte) 0xff;
                }
                out.write(newcdr);
            }
        } finally
        {
            // Both streams are closed even when reading or writing throws.
            if (in != null)
            {
                in.close();
            }
            if (out != null)
            {
                out.close();
            }
        }
    }

}
