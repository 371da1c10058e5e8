package unnamed;

import javax.microedition.lcdui.Graphics;

public class CommandMenu2 extends AppCanvas
{
	public FormItemList model;

	public CommandMenu2(TitleBar titleBar)
	{
		this(titleBar, null);
	}

	public CommandMenu2(TitleBar titleBar, WidgetModel overlay)
	{
		model = createModel(overlay);
		setAlertMessage(titleBar);
		setCallback(overlay);
	}

	protected FormItemList createModel(WidgetModel overlay)
	{
		return new FormItemList(this, overlay);
	}


	public final void setCallback(WidgetModel callback)
	{
		super.setBackground(callback);
		model.callback = callback;
	}

	public final void setActive(boolean active, WidgetModel model)
	{
		super.setOverlay(active, model);
		if (active)
		{
			this.model.activeModel = model;
			this.model.callback.copyFrom(model);
		}
		else
		{
			this.model.callback.reset();
			this.model.activeModel = null;
		}
	}

	/**
	 * A compact menu (touch screens, display-only lists). Its items keep their focus frame: keys
	 * move the focus on a touch screen too, and a focused item inverts its text for that frame.
	 */
	private boolean compact;

	public final void setCompact(boolean compact)
	{
		this.compact = compact;
	}

	public final int getCurrentIndex()
	{
		return model.selectedIndex;
	}

	public final Item getItem(int index)
	{
		return model.getItem(index);
	}


	public final void appendItem(Item item)
	{
		model.addItem(item, true);
	}

	public final void addItem(Item item, boolean somehting)
	{
		model.addItem(item, false);
	}

	public final void insertItem(Item item, int index)
	{
		item.setContainer(model);
		model.items.insertElementAt(item, index);
		model.updateLayout();
		if (!model.layoutLocked)
		{
			model.cache = null;
			if (model.getItemCount() == 1)
			{
				model.setSelection(0, 1);
				return;
			}
			model.setSelection(model.selectedIndex, 1);
		}
	}

	public void invalidateLayout()
	{
		model.rebuild();
	}

	public void removeItem(Item item)
	{
		model.setSelected(item);
	}

	public void paint(Graphics graphics)
	{
		model.paint(graphics);
	}

	/**
	 * The item listener (setItemListener) sees the key first.
	 */
	protected void keyPressed(int keyCode)
	{
		if (model.itemListener != null && model.itemListener.handleKey(keyCode, canvas.getGameAction(keyCode)))
		{
			return;
		}
		model.handleKey(keyCode);
	}

	protected void keyRepeated(int keyCode)
	{
		model.handleKey(keyCode);
	}

	protected void pointerReleased(int x, int y)
	{
		model.pointerReleased(x, y);
	}

	public final void removeItemAt(int index)
	{
		model.setSelection(index, 1);
	}

	public void selectIndex(int index)
	{
		model.handleUp(index);
	}

	protected void activateIndex(int index)
	{
		model.handleDown(index);
	}

	protected final void onIndexChanged(int commandType)
	{
	}

	protected final void swapItems(int commandType, int index)
	{
		model.swapItems(commandType, index);
	}

	protected final void reorderItems(int commandType, int index)
	{
		model.reorderItems(commandType, index);
	}

	protected final void setItemBounds(int receiver, int x)
	{
		model.setItemBounds(receiver, x);
	}

	public final void setItemListener(KeyHandler callback)
	{
		model.itemListener = callback;
	}

	public final void setItemHandler(ItemHandler handler)
	{
		model.itemHandler = handler;
	}

	public final int indexOf(Item item)
	{
		for (int i = 0; i < model.getItemCount(); i++)
		{
			Item w2;
			if ((w2 = model.getItem(i)) == item) return i;
		}
		return -1;
	}

	/**
	 * The listener is told (refresh) whenever an item asks for a repaint after a change of its
	 * content.
	 */
	public final void setListener(Updatable listener)
	{
		model.listener = listener;
	}

	/**
	 * Removes every item.
	 */
	public final void clear()
	{
		for (int i = model.getItemCount() - 1; i >= 0; i--)
		{
			model.setSelected(model.getItem(i));
		}
	}

	/**
	 * Scrolls back to the top and selects the first focusable item.
	 */
	public final void resetSelection()
	{
		model.setItemBounds(0, 0);
		model.setSelection(0, 1);
		FormItemList.requestRepaint();
	}

	/**
	 * Makes sure an item is selected, so that its commands are on this screen, and brings the
	 * soft keys up to date.
	 */
	public final void activate()
	{
		if (model.getItem(model.selectedIndex) == null)
		{
			model.setSelection(0, 1);
		}
		clearCommands();
	}

	public final void markDirty(boolean measureFirst)
	{
		model.dirty = true;
	}

}
