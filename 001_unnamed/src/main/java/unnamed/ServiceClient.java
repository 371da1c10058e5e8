package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

/**
 * Client side of the XML service: sends requests and cycles through
 * the server urls.
 */
public final class ServiceClient {
	/** Default service urls */
	private static final String[] serviceUrls;
	private String baseUrl;
	private String xmlUrl; 
	private String activeUrl;
	
	protected static final String placeholder;
	
	private int requestCounter = 0;
	
	int retryCount;
	
	private ByteArrayOutputStream cachedBuffer;
	private boolean bufferInUse = false;
	
	/** Host for the current region */
	private String regionHost;
	
	/** Current region */
	private String region = "";
	
	/** Service url cyclers */
	private StringCycler[] routes = new StringCycler[] {
			new StringCycler(0, 
					2, 
					new String[] { serviceUrls[0] }),
			new StringCycler(0, 
					2, 
					new String[] { serviceUrls[1] }) };
	
	/** Index of the current route */
	private int routeIndex = 0;
	
	/** Key of the current route set */
	private String routeKey = "";
	
	/** String cyclers for the current route */
	private transient int currentRouteIndex;
	private transient Enumeration urlEnumeration;
	
	private boolean skipRetries = false;
	private boolean stateChanged = false;

	static {
		int defaultPort = 80;
		StringBuffer buffer = new StringBuffer(100);
		String defaultUrl = "http://xml.service.example:80";
		
		String hostStr = defaultUrl.substring("http://".length());
		int index = hostStr.indexOf(':');
		if (index != -1) {
			String portStr = hostStr.substring(index + 1);
			defaultPort = Integer.parseInt(portStr);
		}
		
		serviceUrls = new String[] { defaultUrl, defaultUrl };
		
		buffer.setLength(0);
		buffer.append("http://java-res-");
		buffer.append("eu");
		buffer.append(".services.example/");
		buffer.append("wf8-java-vf");
		buffer.append("-");
		buffer.append("eu");
		buffer.append("/");
		placeholder = null;
	}
	
	/**
	 * Returns the active url if one is set, otherwise the base url.
	 * 
	 * @return	The url to use
	 */
	public final synchronized String getCurrentUrl() {		
		if (activeUrl != null) {
			return activeUrl;
		}
		return baseUrl;
	}
	
	public ServiceClient() {
		setBaseUrl(pickNextUrl());
	}

	/**
	 * Sends a search request for the items 0 to 19.
	 * 
	 * @param searchCallback	Receives the results
	 * @return		How to handle the retrieved data.
	 * @throws IOException
	 * @throws ServiceException 
	 */
	public final synchronized Marker execute(SearchCallback searchCallback) 
			throws IOException, ServiceException {
		return sendWithRetry(searchCallback, 0, 0x13, 0, -1);
	}

	/**
	 * Sends a search request for the items 0 to 19 using the zoom range
	 * of the callback.
	 * 
	 * @param searchCallback	Receives the results
	 * @return		Marker how to handle the retrieved data
	 * @throws IOException
	 * @throws ServiceException 
	 */
	public final Marker executeForTile(SearchCallback searchCallback) 
			throws IOException, ServiceException {
		return sendWithRetry(searchCallback, 0, 19, 
				searchCallback.zoomRange.getMin(searchCallback.rangeIndex),
				searchCallback.zoomRange.getMax(searchCallback.rangeIndex));
	}
	
	/**
	 * 
	 * @param searchCallback
	 * @param count		Max items to load if possible 
	 * @return
	 * @throws IOException
	 * @throws ServiceException 
	 */
	public final Marker fetchRange(SearchCallback searchCallback, int count) 
			throws IOException, ServiceException {
		if (searchCallback == null || count <= 0) {
			throw new IllegalArgumentException();
		}
		int first = searchCallback.getNextIndex();
		int max = Math.max(20, count);
		
		// Nothing left to load
		if (first == searchCallback.getTotalCount()) {
			return Marker.NONE;
		}
		
		int last = Math.min(first + max - 1, searchCallback.getTotalCount() - 1);
		
		return sendWithRetry(searchCallback, first, last, 
				searchCallback.zoomRange.getMin(searchCallback.rangeIndex),
				searchCallback.zoomRange.getMax(searchCallback.rangeIndex));
	}
	
	private Marker sendWithRetry(SearchCallback searchCallback, 
			int first, int last, int minZoom, int maxZoom) 
			throws IOException, ServiceException {
		HttpTransaction transaction = null;
		try {
			do {
				if (transaction != null) {
					transaction.closeStreams();
				}
				
				transaction = getSession(true);
				
				int requestId = nextRequestId();
				
				searchCallback.addPendingRequest(new PendingRequest(requestId, minZoom, maxZoom));
				XmlRequestWriter requestWriter = transaction.openWriter();
				requestWriter.begin(false);
				requestWriter.addSearchRequest(
						searchCallback, requestId, first, last, minZoom, maxZoom);
				requestWriter.send();
				
				if (transaction.isSuccessful()) {
					XmlResponseParser xmlParser = transaction.openReader();
					if (xmlParser.readStatus(false) == 0) {
						xmlParser.readSearchReply(searchCallback);
					}
				}
				searchCallback.removePendingRequest(requestId);
			} while (transaction.processResult());
			
			return transaction.result;
		} finally {
			if (transaction != null) {
				transaction.closeStreams();
			}
		}		
	}

	/**
	 * @param routeCallback
	 * @return
	 * @throws IOException
	 * @throws ServiceException 
	 */
	public final Marker fetchNavigatorRoute(RouteCallback routeCallback) 
			throws IOException, ServiceException {
		
		HttpTransaction transaction = null;
		Marker marker;
		
		try {
			do {			
				if (transaction != null) {
					transaction.closeStreams();
				}
				
				transaction = getSession(true);
				
				XmlRequestWriter requestWriter = transaction.openWriter();
				requestWriter.begin(false);
				requestWriter.addRouteRequest(routeCallback,
						requestWriter.sessionInfo);
				requestWriter.send();

				if (transaction.isSuccessful()) {
					XmlResponseParser xmlParser = transaction.openReader();
					if (xmlParser.readStatus(false) == 0) {
						xmlParser.readRouteReply(routeCallback);
					}
				}
			} while (transaction.processResult());
			marker = transaction.result;
		} finally {
			if (transaction != null) {
				transaction.closeStreams();
			}
		}
				
		if (marker.isOk()) {
			// Download the binary route as well
			if (!sendRouteRequest(routeCallback)) {
				marker = Marker.BIT17;
			}
		}
		return marker;
	}
	
	public final boolean sendRouteRequest(RouteCallback routeCallback) throws IOException {
		StringBuffer buffer = new StringBuffer();
		buffer.append(baseUrl);
		buffer.append("/");
		buffer.append("navigatorroute.bin?r=");
		CharSource.appendEncoded(routeCallback.getRouteId(), buffer);
		buffer.append("&protoVer=");
		buffer.append("11");
		buffer.append("&s=");
		buffer.append(300000);
		buffer.append("&lm=");
		buffer.append(1);
		buffer.append("&l=");
		CharSource.appendEncoded(
				AppContext.getInstance().getLanguage().getCode(), buffer);
		buffer.append("&rv=");
		buffer.append(2);
		
		HttpConnection httpConnection = null;
		InputStream inputStream = null;
		try {
			httpConnection = openWithHeaders(buffer);
			int response = httpConnection.getResponseCode();
			if (response == HttpConnection.HTTP_NOT_FOUND) {
				throw new ConnectionNotFoundException();
			}
			if (response != HttpConnection.HTTP_OK) {
				throw new IOException(
						"Error: HTTP response " + response);
			}
			inputStream = openResponseStream(httpConnection);
			routeCallback.readRoute(inputStream);
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (httpConnection != null) {
					httpConnection.close();
				}
			} catch (IOException e) {}
		}
		return true;
	}
	
	/**
	 * @param latitude
	 * @param longitude
	 * @param address
	 * @param email
	 * @param title
	 * @throws IOException
	 * @throws ServiceException
	 */
	public final Marker sendEmailMap(int latitude, int longitude, 
			String address, String email, String title) 
			throws IOException, ServiceException {

		HttpTransaction transaction = null;
		try {
			do {
				if (transaction != null) {
					transaction.closeStreams();
				}
				
				transaction = getSession(true);

				XmlRequestWriter requestWriter = transaction.openWriter();
				
				StringBuffer buffer = new StringBuffer();
				buffer.append("Map"); //$NON-NLS-1$
				buffer.append(" from ExampleCorp"); //$NON-NLS-1$
							
				requestWriter.startRequest("email_request"); //$NON-NLS-1$
				requestWriter.xml.startTag("email_request_header"); //$NON-NLS-1$

				requestWriter.xml.addAttribute(
						"image_format", "gif");
				requestWriter.xml.addAttribute(
						"message_type", 
						"html");

				requestWriter.addTextElement("email_address", email);
				requestWriter.addTextElement("subject", buffer.toString());
				requestWriter.addTextElement("return_email_address", 
						"noreply@mail.example");
				requestWriter.xml.endTag("email_request_header");
				requestWriter.xml.startTag("local_map_data");
				requestWriter.addTextElement("language", requestWriter.language);
				requestWriter.addTextElement("signature", title);

				int halfTileRadius = 100000;
				requestWriter.xml.startTag("boundingbox");
				requestWriter.xml.addAttribute("north_lat",
						latitude + halfTileRadius);
				requestWriter.xml.addAttribute("west_lon",
						longitude - halfTileRadius);
				requestWriter.xml.addAttribute("south_lat",
						latitude - halfTileRadius);
				requestWriter.xml.addAttribute("east_lon",
						longitude + halfTileRadius);
				requestWriter.xml.addAttribute("position_sytem",
						"MC2");
				
				requestWriter.xml.endTag("boundingbox");
				requestWriter.addTextElement("local_map_string", address);

				requestWriter.xml.startTag("map_symbol_list");
				requestWriter.xml.startTag("map_symbol_item");
				requestWriter.xml.addAttribute("href", "");

				requestWriter.addPosition(latitude, longitude);

				requestWriter.addTextElement("name", address);

				requestWriter.send();
				if (transaction.isSuccessful()) {
					XmlResponseParser xmlParser = transaction.openReader();
					if (xmlParser.readStatus(false) == 0) {
						xmlParser.firstChild();
						xmlParser.isEmptyElement();
					}
				}			
			} while (transaction.processResult());
			
			return transaction.result;
		} finally {
			if (transaction != null) {
				transaction.closeStreams();
			}
		}
	}
	
	/**
	 * 
	 * @param favoritesCallback
	 * @return
	 * @throws IOException
	 * @throws ServiceException
	 */
	public final Marker sendWithHandler(FavoritesCallback favoritesCallback) 
			throws IOException, ServiceException {
		HttpTransaction transaction = null;
		try {
			Marker marker;
			int code;
			do {
				if (transaction != null) {
					transaction.closeStreams();
				}
				
				transaction = getSession(true);
				
				XmlRequestWriter writer = transaction.openWriter();
				writer.begin(false);
				String response = null;
				code = writer.addFavoritesRequest(
						favoritesCallback, writer.sessionInfo);
				writer.send();
				
				if (code == 0 && transaction.isSuccessful()) {						
					XmlResponseParser parser = transaction.openReader();
					if (parser.readStatus(false) == 0) {
						response = parser.readFavoritesReply(
								favoritesCallback);
					}
				}
				
				if (response != null) {
					AppContext.getInstance().setSyncKey(response);
				}
			} while (code == 0 && transaction.processResult());
			
			marker = transaction.result;
			return marker;
		} finally {
			
			if (transaction != null) {								
				favoritesCallback.setResultCode(transaction.resultCode);
				transaction.closeStreams();				
			}
		}
	}

	/**
	 * Queries the server with cell location data.
	 * 
	 * @param deviceState	Tells which cell fields to send
	 * @param result		Cell data; receives the resolved location
	 * @return				Marker how to handle the retrieved data
	 * @throws IOException
	 * @throws ServiceException 
	 */
	public final Marker sendCellLocation(
			DeviceState deviceState, InputEvent result) 
			throws IOException, ServiceException {
		HttpTransaction transaction = null;
		try {
			do {
				if (transaction != null) {
					transaction.closeStreams();
				}
				transaction = getSession(true);
				
				XmlRequestWriter requestWriter = transaction.openWriter();
				requestWriter.begin(false);
				
				requestWriter.startNumberedRequest("cell_id_request", nextRequestId());
				requestWriter.xml.addAttribute("position_system", "MC2");
				requestWriter.xml.startTag("TGPP");
				
				CellIdSettings setting = deviceState.getCellIdSettings();
				
				if (setting.sendMcc()) {
					requestWriter.xml.addAttribute("c_mcc", result.mcc);
				}
				if (setting.sendMnc()) {
					requestWriter.xml.addAttribute("c_mnc", result.mnc);
				}
				if (setting.sendLac()) {
					requestWriter.xml.addAttribute("lac", result.lac);
				}
				if (setting.sendCellId()) {
					requestWriter.xml.addAttribute("cell_id", result.cellId);
				}
				
				switch(result.networkType) {
				case 1:
					requestWriter.xml.addAttribute("network_type", "GPRS");
					break;
				case 2:
					requestWriter.xml.addAttribute("network_type", "UMTS");
					break;
				}
				
				if (result.signalStrength != Integer.MIN_VALUE) {
					requestWriter.xml.addAttribute("signal_strength", 
							Integer.toString(result.signalStrength));
				}
				requestWriter.xml.endTag("TGPP");
				requestWriter.xml.endTag("cell_id_request");
								
				requestWriter.send();
				if (transaction.isSuccessful()) {
					XmlResponseParser xmlParser = transaction.openReader();
					if (xmlParser.readStatus(false) == 0) {
						
						int radius = 500;
						int lat = 0;
						int lon = 0;
						
						xmlParser.enterReply();

						TextValue radiusStr = xmlParser.reader.getAttribute("outer_radius");
						if (radiusStr != null) {
							radius = Formats.parseInt(radiusStr);
						}
						xmlParser.firstChild();
						
						if (xmlParser.isEmptyElement()) {
							xmlParser.reader.nextSibling();
							result.setLocation(lat, lon, -1);
						} else {
							xmlParser.firstChild();
							for (;;) {
								String name = xmlParser.reader.getName();
								if (name == "lat") {
									lat = xmlParser.readInt();
								} else if (name == "lon") {
									lon = xmlParser.readInt();
								}
								
								if (!xmlParser.reader.nextSibling()) {
									break;
								}
							}
							result.setLocation(lat, lon, radius);
						}
					}
				}
			} while (transaction.processResult());
			
			return transaction.result;
		} finally {
			if (transaction != null) {
				transaction.closeStreams();
			}
		}
	}

	/**
	 * Sends an empty request and reports whether any reply carried the flag.
	 * @return
	 * @throws IOException
	 * @throws ServiceException 
	 */
	public final Marker fetchWithFallbackFlag() 
			throws IOException, ServiceException {
		HttpTransaction transaction = null;
		boolean fallback = false;
		try {
			do {
				if (transaction != null) {
					transaction.closeStreams();
				}
				transaction = getSession(false);
				
				if (transaction.isSuccessful()) {				
					XmlResponseParser parser = transaction.openReader();					
					
					boolean found = parser.readStatus(true) == 0 
										&& parser.readFlag();
					
					if (!fallback && found) {
						fallback = true;
					}
				}
			} while (transaction.processResult() && !skipRetries);
			
			return fallback ? Marker.BIT19_ALT : transaction.result;
		} finally {
			if (transaction != null) {
				transaction.closeStreams();
			}
		}
	}

	/**
	 * Sends a request for Point of Interest.
	 * 
	 * @param poiInfo	Request details; receives the reply.
	 * @return		Marker how to handle the retrieved data
	 * @throws IOException
	 * @throws ServiceException 
	 */
	public final Marker sendPoiInfo(LocalizedRecord poiInfo) 
			throws IOException, ServiceException {
		HttpTransaction transaction = null;
		try {
			do {
				if (transaction != null) {
					transaction.closeStreams();
				}
				transaction = getSession(true);
				
				XmlRequestWriter writer = transaction.openWriter();
				writer.startRequest("poi_info_request");
				writer.addPoiRequest(poiInfo);
				writer.addTextElement("language", writer.language);
				writer.send();
				
				if (transaction.isSuccessful()) {
					XmlResponseParser parser = transaction.openReader();
					if (parser.readStatus(false) == 0 
							&& parser.reader.hasChildren() && !parser.isEmptyElement()) {
						int fieldNumber = parser.readIntAttribute("numberfields");
						parser.firstChild();
						String title = parser.reader.getText();
						parser.reader.nextSibling();
						String location = parser.reader.getText();
											
						if (fieldNumber <= 0) {
							poiInfo.setInfo(title, location, null);
						} else {
							String[][] locations = 
								new String[fieldNumber][3];
							
							int index = 0;
							while (parser.reader.nextSibling()) {
								if (parser.reader.getName() == "info_field"
										&& index < locations.length) {
									String type = parser.reader.getAttribute("info_type").toString();
									int typeInt = Formats.lookup(
											2, parser.reader.getAttribute("info_type"));							
									parser.firstChild();
									
									locations[index][0] = parser.reader.getText();
									parser.reader.nextSibling();
									locations[index][1] = parser.reader.getText();
									locations[index][2] = type; 
									
									switch (typeInt) {
										case 2:
											poiInfo.imageFieldIndex = index; 
											break;
										case 0:
										case 1: {
											// Keep only '+' and digits
											String uri = locations[index][1];
											char[] buffer = new char[uri.length()];
											int offset = 0;
											for (int i = 0, len = uri.length(); i != len; i++) {
												char ch = uri.charAt(i);
												if (ch == '+' || ch >= '0' && ch <= '9') {
													buffer[offset++] = ch;
												}
											}
											uri = new String(buffer, 0, offset);
											locations[index][1] = uri;
											break;
										}											
									}
									index += 1;
									parser.reader.nextSibling();
								}
							}
							poiInfo.setInfo(title, location, locations);
						}
					}
				}
			} while (transaction.processResult());
			
			if (transaction.result.isOk()) {
				if (poiInfo.imageFieldIndex != -1) {
					try {
						String url = poiInfo.fields[poiInfo.imageFieldIndex][1];
						byte[] response = readResponse(buildConnection("", url));
						poiInfo.setImageData(response);
					} catch (IOException e) {
						//Fail silently
						poiInfo.setImageData(null);
					}
				}
			}
			
			return transaction.result;
		} finally {
			if (transaction != null) {
				transaction.closeStreams();
			}
		}
	}

	/**
	 * Download bytes from the specified url
	 * @param uri
	 * @return the downloaded bytes, or null on failure
	 */
	public final byte[] downloadBytes(StringBuffer uri) {
		HttpConnection connection = null;
		InputStream input = null;
		
		ByteArrayOutputStream byteArrayStream = 
				new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];

		try {
			connection = openConnection(uri);
			setUserAgent(connection);
						
			input = connection.openInputStream();
						
			int responseCode = connection.getResponseCode();
			if (responseCode == HttpConnection.HTTP_OK) {
				int length = (int) connection.getLength();

				// Number of iterations since last data
				int delayCount = 0;
				
				while (true) {
					int bytesToRead = input.available();
					if (bytesToRead == 0) {
						delayCount += 1;
						
						if (byteArrayStream.size() == length) {
							return byteArrayStream.toByteArray();
						}

						if (delayCount > 20) {
							return null;
						}
						try {
							Thread.sleep(500L);
						} catch (InterruptedException e) {
							//Ignore interruption
						}
					} else {
						delayCount = 0;
						if (bytesToRead > buffer.length) {
							bytesToRead = buffer.length;
						}
						int read = input.read(buffer, 0, bytesToRead);
						byteArrayStream.write(buffer, 0, read);
					}
				}
			}
			return null;
		}  catch (Throwable t) {
			byteArrayStream = null;
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) { 
				//Ignore interruptions
			}
		} finally {
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException ioe) {
				//Ignore... nothing to do here
			}
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (IOException ex) {
				//Ignore... nothing to do here
			}
		}
		if (byteArrayStream == null) {
			return null;
		}
		return byteArrayStream.toByteArray();
	}
	
	/**
	 * Open a simple connection
	 * 
	 * @param url
	 * @return
	 */
	private HttpConnection openConnection(StringBuffer url) throws IOException {
		String s = null;		
		HttpConnection httpConnection = null;
		s = url.toString();			
		
        httpConnection = (HttpConnection) Connector.open(s);
		return httpConnection;
	}
	
	/**
	 * Opens a HttpConnection to the given url.
	 * 
	 * @param url - url to be used to open the HttpConnection
	 * @return an open HttpConnection
	 */
	protected static HttpConnection openHttp(String url) throws IOException {
		HttpConnection httpConnection = (HttpConnection) Connector.open(url);
		return httpConnection;
	}
	
	/**
	 * Loads image file from network related to this request
	 */
	public final Marker loadImage(Locatable locatable) throws IOException {
		byte[] response;
		HttpConnection httpConnection = buildConnection(
				"", locatable.getImageUrl());
		if ((response = readResponse(httpConnection)) != null) {
			locatable.setImage(Image.createImage(response, 0, response.length));
		}
		return Marker.NONE;
	}
	
	private synchronized ByteArrayOutputStream acquireBuffer(int capacity) {
		if (cachedBuffer == null) {
			bufferInUse = true;
			cachedBuffer = new ByteArrayOutputStream(capacity);
		} else if (bufferInUse) {
			return new ByteArrayOutputStream(capacity);
		} else {
			bufferInUse = true;
			cachedBuffer.reset();
		}
		return cachedBuffer;
	}
	
	private synchronized void releaseBuffer(ByteArrayOutputStream buffer) {
		if (bufferInUse) {
			cachedBuffer = buffer;
			bufferInUse = false;
		} else if (cachedBuffer.size() < buffer.size()) {
			try {
				cachedBuffer.close();
			} catch (IOException e) {}
			cachedBuffer = buffer;	
		}
	}
	
	private byte[] readResponse(HttpConnection httpConnection) throws IOException {
		DataInputStream dataInputStream = null;
		
		try {
			int response = httpConnection.getResponseCode();
			if (response == HttpConnection.HTTP_NOT_FOUND) {
				throw new ConnectionNotFoundException();
			}
			if (response != HttpConnection.HTTP_OK) {
				throw new IOException("Error: HTTP response " + response);
			}
			
			int contentLength = (int) httpConnection.getLength();
			int expectedSize = 2 * 1024;
			if ("gzip".equals(httpConnection.getEncoding())
					&& contentLength != -1) {
				expectedSize = contentLength * 2;
				contentLength = -1;
			}
			
			if ("gzip".equals(httpConnection.getEncoding())) {
				AppContext3 appContext = AppContext.getInstance().getDecoder();
				InputStream inputStream = appContext.decode(
						httpConnection.openInputStream());
				dataInputStream = new DataInputStream(inputStream);
			} else {
				dataInputStream = httpConnection.openDataInputStream();
			}
			
			byte[] response2;
			if (contentLength != -1) {			
				response2 = new byte[contentLength];
				dataInputStream.readFully(response2);
			} else {
				ByteArrayOutputStream array = acquireBuffer(expectedSize);
				int currentChar;
				while (true) {
					if ((currentChar = dataInputStream.read()) == -1) {
						break;
					}
					array.write(currentChar);
				}
				response2 = array.toByteArray();
				releaseBuffer(array);
			}
			return response2;
			
		} catch (IllegalArgumentException ex) {
			return null;
		} finally {
			if (dataInputStream != null) 
				dataInputStream.close();
			httpConnection.close();
		}
	}
		
	/**
	 * Opens a HttpConnection to the given base url and suffix
	 * and sets the user-agent header.
	 * 
	 * @param baseUrl 
	 * @param appendUrl 
	 * @return an open HttpConnection
	 */
	private HttpConnection buildConnection(String baseUrl, String appendUrl) throws IOException {
		StringBuffer buffer = new StringBuffer(baseUrl.length() + appendUrl.length());
		buffer.append(baseUrl);
		buffer.append(appendUrl);
		return openWithHeaders(buffer);
	}
	
	private HttpConnection openWithHeaders(StringBuffer buffer) throws IOException {
		HttpConnection httpConnection = openConnection(buffer);
		setUserAgent(httpConnection);
		return httpConnection;
	}
	
	final InputStream openResponseStream(HttpConnection httpConnection) throws IOException {
		InputStream inputStream;
		if ("gzip".equals(httpConnection.getEncoding())) {
			AppContext3 appContext3 = AppContext.getInstance().getDecoder();

			inputStream = httpConnection.openInputStream();
			inputStream = appContext3.decode(inputStream);
		} else {
			inputStream = httpConnection.openInputStream();
		}
		
		return inputStream;
	}
		
	/**
	 * Gathers a session.
	 * @return
	 * @throws IOException
	 */
	final HttpTransaction getSession(boolean camping) throws IOException {
		HttpTransaction transaction = null;
		try {
			if (getBaseUrl() == null) {
				throw new ConnectionNotFoundException(
						"There is no other url to try");
			}
			if (camping && RmsStorage.getInstance().isActivationPending()) {
				throw throwUnchecked(new InterruptedException(
						"Wait until activated and try again"));
			}
			
			transaction = HttpTransaction.create(this);
			return transaction;
		} catch (IOException e) {
			if (transaction != null) {
				transaction.closeStreams();
			}
			throw e;
		}
	}
		
	/**
	 * Set the user-agent header on the HttpConnection. 
	 * 
	 * @param httpConnection - connection in which the user-agent is inserted
	 */
	protected final void setUserAgent(HttpConnection httpConnection) throws IOException {
		StringBuffer buffer;
		
		buffer = new StringBuffer(50);
		buffer.append("wf8-java-vf");
		buffer.append("/");
		buffer.append("8.5.08 (Sony-Ericsson/JP8_240x320_J179");
				
		if (RmsStorage.getInstance() != null) {
			buffer.append("; uin=");
			buffer.append(RmsStorage.getInstance().uin);
		}
		buffer.append(")");
		httpConnection.setRequestProperty("User-Agent", buffer.toString());
	}
	
	/**
	 * Allocate request id
	 * @return A new request id
	 */
	public final synchronized int nextRequestId() {
		return ++requestCounter;
	}
	
	/**
	 * Called by transactions when an HTTP error has occurred
	 * 
	 * @param failedUrl
	 * @param responseCode
	 * @return False if there is no other url to try.
	 */
	public final synchronized boolean onHttpError(String failedUrl, int responseCode) {
		if (baseUrl == failedUrl) {
			boolean retry;
			switch (responseCode) {
				case HttpConnection.HTTP_UNAVAILABLE:
				case HttpConnection.HTTP_INTERNAL_ERROR:
				case HttpConnection.HTTP_NOT_FOUND:
				case HttpConnection.HTTP_FORBIDDEN:
				case HttpConnection.HTTP_GONE:
					retry = false;
					break;
				default:
					retry = true;
					break;
			}
			String newUrl;
			if (retry) {
				newUrl = advanceRoute();
			} else {
				newUrl = pickNextUrl();
			}
			setBaseUrl(newUrl);
			if (newUrl == null) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Switches main url depending on route data
	 */
	public final synchronized void switchRoute(String failedUrl) {
		if (baseUrl == failedUrl
				&& routeIndex != currentRouteIndex
				&& routes[currentRouteIndex].isAvailable()) {
			routeIndex = currentRouteIndex;
			stateChanged = true;				
		}
	}

	/**
	 * Returns base URL
	 * @return
	 */
	public final synchronized String getBaseUrl() {
		return baseUrl;
	}
	
	/**
	 * Set current BaseUrl.
	 * 
	 * @param baseUrl		New baseUrl.
	 */
	public final synchronized void setBaseUrl(String baseUrl) {
		if (baseUrl != null) {
			this.skipRetries = routes[currentRouteIndex].isFallback();
			this.baseUrl = baseUrl;			
			this.xmlUrl = this.baseUrl + "/xmlfile";
			{
				// Check if we are running on app context.
				AppContext appContext;
				if ((appContext = AppContext.getInstance()) != null) {
					appContext.getServerListener().serverChanged(getCurrentUrl());
				}
			}
		} else {
			this.xmlUrl = null;
		}
	}
	
	/**
	 * Changes current region.
	 * @param region		New region.
	 * @param regionHost	Host for the new region.
	 */
	public final synchronized void setRegion(String region, String regionHost) {
		if (region.equals(this.region)) {
			return;
		}
		this.regionHost = regionHost; 
		this.region = region;
		stateChanged = true;
	}
	
	/**
	 * Current region
	 * @return		Current region
	 */
	public final synchronized String getRegion() {
		return region;
	}
	
	/**
	 * Current Region Host
	 * @return current region host
	 */
	public final synchronized String getRegionHost() {
		return regionHost;
	}

	/**
	 * Sets route cyclers
	 * @param routeKey		Key of the route set
	 * @param routes		New route cyclers.
	 */
	public final synchronized void setRoutes(String routeKey, StringCycler[] routes) {
		if (routeKey.equals(this.routeKey)) {
			return;
		}
		this.routes = routes;
		this.routeKey = routeKey;
		selectRouteUrl();
		routeIndex = 0;
		
		stateChanged = true;
		
		// Select a URL from new cycler
		resetUrl();
	}
	
	/**
	 * Get route's unique key
	 * @return		Key
	 */
	public final synchronized String getRouteKey() {
		return routeKey;
	}

	private String pickNextUrl() {
		String newUrl = null;
		if (urlEnumeration != null && urlEnumeration.hasMoreElements()) {
			newUrl = (String) urlEnumeration.nextElement();
		}
		
		if (newUrl == null) {
			newUrl = advanceRoute();
		}
		return newUrl;
	}

	/**
	 * Moves on to the next usable route.
	 * @return the first url of that route, or null if none is left
	 */
	private String advanceRoute() {
		int index;
		for (;;) {
			if (urlEnumeration == null) {
				index = currentRouteIndex = routeIndex;
			} else {
				if (routeIndex == currentRouteIndex) {
					currentRouteIndex = 0; 
				} else {
					currentRouteIndex += 1;
				}
				if (currentRouteIndex == routeIndex) {
					currentRouteIndex += 1;
				}
				index = currentRouteIndex;
			}
			if (index < routes.length) {									
				// There are some urls left to try
				StringCycler route = routes[index];
				if (!route.isAvailable() && !route.isFallback()) {
					// Route can't be used
					continue;
				}
				route.position = 0;
				urlEnumeration = route;					
				if (RmsStorage.getInstance() != null) {
					RmsStorage settings = RmsStorage.getInstance();
					boolean randomRegion = route.isFallback();
					if (randomRegion) {
						settings.setRegionId("");
						// Show alert message
						AppContext context = AppContext.getInstance();
						context.getMessageQueue().post(
								new ServiceMessage(
										6, null, 90, context.getTexts().getText((short) 349)));
					} else if (settings.fallbackActive) {
						settings.clearCache();
						settings.resetState();
					}
					settings.fallbackActive = randomRegion;
				}
				return pickNextUrl();
			}
			break;
		}
		resetUrl();
		return null;
	}
	
	public final void resetUrl() {
		urlEnumeration = null;
		setBaseUrl(pickNextUrl());
	}
	
	private synchronized void selectRouteUrl() {
		String selectedUrl = null;
		StringCycler route;
		for (int index = 0; index < routes.length; index += 1) {
			switch ((route = routes[index]).type) {
				case 3:
					Enumeration urls = route;
					route.position = 0;
					selectedUrl = (String) urls.nextElement();
					break; // .. out of for-loop
				default:
					continue;
			}
			break;
		}
		this.activeUrl = selectedUrl;
		{
			// Check if we are running on app context.
			AppContext appContext;
			if ((appContext = AppContext.getInstance()) != null) {
				appContext.getServerListener().serverChanged(getCurrentUrl());
			}
		}		
	}

	/**
	 * Get the region key string.
	 * @return "na" if the host of the xml url contains "-na", "eu" otherwise,
	 * or an empty string if there is no xml url
	 */
	public final synchronized String getRegionCode() {
		String regionUrl = xmlUrl;
		if(regionUrl != null) { 
			// If it has something, look for -na extension
			int index = regionUrl.indexOf('.');
			String baseUrl = index == -1 ? regionUrl : regionUrl.substring(0, index);
			index = baseUrl.indexOf("-na");
			if(index != -1) {
				return "na";
			}
			return "eu";
		}
		return "";
	}
	
	public final synchronized boolean isStateChanged() {
		return stateChanged;
	}

	public final synchronized void readState(DataInputStream in) 
			throws IOException {
		routeIndex = in.readInt();
		
		String routeKey = in.readUTF();
		if (routeKey.length() != 0) {			
			StringCycler[] routes = new StringCycler[in.readInt()];
			for (int i = 0; i < routes.length; i += 1) {
				StringCycler route = new StringCycler();
				route.read(in);
				routes[i] = route;
			}
			this.routes = routes;
			this.routeKey = routeKey;
			selectRouteUrl();
		}
		
		String region = in.readUTF();
		if (region.length() != 0) {
			regionHost = in.readUTF();
			this.region = region;
			
		}
		stateChanged = false;
		
		// Select a URL from read state
		resetUrl();
	}
	
	public final synchronized void writeState(DataOutputStream out) 
			throws IOException {
		out.writeInt(routeIndex);
		out.writeUTF(routeKey);
		if (routeKey.length() != 0) {
			out.writeInt(routes.length);
			for (int i = 0; i < routes.length; i += 1) {
				routes[i].write(out);
			}
		}
		out.writeUTF(region);
		if (region.length() != 0) {
			out.writeUTF(regionHost);
		}
		stateChanged = false;
	}

	/** Throws the given throwable without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
