package unnamed;

import java.util.Vector;

public abstract class ListMenu extends PagedMenu {
	private Vector items;
	private Catalog model;
	private int firstUnreadIndex=-1;
	private int scrollOffset=0;
	private SearchDescriptor labels;
	private boolean hasMarker=false;
	private ScoreState fontSetting=ListMenu.app.getLocationState();

	public ListMenu() {
		this.screenId=27;
	}

	public final boolean canGoBack() {
		Catalog list=app.getCatalog();
		int type=app.getState();
		if(list==null) {
			navigator.handleAction(8,false);
			return false;
		}
		if((type==0 || type==25 || type==1)
			&& this.model!=list) {
			this.firstVisible=0;
			this.needsReload=true;
		}
		this.model=list;
		this.labels=this.model.descriptor;
		this.itemCount=this.model.getItemCount();
		this.selectedIndex=this.model.getSelectedIndex();
		this.items=this.model.lists[this.model.currentList];
		this.rowsPerPage=this.model.getPageSize();
		int firstUnread=-1;
		if(this.items!=null && (this.items.size()<=0 || this.items.elementAt(0) instanceof ResourceBase)) {
			for(int j=0;j<this.items.size();++j) {
				ResourceBase item=(ResourceBase)this.items.elementAt(j);
				if(!item.advert) {
					firstUnread=j-1;
					break;
				}
			}
		}
		this.firstUnreadIndex=firstUnread;
		this.headerAbove=this.model.headersAbove[this.model.currentList];
		this.headerBelow=this.model.headersBelow[this.model.currentList];
		if(this.firstUnreadIndex>=0 && this.headerAbove!=null && this.headerBelow!=null) {
			this.hasMarker=true;
		}
		this.startOffset=this.model.startOffsets[this.model.currentList];
		return true;
	}

	public final void onSelectItem() {
		if(this.needsReload) {
			this.firstVisible=this.model.savedPosition;
			this.rebuild();
			this.needsReload=false;
		}
	}

	protected final boolean handleKey() {
		if(!hasSelection()) {
			return false;
		}
		if(super.handleKey()) {
			if(this.needsReload) {
				this.scrollOffset=0;
			}
			return true;
		}
		LocationInfo item=this.getCurrentItem();
		int action;
		if((action=app.getSelectAction())!=0) {
			if((item.getFlags()&1)==0) {
				String title=resources.get((short)74);
				String message=resources.get((short)317);
				this.showDialog(DialogFactory.getInstance().create(title,message,DialogType.ALERT,false));
				return false;
			}
			if(action==1) {
				if(hasSelection()) {
					LocationInfo element=this.getCurrentItem();
					app.getEditor().select(element);
				}
			}
			else {
				this.openItemMenu();
			}
		}
		else {
			this.onEnter();
		}
		return true;
	}

	protected final void openItemMenu() {
		if(hasSelection()) {
			LocationInfo item=this.getCurrentItem();
			app.getEditor().showOptions(item);
		}
	}

	protected final void onDetail() {
		if(!hasSelection()) {
			return;
		}
		LocationInfo item=this.getCurrentItem();
		app.getMapScreen().showLocation(new Point2(item.getHeight(),item.getWidth()),resources.getInt(2),true,2);
		navigator.handleAction(43,true);
	}

	protected final void onOpenItem() {
		if(!hasSelection()) {
			return;
		}
		ResourceBase item=(ResourceBase)this.getCurrentItem();
		app.markRead(item,true);
		app.setSelectedMessage(item);
		if(!(item instanceof LocalizedRecord) || ((LocalizedRecord)item).translations!=null) {
			navigator.handleAction(6,true);
			return;
		}
		app.setMode(19);
		navigator.handleAction(13,true);
	}

	protected final void onBack() {
		if(!hasSelection()) {
			return;
		}
		LocationInfo item=this.getCurrentItem();
		app.setSelectedEntry(item);
		navigator.handleAction(24,true);
	}

	protected final void onEnter() {
		if(!hasSelection()) {
			return;
		}
		LocationInfo item=this.getCurrentItem();
		if(item instanceof ResourceBase) {
			app.setSelectedMessage((ResourceBase)item);
			app.setMode(9);
			navigator.handleAction(13,true);
		}
		else if(item instanceof Locatable) {
			app.setSelectedEntry(item);
			navigator.handleAction(5,true);
		}
	}

	private LocationInfo getCurrentItem() {
		int index=this.getSelectedRow();
		return (LocationInfo)this.items.elementAt(index+this.scrollOffset);
	}

	public final boolean needsData() {
		this.model.savedPosition=this.firstVisible;
		this.itemCount=this.selectedIndex=0;
		this.items=null;
		this.startOffset=0;
		return false;
	}

	protected final void reload() {
		int type=this.model.currentList;
		this.setTitle(this.labels.getTitle(type));
		if(this.firstVisible==0) {
			this.scrollOffset=this.startOffset;
		}
		int pageSize;
		if((pageSize=this.model.getPageSize())>this.items.size()-this.scrollOffset-this.firstVisible) {
			pageSize=this.items.size()-this.scrollOffset-this.firstVisible;
		}
		if(this.hasMarker && this.firstVisible+this.scrollOffset<this.firstUnreadIndex) {
			this.addSection(this.headerAbove);
		}
		StringBuffer timeBuffer=new StringBuffer(20);
		for(int i=0;i<pageSize;++i) {
			int itemIndex=i+this.firstVisible+this.scrollOffset;
			LocationInfo item=(LocationInfo)this.items.elementAt(itemIndex);
			if(i==0) {
				this.setIcon(item.getIcon());
			}
			String line3=item.getDescription();
			if(line3==null) {
				line3=this.labels.getDefaultLabel(type);
			}
			String line1=item.getTitle();
			String line2=item.getSubtitle();
			timeBuffer.setLength(0);
			this.fontSetting.update();
			if(this.fontSetting.hasFix() && (item.getFlags()&1)!=0) {
				int distance=(int)Geometry.distance(this.fontSetting.getLatitude(),this.fontSetting.getLongitude(),item.getHeight(),item.getWidth());
				UnitStrings.defaultInstance.appendDistance(distance,timeBuffer,true);
			}
			String timeText=timeBuffer.length()>0?timeBuffer.toString():null;
			if(itemIndex==this.firstUnreadIndex+1 && this.hasMarker) {
				this.addSection(this.headerBelow);
			}
			this.addRow(line1,line2,timeText,line3,(item.getFlags()&1)!=0);
		}
	}

	protected final void scrollDown() {
		this.model.selection=this.visibleEnd;
	}

	protected abstract void addSection(String header);
	protected abstract void setIcon(int icon);
	protected abstract void addRow(String title, String subtitle, String distance, String label, boolean enabled);
}
