/*
 * Tracks the loading state of one layer request at a grid position. Per-tile flags are kept as int
 * bitmasks indexed by tile number, and an index of -1 means no index is set. allocateTiles must
 * run before tiles, params, times or data are used. storeTileData then fills a data array split
 * into two halves by the source kind.
 */
package unnamed;

public class Request{
    
    int column;
    int row;
    int width;
    int height;
    int pendingMask;
    int loadedMask;
    int displayedMask;
    int readyMask;
    int index;
    int count;
    int capacity;
    LayerDecoder[] tiles;
    String[] params;
    long[] tileTimes;
    boolean isSubLayerFlag = false;
    String key;
    LayerHeader source;
    int activeMask = 0;
    int activeCount = 0;
    int errorMask = 0;
    int totalBytes;
    byte[][] data;
    LayerHeader[] dataSources;
    int dataCount = 0;
    
    public int getColumn(){
        return column;
    }
    
    public int getRow(){
        return row;
    }
    
    public int getWidth(){
        return width;
    }
    
    public int getHeight(){
        return height;
    }
    
    public Request(int column, int row, int width, int height, LayerHeader source){
        this.column = column;
        this.row = row;
        this.width = width;
        this.height = height;

        // -1 makes hasIndexBit false and isComplete/isFullyReady false until setIndex is called.
        index = -1;
        pendingMask = 0;
        loadedMask = 0;
        displayedMask = 0;
        readyMask = 0;
        count = 0;
        capacity = 0;

        this.source = source;
        this.key = source.getEncoded();
        isSubLayerFlag = false;
    }
    
    public Request(int x, int y, int cols, int rows, LayerHeader source, boolean isSubLayerFlag) {
        // Width is passed as 0 and rows as height, and the sub-layer flag ends up true whatever
        // the last argument says.
        this(x, y, 0, rows, source);
        this.isSubLayerFlag = true;
    } 

    public String getKey(){
        return key;
    }
    
    public LayerHeader getSource(){
        return source;
    }
    
    public boolean isSubLayer(){
        return isSubLayerFlag;
    }
    public int getIndex(){
        return index;
    }
    
    public void setIndex(int imageIndex){
        this.index = imageIndex;
    }
    
    /**
     * Example: with index 5 (binary 101), rows 0 and 2 return true and row 1 returns false. The >
     * 0 tests across this class mean bit 31 reads as unset.
     */
    public boolean hasIndexBit(int row){
        if (index == -1){
            return false;
        }
        if ((index & (1<<row)) > 0){
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Does nothing before allocateTiles or after clearTiles.
     */
    public void setTile(LayerDecoder d, int nbr) {
        if (tiles != null){
            tiles[nbr] = d;
        }
    }

    public LayerDecoder[] getTiles(){
        return tiles;
    }
    
    public void clearTiles() {
        tiles = null;
        dataCount = 0;
    }

    /**
     * data and dataSources get twice nbr slots: kind 1 sources use the first half, and other kinds
     * use the second half, offset by capacity. Masks and count are left untouched.
     */
    public void allocateTiles(int nbr){
        capacity = nbr;
        tiles = new LayerDecoder[nbr];
        tileTimes = new long[nbr];
        params = new String[nbr];
        data = new byte[nbr << 1][];
        dataSources = new LayerHeader[nbr << 1];
        for(int i = 0; i < tileTimes.length; i++){
            tileTimes[i] = 0;
        }
    }
    
    public int getCapacity(){
        return capacity;
    }

    public void setCount(int nbr){
        count = nbr;
    }
    
    public long getTileTime(int imp){
        return tileTimes[imp];
    }
    
    /**
     * Bounded by the array length, while getParam is bounded by count, so setCount must be called
     * before params can be read.
     */
    public void setParam(String p, int imp){
        if(imp < params.length){
            params[imp] = p;
        }
    }
    
    public String getParam(int imp){
        if (imp < count){
            return params[imp];
        }
        else {
            System.out.println("ERROR: " + 
                               "TileMapLayerWrapper.getGeoTileParamString" + 
                               " imp= " + imp + " nbrImp= " + count);
            return null;
        }
    }
    
    public void setTileTime(int imp, long tileTime){
        try{
            tileTimes[imp] = tileTime;
        }
        catch(Exception ex){
        }
    }
    
    public int getCount(){
        return count;
    }

    
    /**
     * True only when the tile has neither its index bit nor its pending bit set.
     */
    public boolean isPendingLoad(int impNbr){
        if ((hasIndexBit(impNbr)) || (isPending(impNbr))){
            return false;
        }
        else {
            return true;
        }
    }
    
    public boolean isPendingDisplay(int impNbr){
        if ((hasIndexBit(impNbr)) || (isDisplayed(impNbr))){
            return false;
        }
        else {
            return true;
        }
    }
    
    public boolean isPending(int imp){
        if ((pendingMask & 1<<imp) > 0){
            return true;
        }else{
            return false;
        }
    }
    
    public boolean isLoaded(int imp){
        if ((loadedMask & 1<<imp) > 0){
            return true;
        }else{
            return false;
        }
    }
    
    public void markPending(int imp){
        pendingMask |= (1 << imp);
    }
    
    public void clearPending(int imp){
        pendingMask &= ~(1 << imp);
    }
    
    public void markLoaded(int imp){
        loadedMask |= (1 << imp);
    }

    public boolean isDisplayed(int imp){
        if ((displayedMask & 1<<imp) > 0){
            return true;
        }else{
            return false;
        }
    }
    
    public void markDisplayed(int imp){
        displayedMask |= (1 << imp);
    }
    
    public boolean isActive(int imp){
        if ((activeMask & 1 << imp) > 0){
            return true;
        }else{
            return false;
        }
    }
    
    public void clearDisplayed(int imp){
        displayedMask &= ~(1 << imp);
    }
    
    public void markReady(int imp){
        readyMask |= (1 << imp);
    }
    
    public void markActive(int imp){
        activeCount += 1;
        activeMask |= (1 << imp);
    }
    
    public void markError(int imp){
        errorMask |= (1 << imp);
    }
    
    public boolean hasError(int imp){
        if ((errorMask & (1 << imp)) > 0){
            return true;
        }
        else {
            return false;
        }
    }
    
    public boolean hasMissingTiles(){
        // Bit 0 is forced out and the shift keeps only the low count bits, so this is true when
        // there is no index or when some tile from 1 to count-1 has its pending bit equal to its
        // index bit. If count is 0, Java masks the shift distance of 32 to 0 and all bits are
        // tested.
        if ((index == -1) || ((~((pendingMask ^ index) | 1) << (32 - count)) != 0)){
            return true;
        }
        else {
            return false;
        }
    }
    
    public boolean isComplete(){        
        if (index < 0){
            return false;
        }
        // True when every tile from 1 to count-1 has its loaded bit opposite its index bit.
        // Example: count 3 and index 100 in binary need loaded bit 1 set and loaded bit 2 clear.
        if ((~((loadedMask ^ index) | 1) << (32 - count)) == 0){
            return true;
        }
        else {
            return false;
        }
    }
    
    public boolean isFullyReady(){
        if (index < 0){
            return false;
        }
        if ((~((readyMask ^ index) | 1) << (32 - count)) == 0){
            return true;
        }
        else {
            return false;
        }
    }
    
    /**
     * Clears only the ready and displayed masks; loading progress is kept.
     */
    public void clearDisplayState(){
        readyMask = 0;
        displayedMask = 0;
    }

    /**
     * Keeps tiles, count, errorMask, activeCount, totalBytes and dataCount, and empties the data
     * slots without reallocating them.
     */
    public void reset(){
        clearDisplayState();
        index = -1;
        pendingMask = 0;
        loadedMask = 0;
        displayedMask = 0;
        readyMask = 0;
        activeMask = 0;

        if(data != null && dataSources != null){
            for(int i = 0; i < data.length; i++){
                data[i] = null;
                dataSources[i] = null;
            }
        }
    }
    
    public int getTotalBytes(){
        return totalBytes;
    }
    
    public int getDataCount(){
        return dataCount;
    }
    
    public void storeTileData(LayerHeader source, byte[] data0){
        // Locks on the data array, so allocateTiles must have run first. Example: with capacity 4
        // and mode 2, kind 1 goes to slot 2 and any other kind goes to slot 6. totalBytes and
        // dataCount only grow until clearTiles zeroes dataCount.
        synchronized(data){
            if(source.getKind() == 1){
                data[source.getMode()] = data0;
                dataSources[source.getMode()] = source;
            }
            else{
                data[capacity + source.getMode()] = data0;
                dataSources[capacity + source.getMode()] = source;
            }
            totalBytes += data0.length;
            dataCount++;
        }
    }
    
    public byte[][] getData(){
        return data;
    }
    
    public LayerHeader[] getDataSources(){
        return dataSources;
    }
   
}
