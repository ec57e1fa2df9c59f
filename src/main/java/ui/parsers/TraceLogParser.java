/*
 * Parses trace log packets the same way as call-processing traces, but under a different
 * six-character prefix. It also strips one trailing NUL character from the label text.
 */
package ui.parsers;

import java.util.Vector;

import ui.packets.SniffedPacket;

public class TraceLogParser extends PacketParser {
    public TraceLogParser() {
    }

    public Vector getDisplay(SniffedPacket p) {
        byte[] data = p.getData();
        Vector v = new Vector();
        String packetData = new String(data);
        try {
            packetData = packetData.substring(new String("TSTRC ").length(), packetData.length());
            String[] tmp = packetData.split(":");

            packetData = "";
            // Fields from index three on are joined again with colons; e.g. x:y:z:msg:1 after the
            // prefix gives msg:1.
            for(int i = 3; i < tmp.length; ++i) {
                if(packetData.length() == 0) {
                    packetData = packetData + tmp[i];
                } else {
                    packetData = packetData + ":" + tmp[i];
                }
            }

            // With fewer than four fields the joined text is empty, so charAt(-1) throws and the
            // catch adds that empty string as the label.
            if(packetData.charAt(packetData.length() - 1) == '\0') {
                packetData = packetData.substring(0, packetData.length() - 1);
            }

            v.add(packetData);
        } catch(Exception e) {
            v.add(packetData);
        }
        return v;
    }

    public Vector getShownPacket(SniffedPacket p) {
        byte[] data = p.getData();
        Vector v = new Vector();

        String packetData = new String(data);
        // The detail view keeps the prefix and shows one entry per CRLF-separated line.
        String[] split = packetData.split("\r\n");
        for (int i=0; i < split.length; i++)
        v.add(split[i]);
    return v;
    
    }
}
