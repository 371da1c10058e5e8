/*
 * Bluetooth NMEA reader that writes fixed byte commands on start and close. It intercepts
 * sentences with one three-letter prefix and hands every other sentence to the parent parser.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;

final class NmeaReader extends BluetoothNmeaReader
{

	NmeaReader(String url, PositionTracker tracker, ParserConnector connector)
	{
		super(url, tracker, connector);
	}

	protected final void sendInit(OutputStream os) throws IOException
	{
		touch();
		writeBytes(new int[] {
				36 ,83, 84, 65, 82, 84 ,13, 10
		});
	}

	protected final void closeStream() throws IOException
	{
		writeBytes(new int[] {
				36 ,83, 84, 79, 80 ,13, 10
		});
	}

	/**
	 * For the intercepted prefix, buffer[4] plus two characters read from the stream form a tag;
	 * only one tag goes on to read the digits that follow.
	 */
	protected final void onSentence(char buffer[], Reader reader) throws IOException
	{
		if(buffer[1] != 'S' || buffer[2] != 'E' || buffer[3] != 'M')
		{
			super.onSentence(buffer, reader);
			return;
		}
		char tagBuf[] = new char[3];
		tagBuf[0] = buffer[4];
		reader.read(tagBuf, 1, 2);
		if(tagBuf[0] != 'S' || tagBuf[1] != 'E' || tagBuf[2] != 'R')
		{
			if(tagBuf[0] == 'E' && tagBuf[1] == 'R' && tagBuf[2] == 'R') {
				// an error reply is ignored
			}
			return;
		}
		StringBuffer lastFound = new StringBuffer();
		char lastChar;
		for(lastChar = (char)reader.read(); Character.isDigit(lastChar); lastChar = (char)reader.read())
			lastFound.append(lastChar);

	}

	private static boolean logged = false;

}
