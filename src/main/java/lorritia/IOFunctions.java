/*
 * Writes commands to a device and reads its line-based replies, where each reply line is either
 * matched against expected text, returned as read, or discarded with everything else pending. When
 * Main.debug is set, each sent or received line is echoed to standard output with a marker showing
 * its direction. The caller owns the streams, and none of these methods closes them.
 */
package lorritia;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;

public class IOFunctions {

    /**
     * Adds a CR LF terminator after the text, so the device receives one complete command line.
     */
    static void send(String s, PrintStream os, BufferedReader is) throws IOException
    {
        if (Main.debug)
        {
            System.out.print("send  >>> ");
            System.out.print(s);
            System.out.println();
        }

        os.print(s);
        os.print("\r\n");

    }

    /**
     * Writes the text with no line terminator, as ParamsForm.populate needs for its +++ sequence.
     */
    static void sendRaw(String s, PrintStream os, BufferedReader is)
    {
        if (Main.debug)
        {
            System.out.print("sendR >>> ");
            System.out.print(s);
            System.out.println();
        }

        os.print(s);
        
    }


    /**
     * Consumes exactly one line and reports whether exp occurs anywhere in it, so a reply
     * "AT+iDPSZ=20" matches an expected "AT+iDPSZ". A read failure is printed and counts as no
     * match.
     */
    static boolean expect(String exp, BufferedReader is) throws IOException
    {
        String response = null;

        try
        {
            response = is.readLine();
        }
        catch (IOException e)
        {
            System.out.println("IOexception in expect: " + e.getMessage());
            return false;
        }

        // At end of stream there is no line to match.
        if (response == null)
            return false;

        if (Main.debug)
        {
            System.out.print("expect<<< ");
            System.out.print(response);
            System.out.print(response.indexOf(exp) >= 0 ? " VALID" : " INVALID");
            System.out.println();
        }
        return response.indexOf(exp)>=0;
    }

    /**
     * Returns the next line as read, or an empty string when the read throws.
     */
    public static String fetch(BufferedReader is) throws IOException
    {
        String response = null;

        try
        {
            response = is.readLine();
        }
        catch (IOException e)
        {
            System.out.println("IOexception in fetch");
            return "";
        }

        if (Main.debug)
        {
            System.out.print("fetch <<< ");
            System.out.print(response);
            System.out.println();
        }

        return response;
    }

    /**
     * Reads and prints characters until read returns -1 or throws. If the first read fails, it
     * returns without printing anything.
     */
    public static void flush(BufferedReader is)
    {
        int nextChar = 0;

        try
        {
            nextChar = is.read();
        }
        catch (IOException e)
        {
            return;
        }

        System.out.print("<<< Flushed: ");

        while (nextChar != -1)
        {
            System.out.print((char)nextChar);
            try
            {
                nextChar = is.read();
            }
            catch (IOException e)
            {
                nextChar = -1;
            }
        }

        System.out.println("end of flush");
    }
}
