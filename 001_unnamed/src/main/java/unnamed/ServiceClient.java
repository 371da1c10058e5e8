/*
 * Sends XML requests to a remote navigation service over HTTP and keeps choosing which server url
 * to use. Each request method runs the same loop: close the previous attempt, get a fresh
 * HttpTransaction from getSession, write the request with an XmlRequestWriter, parse the reply
 * with an XmlResponseParser when the transaction succeeded, and repeat while processResult returns
 * true, closing streams in a finally block. The base url comes from an array of StringCycler
 * routes walked through urlEnumeration; pickNextUrl, advanceRoute and onHttpError move along them,
 * and setRoutes, readState and writeState change or persist them. Raw downloads for images, binary
 * routes and plain bytes bypass the transaction loop.
 */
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
	/**
	 * Url of the server currently in use, taken from the route cyclers; onHttpError and
	 * switchRoute compare it by reference with the url a transaction used.
	 */
	private String baseUrl;
	/**
	 * Always baseUrl plus "/xmlfile" while a base url is set, null after setBaseUrl(null);
	 * getRegionCode reads it.
	 */
	private String xmlUrl; 
	/**
	 * Set by selectRouteUrl from the first cycler of type 3, or null if there is none; when set it
	 * takes precedence over baseUrl in getCurrentUrl.
	 */
	private String activeUrl;
	
	protected static final String placeholder;
	
	/**
	 * Pre-incremented by nextRequestId, so the first id handed out is 1.
	 */
	private int requestCounter = 0;
	
	int retryCount;
	
	/**
	 * One output buffer reused by readResponse; bufferInUse is true while it is lent out, and a
	 * second caller in that time gets a private buffer instead.
	 */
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
	/**
	 * The cycler currently being walked, used as an Enumeration of urls; null means no route is
	 * chosen yet, which makes advanceRoute start from routeIndex instead of moving past
	 * currentRouteIndex.
	 */
	private transient Enumeration urlEnumeration;
	
	/**
	 * True when the current route's cycler is in mode one; set in setBaseUrl and read only by
	 * fetchWithFallbackFlag to stop retrying.
	 */
	private boolean skipRetries = false;
	/**
	 * Set whenever routeIndex, the routes or the region change and cleared by readState and
	 * writeState, so callers can tell whether the state needs saving.
	 */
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
		
		// Must be assigned here because the instance initializer of routes reads serviceUrls[0]
		// and serviceUrls[1]; both entries hold the same default url.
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
		// Returns activeUrl when a type-3 route supplied one, else the base url, which may be null
		// when no route gave a url.
		if (activeUrl != null) {
			return activeUrl;
		}
		return baseUrl;
	}
	
	public ServiceClient() {
		// With urlEnumeration still null, pickNextUrl falls through to advanceRoute, which starts
		// at routeIndex 0 and takes the first url of the first usable cycler.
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
	public final synchronized Marker execute(Catalog searchCallback) 
			throws IOException, ServiceException {
		// 0x13 is 19, so items 0 to 19 inclusive are requested, with zoom arguments 0 and -1.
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
	public final Marker executeForTile(Catalog searchCallback) 
			throws IOException, ServiceException {
		// The zoom arguments come from the callback's layout at its cursor: the weight is sent as
		// the minimum and getId as the maximum.
		return sendWithRetry(searchCallback, 0, 19, 
				searchCallback.layout.weights[searchCallback.cursor],
				searchCallback.layout.getId(searchCallback.cursor));
	}
	
	/**
	 * 
	 * @param searchCallback
	 * @param count		Max items to load if possible 
	 * @return
	 * @throws IOException
	 * @throws ServiceException 
	 */
	public final Marker fetchRange(Catalog searchCallback, int count) 
			throws IOException, ServiceException {
		if (searchCallback == null || count <= 0) {
			throw new IllegalArgumentException();
		}
		// Items already buffered; this count is also the index of the first item still missing.
		int first = searchCallback.getBufferSize();
		// At least 20 items per request: a count of 5 asks for 20, a count of 50 for 50.
		int max = Math.max(20, count);
		
		// Nothing left to load
		if (first == searchCallback.getCount()) {
			return Marker.NONE;
		}
		
		// Clamped to the last existing item: with 20 buffered, 35 in total and count 10, max is 20
		// and last is min(39, 34) = 34, so items 20 to 34 are asked for.
		int last = Math.min(first + max - 1, searchCallback.getCount() - 1);
		
		return sendWithRetry(searchCallback, first, last, 
				searchCallback.layout.weights[searchCallback.cursor],
				searchCallback.layout.getId(searchCallback.cursor));
	}
	
	/**
	 * Runs one compact search request, repeating it on a new transaction while processResult asks
	 * for another attempt, and returns the marker of the last attempt.
	 */
	private Marker sendWithRetry(Catalog searchCallback, 
			int first, int last, int minZoom, int maxZoom) 
			throws IOException, ServiceException {
		HttpTransaction transaction = null;
		try {
			do {
				// Streams of the previous attempt are closed before a new session is opened, so at
				// most one transaction is open at a time.
				if (transaction != null) {
					transaction.closeStreams();
				}
				
				// Throws when no base url is left or when the locator in RmsStorage is still
				// empty.
				transaction = getSession(true);
				
				// Each attempt gets its own id, and the listener tagged with it is registered
				// before the request is written and removed after the reply is handled.
				int requestId = nextRequestId();
				
				searchCallback.addListener(new Tuple(requestId, minZoom, maxZoom));
				XmlRequestWriter requestWriter = transaction.openWriter();
				requestWriter.writeHeader(false);
				requestWriter.writeCompactSearch(
						searchCallback, requestId, first, last, minZoom, maxZoom);
				requestWriter.close();
				
				// Hits are parsed only when the transaction succeeded and the server status read
				// first is 0; otherwise processResult decides on a retry.
				if (transaction.isSuccessful()) {
					XmlResponseParser xmlParser = transaction.openReader();
					if (xmlParser.readServerStatus(false) == 0) {
						xmlParser.readSearchHits(searchCallback);
					}
				}
				searchCallback.removeListener(requestId);
			} while (transaction.processResult());
			
			return transaction.result;
		} finally {
			// Runs on success and on any exception, so the last transaction never stays open.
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
	public final Marker fetchNavigatorRoute(NavRoute routeCallback) 
			throws IOException, ServiceException {
		
		// Same retry loop as sendWithRetry, but for a route request that reuses the writer's own
		// request id.
		HttpTransaction transaction = null;
		Marker marker;
		
		try {
			do {			
				if (transaction != null) {
					transaction.closeStreams();
				}
				
				transaction = getSession(true);
				
				XmlRequestWriter requestWriter = transaction.openWriter();
				requestWriter.writeHeader(false);
				requestWriter.writeRouteRequest(routeCallback,
						requestWriter.requestId);
				requestWriter.close();

				if (transaction.isSuccessful()) {
					XmlResponseParser xmlParser = transaction.openReader();
					if (xmlParser.readServerStatus(false) == 0) {
						xmlParser.readRoute(routeCallback);
					}
				}
			} while (transaction.processResult());
			marker = transaction.result;
		} finally {
			if (transaction != null) {
				transaction.closeStreams();
			}
		}
				
		// Only after a neutral result is the binary route fetched as well; exceptions from that
		// download reach the caller.
		if (marker.isNeutral()) {
			// Download the binary route as well
			if (!sendRouteRequest(routeCallback)) {
				marker = Marker.BIT17;
			}
		}
		return marker;
	}
	
	public final boolean sendRouteRequest(NavRoute routeCallback) throws IOException {
		// Builds baseUrl/navigatorroute.bin with the url-encoded route name, protocol 11,
		// s=300000, lm=1, the encoded language code and rv=2.
		StringBuffer buffer = new StringBuffer();
		buffer.append(baseUrl);
		buffer.append("/");
		buffer.append("navigatorroute.bin?r=");
		EncodingUtil.appendUrlEncoded(routeCallback.getName(), buffer);
		buffer.append("&protoVer=");
		buffer.append("11");
		buffer.append("&s=");
		buffer.append(300000);
		buffer.append("&lm=");
		buffer.append(1);
		buffer.append("&l=");
		EncodingUtil.appendUrlEncoded(
				NavigationController.getInstance().getLanguage().getCode(), buffer);
		buffer.append("&rv=");
		buffer.append(2);
		
		HttpConnection httpConnection = null;
		InputStream inputStream = null;
		try {
			httpConnection = openWithHeaders(buffer);
			int response = httpConnection.getResponseCode();
			// A 404 becomes ConnectionNotFoundException, an IOException subclass, so callers can
			// tell a missing resource apart from other HTTP errors.
			if (response == HttpConnection.HTTP_NOT_FOUND) {
				throw new ConnectionNotFoundException();
			}
			if (response != HttpConnection.HTTP_OK) {
				throw new IOException(
						"Error: HTTP response " + response);
			}
			// Wraps the stream for decompression when the reply is gzip encoded.
			inputStream = openResponseStream(httpConnection);
			routeCallback.load(inputStream);
		} finally {
			// Errors while closing are swallowed so they do not replace an exception already
			// thrown from the try block.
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

		// Sends an email request carrying a small map around a position; the retry loop is the
		// same as in the other request methods.
		HttpTransaction transaction = null;
		try {
			do {
				if (transaction != null) {
					transaction.closeStreams();
				}
				
				transaction = getSession(true);

				XmlRequestWriter requestWriter = transaction.openWriter();
				
				// The subject line is built from two fixed parts.
				StringBuffer buffer = new StringBuffer();
				buffer.append("Map"); //$NON-NLS-1$
				buffer.append(" from ExampleCorp"); //$NON-NLS-1$
							
				requestWriter.beginRequest("email_request"); //$NON-NLS-1$
				requestWriter.writer.startTag("email_request_header"); //$NON-NLS-1$

				requestWriter.writer.attribute(
						"image_format", "gif");
				requestWriter.writer.attribute(
						"message_type", 
						"html");

				requestWriter.writeStringElement("email_address", email);
				requestWriter.writeStringElement("subject", buffer.toString());
				requestWriter.writeStringElement("return_email_address", 
						"noreply@mail.example");
				requestWriter.writer.endNamedTag("email_request_header");
				requestWriter.writer.startTag("local_map_data");
				requestWriter.writeStringElement("language", requestWriter.language);
				requestWriter.writeStringElement("signature", title);

				// The bounding box reaches 100000 units on every side of the position: latitude
				// 5000000 gives north 5100000 and south 4900000.
				int halfTileRadius = 100000;
				requestWriter.writer.startTag("boundingbox");
				requestWriter.writer.attributeInt("north_lat",
						latitude + halfTileRadius);
				requestWriter.writer.attributeInt("west_lon",
						longitude - halfTileRadius);
				requestWriter.writer.attributeInt("south_lat",
						latitude - halfTileRadius);
				requestWriter.writer.attributeInt("east_lon",
						longitude + halfTileRadius);
				requestWriter.writer.attribute("position_sytem",
						"MC2");
				
				requestWriter.writer.endNamedTag("boundingbox");
				requestWriter.writeStringElement("local_map_string", address);

				requestWriter.writer.startTag("map_symbol_list");
				requestWriter.writer.startTag("map_symbol_item");
				requestWriter.writer.attribute("href", "");

				// The map symbol is placed at the same position as the map centre and named after
				// the address.
				requestWriter.writePosition(latitude, longitude);

				requestWriter.writeStringElement("name", address);

				requestWriter.close();
				if (transaction.isSuccessful()) {
					XmlResponseParser xmlParser = transaction.openReader();
					if (xmlParser.readServerStatus(false) == 0) {
						// Only the server status and the next element are consumed; nothing from
						// the reply is stored.
						xmlParser.expectElement();
						xmlParser.parser.isEmptyElement();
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
	public final Marker sendWithHandler(FavoriteList favoritesCallback) 
			throws IOException, ServiceException {
		// Sends the favorites and reads back the server's copy; a non-zero code from
		// writeFavorites skips parsing and ends the loop after this attempt.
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
				writer.writeHeader(false);
				// Reset on every attempt so a name from an earlier attempt is never applied again.
				String response = null;
				code = writer.writeFavorites(
						favoritesCallback, writer.requestId);
				writer.close();
				
				if (code == 0 && transaction.isSuccessful()) {						
					XmlResponseParser parser = transaction.openReader();
					if (parser.readServerStatus(false) == 0) {
						response = parser.readFavorites(
								favoritesCallback);
					}
				}
				
				// A non-null value from readFavorites is handed to the controller as a name
				// override.
				if (response != null) {
					NavigationController.getInstance().setNameOverride(response);
				}
			} while (code == 0 && transaction.processResult());
			
			marker = transaction.result;
			return marker;
		} finally {
			
			if (transaction != null) {								
				// Runs even when an exception escapes, passing the last transaction's maxRetries
				// to the favorites list.
				favoritesCallback.markDirty(transaction.maxRetries);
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
		// Sends the current cell data and stores the location the server resolves for it in
		// result.
		HttpTransaction transaction = null;
		try {
			do {
				if (transaction != null) {
					transaction.closeStreams();
				}
				transaction = getSession(true);
				
				XmlRequestWriter requestWriter = transaction.openWriter();
				requestWriter.writeHeader(false);
				
				// The request carries a fresh request id, separate from the writer's own id.
				requestWriter.writeTransactionElement("cell_id_request", nextRequestId());
				requestWriter.writer.attribute("position_system", "MC2");
				requestWriter.writer.startTag("TGPP");
				
				DataSource setting = deviceState.getSettings();
				
				// Each cell field is sent only when the device settings report support for it, so
				// a request may carry any subset of the four.
				if (setting.supportsFour()) {
					requestWriter.writer.attribute("c_mcc", result.mcc);
				}
				if (setting.supportsSix()) {
					requestWriter.writer.attribute("c_mnc", result.mnc);
				}
				if (setting.supportsEight()) {
					requestWriter.writer.attribute("lac", result.lac);
				}
				if (setting.supportsSeven()) {
					requestWriter.writer.attribute("cell_id", result.cellId);
				}
				
				// Network type 1 is sent as GPRS and 2 as UMTS; any other value leaves the
				// attribute out.
				switch(result.networkType) {
				case 1:
					requestWriter.writer.attribute("network_type", "GPRS");
					break;
				case 2:
					requestWriter.writer.attribute("network_type", "UMTS");
					break;
				}
				
				// Integer.MIN_VALUE marks an unknown signal strength, which is then not sent.
				if (result.signalStrength != Integer.MIN_VALUE) {
					requestWriter.writer.attribute("signal_strength", 
							Integer.toString(result.signalStrength));
				}
				requestWriter.writer.endNamedTag("TGPP");
				requestWriter.writer.endNamedTag("cell_id_request");
								
				requestWriter.close();
				if (transaction.isSuccessful()) {
					XmlResponseParser xmlParser = transaction.openReader();
					if (xmlParser.readServerStatus(false) == 0) {
						
						// Defaults used when the reply lacks them: radius 500 if no outer_radius
						// attribute, latitude and longitude 0.
						int radius = 500;
						int lat = 0;
						int lon = 0;
						
						xmlParser.readTransactionId();

						CharBuffer radiusStr = xmlParser.parser.getAttributeChars("outer_radius");
						if (radiusStr != null) {
							radius = Formats.parseInt(radiusStr);
						}
						xmlParser.expectElement();
						
						// An empty position element means the server found no location, reported
						// as 0, 0 with radius -1.
						if (xmlParser.parser.isEmptyElement()) {
							xmlParser.parser.next();
							result.setLocation(lat, lon, -1);
						} else {
							xmlParser.expectElement();
							// Reads child elements until parser.next returns false; names are
							// compared by reference, which matches only when the parser returns
							// the same String instances as these literals.
							for (;;) {
								String name = xmlParser.parser.getName();
								if (name == "lat") {
									lat = xmlParser.readIntValue();
								} else if (name == "lon") {
									lon = xmlParser.readIntValue();
								}
								
								if (!xmlParser.parser.next()) {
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
			throws IOException, ServiceException, javax.microedition.rms.RecordStoreException {
		// Sends an empty request and reports whether any attempt's reply had status 0 and passed
		// checkUin.
		HttpTransaction transaction = null;
		boolean fallback = false;
		try {
			do {
				if (transaction != null) {
					transaction.closeStreams();
				}
				// Passing false skips the empty-locator check in getSession, so this request can
				// run before a locator exists.
				transaction = getSession(false);
				// the empty activation request: the envelope with <auth_activate_request/>, finished
				XmlRequestWriter writer = transaction.openWriter();
				writer.writeHeader(true);
				writer.close();
				
				if (transaction.isSuccessful()) {				
					XmlResponseParser parser = transaction.openReader();					
					
					boolean found = parser.readServerStatus(true) == 0 
										&& parser.checkUin();
					
					// Once any attempt sets the flag it stays set for the remaining attempts.
					if (!fallback && found) {
						fallback = true;
					}
				}
			} while (transaction.processResult() && !skipRetries);
			
			// A set flag replaces the transaction's own result with BIT19_ALT.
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
		// Requests details of a point of interest and, when one field is of type 2, also downloads
		// the data that field points to.
		HttpTransaction transaction = null;
		try {
			do {
				if (transaction != null) {
					transaction.closeStreams();
				}
				transaction = getSession(true);
				
				XmlRequestWriter writer = transaction.openWriter();
				writer.beginRequest("poi_info_request");
				writer.writeSearchItem(poiInfo);
				writer.writeStringElement("language", writer.language);
				writer.close();
				
				if (transaction.isSuccessful()) {
					XmlResponseParser parser = transaction.openReader();
					if (parser.readServerStatus(false) == 0 
							&& parser.parser.isStartElement() && !parser.parser.isEmptyElement()) {
						// numberfields gives the number of rows to allocate; the title and
						// location are the texts of the next two elements.
						int fieldNumber = parser.readIntField("numberfields");
						parser.expectElement();
						String title = parser.parser.getText();
						parser.parser.next();
						String location = parser.parser.getText();
											
						// Without fields the record gets a null table.
						if (fieldNumber <= 0) {
							poiInfo.setLanguage(title, location, null);
						} else {
							String[][] locations = 
								new String[fieldNumber][3];
							
							int index = 0;
							// Only info_field elements fill rows, and only while rows are left;
							// further fields are skipped.
							while (parser.parser.next()) {
								if (parser.parser.getName() == "info_field"
										&& index < locations.length) {
									String type = parser.parser.getAttribute("info_type");
									// The attribute is kept as text for the third column and also
									// mapped to a type code with table 2.
									int typeInt = Formats.lookup(
											2, parser.parser.getAttributeChars("info_type"));							
									parser.expectElement();
									
									locations[index][0] = parser.parser.getText();
									parser.parser.next();
									locations[index][1] = parser.parser.getText();
									locations[index][2] = type; 
									
									switch (typeInt) {
										case 2:
											// Type 2 records which row holds the link that is
											// downloaded after the loop.
											poiInfo.index = index; 
											break;
										case 0:
										case 1: {
											// Keep only '+' and digits
											String uri = locations[index][1];
											char[] buffer = new char[uri.length()];
											int offset = 0;
											for (int i = 0, len = uri.length(); i != len; i++) {
												char ch = uri.charAt(i);
												// Types 0 and 1 keep only '+' and digits, so "+46
												// (8) 123-45" becomes "+46812345".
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
									parser.parser.next();
								}
							}
							poiInfo.setLanguage(title, location, locations);
						}
					}
				}
			} while (transaction.processResult());
			
			// The download happens only after a neutral result and only if a type-2 row was
			// recorded; an IOException hands null to acceptData instead of failing the request.
			if (transaction.result.isNeutral()) {
				if (poiInfo.index != -1) {
					try {
						String url = poiInfo.translations[poiInfo.index][1];
						byte[] response = readResponse(buildConnection("", url));
						poiInfo.acceptData(response);
					} catch (IOException e) {
						//Fail silently
						poiInfo.acceptData(null);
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
		// Downloads a url into memory and returns null on a non-200 response, on a timeout or on
		// any throwable.
		HttpConnection connection = null;
		InputStream input = null;
		
		ByteArrayOutputStream byteArrayStream = 
				new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];

		try {
			connection = openConnection(uri);
			setUserAgent(connection);
						
			// The input stream is opened before the response code is read.
			input = connection.openInputStream();
						
			int responseCode = connection.getResponseCode();
			if (responseCode == HttpConnection.HTTP_OK) {
				// getLength returns -1 when the server sends no length, which switches to reading
				// until end of stream.
				int length = (int) connection.getLength();

				// Number of iterations since last data
				int delayCount = 0;
				
				while (true) {
					int bytesToRead = input.available();
					// With an unknown length, read blocks until data or end of stream; with a
					// known length, available is polled and the loop sleeps 500 ms whenever
					// nothing is ready.
					if (bytesToRead == 0) {
						if (length == -1) {
							int read = input.read(buffer, 0, buffer.length);
							if (read == -1) {
								return byteArrayStream.toByteArray();
							}
							byteArrayStream.write(buffer, 0, read);
							continue;
						}
						delayCount += 1;
						
						// A full body ends the loop as soon as the byte count equals the announced
						// length.
						if (byteArrayStream.size() == length) {
							return byteArrayStream.toByteArray();
						}

						// After 21 empty polls in a row, that is 20 sleeps or about 10 seconds
						// without data, the download gives up.
						if (delayCount > 20) {
							return null;
						}
						try {
							Thread.sleep(500L);
						} catch (InterruptedException e) {
							//Ignore interruption
						}
					} else {
						// Any data resets the idle counter; each read takes at most one buffer of
						// 1024 bytes.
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
		// Only the catch path reaches here, since every path through the try returns or throws.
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
		
        // Connector.open returns a generic connection, cast here because only http urls are
        // expected.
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
		// The image is set only when readResponse returns bytes; it returns null on
		// IllegalArgumentException, while IOExceptions reach the caller.
		HttpConnection httpConnection = buildConnection(
				"", locatable.getImageUrl());
		if ((response = readResponse(httpConnection)) != null) {
			locatable.setImage(Image.createImage(response, 0, response.length));
		}
		return Marker.NONE;
	}
	
	/**
	 * Lends the cached buffer when it is free, creating it on first use and resetting it on later
	 * uses; while it is lent out, a new buffer of the asked capacity is returned instead.
	 */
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
	
	/**
	 * When the cache is lent out, the returned buffer becomes the cache; otherwise the one holding
	 * more bytes is kept, so a returned 5000-byte buffer replaces a cached 2048-byte one.
	 */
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
			
			// For a gzip body the announced length is the compressed size, so twice that is used
			// as the buffer size and reading falls back to end of stream: 3000 compressed bytes
			// give a 6000-byte buffer.
			int contentLength = (int) httpConnection.getLength();
			int expectedSize = 2 * 1024;
			if ("gzip".equals(httpConnection.getEncoding())
					&& contentLength != -1) {
				expectedSize = contentLength * 2;
				contentLength = -1;
			}
			
			// Gzip data is decompressed by the platform's wrapInput; other replies are read
			// directly.
			if ("gzip".equals(httpConnection.getEncoding())) {
				AppContext3 appContext = NavigationController.getInstance().getPlatform();
				InputStream inputStream = appContext.wrapInput(
						httpConnection.openInputStream());
				dataInputStream = new DataInputStream(inputStream);
			} else {
				dataInputStream = httpConnection.openDataInputStream();
			}
			
			byte[] response2;
			// A known length is read in one readFully, which throws EOFException if the stream
			// ends early.
			if (contentLength != -1) {			
				response2 = new byte[contentLength];
				dataInputStream.readFully(response2);
			} else {
				// Copies byte by byte into the pooled buffer; the bytes are copied out before
				// release because the next acquireBuffer resets it.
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
			// The connection is closed on every path, after the data stream.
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
		// Capacity is the exact combined length of both parts.
		StringBuffer buffer = new StringBuffer(baseUrl.length() + appendUrl.length());
		buffer.append(baseUrl);
		buffer.append(appendUrl);
		return openWithHeaders(buffer);
	}
	
	/**
	 * Every connection opened here carries the User-Agent header.
	 */
	private HttpConnection openWithHeaders(StringBuffer buffer) throws IOException {
		HttpConnection httpConnection = openConnection(buffer);
		setUserAgent(httpConnection);
		return httpConnection;
	}
	
	final InputStream openResponseStream(HttpConnection httpConnection) throws IOException {
		InputStream inputStream;
		// Gzip replies are wrapped by the platform's decompressing stream; other replies are
		// returned as they come.
		if ("gzip".equals(httpConnection.getEncoding())) {
			AppContext3 appContext3 = NavigationController.getInstance().getPlatform();

			inputStream = httpConnection.openInputStream();
			inputStream = appContext3.wrapInput(inputStream);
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
		// Checks run in order: no base url gives ConnectionNotFoundException, then, when camping
		// is true, an empty locator raises an InterruptedException without declaring it.
		HttpTransaction transaction = null;
		try {
			if (getBaseUrl() == null) {
				throw new ConnectionNotFoundException(
						"There is no other url to try");
			}
			if (camping && RmsStorage.getInstance().isLocatorEmpty()) {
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
		
		// Client name and version, then the locator as uin when RmsStorage has an instance.
		buffer = new StringBuffer(50);
		buffer.append("wf8-java-vf");
		buffer.append("/");
		buffer.append("8.5.08 (Sony-Ericsson/JP8_240x320_J179");
				
		if (RmsStorage.getInstance() != null) {
			buffer.append("; uin=");
			buffer.append(RmsStorage.getInstance().locator);
		}
		buffer.append(")");
		httpConnection.setRequestProperty("User-Agent", buffer.toString());
	}
	
	/**
	 * Allocate request id
	 * @return A new request id
	 */
	public final synchronized int nextRequestId() {
		// Synchronized so concurrent requests never get the same id.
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
		// Acts only when failedUrl is the same String instance as the current base url, so a late
		// error from a url already replaced does not switch again.
		if (baseUrl == failedUrl) {
			boolean retry;
			switch (responseCode) {
				case HttpConnection.HTTP_UNAVAILABLE:
				case HttpConnection.HTTP_INTERNAL_ERROR:
				case HttpConnection.HTTP_NOT_FOUND:
				case HttpConnection.HTTP_FORBIDDEN:
				case HttpConnection.HTTP_GONE:
					// 503, 500, 404, 403 and 410 take the next url of the current route via
					// pickNextUrl; any other code moves to the next route via advanceRoute.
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
			// False tells the transaction that no url is left to try.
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
		// When the given url is the current one and the route being walked is not the preferred
		// one but is in mode zero, that route becomes the preferred routeIndex.
		if (baseUrl == failedUrl
				&& routeIndex != currentRouteIndex
				&& routes[currentRouteIndex].isModeZero()) {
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
		// A null argument clears only xmlUrl; baseUrl keeps its previous value.
		if (baseUrl != null) {
			// skipRetries follows the mode of the route the new url came from.
			this.skipRetries = routes[currentRouteIndex].isModeOne();
			this.baseUrl = baseUrl;			
			this.xmlUrl = this.baseUrl + "/xmlfile";
			{
				// Check if we are running on app context.
				NavigationController appContext;
				if ((appContext = NavigationController.getInstance()) != null) {
					// The controller is told getCurrentUrl, which is activeUrl rather than the new
					// base url whenever activeUrl is set.
					appContext.serverChanged(getCurrentUrl());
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
		// Setting the same region again changes nothing and leaves stateChanged as it is.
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
		// A repeated key is ignored; otherwise the routes are replaced, activeUrl chosen from
		// them, the preferred index reset to 0 and the base url picked afresh.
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

	/**
	 * Takes the next url of the current cycler; when there is none or the cycler is used up,
	 * advanceRoute moves to the next route.
	 */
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
		// Visits the preferred route first, then the others from 0 upward, skipping the preferred
		// one: with 3 routes and routeIndex 1 the order is 1, 0, 2, then the index runs past the
		// end.
		int index;
		boolean skipped = false;
		for (;;) {
			if (urlEnumeration == null && !skipped) {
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
				// A cycler in neither mode is passed over; marking skipped on the first pass makes
				// later passes take the branch that steps past currentRouteIndex.
				if (!route.isModeZero() && !route.isModeOne()) {
					// Route can't be used
					if (urlEnumeration == null) {
						skipped = true;
					}
					continue;
				}
				// The chosen cycler is rewound and becomes the enumeration pickNextUrl reads from.
				route.index = 0;
				urlEnumeration = route;					
				if (RmsStorage.getInstance() != null) {
					RmsStorage settings = RmsStorage.getInstance();
					// Entering a mode-one route clears the locator and queues message text 349;
					// entering a mode-zero route while fallbackActive is set clears the user data
					// instead.
					boolean randomRegion = route.isModeOne();
					if (randomRegion) {
						settings.setLocator("");
						// Show alert message
						NavigationController context = NavigationController.getInstance();
						context.getMessages().enqueue(
								new ServiceMessage(
										6, null, 90, context.getDataSource().getText((short) 349)));
					} else if (settings.fallbackActive) {
						settings.clearUserData();
					}
					settings.fallbackActive = randomRegion;
				}
				// pickNextUrl returns the rewound cycler's first url, or comes back here if the
				// cycler holds none.
				return pickNextUrl();
			}
			break;
		}
		// When the pass ends without a skip, urls are restarted from the preferred route and the
		// base url set again, while the caller still gets null.
		if (!skipped) {
			resetUrl();
		}
		return null;
	}
	
	/**
	 * Restarts url selection from the preferred route and makes its first url the base url.
	 */
	public final void resetUrl() {
		urlEnumeration = null;
		setBaseUrl(pickNextUrl());
	}
	
	/**
	 * Picks the first url of the first type-3 cycler as activeUrl, rewinding that cycler first;
	 * with no such cycler activeUrl becomes null.
	 */
	private synchronized void selectRouteUrl() {
		String selectedUrl = null;
		StringCycler route;
		for (int index = 0; index < routes.length; index += 1) {
			switch ((route = routes[index]).type) {
				case 3:
					Enumeration urls = route;
					route.index = 0;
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
			NavigationController appContext;
			if ((appContext = NavigationController.getInstance()) != null) {
				appContext.serverChanged(getCurrentUrl());
			}
		}		
	}

	/**
	 * Get the region key string.
	 * @return "na" if the host of the xml url contains "-na", "eu" otherwise,
	 * or an empty string if there is no xml url
	 */
	public final synchronized String getRegionCode() {
		// Only the text before the first '.' of the xml url is checked, so "-na" later in the url
		// does not count.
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

	/**
	 * Reads the layout writeState writes: preferred index, route key, and when the key is not
	 * empty the cycler count and each cycler; then the region and, when not empty, its host.
	 */
	public final synchronized void readState(DataInputStream in) 
			throws IOException {
		routeIndex = in.readInt();
		
		String routeKey = in.readUTF();
		// An empty key keeps the current routes, and an empty region keeps the current region and
		// host.
		if (routeKey.length() != 0) {			
			StringCycler[] routes = new StringCycler[in.readInt()];
			for (int i = 0; i < routes.length; i += 1) {
				StringCycler route = new StringCycler();
				route.readFrom(in);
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
		// The state just read counts as saved, so stateChanged is cleared before a url is picked
		// from it.
		stateChanged = false;
		
		// Select a URL from read state
		resetUrl();
	}
	
	/**
	 * Writes the route cyclers only under a non-empty key and the region host only for a non-empty
	 * region, matching the reads in readState.
	 */
	public final synchronized void writeState(DataOutputStream out) 
			throws IOException {
		out.writeInt(routeIndex);
		out.writeUTF(routeKey);
		if (routeKey.length() != 0) {
			out.writeInt(routes.length);
			for (int i = 0; i < routes.length; i += 1) {
				routes[i].writeTo(out);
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
		// Generic type erasure makes the cast unchecked, so a checked exception leaves without
		// being declared; the return type lets callers write throw throwUnchecked(...).
		throw (T) thrown;
	}
}
