/*
 * Base for converters that rewrite a downloaded unit file into its new form, along with static
 * checks that sort files by name. Subclasses implement convertFile to read input and write output.
 * Each check is a plain prefix match, so any name starting with the prefix counts, e.g. "mb12_1"
 * passes isMailbox.
 */
package LanmeRex.InputFileTypes;

import java.io.File;

public abstract class FileConverter {

    public static boolean isConfig(String name)
    {
        return name.startsWith("FN_CONFIG");
    }

    public static boolean isVMName(String name)
    {
        return name.startsWith("FN_NAMES");
    }

    public static boolean isVMGreeting(String name)
    {
        return name.startsWith("FN_PERSONAL_GREETING");
    }

    public static boolean isDistGreeting(String name)
    {
        return name.startsWith("FN_VIRTUAL_GREETING");
    }

    public static boolean isAutoAttendant(String name)
    {
        return name.startsWith("FN_OGM");
    }

    public static boolean isMusicOnhold(String name)
    {
        return name.startsWith("FN_MUSIC");
    }

    public static boolean isRegistrationFile(String name)
    {
        return name.startsWith("REGISTRATIONS");
    }

    public static boolean isSubscriptionFile(String name)
    {
        return name.startsWith("SUBSCRIPTIONS");
    }

    public static boolean isMailbox(String name)
    {
        return name.startsWith("mb");
    }

    public static boolean isCDR(String name)
    {
        return name.startsWith("FN_CALL_LOG");
    }

   /**
    * Implementations read input and write the converted result to the second file, throwing on any
    * failure.
    */
   public abstract void convertFile(File input, File Output) throws Exception;

}
