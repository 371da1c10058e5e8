package unnamed;

/**
 * The reply is not well-formed XML, ends too early, or lacks an element or attribute the reader needs.
 */
public class XmlParseException extends XmlException {
}
