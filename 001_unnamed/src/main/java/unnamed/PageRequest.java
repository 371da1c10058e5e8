/*
 * Form control that creates its node by having the UrlBuilder build a URL from the place record
 * and this control's index. It then passes that buffer to the subclass's parseResponse.
 */
package unnamed;

import java.io.IOException;

public abstract class PageRequest extends FormControl {
    private MessageEncoder requestBuilder;
    protected PlaceRecord context;


    public PageRequest(String text, int type, boolean active, boolean selectable,
                          int id, PlaceRecord place,
                          MessageEncoder listener) {
        super(text, type, active, selectable, id);
        this.context = place;
        this.requestBuilder = listener;
    }

    /**
     * IOExceptions thrown here pass straight out of createNode.
     */
    protected abstract Marker parseResponse(StringBuffer url)
        throws IOException ;

    public final Marker createNode()  throws IOException { 
        StringBuffer url =
            requestBuilder.encode(context, index);
        return parseResponse(url);
    }
}
