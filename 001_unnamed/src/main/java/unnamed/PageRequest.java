/*
 * Form control that creates its node by having the UrlBuilder build a URL from the place record
 * and this control's index. It then passes that buffer to the subclass's parseResponse.
 */
package unnamed;

import java.io.IOException;

public abstract class PageRequest extends FormControl {
    private UrlBuilder requestBuilder;
    protected PlaceRecord context;


    public PageRequest(String text, int type, boolean active, boolean selectable,
                          int id, PlaceRecord place,
                          UrlBuilder listener) {
        super(text, type, active, selectable, id);
        this.context = place;
        this.requestBuilder = listener;
    }

    /**
     * IOExceptions thrown here pass straight out of createNode.
     */
    protected abstract InputEvent parseResponse(StringBuffer url)
        throws IOException ;

    public final InputEvent createNode()  throws IOException { 
        StringBuffer url =
            requestBuilder.buildUrl(context, index);
        return parseResponse(url);
    }
}
