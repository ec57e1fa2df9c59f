/*
 * Converts a μ-law recording into a WAV file, creating output folders first and discarding the
 * input's header without checking it.
 */
package LanmeRex.InputFileTypes;

import LanmeRex.Utilities.RIFFHeader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class TSCustomULAWWAV extends TSCustomWAV
{

    @Override
    public void convertFile(File input, File output) throws Exception
    {
        File dirF = output.getParentFile();
        dirF.mkdirs();
        InputStream in = new BufferedInputStream(new FileInputStream(input));
        // Skipping first keeps the header bytes out of both the copy and the RIFF size, which is
        // taken from available().
        in.skip(HEADER_SIZE);
        RIFFHeader.TSWavType type = RIFFHeader.TSWavType.TSWavType_ULAW;
        convertFileWithoutHeader(in, type, output);
        in.close();
    }
}
