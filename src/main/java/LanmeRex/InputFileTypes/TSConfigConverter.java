/*
 * Rewrites a configuration image, read through TSBinaryWrapper, so that its dial numbers follow
 * one fixed layout, then saves it as a new binary. convertFile builds the wrapper over the input,
 * lets convertWrapper edit it in place, and writes the result. If editing or writing fails, the
 * input bytes are copied to the output unchanged. convertWrapper first works out which of four
 * boxes are present. It then overwrites system-wide numbers, fills or blanks each box's local,
 * remote and voicemail numbers, and renumbers line appearances that point at local extensions.
 */
package LanmeRex.InputFileTypes;

import com.welvotor.comm.api.TSBinaryWrapper;
import com.welvotor.comm.api.TSUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TSConfigConverter extends FileConverter
{

    @Override
    public void convertFile(File input, File output) throws Exception
    {
        // If the wrapper cannot be built, the exception goes to the caller and no output file is
        // written.
        TSBinaryWrapper wrapper = TSUtils.constructBinaryWrapper(6, 12, input.getAbsolutePath());
        if (wrapper == null)
        {
            System.err.println("Could not create 6.12 Config Converter!");
            throw new Exception("Could not create 6.12 Config Converter!");
        }
        // Any Exception from convertWrapper or getBinary, even one raised after some values were
        // set, leads to the catch below. There the output becomes a byte-for-byte copy of the
        // input, so a failed conversion still leaves a file.
        try
        {
            TSConfigConverter.convertWrapper(wrapper);
            wrapper.getBinary(output.getAbsolutePath());
        }
        catch (Exception ex)
        {
            System.err.println(ex.getMessage());
            
            FileChannel src = new FileInputStream(input).getChannel();
            FileChannel dst = new FileOutputStream(output).getChannel();
            dst.transferFrom(src, 0, src.size());
            src.close();
            dst.close();
        }
    }

    /**
     * Edits the wrapper in place and saves nothing, so callers must write the binary afterwards.
     */
    public static void convertWrapper(TSBinaryWrapper wrapper) throws Exception
    {
        String extRegex = "^e(\\d{3})$";
        String qRegex = "^q(\\d{3})-(\\d{2})$";
        Pattern pExt = Pattern.compile(extRegex);
        Pattern pQ = Pattern.compile(qRegex);
        int i, j;
        String val;

        StringBuffer buff = new StringBuffer();
        // CMD_SYS_BOARD_VERSION holds one comma-separated entry per box, and any entry other than
        // "0" marks that box present; "1,0,2,0" gives true,false,true,false. The box loop reads
        // bUnits[0] to bUnits[3], so at least four entries are expected.
        wrapper.getConfigValue(0, 0, 0, 0, "CMD_SYS_BOARD_VERSION", 0, buff);
        String vals = buff.toString();
        String[] units = vals.split(",");
        boolean[] bUnits = new boolean[units.length];
        i = 0;
        for (String s : units)
        {
            bUnits[i++] = !s.equals("0");
        }
        // Every box absent: nothing to convert (the callers show their "no units" message).
        if (!vals.isEmpty() && !vals.matches(".*[^0,].*"))
        {
            throw new NoUnitsFoundException("No units found: " + vals);
        }

        // System-wide settings from here on are written whatever boxes are present.
        wrapper.setConfigValue(0, 0, 0, 0, "CMD_SYS_MULTICAST_ADDR", 0, "4009754735");
        // Ring group 1 slots 0–9 get 300–309.
        for (j = 0; j < 10; j++)
        {
            val = String.format("30%d", j);
            wrapper.setConfigValue(0, 0, 0, 0, "CMD_SYS_RING_GROUP1_DIAL_NUMBER", j, val);
        }
        // Distribution slots 0–9 get 400–409, each with its mailbox activation set to "0".
        for (j = 0; j < 10; j++)
        {
            val = String.format("40%d", j);
            wrapper.setConfigValue(0, 0, 0, 0, "CMD_SYS_DISTRIBUTION_VM1_DIAL_NUMBER", j, val);
            wrapper.setConfigValue(0, 0, 0, 0, "CMD_SYS_DISTRIBUTION_MAILBOX_1_ACTIVATE", j, "0");
        }

        // Slots 0–49 get 250–299, and slots 50–99 are cleared to an empty string.
        for (j = 0; j < 100; j++)
        {
            if (j < 50)
            {
                val = String.format("%d", 250 + j);
            }
            else
            {
                val = "";
            }
            wrapper.setConfigValue(0, 0, 0, 0, "CMD_SYS_VOIP_NUM1_DIAL_NUMBER", j, val);
        }

        // Speed dials 0–99 become *300 to *399.
        for (j = 0; j < 100; j++)
        {
            val = String.format("*%d", 300 + j);
            wrapper.setConfigValue(0, 0, 0, 0, "CMD_SYS_SPEED_DIAL_NUMBER_1", j, val);
        }

        // Boxes are numbered 1–4 for setConfigValue while bUnits is zero-based, hence bUnits[i -
        // 1]. An absent box gets every number blanked and every local slot deactivated.
        for (i = 1; i <= 4; i++)
        {
            for (j = 0; j < 32; j++)
            {
                // Slots 0–7 get "1", the box and slot+1, so box 2 slot 0 is 121. Slots 8–16 use
                // the box digit plus four, so box 2 slot 8 is 161 and slot 16 is 169. Slots 17–31
                // are blanked.
                if (j <= 16 && bUnits[i - 1])
                {
                    if (j >= 8)
                    {
                        val = String.format("1%d%d", i + 4, j - 7);
                    }
                    else
                    {
                        val = String.format("1%d%d", i, j + 1);
                    }
                }
                else
                {
                    val = "";
                }
                wrapper.setConfigValue(i, 0, 0, 0, "CMD_BOX_LOCAL_EXT1_DIAL_NUMBER", j, val);

                // Slots 16–31 are deactivated, so slot 16 keeps its number but is inactive.
                if (j >= 16 || !bUnits[i - 1])
                {
                    wrapper.setConfigValue(i, 0, 0, 0, "CMD_BOX_LOCAL_ACTIVATE_ONE", j, "0");
                }
            }
            for (j = 0; j < 16; j++)
            {
                // Slots 0–8 get "2", the box and 1–9, and slot 9 ends in 0, so box 3 yields
                // 231–239 and then 230. Slots 10–15 are blanked.
                if (j <= 9 && bUnits[i - 1])
                {
                    if (j == 9)
                    {
                        val = String.format("2%d0", i);
                    }
                    else
                    {
                        val = String.format("2%d%d", i, j + 1);
                    }
                }
                else
                {
                    val = "";
                }
                wrapper.setConfigValue(i, 0, 0, 0, "CMD_BOX_REMOTE_EXT1_DIAL_NUMBER", j, val);
            }
            for (j = 0; j < 10; j++)
            {
                if (bUnits[i - 1])
                {
                    // Box 1 gets 410–419 and box 4 gets 440–449.
                    val = String.format("4%d%d", i, j);
                }
                else
                {
                    val = "";
                }
                wrapper.setConfigValue(i, 0, 0, 0, "CMD_BOX_GENERAL_VM1_DIAL_NUMBER", j, val);

            }
            // Each of the 256 appearances is read back and rewritten only if it matches e### or
            // q###-##; anything else stays as stored.
            for (j = 0; j < 256; j++)
            {
                buff = new StringBuffer();
                wrapper.getConfigValue(i, 0, 0, 0, "CMD_BOX_LINE_APPEARANCE_1", j, buff);
                val = buff.toString();
                Matcher m = pExt.matcher(val);
                if (m.matches())
                {
                    String value = m.group(1);
                    // The first of the three digits is ignored; the second is the box and the
                    // third the extension. A box digit above 4 is the second bank of the local
                    // numbering above, so it folds back. e162 (box 2, slot 9) gives box 6 ext 2,
                    // then box 2 ext 10, so e1210. e123 becomes e1203.
                    int box = Integer.parseInt(value.substring(1, 2)), ext = Integer.parseInt(value.substring(2, 3));
                    if (box > 4)
                    {
                        ext += 8;
                        box -= 4;
                    }
                    System.out.println("Converting " + val + " to " + String.format("e1%d%02d", box, ext));

                    val = String.format("e1%d%02d", box, ext);
                    wrapper.setConfigValue(i, 0, 0, 0, "CMD_BOX_LINE_APPEARANCE_1", j, val);
                }
                else
                {
                    m = pQ.matcher(val);
                    if (m.matches())
                    {
                        String value = m.group(1);
                        int box = Integer.parseInt(value.substring(1, 2)), ext = Integer.parseInt(value.substring(2, 3));
                        // The two-digit instance suffix is kept, so q162-05 becomes q1210-05.
                        int inst = Integer.parseInt(m.group(2));
                        if (box > 4)
                        {
                            ext += 8;
                            box -= 4;
                        }
                        System.out.println("Converting " + val + " to " + String.format("q1%d%02d-%02d", box, ext, inst));

                        val = String.format("q1%d%02d-%02d", box, ext, inst);
                        wrapper.setConfigValue(i, 0, 0, 0, "CMD_BOX_LINE_APPEARANCE_1", j, val);
                    }
                }
            }
        }
    }
}
