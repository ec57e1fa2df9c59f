/*
 * Holds a caller's name, number and call time decoded from a raw caller ID message. parseCID reads
 * either a layout of typed parameters (first byte 0x80) or a fixed single-message layout (first
 * byte 0x04) into fixed-size NUL-terminated byte buffers. It then turns the month, day, hour and
 * minute digits into a Calendar in the current or previous year and cuts the name and number at
 * their first NUL. blankCID gives an empty record, and byte2long is a separate little-endian
 * helper. Fields are set only through the private constructor, and no setters are shown.
 */
package LanmeRex.InputFileTypes;

import java.util.Calendar;

class CIDInfo
{
    /**
     * parseCID has already cut name and number at their first NUL; calendar carries the call's
     * date and time with seconds set to zero.
     */
    private String name;
    private String number;
    private Calendar calendar;

    /**
     * Gives a record with an empty name and number, stamped with the current time.
     */
    static CIDInfo blankCID()
    {
        return new CIDInfo("", "", Calendar.getInstance());
    }

    /**
     * Private, so instances come only from blankCID or parseCID.
     */
    private CIDInfo(String name, String number, Calendar calendar)
    {
        this.name = name;
        this.number = number;
        this.calendar = calendar;
    }

    public String getName()
    {
        return name;
    }

    public String getNumber()
    {
        return number;
    }

    /**
     * @return the date
     */
    public Calendar getCalendar()
    {
        return calendar;
    }
// <editor-fold defaultstate="collapsed" desc="CLID Decoding">
private static final int BYTES_IN_WORD = 4;
    private static final int BITS_IN_BYTE = 8;

    /**
     * Converts the caller ID (CLID) data to name, number and time.
     *
     * @param buf The byte array containing the CLID message
     * @return The parsed caller ID information
     * @throws Exception if the message is not in a known format
     */
    static CIDInfo parseCID(byte[] buf) throws Exception
    {
        // Date and time hold four ASCII digits plus a NUL; number and name hold up to 15 bytes
        // plus a NUL, which the trimming at the end relies on.
        byte[] date =  new byte[BYTES_IN_WORD*2];
        byte[] time =  new byte[BYTES_IN_WORD*2];
        byte[] nmbr =  new byte[BYTES_IN_WORD*4];
        byte[] name =  new byte[BYTES_IN_WORD*4];
        int i = 0, index2;

        // 0x80 marks the parameter layout: a total-length byte, then repeated type, length and
        // data entries.
        if ((buf[i] & 0xff) == 0x80)
        {
            i++;
            // The length byte is read signed and compared against the running index, which already
            // counts the two header bytes.
            int totallen = buf[i];
            i++;
            while(i < totallen)
            {
                int type = buf[i];
                i++;
                // The parameter length is masked to 0–255; every case that does not throw advances
                // i by exactly this length, so the next type byte lines up.
                int typelen = buf[i] & 0xff;
                i++;
                switch(type)
                {
                    case 0x01: //Time and Date
                        // Date and time must be exactly eight ASCII digits, MMDD then HHMM, e.g.
                        // 12251430 for 25 December at 14:30.
                        if(typelen == 8)
                        {
                            for(index2=0;index2<BYTES_IN_WORD;index2++)
                                date[index2] = buf[index2+i];
                            date[index2] = 0;
                            i += index2;
                            for(index2=0;index2<BYTES_IN_WORD;index2++)
                                time[index2] = buf[index2+i];
                            time[index2] = 0;
                            i += index2;
                        }
                        else
                            throw new Exception("CID Format Error");
                        break;
                    case 0x02: //Phone Number
                    case 0x03: //Phone Number Absent
                        // Up to 15 digits fit the 16-byte buffer along with its terminator.
                        if(typelen <= 15) //16
                        {
                            for(index2=0;index2<typelen;index2++)
                                nmbr[index2] = buf[index2+i];
                            nmbr[index2] = 0;
                            i += index2;
                        }
                        else
                        {
                            //number too long - ignore the beginning
                            i += typelen-15;
                            // For a longer number the leading digits are skipped so the last 15
                            // remain, e.g. length 18 skips 3 bytes and copies the next 15.
                            for(index2=0;index2<15;index2++)
                                nmbr[index2] = buf[index2+i];
                            nmbr[index2] = 0;
                            i += index2;
                        }
                        break;
                    case 0x04: //Phone Number Sketchy
                        if(typelen == 1)
                        {
                            // An 'O' or 'P' reason fills the name only when no name is stored yet;
                            // otherwise its single byte is skipped.
                            if(name[0] == 0)
                            {
                                if(buf[i] == 'O')
                                {
                                    name = "UNAVAILABLE".getBytes();
                                    i++;
                                }
                                else if(buf[i] == 'P')
                                {
                                    name = "PRIVATE".getBytes();
                                    i++;
                                }
                                else
                                    throw new Exception("CID Format Error");
                            }
                            else
                                i++;
                        }
                        else
                            throw new Exception("CID Format Error");
                        break;
                    case 0x06: //Redirect Number
                    case 0x13: //Redirect Presence
                        if(typelen == 1)
                            i++;
                        else
                            throw new Exception("CID Format Error");
                        break;
                    case 0x07: //Name
                        // A fresh buffer replaces any UNAVAILABLE or PRIVATE text from an earlier
                        // parameter, so a real name takes its place.
                        name = new byte[BYTES_IN_WORD*4];
                        if(typelen <= 15) //16
                        {
                            for(index2=0;index2<typelen;index2++)
                                name[index2] = buf[index2+i];
                            name[index2] = 0;
                            i += index2;
                        }
                        else
                        {
                            //name too long - ignore the end
                            for(index2=0;index2<15;index2++)
                                name[index2] = buf[index2+i];
                            name[index2] = 0;
                            // The index passes the 15 copied bytes and then skips the rest, e.g.
                            // length 20 skips 5 more bytes.
                            i += index2;
                            i += typelen-15;
                        }
                        break;
                    case 0x08: //Name Absent
                        if(typelen == 1)
                        {
                            // Unlike type 0x04, this overwrites any name already stored.
                            if(buf[i] == 'O')
                            {
                                name = "UNAVAILABLE".getBytes();
                                i++;
                            }
                            else if(buf[i] == 'P')
                            {
                                name = "PRIVATE".getBytes();
                                i++;
                            }
                            else
                                throw new Exception("CID Format Error");
                        }
                        else
                            throw new Exception("CID Format Error");
                        break;
                    case 0x11: //Redirect reason
                        if(typelen == 1)
                        {
                            if(buf[i] >= 128)
                                throw new Exception("CID Format Error");
                            else
                                i++;
                        }
                        else
                            throw new Exception("CID Format Error");
                        break;
                    default:
                        // Unknown parameters of up to 32 bytes are skipped by their length; longer
                        // ones are rejected.
                        if(typelen <= 32)
                        {
                            //Something we don't understand...
                            //   but has a reasonable length.
                            i += typelen;
                        }
                        else
                            throw new Exception("CID Format Error");
                }
            }
        }
        else if (buf[i] == 0x04)
        {
            // 0x04 marks the fixed layout: a length byte, date and time at offsets 2 to 9, then a
            // number or a reason, then an optional name.
            int totallen = buf[1];
            i=2;
            for(index2=0;index2<BYTES_IN_WORD;index2++)
                date[index2] = buf[index2+i];
            date[index2] = 0;
            i += index2;
            for(index2=0;index2<BYTES_IN_WORD;index2++)
                time[index2] = buf[index2+i];
            time[index2] = 0;
            i += index2;

            //get phone number or private or unavailable
            if(buf[i] == 'O')
            {
                name = "UNAVAILABLE".getBytes();
                i++;
            }
            else if(buf[i] == 'P')
            {
                name = "PRIVATE".getBytes();
                i++;
            }
            else
            {
                //assume phone number
                for(index2=0;index2<10;index2++)
                    nmbr[index2] = buf[index2+i];
                nmbr[index2] = 0;
                i+=index2;
            }

            // Any bytes left before the total-length index become the name, at most 15 of them.
            if(i<totallen)
            {
                //expect a name
                for(index2=0;index2<15 && index2 + i<totallen;index2++)
                    name[index2] = buf[index2 + i];
                name[index2] = 0;
                i += index2;
            }
        }
        else
        {
            throw new Exception("CID Format Error - " + buf[i]);
        }
        // If the 0x80 layout had no date/time parameter, the buffers are still all zero and the
        // parseInt calls below throw NumberFormatException.
        Calendar cal = Calendar.getInstance();
        String dateStr = new String(date);
        String timeStr = new String(time);
        int month = Integer.parseInt(dateStr.substring(0,2));
        int day = Integer.parseInt(dateStr.substring(2,4));
        int hour = Integer.parseInt(timeStr.substring(0,2));
        int minute = Integer.parseInt(timeStr.substring(2,4));
        // The year comes from the current date, and Calendar months are zero-based, so MM 12
        // becomes 11.
        cal.set(cal.get(Calendar.YEAR), month-1, day, hour, minute, 0);
        // A stamp later than now is taken to be from last year, e.g. 1231 read on 1 January rolls
        // back one year.
        if(cal.compareTo(Calendar.getInstance()) > 0)
        {
            //We in the future - set the year to last year
            cal.set(Calendar.YEAR, cal.get(Calendar.YEAR)-1);
        }

        String nameStr = new String(name);
        String numberStr = new String(nmbr);

        //Blank paddings
        for(i=0;nameStr.length()>i && nameStr.charAt(i) != '\0';i++)
        {

        }
        // The empty loop above stops at the first NUL; the text before it is kept, or the whole
        // string when it has no NUL, as with UNAVAILABLE.
        nameStr = nameStr.substring(0,i);

        for(i=0;numberStr.length()>i && numberStr.charAt(i) != '\0';i++)
        {

        }
        numberStr = numberStr.substring(0,i);

        return new CIDInfo(nameStr,numberStr,cal);
    }

    /**
     * Converts a byte array to a long
     *
     * @param buff Original byte buffer
     * @param offset Offset in that buffer
     * @return long integer value of bytes
     */
    public static long byte2long(byte[] buff, int offset)
    {
        long val;
        // Builds a little-endian unsigned value from up to four bytes, e.g. 01 02 03 04 gives
        // 0x04030201.
        long ret = 0;

        //truncate Length if long
        int count = BYTES_IN_WORD;
        // Near the end of the buffer fewer bytes are read; an offset at or past the end makes
        // count zero or negative, so the result is 0.
        if (count + offset > buff.length)
        {
            count = buff.length - offset;
        }

        //decode into value
        for (int i = 0; i < count; i++)
        {
            val = buff[offset + i];
            // Masking removes sign extension, so byte 0x80 adds 128 rather than -128.
            val = val & 0xFFl;
            ret = (val << i * BITS_IN_BYTE) | ret;
        }
        return ret;
    }
// </editor-fold>
}
