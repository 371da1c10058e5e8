/*
 * Turns a server's XML reply, pulled from an input stream, into calls on the app's model objects:
 * routes, favourites, search hits, categories, raw HTTP replies and server lists. Each read method
 * expects the shared XmlPullReader to sit on its section's element, reads attributes there,
 * descends with isStartElement and walks siblings with next until it returns false. Any section
 * may instead hold a status_code block, which readStatus consumes into statusCode, statusMessage
 * and statusUri while setting status. Callers inspect those fields afterwards. The integer and
 * attribute helpers throw XmlParseException when a required value is absent.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * One instance serves one response stream; the shown code never resets status or the status fields
 * back to their initial values, so results from an earlier section stay visible to later checks.
 */
public final class XmlResponseParser
{
    /**
     * Controller singleton, used here only to reach the service client when readServerStatus meets
     * a server list or an auth block.
     */
    public NavigationController context;
    
    /**
     * Shared cursor for every method: each read leaves it where the next caller expects to resume,
     * so sections must be read in the order they appear in the reply.
     */
    public XmlPullReader parser;
    
    //  0 - initial state
    //  1 - status element read
    //  2 - transaction rejected
    //  3 - invalid xml response
    //  4 - server status -210 or -211 without the expected server data
    public int status = 0;
    
    /**
     * Set to 1 only together with status 4 in readServerStatus.
     */
    public short errorCode;
    
    /**
     * Filled by readStatus or readServerStatus; stays 0 when the reply carried no status_code.
     */
    public int statusCode = 0;
    
    public String statusMessage;
    
    /**
     * Taken from the href attribute of status_uri, not from its text.
     */
    public String statusUri;


    /**
     * Gets the controller singleton, builds the reader from the Formats settings and binds it to
     * the stream using the caller's encoding.
     */
    public XmlResponseParser(InputStream input, String encoding) throws IOException
    {
        context = NavigationController.getInstance();
        parser = new XmlPullReader(Formats.READER_NAMESPACE, Formats.READER_ENCODING);
        parser.setInput(input, encoding);
    }
    
    
    /**
     * Reads a route element into routeObject: summary fields from the first child block, then the
     * start and destination points from the two following siblings. A status block in place of the
     * first child ends the read with routeObject untouched.
     */
    public final void readRoute(NavRoute routeObject) throws XmlParseException
    {
        {
            String ptuiString = parser.getAttribute("ptui");
            if (ptuiString != null)
            {
                try
                {
                    Integer.parseInt(ptuiString);
                }
                catch (NumberFormatException nfe)
                {
                    System.out.println(nfe.getMessage());
                }
            }
        }
        // Attributes are read before descending, because after expectElement the cursor sits on a
        // child.
        String routeId = parser.getAttribute("route_id");
        expectElement();
        // A status block replaces the route data; next() steps past it so the caller resumes after
        // this section.
        if (readStatus())
        {
            parser.next();
            return;
        }

        String totalTime = null;
        String averageSpeed = null;
        String type = null;
        Bounds bounds = null;
        // Descends into the summary block, whose children are scanned by name; unknown names are
        // ignored and missing ones leave their value null.
        expectElement();
        do
        {
            if (parser.getName() == "average_speed_nbr")
            {
                averageSpeed = parser.getText();
            }
            else if (parser.getName() == "boundingbox")
            {
                // The four corners come from attributes in the order north, south, east, west; any
                // missing one throws.
                bounds = new Bounds(
                readIntField("north_lat"),
                readIntField("south_lat"),
                readIntField("east_lon"),
                readIntField("west_lon"));
            }
            else if (parser.getName() == "routing_vehicle")
            {
                type = parser.getText();
            }
            else if (parser.getName() == "total_time")
            {
                totalTime = parser.getText();
            }
        }
        while (parser.next());
        // Once the summary siblings are exhausted, this moves to the start point element, which
        // readSearchItem reads from its own attributes and children.
        parser.next(); // read start point
        expectElement();
        SearchHit start = readSearchItem();
        while (parser.next()); // skip the rest of the start point
        parser.next(); // read destination point
        expectElement();
        SearchHit end = readSearchItem();
        while (parser.next());
        parser.next();
        // Times, speed and vehicle type are passed as raw text; no number parsing happens here.
        routeObject.setRouteInfo(routeId, totalTime, averageSpeed, type, start, end, bounds);
        parser.next();
    }
    

    /**
     * Returns true only when RmsStorage.updateLocator accepts the uin with result 1. A missing
     * transaction id throws, and an element without children or holding a status block returns
     * false.
     */
    public final boolean checkUin() throws XmlParseException, javax.microedition.rms.RecordStoreException
    {
        readTransactionId();
        String uin = parser.getAttribute("uin");

        if (! parser.isStartElement())
        {
            return false;
        }

        if (readStatus())
        {
            parser.next();
            return false;
        }

        int result = RmsStorage.getInstance().updateLocator(uin);
        if (result == -1)
        {
            // Result -1 marks the transaction rejected; any value other than -1 or 1 returns false
            // and leaves status as it was.
            status = 2;
            return false;
        }
        if (result == 1)
        {
            return true;
        }
        return false;
    }


    /**
     * Applies favourite-list additions and deletions to list and returns the crc attribute. It
     * returns null only when list rejects the transaction id.
     */
    public final String readFavorites(FavoriteList list) throws XmlParseException
    {
        int transactionId = readTransactionId();
        String crc = parser.getAttribute("crc");

        // A favourites element without children is still a valid reply, so having children is
        // remembered here and used in several places below.
        boolean category = parser.isStartElement();
        if (category && readStatus())
        {
            parser.next();
            return crc;
        }
        // The status check comes first, so a status reply returns the crc even for a transaction
        // the list would reject.
        if (! list.isValidTransaction(transactionId))
        {
            status = 2;
            // The children are drained so the cursor leaves this element as it would after a full
            // read.
            if (category)
            {
                while (parser.next());
            }
            return null;
        }
        if (! category)
        {
            return crc;
        }
        do
        {
            if (parser.getName() == "add_favorite_list")
            {
                expectElement();
                do
                {
                    int index = readIntField("id");
                    String name = parser.getAttribute("name");
                    String selection = parser.getAttribute("description");
                    // The two descents reach lat inside the entry's position element; lon is taken
                    // as its next sibling.
                    expectElement();
                    expectElement();
                    int lat = readIntValue();
                    parser.next();
                    int lon = readIntValue();
                    while (parser.next());

                    // Every child after the position becomes one filter row of value, key and type
                    // attributes, collected flat in that order.
                    int fc = 0;
                    Collector fields = new Collector();
                    while (parser.next())
                    {
                        fields.add(parser.getAttribute("value"));
                        fields.add(parser.getAttribute("key"));
                        fields.add(parser.getAttribute("type"));
                        fc++;
                    }

                    String[][] filter = null;
                    if (fc != 0)
                    {
                        // Row i takes the collected entries at i*3 onward; with fc = 2, six
                        // entries were added and row 1 reads entries 3, 4 and 5.
                        filter = new String[fc][3];
                        for (int i = 0; i < fc; i++)
                        {
                            int offset = i * 3;
                            filter[i][0] = (String) fields.get(offset);
                            filter[i][1] = (String) fields.get(offset + 1);
                            filter[i][2] = (String) fields.get(offset + 2);
                        }
                    }
                    list.addFavoriteList(transactionId, index, name, selection, lat, lon, filter);
                }
                while (parser.next());
            }
            else if (parser.getName() == "delete_favorite_id_list")
            {
                expectElement();
                do
                {
                    // Each child's text is parsed as a favourite id to delete.
                    list.deleteFavorite(transactionId, Formats.parseInt(parser.getTextBuffer()));
                }
                while (parser.next());
            }
        }
        while (parser.next());
        return crc;
    }


    /**
     * Returns false without moving the cursor unless the current element is status_code. Otherwise
     * it reads the code and message and uri siblings, drains that level and sets status to 1.
     */
    public boolean readStatus() throws XmlParseException
    {
        if (! (parser.getName() == "status_code"))
        {
            return false;
        }

        statusCode = readIntValue();
        while (parser.next())
        {
            if (parser.getName() == "status_message")
            {
                statusMessage = parser.getText();
            }
            else if (parser.getName() == "status_uri")
            {
                statusUri = parser.getAttribute("href");
            }
        }
        status = 1;
        return true;
    }


    private SearchArea readSearchArea() throws XmlParseException
    {
        // A missing search_area_type attribute gives type 0.
        int type = Formats.parseIntOr(0, parser.getAttributeChars("search_area_type"));
        expectElement();
        // Category and selection are taken from the first two children by position, not by name.
        String category = parser.getText();
        parser.next();
        String selection = parser.getText();
        String description = null;
        if (parser.next())
        {
            if (parser.getName() == "location_name")
            {
                description = parser.getText();
            }
            while (parser.next());
        }
        // The constructor receives selection before category, the reverse of the reading order.
        return new SearchArea(type, selection, category, description);
    }


    /**
     * Builds one SearchHit from a search_item element: type, image and advert come from
     * attributes, category and selection from the first two children, and description, lat and lon
     * from any later ones.
     */
    private SearchHit readSearchItem() throws XmlParseException
    {
        // A missing search_item_type attribute gives type 1.
        int type = Formats.parseIntOr(1, parser.getAttributeChars("search_item_type"));
        String image = parser.getAttribute("image");

        boolean advert = false;
        CharBuffer advertStringBuffer = parser.getAttributeChars("advert");
        if (advertStringBuffer != null)
        {
            // The check is a suffix match, so "true" and any value ending with it set advert.
            advert = advertStringBuffer.endsWith("true");
        }
        expectElement();
        String category = parser.getText();
        parser.next();
        String selection = parser.getText();

        // A position left absent keeps 0, while the text "inf" gives -1 through readIntValue.
        int lat = 0, lon = 0;
        String description = null;
        while (parser.next())
        {
            if (parser.getName() == "location_name")
            {
                description = parser.getText();
            }
            else if (parser.getName() == "lat")
            {
                lat = readIntValue();
            }
            else if (parser.getName() == "lon")
            {
                lon = readIntValue();
            }
        }
        SearchHit item = null;
        // Types 3 and 4 both build an AddressItem and differ only in its first argument, 0 or 1.
        switch (type)
        {
            case 0:
                item = new LocalizedRecord(selection, category, description, lat, lon);
                break;
            case 1:
                item = new ContactItem(selection, category, description, lat, lon);
                break;
            case 2:
                item = new TaggedItem(selection, category, description, lat, lon);
                break;
            case 3:
                item = new AddressItem(0, selection, category, description, lat, lon);
                break;
            case 4:
                item = new AddressItem(1, selection, category, description, lat, lon);
                break;
        }
        if (image != null)
        {
            item.imageName = image;
        }
        // The same three flags are set on every item whatever its type.
        item.setFlag(2);
        item.setFlag(1);
        item.setFlag(4);
        item.advert = advert;
        return item;
    }


    /**
     * Parses the current element's text. Missing text throws, and text ending in "inf" yields -1;
     * for example "42" gives 42 and "inf" gives -1.
     */
    public int readIntValue() throws XmlParseException
    {
        CharBuffer buffer = parser.getTextBuffer();
        if (buffer == null)
        {
            throw new XmlParseException();
        }
        if (buffer.endsWith("inf"))
        {
            return -1;
        }
        return Formats.parseInt(buffer);
    }


    /**
     * Parses a required attribute of the current element; a missing attribute throws rather than
     * giving a default.
     */
    public int readIntField(String name) throws XmlParseException
    {
        CharBuffer buffer = parser.getAttributeChars(name);
        if (buffer == null)
        {
            throw new XmlParseException();
        }
        return Formats.parseInt(buffer);
    }


    /**
     * Parses transaction_id after skip(2) on its characters; a missing attribute throws, which
     * makes the id mandatory for every section that calls this.
     */
    public final int readTransactionId() throws XmlParseException
    {
        CharBuffer buffer = parser.getAttributeChars("transaction_id");
        if (buffer == null)
        {
            throw new XmlParseException();
        }
        int id = Formats.parseInt(buffer.skip(2));
        return id;
    }


    /**
     * Used both as an assertion and as the step that moves the cursor into the current element's
     * first child.
     */
    public void expectElement() throws XmlParseException
    {
        if (! parser.isStartElement())
        {
            throw new XmlParseException();
        }
    }


    /**
     * Guards array writes against counts declared in attributes: with a declared count of 2, a
     * third child gives index 2 and throws XmlParseException instead of overrunning the array.
     */
    private static void checkIndex(int index, int length) throws XmlParseException
    {
        if (index < 0 || index >= length)
        {
            throw new XmlParseException();
        }
    }


    /**
     * Rebuilds a proxied HTTP reply from status_line, consecutive header elements and an optional
     * body. With needed false, headers are skipped but still stepped over.
     */
    public final HttpResponse readHttpResponse(boolean needed) throws IOException, XmlParseException
    {
        readTransactionId();
        String statusLine = parser.getAttribute("status_line");
        if (!parser.isStartElement())
        {
            // An element with no children gives a response carrying only its status line.
            return new HttpResponse(statusLine);
        }
        HttpHeaders headers = new HttpHeaders();
        while (parser.getName() == "header")
        {
            if (needed)
            {
                headers.put(parser.getAttribute("field"), parser.getAttribute("value"));
            }
            parser.next();
        }
        byte[] body = null;
        if (parser.getName() == "body")
        {
            String transferEncoding = parser.getAttribute("te");
            if ("base64".equals(transferEncoding))
            {
                // The body is decoded from base64 only when te is exactly "base64"; any other
                // value is taken as plain text.
                body = Base64.decode(parser.getTextBuffer());
            }
            else
            {
                // String.getBytes() uses the platform default charset.
                body = parser.getText().getBytes();
            }
        }
        parser.next();
        return new HttpResponse(statusLine, headers, body);
    }


    /**
     * Stores each search_hit_list into the catalog slot matching its heading. A transaction with
     * no listener in the catalog sets status 2 and reads nothing.
     */
    public final void readSearchHits(Catalog catalog) throws XmlParseException
    {
        if (! catalog.hasListener(readTransactionId()))
        {
            status = 2;
            return;
        }
        if (! parser.isStartElement())
        {
            return;
        }

        if (readStatus())
        {
            return;
        }
        do
        {
            if (parser.getName() == "search_hit_list")
            {
                String adResultText = null;
                String allResultsText = null;
                // The three count and heading attributes are required; top_hits is optional and
                // defaults to a limit of 0.
                int numberOfItems = readIntField("numberitems");
                int totalNumber = readIntField("total_numberitems");
                int category = readIntField("heading");
                int limit = 0;
                CharBuffer limitCharBuffer = parser.getAttributeChars("top_hits");
                if (limitCharBuffer != null)
                {
                    limit = limitCharBuffer.parseInt();
                }
                SearchDescriptor descriptor = catalog.layout;
                // A heading unknown to the catalog layout gives -1, and that list's children are
                // not read.
                int viewIndex = descriptor.indexOfId(category);
                if (viewIndex == -1)
                {
                    // category not found, skip it
                }
                else if (totalNumber == 0)
                {
                    // A total of zero clears the slot rather than storing an empty result.
                    catalog.clearSlot(viewIndex);
                }
                else
                {
                    Vector results = new Vector();
                    if (parser.isStartElement())
                    {
                        do
                        {
                            if (parser.getName() == "search_item")
                            {
                                results.addElement(readSearchItem());
                            }
                            else if (parser.getName() == "search_area")
                            {
                                // Search items and areas share one results vector in document
                                // order.
                                results.addElement(readSearchArea());
                            }
                            else if (parser.getName() == "ad_results_text")
                            {
                                adResultText = parser.getText();
                            }
                            else if (parser.getName() == "all_results_text")
                            {
                                allResultsText = parser.getText();
                            }
                        }
                        while (parser.next());
                    }
                    else
                    {
                        catalog.store(viewIndex, 0, 0, 0, results, null, null);
                    }
                    catalog.store(viewIndex, numberOfItems, totalNumber, limit, results, adResultText, allResultsText);
                }
            }
            else if (parser.getName() == "ad_results_text")
            {
                // Result texts at this level go to the catalog itself rather than to a slot.
                catalog.adResultsText = parser.getText();
            }
            else if (parser.getName() == "all_results_text")
            {
                catalog.allResultsText = parser.getText();
            }
        }
        while (parser.next());
    }
    
    
    /**
     * Returns Object[]{ImageCache[], crc} for a category list, or null when the reply holds a
     * status block or crc_ok. A negative count throws.
     */
    public final Object readCategories() throws XmlParseException
    {
        readTransactionId();
        int numberOfItems = readIntField("count");
        if (numberOfItems < 0)
        {
            throw new XmlParseException();
        }
        String crc = parser.getAttribute("crc");
        expectElement();
        if (readStatus())
        {
            parser.next();
            return null;
        }
        if (parser.getName() == "crc_ok")
        {
            parser.next();
            return null;
        }

        // The array is sized from the count attribute; fewer cat elements leave trailing nulls, so
        // with count 3 and two cats, entry 2 is null.
        ImageCache[] categories = new ImageCache[numberOfItems];
        int categoriesCount = 0;
        do
        {
            if (parser.getName() == "cat")
            {
                int id = readIntField("cat_id");
                String name = null;
                String imageName = null;
                expectElement();
                do
                {
                    if (parser.getName() == "name")
                    {
                        name = parser.getText();
                    }
                    else if (parser.getName() == "image_name")
                    {
                        imageName = parser.getText();
                    }
                }
                while (parser.next());
                // More cat elements than the declared count throw here.
                checkIndex(categoriesCount, categories.length);
                categories[categoriesCount++] = new ImageCache(id, name, imageName);
            }
        }
        while (parser.next());
        
        return new Object[]{categories, crc};
    }


    /**
     * Reads the reply header two levels down. It returns -1 when that level is missing, with
     * status 3, or when a status_code is found; otherwise it returns 0 and leaves the cursor on
     * that first element for the caller.
     */
    public final int readServerStatus(boolean logged) throws XmlParseException
    {
        System.gc();
        // two levels down to the first element of the response
        if (! (parser.isStartElement() && parser.isStartElement()))
        {
            status = 3;
            return -1;
        }
        if (parser.getName() == "status_code")
        {
            statusCode = readIntValue();
            status = 1;
            if (logged)
            {
                // When the caller is logged in, any status code clears the stored locator.
                RmsStorage.getInstance().setLocator("");
            }
            boolean serverListRead = false;
            boolean serverAuthRead = false;
            while (parser.next())
            {
                if (parser.getName() == "status_message")
                {
                    statusMessage = parser.getText();
                }
                else if (parser.getName() == "status_uri")
                {
                    statusUri = parser.getAttribute("href");
                }
                else if (parser.getName() == "auth_token")
                {
                    parser.getText();
                }
                else if (parser.getName() == "server_list")
                {
                    // A negative group count throws before the array is allocated.
                    int length = Formats.parseInt(parser.getAttributeChars("numberitems"));
                    if (length < 0)
                    {
                        throw new XmlParseException();
                    }
                    String crc = parser.getAttribute("crc");
                    StringCycler[] groups = new StringCycler[length];
                    int groupOrdinal = 0;
                    expectElement();
                    do
                    {
                        // A group without a type attribute gets type 4; each group's URL count is
                        // checked like the outer count.
                        int type = Formats.parseIntOr(4, parser.getAttributeChars("type"));
                        int threshold = Formats.parseInt(parser.getAttributeChars("switch_group_threshold"));
                        int urlCount = Formats.parseInt(parser.getAttributeChars("numberitems"));
                        if (urlCount < 0)
                        {
                            throw new XmlParseException();
                        }
                        String[] urls = new String[urlCount];
                        int urlOrdinal = 0;
                        expectElement();
                        do
                        {
                            checkIndex(urlOrdinal, urls.length);
                            urls[urlOrdinal++] = parser.getText();
                        }
                        while (parser.next());
                        checkIndex(groupOrdinal, groups.length);
                        groups[groupOrdinal++] = new StringCycler(type, threshold, urls);
                    }
                    while (parser.next());
                    // The whole list replaces the client's routes at once, only after every group
                    // parsed.
                    context.getServiceClient().setRoutes(crc, groups);
                    serverListRead = true;
                }
                else if (parser.getName() == "server_auth_bob")
                {
                    String crc = parser.getAttribute("crc");
                    String token = parser.getText();
                    context.getServiceClient().setRegion(crc, token);
                    serverAuthRead = true;
                }
            }
            // Code -210 needs either a server list or an auth block, while -211 needs a server
            // list; otherwise status becomes 4.
            if (statusCode == -210 && ! serverListRead && ! serverAuthRead)
            {
                errorCode = 1;
                status = 4;
            }
            else if (statusCode == -211 && ! serverListRead)
            {
                errorCode = 1;
                status = 4;
            }
            return -1;
        }
        return 0;
    }
}
