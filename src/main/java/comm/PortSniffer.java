/*
 * Receives UDP datagrams on one local address and port, on a thread of its own, and passes each
 * payload with its sender's address and port to a PortSnifferUI. run binds the socket and loops
 * until kill clears the running flag and closes the socket. Closing the socket unblocks receive,
 * so the loop ends at its next check.
 */
package comm;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;

import ui.PortSnifferUI;

public class PortSniffer implements Runnable {

	PortSnifferUI ui;
	int port;
	InetAddress nic;
	private boolean running;
	private DatagramSocket socket;

	public PortSniffer(InetAddress nic, PortSnifferUI ui, int port) {
		this.ui = ui;
		this.port = port;
		this.nic = nic;
	}

	public void kill() {
		this.running = false;
		socket.close();
	}

	public void run() {

		socket = null;
		this.running = true;
		try {
			InetSocketAddress insocket = new InetSocketAddress(nic, port);

			// The socket is created unbound so that the broadcast and reuse-address options can be
			// set before bind.
			socket = new DatagramSocket(null);
			socket.setBroadcast(true);
			socket.setReuseAddress(true);

			socket.bind(insocket);

		} catch (SocketException e) {
			// A bind failure is reported once and the thread ends without entering the loop.
			ui.notifyFailure(e);
			return;
		}

		while (running) {
			byte[] buffer = new byte[8192];
			DatagramPacket data = new DatagramPacket(buffer, 8192);
			try {
				socket.receive(data);

				// Only the received length is copied, so the callback gets exactly the datagram's
				// bytes and not the full 8192-byte buffer.
				byte payload[] = new byte[data.getLength()];

				System.arraycopy(data.getData(), 0, payload, 0, data.getLength());

				ui.notifyData(payload, data.getAddress(), data.getPort());
			} catch (SocketException e) {
				// socket closed by kill()
			} catch (IOException e) {
				ui.notifyFailure(e);
			}

		}

	}

}
