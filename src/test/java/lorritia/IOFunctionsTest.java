/*
 * Checks the line rules of IOFunctions' send, expect, fetch and flush without a device. Device
 * replies come from StringReaders, and failing() builds a reader whose every read throws, as
 * RXTX's reader does once its receive timeout expires.
 */
package lorritia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;

import org.junit.Test;

/**
 * The line rules that connect, read and save rest on, with in-memory streams.
 */
public class IOFunctionsTest {

	/** A port whose read times out, as RXTX's does with a receive timeout. */
	static BufferedReader failing() {
		return new BufferedReader(new Reader() {
			// Every read throws, so readLine fails at its first call.
			public int read(char[] b, int off, int len) throws IOException {
				throw new IOException("Underlying input stream returned zero bytes");
			}
			public void close() {
			}
		});
	}

	@Test
	public void sendEndsTheCommandWithCrLf() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		IOFunctions.send("AT+iDPSZ?", new PrintStream(out, true), null);
		// The command must end in CR LF whatever the platform's line separator is.
		assertEquals("AT+iDPSZ?\r\n", out.toString());
	}

	@Test
	public void expectFindsItsTextAnywhereAndFailsOnReadFailureOrEnd() throws IOException {
		BufferedReader is = new BufferedReader(new StringReader("+++at+i\r\nI/ERROR (053)\r\n"));
		// The command echo arrives as "+++at+i", so expect must find its text inside a line, not
		// only at its start.
		assertTrue(IOFunctions.expect("at+i", is));
		// The only line left is an error reply, so I/OK is not found; by the next call the stream
		// is at its end.
		assertFalse(IOFunctions.expect("I/OK", is));
		assertFalse(IOFunctions.expect("I/OK", is));
		assertFalse(IOFunctions.expect("I/OK", failing()));
	}

	@Test
	public void fetchGivesEmptyOnReadFailure() throws IOException {
		// fetch gives an empty string instead of letting the IOException out.
		assertEquals("", IOFunctions.fetch(failing()));
	}

	@Test
	public void flushEndsAtEndOfStream() throws IOException {
		BufferedReader is = new BufferedReader(new StringReader("I/OK\r\n"));
		IOFunctions.flush(is);
		// null here shows that flush read the stream up to its end.
		assertEquals(null, is.readLine());
	}
}
