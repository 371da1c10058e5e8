package unnamed;

import java.io.IOException;

public final class PendingRequest extends ServiceMessage {
    private Catalog request;

    private int startIndex;

    private int endIndex = -1;

    private int flags = 0;

    private int delay = 19;

    private int slot;

    private static ServiceClient netReader;

    private static LaneImageFactory strings;

    static {
        netReader = application.getServiceClient();
        strings = application.getDataSource();
    }

    public PendingRequest(final Catalog request,
                   final int flags, final int delay,
                   final int startIndex, final int endIndex,
                   final int slot) {
        super(10);
        final int screenId = ScreenManager.getCurrentAction();
        if (screenId != 13) {
            name = application.getDataSource().getText((short) 68);
        }

        this.request = request;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.flags = flags;
        this.delay = delay;
        this.slot = slot;
    }

    public final void execute() throws IOException, XmlException {
        HttpTransaction transaction = null;
        try {
            request.removeListener(responseCode);
            transaction = netReader.getSession(true);

            responseCode = netReader.nextRequestId();
            request.addListener(new Tuple(responseCode,
                    startIndex, endIndex));

            writeRequest(transaction.openWriter());
            if (transaction.isSuccessful()) {
                readResponse(transaction.openReader());
            }

            if (transaction.processResult()) {
                final PendingRequest newRequest = new PendingRequest(request, flags, delay,
                        startIndex, endIndex, slot);
                application.setRouteSlot(newRequest, slot);
                application.getMessages().enqueue(newRequest);
            }
        } finally {
            if (transaction != null) {
                transaction.closeStreams();
            }
        }
    }

    public final void finish() {
        if (cancelled) {
            return;
        }

        final ScreenManager screen = application.getSettingsStore();
        if (request.hasData()) {
            if (ScreenManager.getCurrentAction() != 27) {
                // the wait screen (13) serves every request: only the search's (mode 0) gives way to the hits
                if (ScreenManager.getCurrentAction() == 13 && application.getMode() == 0) {
                    if (application.isSlotFree(this)) {
                        screen.handleAction(27, false);
                    }
                }
            }
        } else {
            if (application.isSlotFree(this)) {
                final String title = strings.getText((short) 818);
                final String message = strings.getText((short) 76);
                final ViewUpdateTask updateTask = new ViewUpdateTask(this, screen);
                screen.show(DialogFactory.getInstance()
                    .createDialog(title, message, updateTask, false));
            }
        }

        application.setRouteSlot((PendingRequest) null, slot);
    }

    public final boolean canRunWith(final WorkerTask other) {
        return false;
    }

    public final void readResponse(final XmlResponseParser xmlParser) throws XmlException {
        if (xmlParser.readServerStatus(false) == 0) {
            xmlParser.readSearchHits(request);
        }
    }

    public final void writeRequest(final XmlRequestWriter xmlWriter) throws IOException {
        xmlWriter.writeHeader(false);
        xmlWriter.writeCompactSearch(request, responseCode,
                flags, delay, startIndex, endIndex);
        xmlWriter.close();
    }
}
