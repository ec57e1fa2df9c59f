/*
 * PacketParser.parse picks a parser class from a packet's text. Each test builds a packet from
 * loopback port 5060 and checks three things: the chosen class, the short display lines and the
 * full shown lines. SIP packets show their method and addresses, the two trace kinds drop their
 * prefixes, and unit packets split on CRLF.
 */
package ui.parsers;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetAddress;
import java.util.List;

import org.junit.jupiter.api.Test;

import ui.packets.PacketNode;
import ui.packets.SniffedPacket;

class PacketParserTest {

	/**
	 * The fixed port 5060 only shows up through getIpPort.
	 */
	static SniffedPacket packet(String text) {
		return new SniffedPacket(text.getBytes(), InetAddress.getLoopbackAddress(), 5060);
	}

	@Test
	void sipMessage() {
		SniffedPacket p = packet("INVITE sip:200@unit SIP/2.0\r\nVia: SIP/2.0/UDP 127.0.0.1:5060\r\n"
				+ "From: <sip:100@unit>\r\nTo: <sip:200@unit>\r\n\r\n");
		PacketParser parser = PacketParser.parse(p);
		assertInstanceOf(SipPacketParser.class, parser);
		String ipPort = p.getIpPort() + " - ";
		// The display puts To before From, the reverse of the packet order, and drops Via.
		assertEquals(List.of(ipPort, "Method: INVITE->", "To: <sip:200@unit>", "From: <sip:100@unit>"),
				parser.getDisplay(p));
		assertEquals(List.of(ipPort, "INVITE sip:200@unit SIP/2.0", "Via: SIP/2.0/UDP 127.0.0.1:5060",
				"From: <sip:100@unit>", "To: <sip:200@unit>"), parser.getShownPacket(p));
		// The node joins the display entries with single spaces, so "ipPort - " followed by "
		// Method..." gives two spaces in a row.
		assertEquals(ipPort + " Method: INVITE-> To: <sip:200@unit> From: <sip:100@unit>",
				new PacketNode(p, parser).toString());
	}

	@Test
	void traceLine() {
		SniffedPacket p = packet("TSTRC 12:00:01:trunk 1: seized\0");
		PacketParser parser = PacketParser.parse(p);
		assertInstanceOf(TraceLogParser.class, parser);
		// The display keeps only the text after the third colon ("12", "00", "01") and drops the
		// trailing NUL; the shown line keeps it.
		assertEquals(List.of("trunk 1: seized"), parser.getDisplay(p));
		assertEquals(List.of("TSTRC 12:00:01:trunk 1: seized\0"), parser.getShownPacket(p));
	}

	@Test
	void callProcessingTrace() {
		SniffedPacket p = packet("TSCPL 7:ext:100:ringing:200\r\nsecond");
		PacketParser parser = PacketParser.parse(p);
		assertInstanceOf(CallpTraceParser.class, parser);
		// After the third colon (following "7", "ext", "100") the display keeps the remainder,
		// CRLF included; the shown lines split it at the CRLF.
		assertEquals(List.of("ringing:200\r\nsecond"), parser.getDisplay(p));
		assertEquals(List.of("TSCPL 7:ext:100:ringing:200", "second"), parser.getShownPacket(p));
	}

	@Test
	void unitPacket() {
		SniffedPacket p = packet("GET\r\n/system/extensions\r\n100\r\nname=Front desk");
		PacketParser parser = PacketParser.parse(p);
		assertInstanceOf(WelvotorPacketParser.class, parser);
		// The display holds the first three CRLF-separated lines and the shown packet holds all
		// four.
		assertEquals(List.of("GET", "/system/extensions", "100"), parser.getDisplay(p));
		assertEquals(List.of("GET", "/system/extensions", "100", "name=Front desk"), parser.getShownPacket(p));
	}
}
