package unnamed;

public abstract class Handler {

	Handler() {
	}

	/**
	 * Handles the message.
	 */
	public abstract void handle(PacketQueue message);

}
