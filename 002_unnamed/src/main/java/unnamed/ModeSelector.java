/*
 * Offers a list of region names and writes the chosen one into a field of an AddressEntryScreen.
 * populate stores the target field position, fills the rows from PlacePicker.getRegionNames and
 * pushes the screen. open supplies the source screen. Both must have run before a row is chosen,
 * because onItemFocused reads the labels and the source.
 */
package unnamed;

final class ModeSelector extends ChoiceList {
    private AddressEntryScreen source;
    private int selectedIndex;
    private String[] labels;

    ModeSelector(AddressEntryScreen parent) 
    {
        super(2003, null, 1);
        addStandardCommand(12);
    }
    
    void open(AddressEntryScreen source) 
    {
        super.init();
        super.layoutViewport();
        super.setCaptionId(292);
        this.source = source;
        addStandardCommand(5);
    }
    
    protected final void onItemFocused(Element item) 
    {
        String newMode = this.labels[item.index];
        Element field = null;
        // Only positions 0 to 6 of the source's items are written, and a null field is skipped;
        // the screen goes back either way.
        if (selectedIndex >= 0 && selectedIndex < 7)
        {
            field = source.items[selectedIndex];
        }
        if (field != null)
        {
            field.setValue(newMode);
        }
        super.onBack();
    }
    
    protected final void dispose() 
    {
        super.clearItems();
        super.dispose();
    }    
    
    static void populate(final ModeSelector selector, final int selectedIndex) 
    {   selector.selectedIndex = selectedIndex;
        // Positions 2 and 3 get the alternate label set (recent urls instead of recent names).
        final boolean hybrid = (selectedIndex == 2 || selectedIndex == 3);
        selector.labels = PlacePicker.getRegionNames(hybrid);
        selector.setTitle(StringTable.getString(177), -1);
        if (selector.labels != null)
        {
            final Element[] components = new Element[selector.labels.length];
            for (int i = 0; i < selector.labels.length; i++) 
            {
                components[i] = new Element(selector, i, null, selector.labels[i], 1);
            }
            selector.addItems(components);
        }
        selector.controller.pushScreen(selector);
    }
    
}
