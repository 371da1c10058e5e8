package unnamed;

/**
 * A service reply that could not be understood: thrown while a reply is read.
 */
public class XmlException extends ServiceException {
}
