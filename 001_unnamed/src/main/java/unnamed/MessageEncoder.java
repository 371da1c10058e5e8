package unnamed;

/**
 * Builds the text a share channel sends for a place: PageRequest hands its place record and its
 * index to encode and passes the result on to parseResponse.
 */
public interface MessageEncoder
{
    public StringBuffer encode(PlaceRecord placeRecord, int format);
}
