/*
 * Base for screens that edit a text field of the pending activation settings held by the shared
 * context; subclasses supply the text through getCurrentText and getNewText. validateAndSend
 * checks new text against the stored address and a length range, then either shows a dialog or
 * queues a request. sendIfChanged queues a request only when editing is allowed and the text
 * differs from the stored label. Both build a fresh Settings that copies only the enabled flag and
 * queue it in a ServiceMessage of type 4.
 */
package unnamed;

public abstract class AbstractNameTask extends BaseScreen4 {

	private Action successHandler = new NoopAction(this);
	private Action failureHandler = new CloseAction(this);

	protected int retryState;

	public final boolean needsData() {
		return true;
	}

	protected final void validateAndSend() {
		Settings pendingActivation = context
				.getPendingActivation();
		String text;
		if ((text = getNewText()) != null) {
			if (text.length() <= 0) {
				return;
			}

			// Text equal to the stored address is ignored, so an unchanged value sends nothing.
			if (text.equals(pendingActivation.address)) {
				return;
			}

			// Accepted lengths are 5 to 25 inclusive. For example, 4 or 26 characters set
			// retryState to 3 and show a dialog whose handler does nothing.
			if ((text.length() < 5) || (text.length() > 25)) {

				retryState = 3;

				String title = resources.get((short) 245);
				String message = resources.get((short) 246);

				showDialog(DialogFactory

						.getInstance().createDialog(title, message, successHandler,
								false));
			} else {
				Settings request = new Settings();
				request.enabled = pendingActivation.enabled;
				request.address = text;

				ServiceMessage serverRequest = new ServiceMessage(4,
						request, 50,
						resources.get((short) 314));

				context.getMessages().enqueue(serverRequest);
			}
		}

	}

	protected final void sendIfChanged() {
		Settings pendingActivation = context
				.getPendingActivation();
		// canEdit needs a non-null pending activation that is both enabled and visible. The text
		// must also differ from the label and have at least 4 characters.
		if (canEdit()) {
			String text = getCurrentText();
			String label = pendingActivation.label;
			if (text != null && !text.equals(label)
					&& text.length() >= 4) {
				Settings newSettings = new Settings();
				newSettings.enabled = pendingActivation.enabled;
				newSettings.setEntry(pendingActivation.code, text);
				ServiceMessage request = new ServiceMessage(4,
						newSettings, 50,
						resources.get((short) 314));
				context.getMessages().enqueue(request);
			}
		}
	}

	protected abstract String getCurrentText();

	protected abstract String getNewText();

	public final void onEnter() {
	}

	public void onCancel() {
	}

	protected static boolean canEdit() {
		Settings pendingActivation;
		if (((pendingActivation = context.getPendingActivation()) != null)
				&& (pendingActivation.enabled)
				&& (pendingActivation.visible)) {
			return true;
		}

		return false;
	}

}
