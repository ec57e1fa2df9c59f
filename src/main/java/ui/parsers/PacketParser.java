package ui.parsers;

import java.util.Vector;

import ui.packets.SniffedPacket;

public abstract class PacketParser {
	public abstract Vector getDisplay(SniffedPacket p);
	
	public abstract Vector getShownPacket(SniffedPacket p);
	
	//parsers tree list and shown packet display
	public static PacketParser parse(SniffedPacket p) {
		
		// Checks run in order, so a trace prefix wins over a SIP marker; anything unmatched falls
		// back to the Welvotor parser.
		String s = new String(p.getData());
		
		if(s.startsWith("TSTRC ")){
			return new TraceLogParser();
		}
		if(s.startsWith("TSCPL ")){
			return new CallpTraceParser();
		}
		if(s.contains("SIP/2.0/UDP")){
			return new SipPacketParser();
		}
	 
		
		return new WelvotorPacketParser();
	}
}
