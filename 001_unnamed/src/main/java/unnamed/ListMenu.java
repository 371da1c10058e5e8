/*
 * Abstract paged list screen that shows one page of a Catalog buffer as rows, with optional
 * section headers and distance text, and turns a key press on a row into navigation or a route
 * start or end point. canGoBack loads the catalog from the context's route query and copies out
 * the buffer, counts, headers and start offset for the catalog's cursor. The other methods read
 * what it stores, so it must succeed before them. onEnter restores the saved page, reload emits
 * the visible rows through the abstract addSection, setIcon and addRow, and needsData writes the
 * page offset back and drops the buffer. It shares offset, itemCount, total, pageSize, startOffset
 * and done with PagedMenu.
 */
package unnamed;

import java.util.Vector;

public abstract class ListMenu extends PagedMenu {
	private Vector items;
	private Catalog model;
	/**
	 * Index of the last advert before the first non-advert hit; -1 when there is none, which turns
	 * off the section markers.
	 */
	private int firstUnreadIndex=-1;
	/**
	 * Number of leading buffer entries skipped; added to every row index.
	 */
	private int scrollOffset=0;
	private SearchDescriptor labels;
	private boolean hasMarker=false;
	/**
	 * Position source for the distance column in reload.
	 */
	private GpsTracker fontSetting=context.getEventTransceiver();

	public ListMenu() {
		this.screenMode=27;
	}

	/**
	 * Returns false and hands action 8 to the navigator when there is no catalog. Otherwise it
	 * refreshes all cached list state from the catalog.
	 */
	public final boolean canGoBack() {
		Catalog list=context.getRouteQuery();
		int type=context.getMode();
		if(list==null) {
			navigator.handleAction(8,false);
			return false;
		}
		// In modes 0, 25 and 1, a different catalog restarts at page 0 and sets done, so onEnter
		// later restores the catalog's saved position.
		if((type==0 || type==25 || type==1)
			&& this.model!=list) {
			this.offset=0;
			this.done=true;
		}
		this.model=list;
		this.labels=this.model.layout;
		this.itemCount=this.model.getBufferSize();
		this.total=this.model.getCount();
		this.items=this.model.primaryBuffers[this.model.cursor];
		this.pageSize=this.model.getLimit();
		int firstUnread=-1;
		// The scan runs only for SearchHit buffers. Example: [advert, advert, hit] stops at j=2,
		// giving 1. If the first item is not an advert the result is -1. If every item is an
		// advert it also stays -1.
		if(this.items!=null && (this.items.size()<=0 || this.items.elementAt(0) instanceof SearchHit)) {
			for(int j=0;j<this.items.size();++j) {
				SearchHit item=(SearchHit)this.items.elementAt(j);
				if(!item.advert) {
					firstUnread=j-1;
					break;
				}
			}
		}
		this.firstUnreadIndex=firstUnread;
		this.headerAbove=this.model.keys[this.model.cursor];
		this.headerBelow=this.model.labels[this.model.cursor];
		this.hasMarker=false;
		// Markers need a split point and both header texts.
		if(this.firstUnreadIndex>=0 && this.headerAbove!=null && this.headerBelow!=null) {
			this.hasMarker=true;
		}
		this.startOffset=this.model.offsets[this.model.cursor];
		return true;
	}

	public final void onEnter() {
		if(this.done) {
			this.offset=this.model.savedPosition;
			this.updatePage();
			this.done=false;
		}
	}

	protected final boolean handleKey() {
		if(!hasSelection()) {
			return false;
		}
		// When PagedMenu consumes the key and done is set, the skip offset is cleared.
		if(super.handleKey()) {
			if(this.done) {
				this.scrollOffset=0;
			}
			return true;
		}
		LocationInfo item=this.getCurrentItem();
		int action;
		// A non-zero selection mode picks a route point. Items without flag bit 1 are refused with
		// a dialog. Mode 1 sets the start point and any other mode the end point.
		if((action=context.getSelectionMode())!=0) {
			if((item.getFlags()&1)==0) {
				String title=resources.get((short)74);
				String message=resources.get((short)317);
				this.showDialog(DialogFactory.getInstance().createDialog(title,message,null,false));
				return false;
			}
			if(action==1) {
				if(hasSelection()) {
					LocationInfo element=this.getCurrentItem();
					context.getRouteTimer().setStartPoint(element);
				}
			}
			else {
				this.openItemMenu();
			}
		}
		else {
			this.onSelectItem();
		}
		return true;
	}

	protected final void openItemMenu() {
		if(hasSelection()) {
			LocationInfo item=this.getCurrentItem();
			context.getRouteTimer().setEndPoint(item);
		}
	}

	protected final void onDetail() {
		if(!hasSelection()) {
			return;
		}
		LocationInfo item=this.getCurrentItem();
		context.getEngineWrapper().notifyPoint(new GeoPoint(item.getHeight(),item.getWidth()),context.getDataSource().getImage(2),true,2);
		navigator.handleAction(43,true);
	}

	protected final void onOpenItem() {
		if(!hasSelection()) {
			return;
		}
		SearchHit item=(SearchHit)this.getCurrentItem();
		context.setCurrentPosition(item);
		context.setLocationListener(item);
		if(!(item instanceof LocalizedRecord) || ((LocalizedRecord)item).translations!=null) {
			navigator.handleAction(6,true);
			return;
		}
		context.setMode(19);
		navigator.handleAction(13,true);
	}

	protected final void onBack() {
		if(!hasSelection()) {
			return;
		}
		LocationInfo item=this.getCurrentItem();
		context.setCurrentPosition(item);
		navigator.handleAction(24,true);
	}

	protected final void onSelectItem() {
		if(!hasSelection()) {
			return;
		}
		LocationInfo item=this.getCurrentItem();
		if(item instanceof SearchHit) {
			context.setLocationListener((SearchHit)item);
			context.setMode(9);
			navigator.handleAction(13,true);
		}
		else if(item instanceof Locatable) {
			context.setCurrentPosition(item);
			navigator.handleAction(5,true);
		}
	}

	private LocationInfo getCurrentItem() {
		int index=this.getItemIndex();
		// Page-relative index plus the skip offset gives the buffer position.
		return (LocationInfo)this.items.elementAt(index+this.scrollOffset);
	}

	public final boolean needsData() {
		// Saves the page position so onEnter can restore it, then clears the cached counts and
		// buffer.
		this.model.savedPosition=this.offset;
		this.itemCount=this.total=0;
		this.items=null;
		this.startOffset=0;
		return false;
	}

	protected final void reload() {
		int type=this.model.cursor;
		this.showWarning(this.labels.getTitle(type));
		// The skip offset is applied only on the first page.
		if(this.offset==0) {
			this.scrollOffset=this.startOffset;
		}
		int pageSize;
		// Clamps the row count to the entries left. Example: limit 10, 25 items, skip 3, offset 20
		// gives 2 rows.
		if((pageSize=this.model.getLimit())>this.items.size()-this.scrollOffset-this.offset) {
			pageSize=this.items.size()-this.scrollOffset-this.offset;
		}
		// The upper header is shown only if this page starts before the split point.
		if(this.hasMarker && this.offset+this.scrollOffset<this.firstUnreadIndex) {
			this.addSection(this.headerAbove);
		}
		StringBuffer timeBuffer=new StringBuffer(20);
		for(int i=0;i<pageSize;++i) {
			int itemIndex=i+this.offset+this.scrollOffset;
			LocationInfo item=(LocationInfo)this.items.elementAt(itemIndex);
			if(i==0) {
				this.setIcon(item.getFlags());
			}
			String line3=item.getDescription();
			if(line3==null) {
				line3=this.labels.getQuery(type);
			}
			String line1=item.getTitle();
			String line2=item.getSubtitle();
			timeBuffer.setLength(0);
			// Distance appears only with a recent fix and for items with flag bit 1.
			if(this.fontSetting.isRecentFix() && (item.getFlags()&1)!=0) {
				int distance=(int)Geometry.distance(this.fontSetting.getLatRaw(),this.fontSetting.getLonRaw(),item.getHeight(),item.getWidth());
				UnitStrings.defaultInstance.appendDistance(distance,timeBuffer,true);
			}
			String timeText=timeBuffer.length()>0?timeBuffer.toString():null;
			// The lower header goes directly before the first entry after the last leading advert.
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
