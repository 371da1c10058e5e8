package unnamed;

/**
 * A pane that asked the location picker for places: the picker reads what it wants (how many
 * places, which kind, its title and subtitle) and hands the chosen places back.
 */
public interface PlaceRequester
{
    // How many places the requester takes.
    int getLength();

    int getIndex();

    int getPosition();

    String getTitle();

    String getArtist();

    void addItem( AbstractPlace place );

    void addItems( AbstractPlace[] places, int count );

    // The picker is done with the requester: it drops what it collected.
    void clear();

    void startPlayback();

    void stopPlayback();
}
