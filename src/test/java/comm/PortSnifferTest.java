/*
 * PortSniffer runs on its own thread and reports to a PortSnifferUI. The anonymous UI here puts
 * each datagram on a blocking queue as "text@senderPort" and each failure as its exception; the
 * tests poll that queue with timeouts. One test checks that datagrams arrive and that kill ends
 * the thread. The other holds the port first and expects a SocketException and a finished thread.
 */
package comm;

import static org.junit.jupiter.api.Assertions.*;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import ui.PortSnifferUI;

class PortSnifferTest {

	static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

	final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

	final PortSnifferUI ui = new PortSnifferUI() {
		public void notifyData(byte[] str, InetAddress addr, int port) {
			events.add(new String(str) + "@" + port);
		}

		public void notifyFailure(Exception e) {
			events.add(e);
		}
	};

	/**
	 * Binding port 0 lets the system pick a free port, which is closed again before use; another
	 * socket could take it in between.
	 */
	static int freePort() throws Exception {
		try (DatagramSocket s = new DatagramSocket(0, LOOPBACK)) {
			return s.getLocalPort();
		}
	}

	@Test
	void datagramsReachTheUiUntilKilled() throws Exception {
		int port = freePort();
		PortSniffer ps = new PortSniffer(LOOPBACK, ui, port);
		Thread t = new Thread(ps);
		t.start();
		try (DatagramSocket sender = new DatagramSocket(0, LOOPBACK)) {
			Object got = null;
			// UDP drops datagrams sent before the sniffer has bound, so "one" is resent every 100
			// ms, up to 50 times (about 5 s).
			for (int i = 0; i < 50 && got == null; i++) { // until the sniffer has bound
				sender.send(new DatagramPacket("one".getBytes(), 3, LOOPBACK, port));
				got = events.poll(100, TimeUnit.MILLISECONDS);
			}
			assertEquals("one@" + sender.getLocalPort(), got);
			// Removes extra copies of "one" that arrived from the earlier resends.
			events.clear();
			sender.send(new DatagramPacket("two!".getBytes(), 4, LOOPBACK, port));
			assertEquals("two!@" + sender.getLocalPort(), events.poll(5, TimeUnit.SECONDS));
		}
		ps.kill();
		// The join is bounded, so a sniffer that ignores kill fails the next assertion instead of
		// hanging the test.
		t.join(5000);
		assertFalse(t.isAlive());
	}

	@Test
	void portInUseIsReportedAsFailure() throws Exception {
		try (DatagramSocket holder = new DatagramSocket(0, LOOPBACK)) {
			Thread t = new Thread(new PortSniffer(LOOPBACK, ui, holder.getLocalPort()));
			t.start();
			t.join(5000);
			assertInstanceOf(SocketException.class, events.poll(5, TimeUnit.SECONDS));
			assertFalse(t.isAlive());
		}
	}
}
