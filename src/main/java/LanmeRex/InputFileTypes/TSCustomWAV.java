/*
 * Turns a raw recording into a RIFF WAV file by writing a RIFFHeader sized to the remaining input
 * and then copying the samples. convertFile first expects a HEADER_SIZE-byte header whose first
 * byte picks the encoding. If that fails, it rereads the file from the start and treats every byte
 * as ADPCM. Subclasses call convertFileWithoutHeader with a fixed type.
 */
package LanmeRex.InputFileTypes;

import LanmeRex.Utilities.RIFFHeader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TSCustomWAV extends FileConverter
{

    /**
     * Read by convertFileWithHeader and skipped by the μ-law subclass; it is public and not final,
     * so a change affects both.
     */
    public static int HEADER_SIZE = 8;

    static void convertFileWithHeader(InputStream in, File output) throws Exception
    {
        byte[] buf = new byte[HEADER_SIZE];
        // Reading the header here means convertFileWithoutHeader sees only samples; only byte 0 is
        // inspected.
        in.read(buf);
        // Check first byte is allowed (0 for ulaw, 1 for adpcm);
        switch (buf[0])
        {
            case 0:
                convertFileWithoutHeader(in, RIFFHeader.TSWavType.TSWavType_ULAW, output);
                break;

            case 1:
                convertFileWithoutHeader(in, RIFFHeader.TSWavType.TSWavType_ADPCM, output);
                break;

            default:
                throw new Exception("Invalid header");
        }

    }

    static void convertFileWithoutHeader(InputStream in, RIFFHeader.TSWavType type, File output) throws Exception
    {
        // The RIFF size comes from available() before anything is copied, so it counts every byte
        // left in the stream.
        int size = in.available();
        OutputStream out = new BufferedOutputStream(new FileOutputStream(output));
        try
        {
            out.write(new RIFFHeader(size, type).serialise());

            while (in.available() > 0)
            {
                // Copies in chunks of at most 512 bytes; the last chunk shrinks to what remains.
                byte[] buff = new byte[(512 > in.available() ? in.available() : 512)];
                in.read(buff);
                out.write(buff);
            }
        }
        finally
        {
            out.close();
        }
    }

    @Override
    public void convertFile(File input, File output) throws Exception
    {
        InputStream in = new BufferedInputStream(new FileInputStream(input));
        try
        {
            convertFileWithHeader(in, output);
        }
        catch (Exception ex)
        {
            Logger.getLogger(TSCustomWAV.class.getName()).log(Level.SEVERE, null, ex);
            Logger.getAnonymousLogger().severe("Invalid Talkswtich Wav Header - Converting without Header, assuming ADPCM");
            in.close();
            in = new BufferedInputStream(new FileInputStream(input));
            convertFileWithoutHeader(in, RIFFHeader.TSWavType.TSWavType_ADPCM, output);
        }
        finally
        {
            in.close();
        }


    }

    /**
     * Converts a.ts from the working directory into output.wav there, logging any failure.
     */
    public static void main(String[] args)
    {
        try
        {
            File input = new File("a.ts");
            File output = new File("output.wav");
            new TSCustomWAV().convertFile(input, output);
        }
        catch (Exception ex)
        {
            Logger.getLogger(TSCustomWAV.class.getName()).log(Level.SEVERE, null, ex);
        }

    }
}
