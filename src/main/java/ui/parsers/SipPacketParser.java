/*
 * Labels SIP packets by source address, by the method taken from the first word of the first line,
 * and by the To and From header lines. The detail view puts the address first, then each
 * CRLF-separated line.
 */
package ui.parsers;

import java.util.HashMap;
import java.util.Vector;

import ui.packets.SniffedPacket;

public class SipPacketParser extends PacketParser {

	public Vector getDisplay(SniffedPacket p) {
		byte[] data = p.getData();
		Vector v = new Vector();
		
		HashMap<String, String> map = new HashMap<String, String>();
		String packetData = new String(data);
		String[] tmp = packetData.split("\r\n");
		String method = tmp[0].split(" ")[0];

		String to = "";
		String from = "";
		
		// A later matching line overwrites an earlier one, so the last To: and From: lines are
		// kept; because of the else-if, a line containing both counts only as To.
		for(String s : tmp){
			if(s.contains("To:")){
				to = s;
			}else if(s.contains("From:")){
				from = s;
			}
		}
		
		v.add(p.getIpPort() + " - ");
		v.add("Method: " + method + "->");
		v.add(to);
		v.add(from); 


		return v;
	}

	public Vector getShownPacket(SniffedPacket p) {
		byte[] data = p.getData();
		Vector v = new Vector();
		v.add(p.getIpPort() + " - ");
			String packetData = new String(data);
			String[] split = packetData.split("\r\n");
			for (int i=0; i < split.length; i++){
				v.add(split[i]);
			}
			

		


		return v;
	}

}
