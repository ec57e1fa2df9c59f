package LanmeRex.InputFileTypes;

import LanmeRex.Utilities.ManifestElement;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Main class used to convert manifest data to new file number/names.
 */
public class ManifestConversion
{

    /**
     * Test function
     *
     * @param args the command line arguments
     */
    public static void main(String[] args)
    {
        int totalSize = 0;
        try
        {
            File manifestFile = new File("manifest");
            InputStream in = new FileInputStream(manifestFile);
            // available() is used as the file size, and a single read() is assumed to fill the
            // whole array.
            byte[] bytes = new byte[in.available()];
            in.read(bytes);
            List<ManifestElement> list;
            list = getDownloadFileList(new String(bytes));
            for (ManifestElement element : list)
            {
                totalSize += element.getSize();
                // Mailboxes and voice messages are left out of the path listing, since they are
                // not named like device files.
                if (!element.isMailbox() && !element.isVoiceMessage())
                {
                    try
                    {
                        System.out.println("Entry : " + element + " - " + getNewPath(element.getName(), 1));
                    } catch (Exception ex)
                    {
                        System.err.println("Error - " + element);
                    }
                }
            }
        } catch (Exception ex)
        {
            Logger.getLogger(ManifestConversion.class.getName()).log(Level.SEVERE, null, ex);
        }
        System.out.println("Total Size " + totalSize);
    }

    /**
     * Gets the list of files to be downloaded from the device.
     *
     * @param csv The raw manifest data
     * @return The list of files to download
     * @throws Exception if the csv is invalid
     */
    public static List<ManifestElement> getDownloadFileList(String csv) throws Exception
    {
        return getDownloadFileList(ManifestElement.convertToManifest(csv));
    }

    /**
     * Gets the list of files to be downloaded from the device.
     *
     * @param manifest The raw manifest data
     * @return The list of files to download
     * @throws Exception if the csv is invalid
     */
    public static List<ManifestElement> getDownloadFileList(List<ManifestElement> manifest) throws Exception
    {
        ArrayList<ManifestElement> ret = new ArrayList<ManifestElement>();
        for (ManifestElement m : manifest)
        {
            if (isDownloadableFile(m))
            {
                ret.add(m);
            }
        }

        // Mailbox entries are generated for the fixed valid indexes rather than taken from the
        // manifest.
        for (int i = 0; i < 64; i++)
        {
            if (isValidMailbox(i))
            {
                ret.add(new ManifestElement.MailboxElement(i, "mb" + i));
            }
        }
        return ret;
    }

    /**
     * Determine (from a manifest element) if the file should be downloaded from the device.
     *
     * @param m the manifest element to test
     * @return true if to be downloaded false if ignored
     */
    private static boolean isDownloadableFile(ManifestElement m)
    {
        String fileName = m.getName();
        if (fileName.startsWith("FN_OGM"))//originate greetings message
        {
            // Outgoing-message files of 8 bytes or less are skipped.
            return m.getSize() > 8;
        }
        //downloads all echo cancel coefficients.
        if (fileName.startsWith("EC_COEFFS"))
        {
            return true;
        }
        if (fileName.startsWith("FN_MUSIC"))
        {
            return true;
        }
        if (fileName.startsWith("FN_CALL_LOG"))
        {
            return true;
        }
        if (fileName.startsWith("FN_CONFIG"))
        {
            // FN_CONFIG_COPY also starts with FN_CONFIG, so it has to be excluded explicitly.
            return !fileName.startsWith("FN_CONFIG_COPY");
        }
        if (fileName.startsWith("DATABASE"))
        {
            return true;
        }
        if (fileName.startsWith("REGISTRATIONS"))
        {
            return true;
        }
        if (fileName.startsWith("SUBSCRIPTIONS"))
        {
            return true;
        }
        if (fileName.startsWith("FN_PERSONAL_GREETING"))
        {
            return true;
        }
        if (fileName.startsWith("FN_VIRTUAL_GREETING"))
        {
            return true;
        }
        if (fileName.startsWith("FN_NAMES"))
        {
            return true;
        }
        //callback
        if (fileName.startsWith("FN_CBMSG"))
        {
            return true;
        }
        //echo canceller coefficients
        if (fileName.startsWith("FN_COEFF_FILE"))
        {
            return true;
        }
        //mailboxes
        if (fileName.startsWith("mb"))
        {
            return true;
        }
        if (fileName.equals("MSG"))
        {
            return true;
        }
        return false;
    }

    /**
     * Determines if the mailbox is vald
     *
     * @param i The index
     * @return true if the index is valid, false otherwise
     */
    private static boolean isValidMailbox(int i)
    {
        // Valid indexes are 0-15, 18-27 and 32-41. Indexes 16-17, 28-31 and 42 and above are never
        // generated.
        return (i >= 0 && i < 8) || (i >= 8 && i < 16) || (i >= 18 && i < 28) || (i >= 32 && i < 40) || (i >= 40 && i < 42);
    }

    /**
     * Tests if the file is to be cloned to the other units
     *
     * @param name the file to test
     * @return true if the file should be cloned, false otherwise
     */
    public static boolean isClonedFile(String name)
    {
        return name.startsWith("FN_OGM") || name.startsWith("FN_MUSIC") || name.startsWith("Prompts") || name.startsWith("ADSI") || name.startsWith("TALKSET") || (name.startsWith("FN_CONFIG") && !name.startsWith("FN_CONFIG_COPY"));
    }

    /**
     * Gets a file converter for a particular file type. A converter converts
     * the file to the new file type.
     *
     * @param fileName the name of the original file to be converted
     * @return The converter to go from the old to the new
     * @throws Exception if there is no converter for the file type
     */
    public static FileConverter getConverter(String fileName) throws Exception
    {
        // This order mirrors isDownloadableFile. Any prefix accepted there but missing here (such
        // as MSG) throws.
        if (fileName.startsWith("FN_OGM"))
        {
            return new TSCustomADPCMWAV();
        }
        if (fileName.startsWith("EC_COEFFS"))
        {
            return new CopyConverter();
        }
        if (fileName.startsWith("FN_MUSIC"))
        {
            return new TSCustomULAWWAV();
        }
        if (fileName.startsWith("FN_CALL_LOG"))
        {
            return new TSCDR();
        }
        if (fileName.startsWith("FN_CONFIG") && !fileName.startsWith("FN_CONFIG_COPY"))
        {
            return new TSConfigConverter();
        }
        if (fileName.startsWith("DATABASE"))
        {
            return new CopyConverter();
        }
        if (fileName.startsWith("REGISTRATIONS"))
        {
            return new TSRegistration();
        }
        if (fileName.startsWith("SUBSCRIPTIONS"))
        {
            return new TSSubscription();
        }
        if (fileName.startsWith("FN_PERSONAL_GREETING"))
        {
            return new TSCustomADPCMWAV();
        }
        if (fileName.startsWith("FN_VIRTUAL_GREETING"))
        {
            return new TSCustomADPCMWAV();
        }
        if (fileName.startsWith("FN_NAMES"))
        {
            return new TSCustomADPCMWAV();
        }
        //callback
        if (fileName.startsWith("FN_CBMSG"))
        {
            return new TSCustomADPCMWAV();
        }
        //echo canceller coefficients
        if (fileName.startsWith("FN_COEFF_FILE"))
        {
            return new CopyConverter();
        }
        //mailboxes
        if (fileName.startsWith("mb"))
        {
            return new TSVoicemail();
        }
        throw new Exception("No Converter - " + fileName);
    }

    /**
     * Gets the local path a manifest element is downloaded to, tagged with
     * the unit number.
     *
     * @param manifest The manifest element to get the filename from
     * @param unit The unit the file belongs to
     * @return The download path of the file
     */
    public static String getTargetDownloadPath(ManifestElement manifest, int unit)
    {
        // The type checks come before the name fallback, so mailboxes and voice messages use their
        // file path rather than their name.
        if (manifest.isVoiceMessage())
        {
            return "vm/" + manifest.getFilePath() + "_" + unit;
        }
        if (manifest.isMailbox())
        {
            return "mb/" + manifest.getFilePath() + "_" + unit;
        }
        if (manifest.isVMName())
        {
            return "mb/" + manifest.getName() + "_" + unit;
        }
        if (manifest.isVMGreeting())
        {

            return "mb/" + manifest.getName() + "_" + unit;
        }
        if (manifest.isCDR())
        {

            return "sys/" + manifest.getName() + "_" + unit;
        }
        return "sys/" + manifest.getName() + "_" + unit;
    }

    /**
     * Gets the new path for a given file name. The unit number is taken from
     * the end of the file name, or the default if unspecified.
     *
     * @param fileName The name of the file
     * @param defaultBox The unit to default to in case of no unit specified
     * @return The new path of the file
     * @throws Exception if the file name has no conversion
     */
    public static String getNewPath(String fileName, int defaultBox) throws Exception
    {
        int unit = defaultBox;
        try
        {
            // The unit is the numeric text after the last underscore. For example, "DATABASE_3"
            // gives unit 3, and a non-numeric tail keeps the default.
            String[] parts = fileName.split("_");
            unit = Integer.parseInt(parts[parts.length - 1]);
        } catch (Exception ex)
        {
            //file name ends in no unit number - keep the default
        }

        if (fileName.startsWith("FN_OGM"))//originate greetings message
        {
            // Takes the character right after "FN_OGM" as the attendant id, so "FN_OGM2" becomes
            // aa2.wav.
            return "/Local/CAPI/aa" + fileName.charAt(6) + ".wav";
        }
        //downloads all echo cancel coefficients.
        if (fileName.startsWith("EC_COEFFS"))
        {
            return "/Unit" + unit + "/MAIN/System/" + "ec_coeff.dat";
        }
        if (fileName.startsWith("FN_COEFF_FILE"))
        {
            // Character 13 is the first character after the "FN_COEFF_FILE" prefix.
            return "/Unit" + unit + "/MAIN/System/coe_" + fileName.charAt(13) + ".dat";
        }
        if (fileName.startsWith("FN_MUSIC"))
        {
            // Converts a 1-based digit after "FN_MUSIC" to a 0-based index, so "FN_MUSIC1" becomes
            // moh0.wav.
            int index = fileName.charAt(8) - '1';
            return "/Local/CAPI/" + "moh" + index + ".wav";
        }
        if (fileName.startsWith("FN_CALL_LOG"))
        {
            return "/Unit" + unit + "/MAIN/" + "logging" + "/" + "cdr";
        }
        if (fileName.startsWith("FN_CONFIG"))
        {
            return "/Local/CAPI/" + "cmdTable";
        }
        if (fileName.startsWith("DATABASE"))
        {
            return "/Unit" + unit + "/MAIN/" + "system" + "/" + "database";
        }
        if (fileName.startsWith("REGISTRATIONS"))
        {
            return "/Unit" + unit + "/" + "CAPI" + "/" + "sipReg.xml";
        }
        if (fileName.startsWith("SUBSCRIPTIONS"))
        {
            return "/Unit" + unit + "/" + "CAPI" + "/" + "Subscriptions.xml";
        }
        if (fileName.startsWith("FN_PERSONAL_GREETING"))
        {
            String mbI = fileName.substring("FN_PERSONAL_GREETING".length(), fileName.length());
            // Old mailbox numbers are 1-based and new ones are 0-based. For example,
            // FN_PERSONAL_GREETING3_1 maps to MB_2.
            int mb = Integer.parseInt(mbI.split("_")[0]) - 1;
            return "/Unit" + unit + "/" + "CAPI" + "/" + "MB_" + mb + "/greeting.wav";
        }
        if (fileName.startsWith("FN_VIRTUAL_GREETING"))
        {
            String mbI = fileName.substring("FN_VIRTUAL_GREETING".length(), fileName.length());
            int mb = Integer.parseInt(mbI.split("_")[0]) - 1;
            return "/Local/" + "CAPI" + "/distGrt" + mb + ".wav";
        }
        if (fileName.startsWith("FN_NAMES"))
        {
            String mbI = fileName.substring("FN_NAMES".length(), fileName.length());
            int mb = Integer.parseInt(mbI.split("_")[0]) - 1;
            // Names from index 20 up are shifted by 12. For example, old 21 becomes mb 20, which
            // maps to MB_32.
            if (mb < 20)
            {
                return "/Unit" + unit + "/" + "CAPI" + "/" + "MB_" + mb + "/name.wav";
            }
            return "/Unit" + unit + "/" + "CAPI" + "/" + "MB_" + (mb + 12) + "/name.wav";
        }
        //callback
        if (fileName.startsWith("FN_CBMSG"))
        {
            String mbI = fileName.substring("FN_CBMSG".length(), fileName.length());
            int mb = Integer.parseInt(mbI.split("_")[0]);
            //prompted callback
            if (mb == 5)
            {
                return "/Unit" + unit + "/MAIN/" + "callback" + "/" + "prompted_cb.wav";
            }
            if (mb < 1 || mb > 4)
            {
                throw new Exception("Invalid Callback index " + mb);
            }

            return "/Unit" + unit + "/MAIN/" + "callback" + "/" + "auto_cb_" + mb + ".wav";//auto callback
        }
        //mailboxes
        if (fileName.startsWith("mb"))
        {
            // "mb12_1" yields mailbox 12. The number is used as-is, with no 1-based shift.
            String tmp = fileName.split("_")[0];
            int mbI = Integer.parseInt(tmp.substring(2, tmp.length()));
            return "/Unit" + unit + "/" + "CAPI" + "/" + "/" + "MB_" + mbI;
        }

        throw new Exception("No Conversion - " + fileName);
    }
}
