/*
 * Main window of a UDP capture tool. The user picks a local IPv4 address and a port, presses Start
 * or Enter, and chooses a file; a PortSniffer then runs on its own thread and calls back into this
 * frame. notifyData appends each payload to the file and counts it, and notifyFailure shows
 * errors. Stop, or closing the window, kills the sniffer, and Stop also closes the file. The
 * fields ps, portThread, out and packets hold the state of the current capture between these
 * handlers.
 */
package ui;

import com.welvotor.ui.component.filter.LimitedValueNumberTextComponentFilter;

import comm.PortSniffer;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ui.packets.PacketNode;

public class MainDialog extends JFrame implements PortSnifferUI {

	/**
	 * Thread running the current sniffer; replaced on each start.
	 */
	Thread portThread;
	InetAddress nic;
	/**
	 * Current sniffer, or null when idle; Stop and window closing use it to kill the receive loop.
	 */
	PortSniffer ps;
	ArrayList<PacketNode> list;
	Object selected = null;
	long lastClickTime = 0;
	static final long clickDifference = 500;
	/**
	 * Capture file stream; opened by start and closed and cleared by Stop.
	 */
	OutputStream out;
	/**
	 * Number of payloads written since the last start; shown in packetLabel.
	 */
	int packets;

	public MainDialog() {
		super();
		portThread = null;
		packets = 0;
		this.setContentPane(new GradientRectPanel());
		initComponents();
		this.setIconImages(getApplicationIconImages());

		// 0xffff is 65535, the largest UDP port number, so the filter is given the full range of
		// port numbers.
		new LimitedValueNumberTextComponentFilter(0, 0xffff).applyFilter(portField);

		portField.setText("9395");

		try {
			for (Enumeration<NetworkInterface> list = NetworkInterface
					.getNetworkInterfaces(); list.hasMoreElements();) {
				NetworkInterface interf = list.nextElement();
				if (interf != null) {
					String add = null;
					for (Enumeration<InetAddress> addressenum = interf
							.getInetAddresses(); addressenum.hasMoreElements();) {
						InetAddress address = addressenum.nextElement();
						add = new String(address.getHostAddress());
						// only non-loopback IPv4 addresses
						if (add != null && add.compareTo("127.0.0.1") != 0
								&& add.compareTo("0.0.0.0") != 0)
							if (add.split("\\.").length == 4)
								intefaces.addItem(add);
					}

				}
			}
		} catch (SocketException e) {
			// If the interfaces cannot be listed, the combo box stays empty and the error goes
			// only to standard error.
			e.printStackTrace();
		}
		// Called last, after initComponents has packed the frame, so getWidth and getHeight hold
		// the real size.
		centreDialogPosition();
	}

	/**
	 * 
	 * This method will try to centre the dialog on the screen.
	 */
	public void centreDialogPosition() {
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension screenSize = tk.getScreenSize();
		Dimension s = tk.getScreenSize();
		// Example: a 1920-pixel-wide screen and a 300-pixel-wide frame give x = 960 - 150 = 810. A
		// negative result, when the frame is larger than the screen, is clamped to 0 below so the
		// frame's corner stays on screen.
		double x = s.getWidth() / 2 - this.getWidth() / 2;
		double y = s.getHeight() / 2 - this.getHeight() / 2;

		if (x > 0)
			x = x;
		else
			x = 0;

		if (y > 0)
			y = y;
		else
			y = 0;

		this.setLocation((int) x, (int) y);
	}

	/**
	 * Loads the 16, 24, 32 and 48 pixel icons from the classpath so that the platform can choose a
	 * size for each place it shows the window icon.
	 */
	private List<Image> getApplicationIconImages() {
		List<Image> imageList = new Vector<Image>();
		imageList.add(new ImageIcon(this.getClass().getResource(
				"/ImageResources/icons/ts16.png")).getImage());
		imageList.add(new ImageIcon(this.getClass().getResource(
				"/ImageResources/icons/ts24.png")).getImage());
		imageList.add(new ImageIcon(this.getClass().getResource(
				"/ImageResources/icons/ts32.png")).getImage());
		imageList.add(new ImageIcon(this.getClass().getResource(
				"/ImageResources/icons/ts48.png")).getImage());
		return imageList;
	}

	/**
	 * Builds the form: the interface and port rows in one panel, the Start and Stop buttons
	 * stacked beside them, and a status row with the packet count below. It then packs the frame
	 * to its preferred size.
	 */
	private void initComponents() {

		ControlPanel = new JPanel();
		jPanel1 = new JPanel();
		portField = new JTextField();
		portLabel = new JLabel();
		intefaces = new JComboBox();
		intefacesLabel = new JLabel();
		jPanel2 = new JPanel();
		stopButton = new JButton();
		startButton = new JButton();
		statusPanel = new JPanel();
		statusText = new JLabel();
		jLabel1 = new JLabel();
		packetLabel = new JLabel();

		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setTitle("UDP Port Sniffer");
		setResizable(false);
		// Closing the window goes through formWindowClosing, so a running sniffer is killed before
		// the frame is disposed.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				formWindowClosing(evt);
			}
		});

		getContentPane().setLayout(new GridBagLayout());

		ControlPanel.setOpaque(false);
		ControlPanel.setLayout(new GridBagLayout());

		jPanel1.setOpaque(false);
		jPanel1.setPreferredSize(new Dimension(200, 75));
		jPanel1.setLayout(new GridBagLayout());

		portField.setColumns(6);
		portField.setText("9395");
		// Pressing Enter in the port field starts a capture just as the Start button does.
		portField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				portFieldActionPerformed(evt);
			}
		});

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		jPanel1.add(portField, gridBagConstraints);

		portLabel.setText("Port:\n");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		jPanel1.add(portLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		jPanel1.add(intefaces, gridBagConstraints);

		intefacesLabel.setText("Interface");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		jPanel1.add(intefacesLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		ControlPanel.add(jPanel1, gridBagConstraints);

		jPanel2.setOpaque(false);
		jPanel2.setLayout(new GridBagLayout());

		stopButton.setText("Stop");
		// Stop starts disabled. The start, stop and failure handlers always set the two buttons
		// opposite to each other, so exactly one of them is enabled.
		stopButton.setEnabled(false);
		stopButton.setOpaque(false);
		stopButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				stopButtonActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		jPanel2.add(stopButton, gridBagConstraints);

		startButton.setText("Start");
		startButton.setOpaque(false);
		startButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				startButtonActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		jPanel2.add(startButton, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		ControlPanel.add(jPanel2, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		getContentPane().add(ControlPanel, gridBagConstraints);

		statusPanel.setOpaque(false);
		statusPanel.setLayout(new GridBagLayout());

		statusText.setText("idle");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		statusPanel.add(statusText, gridBagConstraints);

		jLabel1.setText("Status:");

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		statusPanel.add(jLabel1, gridBagConstraints);

		// Shows the packets count; notifyData updates it for each payload written.
		packetLabel.setText("0");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		statusPanel.add(packetLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		getContentPane().add(statusPanel, gridBagConstraints);

		pack();
	}

	/**
	 * Kills any running sniffer so its thread leaves the receive loop, then disposes the frame.
	 */
	private void formWindowClosing(WindowEvent evt) {

		if (ps != null)
			ps.kill();
		this.dispose();
	}

	/**
	 * Returns to idle: kills the sniffer, unlocks the inputs, and resets the title and status. It
	 * then closes the capture file; closing the buffered stream writes any bytes still held in its
	 * buffer.
	 */
	private void stopButtonActionPerformed(ActionEvent evt) {

		if (ps != null)
			ps.kill();

		this.startButton.setEnabled(true);
		this.stopButton.setEnabled(false);
		this.portField.setEnabled(true);
		intefaces.setEnabled(true);
		this.setTitle("UDP Port Sniffer");

		this.statusText.setText("Idle");

		// Cleared so that a later Stop or window close does not kill the same sniffer again.
		ps = null;

		if (out != null) {
			try {
				this.out.close();
			} catch (Exception e) {
			}
			// out is cleared even if close threw an exception; that exception is ignored.
			out = null;
		}
	}

	/**
	 * Starts a capture. It asks for a file and opens it, locks the inputs, resolves the chosen
	 * address, and starts a PortSniffer for the typed port on a new thread.
	 */
	private void startButtonActionPerformed(ActionEvent evt) {
		JFileChooser fc = new JFileChooser();
		// 0 is JFileChooser.APPROVE_OPTION, so cancelling or closing the chooser does nothing.
		if (fc.showSaveDialog(this) == 0) {
			if (fc != null && fc.getSelectedFile() != null) {
				try {
					// FileOutputStream truncates an existing file, so each capture starts the
					// chosen file empty.
					this.out = new BufferedOutputStream(new FileOutputStream(
							fc.getSelectedFile()));
					this.startButton.setEnabled(false);
					this.stopButton.setEnabled(true);
					this.portField.setEnabled(false);
					intefaces.setEnabled(false);

					try {
						nic = InetAddress.getByName((String) intefaces
								.getSelectedItem());
						// Integer.parseInt throws NumberFormatException for an empty or
						// non-numeric field. The outer catch passes it to notifyFailure, which
						// unlocks the inputs again.
						ps = new PortSniffer(nic, this,
								Integer.parseInt(portField.getText()));

						portThread = new Thread(ps);

						this.setTitle("UDP Port Sniffer - Port "
								+ portField.getText());
						this.statusText.setText("Running on Port "
								+ portField.getText());
						portThread.start();

						// The count is reset for each new capture.
						packets = 0;
						this.packetLabel.setText("0");

					} catch (UnknownHostException e) {
						notifyFailure(e);
					}

				} catch (Exception e) {
					// Any failure opening the file or starting the sniffer is shown in the status
					// line through notifyFailure.
					notifyFailure(e);
				}
			}
		}
	}

	private void portFieldActionPerformed(ActionEvent evt) {
		startButtonActionPerformed(evt);

	}

	/**
	 * Called from the sniffer's thread for each datagram. It appends only the payload bytes to the
	 * capture file, with no separator, so payloads lie back to back. Example: payloads of 10 and
	 * 20 bytes add 30 bytes to the file and raise the count to 2.
	 */
	public void notifyData(byte[] str, InetAddress addr, int port) {
		try {
			out.write(str);
			packets++;
			this.packetLabel.setText("" + packets);
		} catch (IOException e) {
			// A write failure is reported like any other failure, and the next datagram is still
			// passed here.
			notifyFailure(e);
		}
	}

	/**
	 * Called for bind and receive errors from the sniffer, for write errors, and for start errors.
	 * It restores the idle layout of the controls and shows the exception's message. It neither
	 * kills ps nor closes out.
	 */
	public void notifyFailure(Exception e) {
		startButton.setEnabled(true);
		this.stopButton.setEnabled(false);
		this.portField.setEnabled(true);
		intefaces.setEnabled(true);
		this.setTitle("UDP Port Sniffer");
		this.statusText.setText("Error - " + e.getMessage());
	}

	// Variables declaration - do not modify
	private JPanel ControlPanel;
	/**
	 * Holds the addresses as strings; the selected one is resolved with InetAddress.getByName when
	 * a capture starts.
	 */
	private JComboBox intefaces;
	private JLabel intefacesLabel;
	private JLabel jLabel1;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JLabel packetLabel;
	/**
	 * Its text is parsed as the port when a capture starts, and it is disabled while a capture
	 * runs.
	 */
	private JTextField portField;
	private JLabel portLabel;
	private JButton startButton;
	private JPanel statusPanel;
	private JLabel statusText;
	private JButton stopButton;

	// End of variables declaration

}
