/*
 * Lists the messages of an SmsInbox parent, each with an icon chosen by the item's enabled flag,
 * plus eight command buttons that act on the focused message by index. growItems rebuilds the list
 * from the store and disables every button except index 5. It re-enables them only when items
 * exist and tries to keep the previous selection. onStateChanged then enables button 4 only when
 * the focused message has a non-empty label.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SmsListScreen extends ChoiceList
{
	private Image smsIcon;
	private Image smsOpenIcon;
	private SmsInbox store;
	private CommandItem[] buttons;

	public SmsListScreen(int id, BaseItem parent)
	{
		super(id, StringTable.getString(0xa8), 1);
		smsIcon = null;
		smsOpenIcon = null;
		store = (SmsInbox)parent;
	}

    public final void init()
	{
		super.init();
		super.layoutViewport();
		super.setCaptionId(0x124);
		smsIcon = ImageCache.loadImage(
			"/i/general/sms.png");
		smsOpenIcon = ImageCache.loadImage(
			"/i/general/sms_open.png");
		buttons = new CommandItem[(byte)8];
		short ids[] = new short[8];
		ids[0] = 0x1cc;
		ids[1] = 0x17a;
		ids[2] = 0x169;
		ids[3] = 0x166;
		ids[4] = 0x17d;
		ids[5] = 0x1ac;
		ids[6] = 0x167;
		ids[7] = 0x173;
		for (int i = 0; i < 8; i++)
		{
			buttons[i] = new CommandItem(ids[i]);
		}
		// Without autoRoute slot 3 is null, so onCommand never matches index 3.
		if (!Settings.autoRoute)
		{
			buttons[3] = null;
		}
		else
		{
			buttons[3].flags = 1;
		}
		for (int i = 0; i < 8; i++)
		{
			if (buttons[i] != null) {
				prependItem(buttons[i]);
			}
		}
		addStandardCommand(11);
		addStandardCommand(0);
		addStandardCommand(6);
	}

	protected final void onResume()
	{
		growItems();
		super.onResume();
	}

	protected final void dispose()
	{
		clearItems();
		super.dispose();
	}

	public final void onShow()
	{
		growItems();
		repaint();
	}

	protected final void onLayoutChanged()
	{
		super.onLayoutChanged();
		onStateChanged(true);
	}

	private void onStateChanged(boolean updateButtons)
	{
		Element focusItem = getFocusItem();
		if (focusItem == null) {
			return;
		}
		// zOrder is the index into the store's items, as set by growItems.
		SegmentData sel = store.getItem(focusItem.zOrder);
		if (sel == null) {
			return;
		}
		if (buttons[4] != null)
		{
			buttons[4].enabled =
				sel.label != null &&
				sel.label.length() > 0;
		}
		if (updateButtons) {
			publishCommands();
		}
	}

	public final void onCommand(CommandItem item)
	{
		int idx = -1;
		for (int i = 0; i < 8; i++) {
			if (item == buttons[i]) {
				idx = i;
				break;
			}
		}
		Element el = getFocusItem();
		switch (idx)
		{
			case 0:
				store.replyTo(el.zOrder);
				break;
			case 1:
				store.callSender(el.zOrder);
				break;
			case 2:
				store.forward(el.zOrder);
				break;
			case 3:
				store.copyText(el.zOrder);
				break;
			case 4:
				store.openLink(el.zOrder);
				break;
			case 5:
				store.refresh(true);
				break;
			case 6:
				store.openItem(el.zOrder);
				break;
			case 7:
				store.showOptions(el.zOrder);
				break;
			default:
				super.onCommand(item);
				break;
		}
	}

	public final void onItemFocused(Element item)
	{
		store.replyTo(item.zOrder);
	}

	private void growItems()
	{
		int oldCount = getItemCount();
		Element el;
		// The focused index is saved here because clearItems discards the elements.
		short selected = -1;
		if ((el = getFocusItem()) != null) {
			selected = el.zOrder;
		}
		super.clearItems();
		for (int i = 0; i < 8; i++) {
			if (buttons[i] != null) {
				buttons[i].enabled = false;
			}
		}
		buttons[5].enabled = true;
		SegmentData[] items = store.getItems();
		if (items != null)
		{
			Element elements[] = new Element[items.length];
			int count = items.length;
			for (int i = 0; i < count; i++)
			{
				SegmentData item = items[i];
				Image icon = item.enabled ? smsOpenIcon : smsIcon;
				String desc = item.description;
				// An empty or null description falls back to the payload's display text.
				if (desc == null || desc.length() == 0)
				{
					desc = item.payload.getDisplayText(false);
				}
				el = new Element(this, i, icon, desc, 3);
				elements[i] = el;
			}
			super.addItems(elements);
			// keep the previous selection, shifted by the number of new items
			if (selected >= 0)
			{
				int targetIdx = selected;
				int newCount = getItemCount();
				if (newCount > oldCount) {
					targetIdx = targetIdx + (newCount - oldCount);
				}
				if (targetIdx >= 0)
				{
					if (targetIdx >= count) {
						targetIdx = count - 1;
					}
					selectById(targetIdx, false);
				}
			}
			for (int i = 0; i < 8; i++) {
				if (buttons[i] != null) {
					buttons[i].enabled = true;
				}
			}
			onStateChanged(false);
		}
		// This runs even when the store returns null, publishing the buttons with only index 5
		// enabled.
		publishCommands();
	}
}
