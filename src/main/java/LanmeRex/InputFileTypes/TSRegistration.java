/*
 * Decodes a binary dump of registration records into an XML tree rooted at SIPRegistration, with
 * one entry element per record. After skipping a 32-byte lead-in, convertRegistration reads fixed
 * 144-byte records while at least that many bytes are available. Each record is split into string,
 * IP, port and type fields by the byte helpers. The finished tree is written to the output stream
 * once.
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

public class TSRegistration extends FileConverter
{

    /**
     * Record layout: user 0–31, contactUser 32–63, hostIp 64–67, hostPort 68–69, urlParams 70–133,
     * srcIp 136–139, srcPort 140–141, clientType 142. Bytes 134–135 and 143 are not read.
     */
    private static final int REG_ELEMENT_SIZE = 144;
    private static final int BYTES_IN_WORD = 4;
    private static final int BITS_IN_BYTE = 8;

    public static void convertRegistration(InputStream in, OutputStream out) throws Exception
    {

        byte[] user = new byte[32], contactUser = new byte[32], hostIp = new byte[4], hostPort = new byte[2], urlParams = new byte[64], srcIp = new byte[4], srcPort = new byte[2];
        byte clientType;

        in.skip(32);
        xmlElement xml = new xmlElement("SIPRegistration");
        // A trailing fragment shorter than one record is ignored.
        while (in.available() >= REG_ELEMENT_SIZE)
        {
            xmlElement entry = new xmlElement("entry");

            byte[] tmp = new byte[REG_ELEMENT_SIZE];
            in.read(tmp);
            System.arraycopy(tmp, 0, user, 0, 32);
            System.arraycopy(tmp, 32, contactUser, 0, 32);
            System.arraycopy(tmp, 64, hostIp, 0, 4);
            System.arraycopy(tmp, 68, hostPort, 0, 2);
            System.arraycopy(tmp, 70, urlParams, 0, 64);
            System.arraycopy(tmp, 136, srcIp, 0, 4);
            System.arraycopy(tmp, 140, srcPort, 0, 2);


            clientType = tmp[142];

            entry.addChild(new xmlElement("user", byte2String(user)));
            entry.addChild(new xmlElement("contactUser", byte2String(contactUser)));
            entry.addChild(new xmlElement("hostIP", byte2IP(hostIp)));
            entry.addChild(new xmlElement("hostPort", "" + byte2long(hostPort, 0)));
            entry.addChild(new xmlElement("urlParams", byte2String(urlParams)));
            entry.addChild(new xmlElement("srcIP", byte2IP(srcIp)));
            entry.addChild(new xmlElement("srcPort", "" + byte2long(srcPort, 0)));
            // clientType is a signed byte, so a stored 0xFF appears as -1.
            entry.addChild(new xmlElement("clientType", "" + clientType));

            xml.addChild(entry);
        }
        xml.writeTree(out);
    }

    @Override
    public void convertFile(File input, File output) throws Exception
    {
        File dirF = output.getParentFile();
        dirF.mkdirs();
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(input));
        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(output));
        TSRegistration.convertRegistration(in, out);
        in.close();
        out.close();
    }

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
     * Decodes with the platform default charset and cuts at the first NUL character; with no NUL,
     * the whole buffer is kept.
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
     * Little-endian: byte i is shifted left 8*i bits, and at most four bytes are read from offset,
     * fewer when the array ends first. Port bytes C4 13 give 0x13C4 = 5060.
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
}
