/*
 * Compose screen for an SmsConnection parent. refreshSelection fills the subject from the host's
 * sender and restores the last body. The send command, or the item at zOrder 2, copies both fields
 * back through validateFields and calls sendMessage only when the body is non-empty. Subject and
 * body are static, so they are shared by all instances.
 */
package unnamed;

public final class MessagePreviewScreen extends ChoiceList
{
	private SmsConnection host;
	private LocationPickerItem optionsBar;
	private ActionItem messageField;
	private ActionItem subjectField;
	private CommandItem sendButton;
	private static String subject = null;
	private static String body = null;

	public MessagePreviewScreen(int id, BaseItem parent)
	{
		super(id, StringTable.getString(0xa2), 2);
		host = null;
		// Throws ClassCastException unless the parent is an SmsConnection.
		host = (SmsConnection)parent;
		paddingMode = 0;
		growPercent = 0;
	}

    public final void init()
    {
		super.init();
		super.layoutViewport();
		subjectField = new ActionItem(this, 0, -1);
		subjectField.setLabelChars(
			StringTable.decodeString(263), 0);
		subjectField.width += 12;
		subjectField.layoutItem(3, 0, 0, 0);
		messageField = new ActionItem(this, 1, -1);
		messageField.setLabelChars(
			StringTable.decodeString(262), 0);
		messageField.layoutItem(1, 0, 0, 0);
		messageField.inputType = 12;
		optionsBar = new LocationPickerItem(this, 2);
		optionsBar.layoutItem(1, 0, 0, 0);
		optionsBar.height += 24;
		optionsBar.setTextIndex(368, 1, -1);
		optionsBar.setLabelLayout((width >> 2), -1);
		appendItem(messageField);
		appendItem(subjectField);
		appendItem(optionsBar);
		addStandardCommand(5);
		sendButton = new CommandItem((short) 368);
		prependItem(sendButton);
		addStandardCommand(9);
		addStandardCommand(8);
		addStandardCommand(0);
    }

	public final void refreshSelection()
	{
		super.refreshSelection();
		subject = host.sender;
		if (subject.length() > 30) {
			subject = subject.substring(0, 30);
		}
		String text = subject;
		int start = 0;
		int end = 30;
		String subText = text;
		int len = subText.length();
		boolean tooLong = true;
		// Only a sender cut to exactly 30 characters enters here. The loop steps back to a space
		// or comma whose preceding character is neither, with more than 3 characters left before
		// end. The trailing len-- then drops the separator itself: a space at index 20 keeps 20
		// characters plus "...". With no such separator len becomes 27, giving 27 characters plus
		// "..." for a total of 30.
		if (len != 0 &&
			len >= 30)
		{
			// cut back to a word or list separator before adding an ellipsis
			for (;
				len > start + 1 && tooLong;
				len--)
			{
				if (subText.charAt((len - 1)) == ' ' ||
					subText.charAt((len - 1)) == ',')
				{
					if (subText.charAt((len - 2)) !=
						',' &&
						subText.charAt((len - 2)) !=
						' ' &&
						(end - len) > 3) {
						tooLong = false;
					}
				}
			}
			if (tooLong)
			{
				len = end - 3;
			}
			String res = subText.substring(
				start, len);
			text = res.concat("...");
		}
		subject = text;
		subjectField.setValue(subject);
		messageField.setValue(body);
		super.setFocus(messageField, true);
	}

	protected final void onResume()
	{
		super.onResume();
	}

	public final void onCommand(CommandItem item)
	{
		if (item == sendButton)
		{
			if (validateFields())
			{
				host.sendMessage(body, subject);
				return;
			}
		}
		else
		{
			super.onCommand(item);
		}
	}

	protected final void onItemFocused(Element item)
	{
		switch (item.zOrder)
		{
			default:
				break;
			case 2: {
					if (validateFields())
					{
						host.sendMessage(body, subject);
						return;
					}
					break;
				}
		}
	}

	/**
	 * Both fields are copied into the statics before the check. An empty body moves focus to the
	 * message field and posts an error entry.
	 */
	private boolean validateFields()
	{
		boolean boolResult = true;
		body = messageField.value;
		subject = subjectField.value;
		if (body == null ||
			body.length() <= 0)
		{
			super.selectById(1, false);
			controller.addEntryAt(null,
				StringTable.getString(0x5d), 4, -1);
			boolResult = false;
		}
		return boolResult;
	}
}
