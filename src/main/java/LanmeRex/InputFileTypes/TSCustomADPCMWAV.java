/*
 * Writes an ADPCM recording to a WAV file, creating missing output folders first. Unlike the μ-law
 * variant, no bytes are skipped, so the whole input becomes sample data.
 */
package LanmeRex.InputFileTypes;

import LanmeRex.Utilities.RIFFHeader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class TSCustomADPCMWAV extends TSCustomWAV
{

    @Override
    public void convertFile(File input, File output) throws Exception
    {
        File dirF = output.getParentFile();
        dirF.mkdirs();
        InputStream in = new BufferedInputStream(new FileInputStream(input));
        RIFFHeader.TSWavType type = RIFFHeader.TSWavType.TSWavType_ADPCM;
        convertFileWithoutHeader(in, type, output);
        in.close();
    }
    
}
