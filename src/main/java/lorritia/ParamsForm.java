/*
 * Builds a window with one text field per device parameter, fills the fields by querying the
 * device and writes them back when Save is pressed. populate first makes sure the device echoes an
 * "at+i" probe, using a +++ escape between retries and giving up after a fixed count. It then
 * reads each parameter with a query command. saveParams sends each field back with an assignment,
 * and the fields are read again after every save, so the form shows what the device then holds.
 * All traffic goes through the os and is streams that Main passes in.
 */
package lorritia;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class ParamsForm extends JFrame {

	private static final long serialVersionUID = -5057639524352798349L;
	/**
	 * Holds the text fields, indexed the same way as Main.paramsToFetch.
	 */
	protected Vector<JTextField> paramsValues;
	protected Vector<String> paramsNames;

	/**
	 * The order is required: makeGUI must create the fields before populate writes to them, and
	 * the window is shown only after the first read, whether or not that read succeeded.
	 */
	ParamsForm(JFrame parent, PrintStream os, BufferedReader is) {

	    this.setTitle("HER040 Configuration Utility v1.2");

		this.os = os;
		this.is = is;

		paramsValues = new Vector<JTextField>();
		// setSize pads the vector with nulls, so set(i, ...) in makeGUI has a slot to replace
		// instead of throwing.
		paramsValues.setSize(Main.paramsToFetch.length);
		paramsNames = new Vector<String>();
		paramsNames.setSize(Main.paramsToFetch.length);

		makeGUI();

                try
                {
                    populate();
                }
                catch (IOException e)
                {
                    System.out.println("Error fetching parameters");
                }

		finishGUI();
	}

	protected void makeGUI() {
		Container cp = getContentPane();
		cp.setLayout(new BorderLayout(10, 10));

		cp.setBackground(Color.WHITE);

		/* Icon */
		ImageIcon icon = new ImageIcon(getClass().getResource("logo.gif"),
				"Sample Modems Ltd");
		JLabel labelIcon = new JLabel(icon);
		cp.add("North", labelIcon);

		/* Params area */

		JPanel westPanel = new JPanel();
		cp.add("West", westPanel);

		westPanel.setBackground(Color.WHITE);
		// Zero rows with two columns lets the grid grow by one row for each label and field pair,
		// in the order they are added.
		westPanel.setLayout(new GridLayout(0, 2, PAD, PAD));

		for (int i = 0; i < Main.paramsToFetch.length; i++)
		{
			JLabel parameterDescription = new JLabel("   " + Main.paramsDescription[i] + ":", JTextField.LEFT);
			parameterDescription.setForeground(Color.LIGHT_GRAY);
			westPanel.add(parameterDescription);

			paramsValues.set(i, new JTextField(""));
			westPanel.add(paramsValues.get(i));
		}
        
		westPanel.add(new JLabel("Format for port forwarding:"));
		westPanel.add(new JLabel("[WAN port],[LAN IP]:[LAN port]"));

		

		/* Buttons */

		JPanel buttonsPanel = new JPanel();
		cp.add("South", buttonsPanel);

                buttonsPanel.setLayout(new GridLayout(0, 2, PAD, PAD));
		buttonsPanel.setBackground(Color.WHITE);

		JButton saveButton;
		buttonsPanel.add("East",saveButton = new JButton("Save"));

		JButton cancelButton;
		buttonsPanel.add("West",cancelButton = new JButton("Quit"));

		// The close control is disabled in finishGUI, so the user ends the program with this
		// button.
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
				System.exit(0);
			}
		});

		// A failed save is only printed. The read-back still runs, so the fields show the device's
		// current values either way.
		saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try
                                {
                                    saveParams();
                                }
                                catch (IOException ex)
                                {
                                    System.out.println("Error saving parameters.");
                                }

                                try
                                {
                                    populate();
                                }
                                catch (IOException ex)
                                {
                                    System.out.println("Error fetching parameters");
                                }
			}
		});

		
	}

	protected void populate() throws IOException
	{
                IOFunctions.flush(is);

                IOFunctions.send("at+i",os,is);

                // The probe counts as answered when the line read back contains the command text.
                // If the lower-case form is not echoed, the upper-case form is tried once.
                Boolean connected = IOFunctions.expect("at+i",is);

                if (!connected)
                {
                    IOFunctions.send("AT+I",os,is);

                    connected = IOFunctions.expect("AT+I",is);
                }
              
                IOFunctions.flush(is);

                int numberOfTries = 0;
                
                // Each retry waits a second, sends +++ with no line ending, waits again and then
                // probes. The count check runs after each probe using the value before the
                // increment, so the 12th pass through this loop ends the program.
                while (!connected)
                {
                    try
                    {
                        Thread.sleep(1000);
                        IOFunctions.sendRaw("+++",os,is);
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException ex)
                    {
                        
                    }

                    IOFunctions.flush(is);

                    IOFunctions.send("at+i",os,is);

                    connected = IOFunctions.expect("at+i",is);

                    IOFunctions.flush(is);

                    if (numberOfTries++ > 10)
                    {
                        JOptionPane.showMessageDialog(null, "Error establishing connection. Please make sure your HER010 is un configuration mode (at+hplugin=0), reboot the modem and retry."); 
                        System.exit(0);
                    }
                }

		for (int i = 0; i < Main.paramsToFetch.length; i++)
		{

                        Boolean gotIt = false;

                        // The same parameter is queried again until "I/OK" follows the value line,
                        // or until the value line is an error, which is then shown as
                        // unsupported.
                        while (!gotIt)
                        {
                            // Pending input is discarded before each query, so the lines that
                            // follow belong to this query.
                            IOFunctions.flush(is);

                            IOFunctions.send("AT+i" + Main.paramsToFetch[i] + "?", os, is);
                            // The first line is taken as the echo of the query, and the line after
                            // it as the value.
                            IOFunctions.expect("AT+i" + Main.paramsToFetch[i] + "?", is);

                            paramsValues.get(i).setText(IOFunctions.fetch(is));

                            if (Main.paramsToFetch[i].equals("MACA"))
                                paramsValues.get(i).setEditable(false);

                            /* Get response: AT+I<param>=<value> <CrLf> "I/OK" */
                            gotIt = IOFunctions.expect("I/OK",is) || paramsValues.get(i).getText().startsWith("I/ERROR");

                            // The error text is replaced with a fixed message that saveParams
                            // recognises and skips.
                            if (paramsValues.get(i).getText().startsWith("I/ERROR"))
                                paramsValues.get(i).setText("Not supported by this firmware");
                        }
		}
	}

	/**
	 * Sends every field back as AT+i<name>=<value> and then reads an echo line and an I/OK line.
	 * Both results are ignored.
	 */
	protected void saveParams() throws IOException
	{
		for (int i = 0; i < Main.paramsToFetch.length; i++)
		{
                        // A row the device could not read is not written back.
                        if (paramsValues.get(i).getText().equals("Not supported by this firmware"))
                            continue;

                        String updatedValue;

                        // An empty field is sent as two double quotes, for example AT+iDNS1="".
                        if (paramsValues.get(i).getText().length() == 0)
                            updatedValue = "\"\"";
                        else
                            updatedValue = paramsValues.get(i).getText();


			// Port forwarding values are wrapped in double quotes because their format contains
			// commas and a colon. For example, DPSZ holding 20 sends AT+iDPSZ=20, while PFW3 sends
			// AT+iPFW3="<field text>". An empty field is already two double quotes.
			if (!Main.paramsToFetch[i].startsWith("PFW") || paramsValues.get(i).getText().length() == 0)
                            IOFunctions.send("AT+i" + Main.paramsToFetch[i] + "=" + updatedValue, os, is);
			else
                            IOFunctions.send("AT+i" + Main.paramsToFetch[i] + "=" + '"' + updatedValue + '"', os, is);

                        /* Reply from server: <CrLf> AT+I<param>=<value> <CrLf> "I/OK" <CrLf> */
			IOFunctions.expect("AT+i"+Main.paramsToFetch[i] +"="+ updatedValue,is);
			IOFunctions.expect("I/OK",is);
		}
	}

	protected void finishGUI() {
		pack();
		// With this setting, the window's close control has no effect.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setVisible(true);
	}

	/**
	 * Pixel gap between cells in both grid layouts.
	 */
	protected final int PAD = 5;

    /**
     * Streams from Main, shared by populate and saveParams and assigned in the constructor before
     * any device traffic.
     */
    BufferedReader is;
    PrintStream os;
}
