/*
 * The DataStore chosen when the phone lets this suite read and write files without asking
 * (Host features 4 and 5). Files are not among the APIs this build has, so the entries are kept in
 * RMS like RecordStorage keeps them, each under the store's name followed by its locator, so they
 * stay apart from the entries of the other store.
 */
package unnamed;

final class NavigationStore implements DataStore {

    private final String name;

    private final RecordStorage records = new RecordStorage();

    NavigationStore(String name) {
        this.name = name;
    }

    public final Object open(String locator) {
        return records.open(name + locator);
    }

    public final void close(Object stream) {
        records.close(stream);
    }

    public final int size(Object stream) {
        return records.size(stream);
    }

    public final int readInto(Object stream, byte[] dest) {
        return records.readInto(stream, dest);
    }

    public final void writeFrom(Object stream, byte[] src, int len) {
        records.writeFrom(stream, src, len);
    }

    public final boolean delete(String locator) {
        return records.delete(name + locator);
    }

    public final boolean load(String locator, Serializable entry) {
        return records.load(name + locator, entry);
    }

    public final boolean save(String locator, Serializable entry) {
        return records.save(name + locator, entry);
    }
}
