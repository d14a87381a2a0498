/*
 * Runs the device jobs against a program joined to a pseudo-terminal by socat, which is started
 * once for the class and killed after it. Each device test opens the link through RXTX as Main
 * would, then builds a ParamsForm on the port's streams. @After disposes the form and closes the
 * port so the next test can open it again. row finds a form field by parameter name and button
 * finds a button by its label anywhere in the form.
 */
package lorritia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;

import java.awt.Component;
import java.awt.Container;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs that talk to the device, against the stand-in in stubs/ on a socat pseudo-terminal,
 * which lacks PFW9 as an older firmware would and answers PWD with another error.
 */
public class DeviceTest {

	static final String LINK = "/tmp/ttyHER040-test";
	static Process device;
	SerialPort port;
	ParamsForm form;

	@BeforeClass
	public static void startDevice() throws Exception {
		// raw,echo=0 passes bytes through unchanged and stops the terminal from echoing commands;
		// link gives a fixed path. The arguments make PFW9 answer I/ERROR (053) and PWD answer
		// I/ERROR (050).
		device = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + LINK,
				"EXEC:java stubs/HER040.java PFW9 PWD=050").inheritIO().start();
		// socat makes the link after start returns, so opening the port before the file exists
		// would fail.
		while (!new File(LINK).exists())
			Thread.sleep(100);
		// This must be set before any CommPortIdentifier call in the tests so that RXTX lists the
		// pseudo-terminal as a serial port.
		System.setProperty("gnu.io.rxtx.SerialPorts", LINK);
	}

	@AfterClass
	public static void stopDevice() {
		device.destroy();
	}

	/** Opens and sets up the port as Main does, then hands its streams to the form. */
	void openForm() throws Exception {
		port = CommPortIdentifier.getPortIdentifier(LINK).open("Sample Modems", 5000);
		port.setSerialPortParams(Main.BAUDRATE, SerialPort.DATABITS_8,
				SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
		port.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
		// With a 300 ms receive timeout a read throws instead of blocking when the device stays
		// silent; IOFunctionsTest imitates that failure.
		port.enableReceiveTimeout(300);
		// The PrintStream flushes automatically, so commands go out without explicit flushes. The
		// tests assert on rows right after this returns, so they expect the constructor to have
		// connected and read every row.
		form = new ParamsForm(null, new PrintStream(port.getOutputStream(), true),
				new BufferedReader(new InputStreamReader(port.getInputStream())));
	}

	@After
	public void close() {
		// Both can be null when openForm failed part way or was never called, as in
		// chooserListsThePort.
		if (form != null)
			form.dispose();
		if (port != null)
			port.close();
	}

	JTextField row(String name) {
		// Relies on paramsValues holding one field per entry of Main.paramsToFetch, in that order;
		// a name not in the array gives index -1.
		return form.paramsValues.get(Arrays.asList(Main.paramsToFetch).indexOf(name));
	}

	static JButton button(Container c, String text) {
		// Searches depth first and returns the first match, or null when there is none.
		for (Component child : c.getComponents())
		{
			if (child instanceof JButton && ((JButton)child).getText().equals(text))
				return (JButton)child;
			JButton inside = child instanceof Container ? button((Container)child, text) : null;
			if (inside != null)
				return inside;
		}
		return null;
	}

	@Test
	public void chooserListsThePort() {
		PortChooser chooser = new PortChooser(null);
		assertEquals(1, chooser.portsList.getModel().getSize());
		assertEquals(LINK, chooser.getSelectedIdentifier().getName());
		chooser.dispose();
	}

	@Test(timeout = 60000)
	public void connectAndReadFillTheRows() throws Exception {
		openForm();
		assertEquals("00:20:4A:00:00:01", row("MACA").getText());
		assertFalse(row("MACA").isEditable());
		assertEquals("255.255.255.0", row("SNET").getText());
		// The device answers PFW9 with code 053 and PWD with 050, yet both rows show the same
		// text.
		assertEquals("Not supported by this firmware", row("PFW9").getText());
		assertEquals("Not supported by this firmware", row("PWD").getText());
	}

	@Test(timeout = 60000)
	public void saveSendsTheRowsAndReadsThemBack() throws Exception {
		openForm();
		// The value contains a comma, and the device keeps only the text before a comma unless the
		// value is in double quotes. The check below therefore passes only if save sends the value
		// quoted.
		row("PFW0").setText("8080,10.0.0.5:80");
		row("DPSZ").setText("");
		button(form.getContentPane(), "Save").doClick();
		assertEquals("8080,10.0.0.5:80", row("PFW0").getText());
		assertEquals("", row("DPSZ").getText());
		assertEquals("", row("PFW1").getText());
	}
}
