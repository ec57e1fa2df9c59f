/*
 * Modal dialog that shows one packet's bytes as text over the same gradient background as the main
 * window. The constructor builds and packs the components, sets the icons, centres the dialog, and
 * fills a wrapping text area with the node's data. The Close button disposes the dialog.
 */
package ui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import ui.packets.PacketNode;

public class PacketDetailsDialog extends JDialog {
	public PacketDetailsDialog(PacketNode node) {
		super();
		this.setContentPane(new GradientRectPanel());
		initComponents();
		this.setIconImages(getApplicationIconImages());
		// Called after initComponents has packed the dialog, so its real size is used for
		// centring.
		centreDialogPosition();

		// The bytes are decoded with the platform's default charset; byte sequences that are
		// invalid in that charset appear as replacement characters.
		jTextArea1.append(new String(node.getData()));

	}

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
	 * 
	 * This method will try to centre the dialog on the screen.
	 */
	public void centreDialogPosition() {
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension screenSize = tk.getScreenSize();
		Dimension s = tk.getScreenSize();
		// Example: a 1080-pixel-high screen and a 450-pixel-high dialog give y = 540 - 225 = 315.
		// A negative result is clamped to 0 below.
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

	private void initComponents() {

		jScrollPane1 = new JScrollPane();
		jTextArea1 = new JTextArea();
		jButton1 = new JButton();

		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle("Packet Details");
		// Modal, so showing the dialog blocks input to other windows until it is closed.
		setModal(true);
		setResizable(false);

		getContentPane().setLayout(new GridBagLayout());

		// Fixes the visible text area at 600 by 400 pixels; because the dialog is not resizable,
		// this sets the dialog's size after pack.
		jScrollPane1.setPreferredSize(new Dimension(600, 400));

		jTextArea1.setColumns(20);
		// Long lines wrap at the edge, so text without line breaks needs only vertical scrolling.
		jTextArea1.setLineWrap(true);
		jTextArea1.setRows(5);
		jScrollPane1.setViewportView(jTextArea1);

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		getContentPane().add(jScrollPane1, gridBagConstraints);

		jButton1.setText("Close");
		jButton1.setOpaque(false);
		jButton1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButton1ActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		getContentPane().add(jButton1, gridBagConstraints);

		pack();
	}

	/**
	 * Disposes the dialog, which ends the modal block.
	 */
	private void jButton1ActionPerformed(ActionEvent evt) {
		dispose();
	}

	// Variables declaration - do not modify
	private JButton jButton1;
	private JScrollPane jScrollPane1;
	private JTextArea jTextArea1;
	// End of variables declaration

}
