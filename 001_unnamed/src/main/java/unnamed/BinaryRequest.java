/*
 * Sends a POST to the service URL with "/xsdata" appended and reads back a binary reply.
 * openConnection builds the connection and a digest-wrapped output stream, which the platform may
 * wrap further. checkContentType returns -1 unless the reply is application/binary, and 0
 * otherwise.
 */
package unnamed;

import java.io.IOException;

final class BinaryRequest extends HttpTransaction
{

	protected BinaryRequest(ServiceClient cn)
	{
		super(cn);
	}

	protected final void openConnection() throws IOException
	{
		connection = ServiceClient.openHttp(url + "/xsdata");
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "application/binary");
		session.setUserAgent(connection);
		outputStream = new DigestOutputStream(connection.openOutputStream());
		outputStream = NavigationController.getInstance().getPlatform().wrapOutput(outputStream);
		return;		
	}

	protected final int checkContentType()
	{
		if("application/binary".equalsIgnoreCase(connection.getType()) == false)
		{
			return -1;
		}
		return 0;
	}

	protected final void openInputStream() throws IOException
	{
		inputStream = new GzipPeekInputStream
			(new FilteredInputStream(connection.openInputStream()));
		// Only replies detected as gzip go through the platform's input wrapper; others are read
		// from the peeking stream directly.
		if(((GzipPeekInputStream)inputStream).isGzip())
		{
			inputStream = NavigationController.getInstance().getPlatform().wrapInput(inputStream);
		}
		return;
	}
}
