/*
 * Stand-in for the HER040 device, which cannot be had here: it plays the device's side of the
 * AT+i command set on standard input and output, for socat to join to a pseudo-terminal:
 *   socat pty,raw,echo=0,link=/tmp/ttyHER040 EXEC:"java stubs/HER040.java [NAME ...]"
 * Settings are held in memory while it runs. Names given as arguments are lacking, as an older
 * firmware would lack them, and are answered with I/ERROR (053); NAME=CODE answers I/ERROR (CODE).
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

public class HER040 {

    public static void main(String[] args) throws IOException
    {
        String[] names = {"USRN", "PWD", "DPSZ", "DIP", "IPG", "SNET", "DNS1", "DNS2",
                          "PFW0", "PFW1", "PFW2", "PFW3", "PFW4", "PFW5", "PFW6", "PFW7", "PFW8", "PFW9"};
        String[] values = {"", "", "20", "0.0.0.0", "0.0.0.0", "255.255.255.0", "0.0.0.0", "0.0.0.0",
                           "", "", "", "", "", "", "", "", "", ""};
        Map<String, String> settings = new HashMap<String, String>();
        settings.put("MACA", "00:20:4A:00:00:01");
        for (int i = 0; i < names.length; i++)
            settings.put(names[i], values[i]);
        Map<String, String> errors = new HashMap<String, String>();
        for (String arg : args)
            errors.put(arg.split("=")[0], arg.indexOf('=') > 0 ? arg.split("=")[1] : "053");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "ISO-8859-1"));
        PrintStream out = new PrintStream(System.out, true);
        String line;
        while ((line = in.readLine()) != null)
        {
            // "+++" comes with no line end, so it stands in front of the next command.
            if (line.startsWith("+++"))
                line = line.substring(3);

            out.print(line + "\r\n");
            out.print(answer(line, settings, errors));
        }
    }

    static String answer(String line, Map<String, String> settings, Map<String, String> errors)
    {
        if (line.equalsIgnoreCase("at+i"))
            return "I/OK\r\n";
        if (!line.startsWith("AT+i"))
            return "I/ERROR (053)\r\n";

        String command = line.substring(4);
        String name = command.split("[?=]")[0];
        if (errors.containsKey(name))
            return "I/ERROR (" + errors.get(name) + ")\r\n";
        int equals = command.indexOf('=');
        if (command.endsWith("?") && settings.containsKey(command.substring(0, command.length() - 1)))
            return settings.get(command.substring(0, command.length() - 1)) + "\r\nI/OK\r\n";
        if (equals > 0 && settings.containsKey(command.substring(0, equals)))
        {
            String value = command.substring(equals + 1);
            if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\""))
                value = value.substring(1, value.length() - 1);
            else if (value.indexOf(',') >= 0)
                // Outside double quotes a comma ends the value, as it ends a parameter.
                value = value.substring(0, value.indexOf(','));
            settings.put(command.substring(0, equals), value);
            return "I/OK\r\n";
        }
        return "I/ERROR (053)\r\n";
    }
}
