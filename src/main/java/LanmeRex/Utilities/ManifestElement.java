/*
 * Represents one entry of a file manifest, where each entry is a file number, a name and a size,
 * and sorts entries into kinds by the start of the name. convertToManifest builds plain entries
 * from CSV lines. MailboxElement is a subclass with a fixed size and an "mb" path in place of
 * "file". isNetworkFile groups music-on-hold, auto-attendant and config entries.
 */
package LanmeRex.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * File manifest element
 */
public class ManifestElement {
    protected int fileNum;
    protected String name;
    protected int size;

    public static class MailboxElement extends ManifestElement {

        public MailboxElement(int mbIndex, String name) {
            // Every mailbox entry gets size 2936 whatever its name, and the mailbox index is used
            // as the file number, so index 3 gives path "mb3".
            super(mbIndex, name, 2936);
        }

        @Override
        public String getFilePath() {
            return "mb" + fileNum;
        }
        @Override
        public boolean isMailbox() {
            return true;
        }
        
    }

    protected ManifestElement(int fileNum, String name, int size) {
        this.fileNum = fileNum;
        this.name = name;
        this.size = size;
    }

    public int getFileNum() {
        return fileNum;
    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }

    /**
     * Parses a CSV converting to a list of manifest elements
     * @param csv
     * @return list of manifest elements
     */
    public static List<ManifestElement> convertToManifest(String csv) throws Exception {
        ArrayList<ManifestElement> ret = new ArrayList<>();
        // Lines are split on CRLF only, so a bare LF does not end a line and joins its text to the
        // next.
        for (String s : csv.split("\r\n")) {
            try {
                String[] fields = s.split(",");
                // A line without exactly three fields, such as a blank line, is skipped with no
                // message. A non-numeric first or third field throws NumberFormatException, which
                // the catch below reports so that parsing goes on with the next line. For example,
                // "5,MSG,1024" gives file 5, name MSG, size 1024, and path "file5".
                if (fields.length == 3) {
                    ret.add(new ManifestElement(Integer.parseInt(fields[0]), fields[1], Integer.parseInt(fields[2])));
                }
            } catch (Exception ex) {
                System.err.println("Error - Invalid format - [" + s + "]");
            }
        }
        return ret;
    }

    @Override
    public String toString() {
        return "" + fileNum + "\t" + name + "\t" + size + "\t- " + getFilePath();
    }

    public String getFilePath() {
        return "file" + fileNum;
    }

    public boolean isVoiceMessage() {
        return name.equals("MSG");
    }

    public boolean isVMName() {
        return name.startsWith("FN_NAMES");
    }

    public boolean isVMGreeting() {
        return name.startsWith("FN_PERSONAL_GREETING");
    }

    public boolean isAutoAttendant() {
        return name.startsWith("FN_OGM");
    }

    public boolean isMusicOnhold() {
        return name.startsWith("FN_MUSIC");
    }

    public boolean isRegistrationFile() {
        return name.startsWith("REGISTRATIONS");
    }

    public boolean isSubscriptionFile() {
        return name.startsWith("SUBSCRIPTIONS");
    }

    public boolean isCDR() {
        return name.startsWith("FN_CALL_LOG");
    }

    public boolean isConfig() {
        return name.startsWith("FN_CONFIG");
    }

    public boolean isNetworkFile() {
        return isMusicOnhold() || isAutoAttendant() || isConfig();
    }

    public boolean isMailbox() {
        return false;
    }
}
