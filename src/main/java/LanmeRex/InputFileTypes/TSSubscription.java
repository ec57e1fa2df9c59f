/*
 * Decodes a binary dump of subscription records into an XML tree rooted at SIPSubscription, one
 * entry per record. After a 32-byte lead-in, convertSubscription reads 264-byte records while
 * enough bytes remain and slices each into fields. The helpers match those in TSRegistration, plus
 * convertExt2URL, which renumbers the stored username number. The tree is written to the output
 * once, after the last record.
 */
package LanmeRex.InputFileTypes;

import LanmeRex.Utilities.xmlElement;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class TSSubscription extends FileConverter
{

    /**
     * Record layout: username 0–3, contactInfoHost 4–7, contactInfoPort 8–9, params flag 12, param
     * name 16–47, param value 48–79, eventType 80, entity 81–112, fromTag 113–144, toTag 145–176,
     * callIDUsername 180–229, callIDHost 230–261. Bytes 10–11, 13–15, 177–179 and 262–263 are not
     * read.
     */
    private static final int SUB_ENTRY_SIZE = 264;
    private static final int BYTES_IN_WORD = 4;
    private static final int BITS_IN_BYTE = 8;

    public static void convertSubscription(InputStream in, OutputStream out) throws Exception
    {
        byte[] tmp;
        byte[] username;
        byte[] entity;
        byte[] callIDUsername;
        byte[] callIDHost;
        byte[] contactInfoHost;
        byte[] contactInfoPort;
        byte contactInfoURLParamsSet;
        byte[] contactInfoURLParamsName;
        byte[] contactInfoURLParamsValue;
        byte eventType;
        byte[] fromTag;
        byte[] toTag;

        xmlElement xml = new xmlElement("SIPSubscription");
        in.skip(32);
        // A trailing fragment shorter than one record is ignored.
        while (in.available() >= SUB_ENTRY_SIZE)
        {
            tmp = new byte[SUB_ENTRY_SIZE];
            in.read(tmp);

            username = new byte[BYTES_IN_WORD];
            entity = new byte[32];
            callIDUsername = new byte[50];
            callIDHost = new byte[32];
            contactInfoHost = new byte[BYTES_IN_WORD];
            contactInfoPort = new byte[BYTES_IN_WORD / 2];
            contactInfoURLParamsName = new byte[32];
            contactInfoURLParamsValue = new byte[32];
            fromTag = new byte[32];
            toTag = new byte[32];

            System.arraycopy(tmp, 0, username, 0, BYTES_IN_WORD);
            System.arraycopy(tmp, BYTES_IN_WORD, contactInfoHost, 0, BYTES_IN_WORD);
            System.arraycopy(tmp, BYTES_IN_WORD * 2, contactInfoPort, 0, (BYTES_IN_WORD / 2));
            contactInfoURLParamsSet = tmp[BYTES_IN_WORD * 3];
            System.arraycopy(tmp, BYTES_IN_WORD * 4, contactInfoURLParamsName, 0, 32);
            System.arraycopy(tmp, BYTES_IN_WORD * 4 + 32, contactInfoURLParamsValue, 0, 32);
            eventType = tmp[BYTES_IN_WORD * 4 + 32 * 2];
            System.arraycopy(tmp, BYTES_IN_WORD * 4 + 32 * 2 + 1, entity, 0, 32);
            System.arraycopy(tmp, BYTES_IN_WORD * 4 + 32 * 3 + 1, fromTag, 0, 32);
            System.arraycopy(tmp, BYTES_IN_WORD * 4 + 32 * 4 + 1, toTag, 0, 32);
            // Three bytes after toTag are passed over: 16 + 128 + 1 + 32 + 3 = 180.
            System.arraycopy(tmp, BYTES_IN_WORD * 4 + 32 * 4 + 1 + 32 + 3, callIDUsername, 0, 50);
            System.arraycopy(tmp, BYTES_IN_WORD * 4 + 32 * 4 + 1 + 32 + 3 + 50, callIDHost, 0, 32);

            xmlElement entry = new xmlElement("entry");

            // username is read as a little-endian number and renumbered, so stored bytes 7B 00 00
            // 00 (123) become 1203.
            entry.addChild(new xmlElement("username", convertExt2URL(byte2long(username, 0))));
            entry.addChild(new xmlElement("entity", byte2String(entity)));
            entry.addChild(new xmlElement("callIDUsername", byte2String(callIDUsername)));
            entry.addChild(new xmlElement("callIDHost", byte2String(callIDHost)));
            entry.addChild(new xmlElement("contactInfoHost", byte2IP(contactInfoHost)));
            entry.addChild(new xmlElement("contactInfoPort", "" + byte2long(contactInfoPort, 0)));
            // The flag and eventType are signed bytes printed in decimal.
            entry.addChild(new xmlElement("contactInfoURLParamsSet", "" + contactInfoURLParamsSet));
            entry.addChild(new xmlElement("contactInfoURLParamsName", byte2String(contactInfoURLParamsName)));
            entry.addChild(new xmlElement("contactInfoURLParamsValue", byte2String(contactInfoURLParamsValue)));
            entry.addChild(new xmlElement("eventType", "" + eventType));
            entry.addChild(new xmlElement("fromTag", byte2String(fromTag)));
            entry.addChild(new xmlElement("toTag", byte2String(toTag)));
            xml.addChild(entry);
        }
        xml.writeTree(out);
    }

    /**
     * Unsigned octets in stored order; needs at least four bytes.
     */
    private static String byte2IP(byte[] ip)
    {
        int[] values = new int[ip.length];
        int i = 0;
        for (i = 0; i < ip.length; i++)
        {
            values[i] = ip[i] & 0xFF;
        }
        return String.format("%d.%d.%d.%d", values[0], values[1], values[2], values[3]);

    }

    /**
     * Platform-charset decode, cut at the first NUL.
     */
    private static String byte2String(byte[] buff)
    {
        String tmp = new String(buff);
        int i;
        for (i = 0; i < tmp.length(); i++)
        {
            if (tmp.charAt(i) == 0)
            {
                break;
            }
        }
        if (i < tmp.length())
        {
            tmp = tmp.substring(0, i);
        }
        return tmp;
    }

    /**
     * Little-endian over up to four bytes; for contactInfoPort only its two bytes are combined, so
     * C4 13 gives 5060.
     */
    public static long byte2long(byte[] buff, int offset)
    {
        long ret = 0, val;
        int i, it = BYTES_IN_WORD;

        if (it + offset > buff.length)
        {
            it = buff.length - offset;
        }
        for (i = 0; i < it; i++)
        {
            val = buff[offset + i];
            val &= 0xFF;
            ret |= (val) << (i * BITS_IN_BYTE);
        }

        return ret;
    }

    /**
     * Only the last two decimal digits count: the tens digit is the box and the units digit the
     * extension. Boxes 5–8 fold onto 1–4 with eight added to the extension, the same rule
     * TSConfigConverter uses for line appearances. 162 gives box 6 ext 2, then 1210, and 123 gives
     * 1203.
     */
    private static String convertExt2URL(long byte2long)
    {
        int box, ext;
        box = (int) ((byte2long % 100) / 10);
        ext = (int) (byte2long % 10);
        if (box > 4)
        {
            ext += 8;
            box -= 4;
        }
        return String.format("1%d%02d", box, ext);
    }

    @Override
    public void convertFile(File input, File output) throws Exception
    {
        // Creates the output's folders before the stream opens the file.
        File dirF = output.getParentFile();
        dirF.mkdirs();
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(input));
        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(output));
        TSSubscription.convertSubscription(in, out);
        in.close();
        out.close();
    }
}
