package LanmeRex.Utilities;

import java.util.Calendar;

/**
 * Methods for parsing a chunk of a voicemail message
 * (Note each message may consist of several chunks)
 */
public class VoicemailChunk {
    int unit;
    int index;
    int forwardIndex;
    int MsgStatus;
    Calendar timeStamp;
    private int flink;
    private int blink;
    private String from;

    public int getUnit() {
        return unit;
    }

    public String getFrom() {
        return from;
    }

    public int getIndex() {
        return index;
    }

    public int getForwardIndex() {
        return forwardIndex;
    }

    public int getMsgStatus() {
        return MsgStatus;
    }

    public Calendar getTimeStamp() {
        return timeStamp;
    }
    
    public int getFLink(){
        return flink;
    }
    
    public int getBLink(){
        return blink;
    }
    
    /**
     * Field layout, all little endian: flink at 0, blink at 2, index at 4, unit at 6, forward
     * index at 7, status at 8, a 3-byte sender at 9, then day, month, year, hour, minute and
     * second as 2-byte values at 12, 14, 16, 20, 22 and 24. The chunk needs at least 26 bytes.
     */
    public static VoicemailChunk parse(byte[] msgChunk) {
        byte[] from = new byte[3];
        System.arraycopy(msgChunk, 9, from, 0, 3);

        VoicemailChunk vm = new VoicemailChunk();
        vm.flink = byteToShort(msgChunk, 0);
        vm.blink = byteToShort(msgChunk, 2);
        // Single bytes are sign extended, so raw values 128-255 come out negative.
        vm.unit = msgChunk[6];
        vm.forwardIndex = msgChunk[7];
        vm.index = byteToShort(msgChunk, 4);
        vm.MsgStatus = msgChunk[8];
        // Decoded with the platform default charset.
        vm.from = new String(from);

        vm.timeStamp = Calendar.getInstance();
        int day = byteToShort(msgChunk, 12);
        int month = byteToShort(msgChunk, 14);
        int year = byteToShort(msgChunk, 16);
        int hour = byteToShort(msgChunk, 20);
        int min = byteToShort(msgChunk, 22);
        int sec = byteToShort(msgChunk, 24);
        // Calendar months run from 0, so the stored month is used as a zero-based value.
        // Milliseconds keep whatever getInstance returned.
        vm.timeStamp.set(year, month, day, hour, min, sec);
        return vm;
    }

    private VoicemailChunk() {
    }
    /**
     *
     * @param in	a stream of little endian 2 bytes encoding a ushort
     * @param offset we will get the two bytes starting here
     * @return the ushort
     */
    static int byteToShort(byte[] in, int offset) {
        // Example: bytes 0x34, 0x12 give 0x1234 = 4660. The result is always between 0 and 65535.
        return in[offset] & 0xff | (in[offset + 1] & 0xff) << 8;

    }
}
