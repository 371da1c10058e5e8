/*
 * Shows the children of the PoiListScreen's selected node as a list of titled icons and moves
 * through that tree. Focusing or confirming an item tells the model which child index is selected,
 * and going back climbs to the parent. onAttach empties the list and onShow rebuilds it from
 * model.selectedPoi, restoring focus to model.cursor.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ListMenuScreen extends ChoiceList
{
	private PoiListScreen model;
	public ListMenuScreen(int width, BaseItem model)
	{
		super(width, ServerConfig.appName, 1);
		this.model = (PoiListScreen) model;
	}
	public final void init()
	{
		super.init();
		super.layoutViewport();
		addStandardCommand(12);
		addStandardCommand(6);
	}
	public final void onAttach()
	{
		clearItems();
	}
	protected final void onShow()
	{
		loadItems();
	}
	public final void onCommand(CommandItem item)
	{
		// A null command is taken as confirming the focused element, whose index equals its child
		// position.
		if(item == null)
			model.selectPoi(((Element)getFocusItem()).index);
	}
	protected final void onSelectItem()
	{
		PoiListScreen listScreen = model;
		if(listScreen.selectedPoi.parent == null)
		{
			// At the root there is no parent to climb to, so only the owner's hasFlag(1) is called
			// and its result is discarded.
			listScreen.owner.hasFlag(1);
		} else
		{
			// step up to the parent and keep the cursor on the node we came from
			ResourceNode previous = listScreen.selectedPoi;
			listScreen.selectedPoi = listScreen.selectedPoi.parent;
			ResourceNode parentNode = listScreen.selectedPoi;
			ResourceNode children[] = parentNode.children;
			// If the previous node is not found among the children, the cursor stays at 0.
			listScreen.cursor = 0;
			for(int i = 0; i < children.length; i++)
				if(previous == children[i])
					listScreen.cursor = i;
			listScreen.owner.refresh();
		}
	}
	public final void loadItems()
	{
		// get the model to obtain path name
		setTitle(PoiListScreen.getPoiName(model.selectedPoi), -1);
		clearItems();
		// collect the titles of the selected node's children
		ResourceNode node = model.selectedPoi;
		ResourceNode children[] = node.children;
		String strings[];
		if(children == null)
			strings = new String[0];
		else
		{
			strings = new String[children.length];
			for(int i = 0; i < strings.length; i++)
				strings[i] = children[i].title;
		}
		// get the icons of the selected node's children
		ResourceNode iconNode = model.selectedPoi;
		ResourceNode iconChildren[] = iconNode.children;
		Image ai[];
		if(iconChildren == null)
			ai = new Image[0];
		else
		{
			ai = new Image[iconChildren.length];
			for(int j = 0; j < ai.length; j++)
				ai[j] = iconChildren[j].loadImage();
		}
		// No children leaves the list empty and skips the focus restore and refresh.
		if(strings == null || strings.length == 0)
			return;
		Element ae[] = new Element[strings.length];
		// Element ids are array positions, so onItemFocused and onCommand can pass element.index
		// straight to selectPoi.
		for(int l2 = 0; l2 < strings.length; l2++)
			ae[l2] = new Element(this, l2, ai[l2], strings[l2], 0);
		addItems(ae);
		clearFocus(false);
		selectById(model.cursor, true);
		super.refresh();
	}
	protected final void onItemFocused(Element element)
	{
		model.selectPoi(element.index);
	}
}
