/*
 * Shows a modal dialog listing the serial ports that RXTX enumerates, and maps the user's pick
 * back to its port identifier. The constructor fills two parallel vectors in one pass, identifiers
 * in ports and their names in the list model, so list index i always belongs to ports.get(i). OK
 * only hides the dialog, so the caller reads getSelectedIdentifier after setVisible(true) returns
 * and disposes the dialog afterwards.
 */
package lorritia;

import gnu.io.CommPortIdentifier;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Lists the serial ports that RXTX reports. The dialog is modal, so setVisible(true) returns once
 * the user has chosen a port and pressed the button.
 */
public class PortChooser extends JDialog {

	private static final long serialVersionUID = 1L;
	protected Vector<CommPortIdentifier> ports;
	protected JList<String> portsList;

	PortChooser(JFrame parent) {
		super(parent, "Choose port", true);

		ports = new Vector<CommPortIdentifier>();
		Vector<String> names = new Vector<String>();

		Enumeration<?> identifiers = CommPortIdentifier.getPortIdentifiers();
		while (identifiers.hasMoreElements())
		{
			CommPortIdentifier id = (CommPortIdentifier)identifiers.nextElement();
			// Ports of other types are skipped, and are skipped in both vectors so their indexes
			// stay aligned.
			if (id.getPortType() == CommPortIdentifier.PORT_SERIAL)
			{
				ports.add(id);
				names.add(id.getName());
			}
		}

		Container cp = getContentPane();
		cp.setLayout(new BorderLayout(10, 10));
		cp.setBackground(Color.WHITE);

		cp.add("North", new JLabel("   Serial port of the HER040:"));

		portsList = new JList<String>(names);
		// The first port is chosen until the user picks another.
		portsList.setSelectedIndex(0);
		cp.add("Center", portsList);

		JButton okButton;
		cp.add("South", okButton = new JButton("OK"));

		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Hiding rather than disposing keeps portsList and its selection readable after
				// the modal call returns.
				setVisible(false);
			}
		});

		pack();
		// pack must come first so the dialog has its final size when it is centred; with a null
		// parent, as in the tests, Swing centres it on the screen.
		setLocationRelativeTo(parent);
	}

	/**
	 * The identifier of the port selected in the list, or null when there is none.
	 */
	public CommPortIdentifier getSelectedIdentifier() {
		// With no serial port the list is empty, so selecting index 0 selects nothing and this
		// gives -1. The list allows multiple selection by default, and this takes the lowest
		// selected index.
		int i = portsList.getSelectedIndex();
		return i < 0 ? null : ports.get(i);
	}
}
