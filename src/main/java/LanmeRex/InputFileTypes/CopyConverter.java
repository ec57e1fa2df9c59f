package LanmeRex.InputFileTypes;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Converter for files whose format is unchanged: the input is copied byte for byte to the output.
 */
public class CopyConverter extends FileConverter
{

    @Override
    public void convertFile(File input, File output) throws Exception
    {
        // REPLACE_EXISTING overwrites an existing output. Without it the copy would throw when the
        // output is already there.
        Files.copy(input.toPath(), output.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
