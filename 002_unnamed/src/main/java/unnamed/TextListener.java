package unnamed;

/**
 * Receives the answer to a place lookup that GameController started (startSession): the place
 * found, or the error text when there is none.
 */
public interface TextListener
{
	void onResult(AbstractPlace place);

	void onResult(String message);
}
