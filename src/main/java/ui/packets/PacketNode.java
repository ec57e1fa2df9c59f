/*
 * Wraps a captured packet with the parser picked for it and gives it a one-line label. The
 * constructor asks the parser for its display vector and flattens it into one space-joined string,
 * so the label is fixed at construction. getData and writePacket pass the raw bytes through
 * unchanged.
 */
package ui.packets;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Vector;

import ui.parsers.PacketParser;

public class PacketNode {
	SniffedPacket packet;
	PacketParser parser;
	String name;
	
	public PacketNode(SniffedPacket p, PacketParser parser) {
		packet = p;
		this.parser = parser;
		name = getDisplayName();
	}

    public String toString() {
    	return name;
    }
    
    public byte[] getData() {
    	return packet.getData();
    }
    
    public String getDisplayName() {
    	Vector v = parser.getDisplay(packet);
    	
    	
    	return recursiveGetName(null, v.iterator());
    
    }
    
    /**
     * Walks the iterator, adding each String after a single space and descending into nested
     * Vectors. Other element types are skipped, and null comes back when no string is found, as
     * for an empty display vector.
     */
    public String recursiveGetName(String s, Iterator i) {
    	while(i.hasNext()) {
    		Object o = i.next();
    		if(o instanceof String) {
    			if (s == null) {
    				s = (String)o;
    			} else {
    				s = s + " " + (String)o;
    			}	
    		} else if (o instanceof Vector) {
    			if (s == null) {
    				s = recursiveGetName(s, ((Vector)o).iterator());
    			} else {
    				s = s + " " + recursiveGetName(s, ((Vector)o).iterator());
    			}	
    		}
    	}
    	return s;
    	
    }

	public void writePacket(OutputStream ouput) throws IOException {
		ouput.write(getData());
		
	}
    
}
