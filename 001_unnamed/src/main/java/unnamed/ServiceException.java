package unnamed;

/**
 * Failure of a call on the XML service (ServiceClient), reported to the caller of that call.
 */
public class ServiceException extends TaskException {
}
