package ui.packets;

import java.net.InetAddress;

//Class definition for packet object

public class SniffedPacket {
	//packet buffer
	private byte[] data;
	
	//port of the packet
	private int port;
	
	//IP address of the packet
	private InetAddress ip;
	
	public SniffedPacket(byte[] data, InetAddress ip, int port) {
		super();
		this.data = data;
		this.port = port;
		this.ip = ip;
	}
	
	//returns the packet buffer
	public byte[] getData() {
		return data;
	}
	
	//returns the IP address
	public InetAddress getIp() {
		return ip;
	}
	
	//returns the port
	public int getPort() {
		return port;
	}
	
	/**
	 * Formats as host:port; getHostName may trigger a reverse DNS lookup, so each call can block.
	 */
	public String getIpPort() {
		return new String(ip.getHostName() + ":" + port);
	}
}
