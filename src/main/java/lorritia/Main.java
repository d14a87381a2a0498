/*
 * Opens the serial port the user picks, configures it, checks a modem control line and hands text
 * streams to ParamsForm, which then carries out all further exchanges with the device. The two
 * parallel arrays define the device parameters: paramsToFetch holds each name as used in AT+i
 * commands, and paramsDescription holds the label shown for the same index. Both arrays must
 * therefore keep the same order. Any failure while opening or configuring the port or its streams
 * ends the process.
 */
package lorritia;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class Main {

    /**
     * Bits per second for the serial link, which setSerialPortParams pairs with 8 data bits, 1
     * stop bit and no parity.
     */
    public final static int BAUDRATE = 115200;

    /**
     * When true, IOFunctions echoes every line sent and received, and main prints its connection
     * progress.
     */
    public static boolean debug = true;


    /**
     * Names placed after "AT+i" to read a value (followed by "?") or write one (followed by "=").
     * ParamsForm makes one form row per entry, keeps MACA read-only and quotes non-empty values
     * whose names start with PFW.
     */
    public static String[] paramsToFetch = {
                                            "MACA",
                                            "USRN",
                                            "PWD",
                                            "DPSZ",
                                            "DIP" ,
                                            "IPG" ,
                                            "SNET",
                                            "DNS1",
                                            "DNS2",
                                            "PFW0",
                                            "PFW1",
                                            "PFW2",
                                            "PFW3",
                                            "PFW4",
                                            "PFW5",
                                            "PFW6",
                                            "PFW7",
                                            "PFW8",
                                            "PFW9"
                                            };

    /**
     * ParamsForm reads paramsDescription[i] for each i below paramsToFetch.length, so this array
     * must be at least as long as paramsToFetch and in the same order.
     */
    public static String[] paramsDescription = {
                                            "MAC Address (read only)",
                                            "ISP User name",
                                            "ISP Password",
                                            "DHCP pool size (1-255, 0 if no DHCP)",
                                            "Default IP (0.0.0.0 to use DHCP)",
                                            "IP Gateway",
                                            "Subnet",
                                            "DNS server 1 (0.0.0.0 to refresh)",
                                            "DNS server 2 (0.0.0.0 to refresh)",
                                            "Port forwarding 1 ", 
                                            "Port forwarding 2 ",
                                            "Port forwarding 3 ",
                                            "Port forwarding 4 ",
                                            "Port forwarding 5 ",
                                            "Port forwarding 6 ",
                                            "Port forwarding 7 ",
                                            "Port forwarding 8 ",
                                            "Port forwarding 9 ",
                                            "Port forwarding 10 "
                                            };

    

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) throws IOException {

        /* Choose port */
       
        PortChooser chooser = new PortChooser(null);
        // The empty loop below spins until the chooser is hidden, so the selection is read only
        // once the user has closed it.
        chooser.setVisible(true);
        while (chooser.isVisible());
        CommPortIdentifier chosenPort = chooser.getSelectedIdentifier();

        if (debug)
        System.out.println("Got port: " + chosenPort.getName());

        CommPort thePort = null;
        try
        {
            // Waits up to 5000 ms for the port to become free if another owner holds it.
            thePort = chosenPort.open("Sample Modems",5000);
        }
        catch (PortInUseException e)
        {
            JOptionPane.showMessageDialog(null, "Error: Port already in use."); System.out.println("Port already in use!");
            System.exit(0);
        }

        // The settings that follow apply only to serial ports, so the opened port is used as a
        // SerialPort.
        SerialPort myPort = (SerialPort)thePort;

        try
        {
            myPort.setSerialPortParams(BAUDRATE, SerialPort.DATABITS_8,
                    SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
            myPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
            // A read that gets nothing within 300 ms fails, which ends IOFunctions.flush.
            myPort.enableReceiveTimeout(300);
        }
        catch (UnsupportedCommOperationException e)
        {
            System.out.println("Problem while setting port parameters");
            System.exit(0);
        }

        if (debug)
        System.out.println("Connected! Getting streams...");

        BufferedReader is = null;
        PrintStream os = null;

        try
        {
            // Autoflush pushes each line from IOFunctions.send out at once, because its CR LF
            // contains a newline.
            os = new PrintStream(thePort.getOutputStream(),true);
            is = new BufferedReader(new InputStreamReader(thePort.getInputStream()));
        }
        catch (IOException e)
        {
            System.err.println("Can't open streams!");
            is = null;
            os = null;
            System.exit(0);
        }

        if (debug)
        System.out.println("Got streams!");

        /* Reject the device if CTS is asserted */
        if (myPort.isCTS())
        {JOptionPane.showMessageDialog(null, "Error: device connected is not HER040. Please connect to HER040 using cable ACC-CA13."); System.out.println("Error: device connected is not HER040.");
        // The process ends before any stream is handed on, so no command reaches a device that
        // fails this check.
        System.exit(0);}

        try
        {
            // Waits 800 ms before ParamsForm sends its first command.
            Thread.sleep(800);
        }
        catch (InterruptedException ex)
        {
            Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
        }

        // The constructor fills and shows the form. main then returns, while the Swing window
        // keeps the process alive until System.exit is called.
        new ParamsForm(null,os,is);
    }




}
