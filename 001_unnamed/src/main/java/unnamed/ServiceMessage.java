package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public class ServiceMessage extends WorkerTask
{
    private Vector chainedRequests;

    protected final static NavigationController application;

    private Object payload;

    protected int responseCode;

    private int requestType;

    private Object result;

    private Marker failure;

    private static RmsStorage recordStore;

    public void writeRequest(XmlRequestWriter request) throws IOException
    {
        switch (this.requestType) {
        case 1:
            String crc = (String)this.payload;

            request.writeTransactionElement("top_region_request", responseCode);
            request.writer.attribute("top_region_crc", crc);
            request.writer.startTag("top_region_request_header");
            request.writer.attribute("position_system", "MC2");
            request.writeStringElement("language", request.language);
            request.writer.endNamedTag("top_region_request_header");
            request.writer.endNamedTag("top_region_request");
            break;

        case 2:
            request.writeFavorites((FavoriteList)this.payload, responseCode);
            break;

        case 3:
            request.writeTransactionElement("user_cap_request", responseCode);
            request.writer.endNamedTag("user_cap_request");
            break;

        case 4:
            Settings settings = (Settings)this.payload;

            request.writeTransactionElement("user_request", responseCode);
            request.writer.startTag("user");
            request.writer.attribute("uin", request.userId);

            String newPassword;
            if ((newPassword = settings.address) != null) {
                request.writeStringElement("new_password", newPassword);
            }

            String pin = settings.label;
            int pinId = settings.code;

            if (pin != null) {
                request.writer.startTag("pin");
                request.writer.attributeInt("id", pinId);

                // an empty PIN removes the stored one
                if (pin.length() == 0) {
                    request.writer.startTag("delete");
                    request.writer.endTag();
                } else {
                    request.writer.attribute("PIN", pin);
                    request.writer.attribute("comment", "set by WFNavigator");
                }

                request.writer.endTag();
            }

            request.writer.endNamedTag("user");
            request.writer.endNamedTag("user_request");
            break;

        case 5:
            RecordEntry[] entries = (RecordEntry[])this.payload;

            request.writeTransactionElement("user_track_add_request", responseCode);
            request.writeStringElement("uin", request.userId);

            for (int i = 0; i < entries.length; i++) {
                request.writer.startTag("user_track_item");
                request.writer.attributeInt("time", (int)(entries[i].timestamp / 1000L));
                request.writer.attribute("source", "");
                request.writePositionItem(entries[i]);
                request.writer.endNamedTag("user_track_item");
            }

            request.writer.endNamedTag("user_track_add_request");
            break;

        case 6:
            String region = application.getServiceClient().getRegion();
            String regionHost = application.getServiceClient().getRegionHost();

            request.writeTransactionElement("activate_request", responseCode);
            request.writer.attribute("activation_code", "");
            request.writer.startTag("server_auth_bob");
            request.writer.attribute("crc", region);
            request.writer.text(regionHost);
            request.writer.endNamedTag("server_auth_bob");
            request.writer.endNamedTag("activate_request");
            break;

        case 7:
            SearchDescriptor descriptor = (SearchDescriptor)this.payload;

            request.writeTransactionElement("search_desc_request", responseCode);

            if (descriptor != null && descriptor.name != null) {
                request.writer.attribute("crc", descriptor.name);
            } else {
                request.writer.attribute("crc", "");
            }

            request.writer.attribute("language", request.language);
            request.writer.attributeInt("desc_version", 1);
            request.writer.endNamedTag("search_desc_request");
            break;

        case 10:
            request.writeTransactionElement("user_favorites_crc_request", responseCode);
            request.writer.attribute("crc", (String)payload);
            request.writer.endNamedTag("user_favorites_crc_request");
            break;

        case 11:
            request.writeRouteRequest((NavRoute)this.payload, this.responseCode);
            break;

        case 12:
            String categoriesCrc = (String)this.payload;

            request.writeTransactionElement("category_list_request", responseCode);
            request.writer.attribute("crc", categoriesCrc != null ? categoriesCrc : "");
            request.writer.attribute("language", request.language);
            request.writer.endNamedTag("category_list_request");
            break;

        case 15:
            HttpRequest req = (HttpRequest)this.payload;
            String url = req.url;
            byte[] body = req.body;

            request.writeTransactionElement("tunnel_request", responseCode);
            request.writer.attribute("url", url);

            if (body != null && body.length > 0) {
                request.writer.startTag("post_data");

                String encoding = "base64";
                String encoded = Base64.encode(body);

                request.writer.attribute("te", encoding);
                request.writer.text(encoded);
                request.writer.endNamedTag("post_data");
            }

            request.writer.endNamedTag("tunnel_request");
            break;

        case 16:
            application.getEventTransceiver().setMinLevel(this.responseCode);

            PositionTracker filter = request.appContext.getEventTransceiver();

            request.writeTransactionElement("wgchen", responseCode);
            request.writer.attribute("wg_o", filter.getFlagB());
            request.writer.attribute("wg_l", filter.getFlagA());
            request.writer.attribute("wg_a", filter.getAltitudeLimit());
            request.writer.attribute("wg_w", filter.getFlagC());
            request.writer.attribute("wg_t", filter.getFlagD());
            request.writer.endNamedTag("wgchen");
            break;

        default:
            break;
        }
    }

    public void readResponse(XmlResponseParser response) throws IOException, XmlException
    {
        switch (this.requestType) {
        case 1: {
            String crc = response.parser.getAttribute("top_region_crc");
            Object[] regions;

            response.expectElement();

            if (!response.readStatus() && response.parser.getName() != "top_region_crc_ok") {
                int count = response.readIntField("numberitems");

                Object[] data = new Object[2];
                data[1] = crc;

                if (!response.parser.isStartElement()) {
                    response.parser.next();
                    regions = data;
                } else {
                    NamedKey[] keys = new NamedKey[count];

                    int index = 0;
                    do {
                        response.expectElement();

                        int regionId = 0;
                        String name = null;
                        do {
                            if (response.parser.getName() == "top_region_id") {
                                regionId = response.parser.getTextBuffer().parseInt();
                            } else if (response.parser.getName() == "name_node") {
                                name = response.parser.getText();
                            }
                        }
                        while (response.parser.next());
                        keys[index++] = new NamedKey(0, regionId, name);
                    }
                    while (response.parser.next());

                    data[0] = keys;

                    response.parser.next();
                    regions = data;
                }
            } else {
                // the stored regions are still current
                response.parser.next();
                regions = null;
            }

            result = regions;
            break;
        }

        case 2:
            result = response.readFavorites((FavoriteList)this.payload);
            break;

        case 3: {
            response.expectElement();
            Settings settings = new Settings();

            do {
                String elementName;
                if ((elementName = response.parser.getName()) == "user_id") {
                    settings.title = response.parser.getText();
                } else if (elementName == "cap") {
                    CharBuffer capability = response.parser.getAttributeChars("name");
                    switch (capability.lastIndexOfAny(Formats.CAPABILITY)) {
                    case 1:
                        break;
                    case 3:
                        settings.visible = false;
                        break;
                    default:
                        continue;
                    }

                    settings.enabled = true;
                } else if (elementName == "pin") {
                    settings.setEntry(Formats.parseInt(response.parser.getAttributeChars("id")),
                            response.parser.getAttribute("PIN"));
                }
            }
            while (response.parser.next());

            result = settings;
            break;
        }

        case 4:
            response.readTransactionId();
            response.expectElement();
            response.readStatus();
            response.parser.next();
            break;

        case 5:
            response.readTransactionId();
            response.expectElement();
            response.readStatus();
            response.parser.next();
            break;

        case 6:
            try {
                response.checkUin();
            } catch (RecordStoreException e) {
            }
            break;

        case 7: {
            response.readTransactionId();

            String crc = response.parser.getAttribute("crc");

            CharBuffer lengthSource = response.parser.getAttributeChars("length");
            int length = 0;
            if (lengthSource != null) {
                length = Formats.parseInt(lengthSource);
            }

            response.expectElement();

            SearchDescriptor descriptor;
            if (!response.readStatus() && response.parser.getName() != "crc_ok") {
                int index = 0;
                SearchDescriptor entries = new SearchDescriptor(crc, length);

                do {
                    CharBuffer roundSource;
                    if ((roundSource = response.parser.getAttributeChars("round")) == null) {
                        throw new XmlException();
                    }
                    int round = roundSource.parseInt();

                    CharBuffer headingSource;
                    if ((headingSource = response.parser.getAttributeChars("heading")) == null) {
                        throw new XmlException();
                    }
                    int heading = headingSource.parseInt();

                    response.parser.isStartElement();
                    String title = response.parser.getText();

                    int regionId = -1;
                    String imageName = "";
                    String type = null;
                    while (response.parser.next()) {
                        if (response.parser.getName() == "type") {
                            type = response.parser.getText();
                            continue;
                        }
                        if (response.parser.getName() == "top_region_id") {
                            regionId = response.parser.getTextBuffer().parseInt();
                            continue;
                        }
                        if (response.parser.getName() == "image_name") {
                            imageName = response.parser.getText();
                        }
                    }

                    int slot = index++;
                    entries.weights[slot] = round;
                    entries.updateMaxLevel(round);
                    entries.ids[slot] = heading;
                    entries.titles[slot] = title;
                    entries.subtitles[slot] = type;
                    entries.levels[slot] = regionId;
                    entries.queries[slot] = imageName;
                }
                while (response.parser.next());

                descriptor = entries;
            } else {
                response.parser.next();
                descriptor = null;
            }

            result = descriptor;
            break;
        }

        case 10: {
            Boolean match = null;
            CharBuffer matchSource;
            if ((matchSource = response.parser.getAttributeChars("crc_match")) != null) {
                match = new Boolean(matchSource.endsWith("true"));
            }

            result = match;
            break;
        }

        case 11:
            response.readRoute((NavRoute)this.payload);
            result = payload;
            break;

        case 12:
            result = response.readCategories();
            break;

        case 15: {
            HttpRequest req = (HttpRequest)this.payload;
            result = response.readHttpResponse(true);
            break;
        }

        case 16: {
            int transactionId = response.readTransactionId();
            String secL = response.parser.getAttribute("sec_l");
            String secO = response.parser.getAttribute("sec_o");

            response.expectElement();

            if (response.parser.getName() == "status_code") {
                response.statusCode = response.readIntValue();

                response.parser.next();

                if (response.statusCode == 0) {
                    PositionTracker navigator;
                    if (!(navigator = response.context.getEventTransceiver()).setPosition(transactionId, Integer.parseInt(secL), Integer.parseInt(secO))) {
                        response.status = 2;
                    }
                } else {
                    response.statusMessage = response.parser.getText();
                    response.status = 1;
                }
            }
            response.parser.next();
            break;
        }

        default:
            break;
        }

        if (response.statusCode != 0) {
            failure = new Marker(response.statusCode, response.statusMessage, response.statusUri);
            return;
        }

        failure = Marker.NONE;
    }

    public ServiceMessage(int action, Object payload, int priority)
    {
        super(priority);
        this.requestType = action;
        this.payload = payload;
    }

    public ServiceMessage(int action, Object payload, int priority, String text)
    {
        super(priority);
        this.requestType = action;
        this.payload = payload;
        this.name = text;
    }

    protected ServiceMessage(int priority)
    {
        super(10);

        this.requestType = 0;
    }

    public void execute() throws IOException, InterruptedException, XmlException
    {
        ServiceClient client = NavigationController.getInstance().getServiceClient();
        HttpTransaction transaction = null;
        try
        {
            transaction = client.getSession(requestType != 6 && requestType != 15);

            Thread.sleep(0L);
            XmlRequestWriter request;
            (request = transaction.openWriter()).writeHeader(this.requestType == 6);
            responseCode = transaction.maxRetries;

            writeRequest(request);

            // queued messages of a compatible kind travel in the same transaction
            if (requestType != 6) {
                RequestQueue queue = application.getMessages();
                ServiceMessage message;
                while ((message = (ServiceMessage)queue.removeMatching(this)) != null) {
                    if (chainedRequests == null) {
                        this.chainedRequests = new Vector();
                    }

                    this.chainedRequests.addElement(message);
                    message.responseCode = client.nextRequestId();
                    message.writeRequest(request);
                }
            }

            request.close();
            Thread.sleep(0L);
            if (transaction.isSuccessful()) {
                Thread.sleep(0L);
                XmlResponseParser response;
                if ((response = transaction.openReader()).readServerStatus(this.requestType == 6) == 0) {
                    response.readTransactionId();

                    readResponse(response);

                    if (chainedRequests != null && chainedRequests.size() > 0) {
                        Enumeration elements = chainedRequests.elements();
                        while (elements.hasMoreElements()) {
                            ServiceMessage msg = (ServiceMessage)elements.nextElement();
                            if (response.parser.next()) {
                                response.status = 0;
                                response.statusCode = 0;
                                response.statusMessage = null;
                                response.statusUri = null;
                                response.readTransactionId();
                            }

                            msg.readResponse(response);
                        }
                    }
                }
            }

            Thread.sleep(0L);

            if (transaction.processResult()) {
                // put this message and the chained ones back into the queue
                ServiceMessage retry = new ServiceMessage(this.requestType, this.payload, priority, name);

                application.getMessages().enqueue(retry);

                if ((chainedRequests != null) && (chainedRequests.size() > 0)) {
                    Enumeration elements = chainedRequests.elements();
                    while (elements.hasMoreElements()) {
                        application.getMessages().enqueue((ServiceMessage)elements.nextElement());
                    }
                }
                chainedRequests = null;
                cancelled = true;
            }
            else if (failure == null) {
                failure = transaction.result;
            }

        } finally {
            if (transaction != null)
                transaction.closeStreams();
        }
    }

    public void finish()
    {
        if ((chainedRequests != null) && (chainedRequests.size() > 0)) {
            Enumeration elements = chainedRequests.elements();
            while (elements.hasMoreElements()) {
                ServiceMessage msg = (ServiceMessage)elements.nextElement();

                msg.error = error;
                msg.cancelled = (cancelled || msg.cancelled);

                msg.failure = failure;

                if (msg.failure == null) {
                    msg.failure = failure;
                }
                msg.finish();
            }
        }

        chainedRequests = null;

        if (this.requestType == 2) {
            ((FavoriteList)this.payload).markDirty(this.responseCode);
        }

        if (cancelled)
            return;

        if (error != null) {
            if ((requestType == 15) && (error instanceof IOException)) {
                ((HttpRequest)payload).onFailure(error);
                return;
            }
            NavigationController context = NavigationController.getInstance();
            if (requestType == 6) {
                context.getServiceClient().setBaseUrl((String)null);
                return;
            }
            if ((requestType == 11) && (error instanceof IOException)) {
                context.getPositioning().retryReroute();
            }

            return;
        }

        if (!failure.isNeutral()) {
            if (requestType == 6) {
                NavigationController.getInstance().getServiceClient().setBaseUrl((String)null);
                return;
            }
            if ((requestType == 11) && (failure.matchesFlags(65536))) {
                application.getPositioning().retryReroute();
            }

            return;
        }

        int state = -1;
        switch (requestType) {
        case 1:
            if (result != null) {
                Object[] regions = (Object[])result;
                recordStore.saveTopRegions((NamedKey[])regions[0], (String)regions[1]);
                state = 8;
            }
            break;

        case 2:
            if (result != null) {
                application.setNameOverride((String)this.result);
                state = 1;
            }
            break;

        case 3:
            if (result != null) {
                if (application.getProfileSettings() == null) {
                    application.setSettings((Settings)result);
                } else {
                    application.getProfileSettings().copyFrom((Settings)result);
                }
                state = 4;
                RmsStorage storage = recordStore;

                Settings settings = application.getProfileSettings();

                if (settings == null) {
                    try {
                        RmsStorage.deleteStore("userrights");
                    } catch (RecordStoreException e) {
                    }
                } else {
                    RecordStore store = null;
                    try {
                        store = storage.createStore("userrights", 2);
                        settings.writeTo(storage.streams.beginWrite());
                        storage.streams.appendRecord(store);
                    } catch (RecordStoreFullException e) {
                        RmsStorage.showOutOfSpaceError();
                    } catch (RecordStoreException e) {
                    } catch (IOException e) {
                    } finally {
                        if (store != null) {
                            try {
                                store.closeRecordStore();
                            } catch (RecordStoreException e) {
                            }
                        }
                    }
                }
            }
            break;

        case 4: {
            Settings current = application.getProfileSettings();
            Settings update = (Settings)this.payload;
            if (current != null) {
                current.copyFrom(update);
                // a newly set PIN without an id asks for the user capabilities again
                if (current.label != null && current.label.length() > 0 && current.code == 0) {
                    application.getMessages().enqueue(new ServiceMessage(3, null, 10, application.getDataSource().getText((short)294)));
                    break;
                }
                state = 4;
            }
            break;
        }

        case 5: {
            SamplingTask samplingTask = SamplingTask.current;
            for (int j = samplingTask.sampleCount; j > 0; j--) {
                samplingTask.samples.removeAt(0);
            }
            break;
        }

        case 6:
            application.getMessages().enqueue(new ServiceMessage(1, application.getCachedName(), 10, application.getDataSource().getText((short)294)));
            break;

        case 7:
            if (result != null) {
                application.setSearchDescriptor((SearchDescriptor)this.result);
                recordStore.saveSearchDescriptor();
            }
            break;

        case 10:
            if (this.result == null)
                return;
            if (!((Boolean)this.result).booleanValue()) {
                application.addRecentContact();
            }
            break;

        case 11:
            application.getMessages().enqueue(new AlertInfo(2, this.priority, getName(), this.result));
            break;

        case 12:
            if (result != null) {
                ImageCache[] categories = (ImageCache[])((Object[])this.result)[0];
                String s = (String)((Object[])this.result)[1];
                application.setRegions(categories, s);
                recordStore.saveSearchCategories(categories, s);
            }
            break;

        case 15: {
            HttpRequest req = (HttpRequest)this.payload;
            TunnelConnection connection = new TunnelConnection(req.url, false);

            if (result instanceof HttpResponse) {
                connection.response = (HttpResponse)this.result;
                req.handleConnection(connection);
                break;
            }

            req.onFailure(error);
            break;
        }

        default:
            break;
        }

        ScreenManager session;
        if (((session = application.getSettingsStore()) != null) && (state >= 0)) {
            session.activateScreen(state);
        }
    }

    public final boolean equals(Object obj)
    {
        if (!(obj instanceof ServiceMessage))
            return false;
        ServiceMessage other = (ServiceMessage)obj;
        int j = requestType;
        if (j != other.requestType)
            return false;

        return payload == other.payload;
    }

    public final int hashCode()
    {
        int i = 31 + requestType;
        i = i * 31 + (payload == null ? 0 : payload.hashCode());

        return i;
    }

    public boolean canRunWith(WorkerTask task)
    {
        if (!(task instanceof ServiceMessage))
            return false;
        int j = ((ServiceMessage)task).requestType;
        if (isMergeable(requestType) && isMergeable(j))
            return true;
        return false;
    }

    private static boolean isMergeable(int i)
    {
        switch (i) {
        case 3:
        case 6:
        case 15:
            return false;
        default:
            return true;
        }
    }

    static
    {
        application = NavigationController.getInstance();
        recordStore = RmsStorage.getInstance();
    }
}
