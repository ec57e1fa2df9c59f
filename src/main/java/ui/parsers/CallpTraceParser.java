/*
 * Parses call-processing trace packets that start with a six-character prefix. The list label
 * drops that prefix and the first three colon-separated fields, while the detail view shows the
 * whole payload split into CRLF lines.
 */
package ui.parsers;

import java.util.Vector;

import ui.packets.SniffedPacket;

public class CallpTraceParser extends PacketParser {
    public CallpTraceParser() {
    }

    public Vector getDisplay(SniffedPacket p) {
        byte[] data = p.getData();
        Vector v = new Vector();
        String packetData = new String(data);
        try {
            packetData = packetData.substring(new String("TSCPL ").length(), packetData.length());
            String[] tmp = packetData.split(":");

            packetData = "";
            // Fields from index three on are joined again with colons, so colons inside the
            // message survive; e.g. a:b:c:hello:world after the prefix becomes hello:world.
            for(int i = 3; i < tmp.length; ++i) {
                if(packetData.length() == 0) {
                    packetData = packetData + tmp[i];
                } else {
                    packetData = packetData + ":" + tmp[i];
                }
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
            String[] split = packetData.split("\r\n");
            for (int i=0; i < split.length; i++)
            v.add(split[i]);
        return v;
    }
}
