/*
 * Fallback parser for packets no other parser matches. The label is the first three CRLF-separated
 * lines.
 */
package ui.parsers;

import java.util.Vector;

import ui.packets.SniffedPacket;

public class WelvotorPacketParser extends PacketParser {
	public WelvotorPacketParser() {
	}

	public Vector getDisplay(SniffedPacket p) {
		byte[] data = p.getData();
		Vector v = new Vector();
		try {
			String packetData = new String(data);
			String[] tmp = packetData.split("\r\n");
			v.add(tmp[0]);
			v.add(tmp[1]);
			v.add(tmp[2]);
		} catch (Exception e) {
			v.add(new String(data));
		}
		return v;
	}

	public Vector getShownPacket(SniffedPacket p) {
		byte[] data = p.getData();
		Vector v = new Vector();
			String packetData = new String(data);
			// split drops trailing empty strings, so blank lines at the end are not listed.
			String[] split = packetData.split("\r\n");
			for (int i=0; i < split.length; i++){
				v.add(split[i]);
			}
			

		


		return v;
	}
}
