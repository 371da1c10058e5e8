package unnamed;

import java.util.Vector;

public final class LayerDecoder
{
	/**
	* the buffer.
	*/
	public byte[] buffer;

	/**
	*	the name table and indices.
	*/
	public String[] names;
	public int[] indexMap;
	private int[] secondaryIndexMap;
	private NamedEntry[] entries;

	/**
	* the layer mark.
	*/
	public char mark;
	public long limit;

	/**
	* the layer header.
	*/
	public LayerHeader layerHeader;

	/**
	* the segments.
	*/
	public Vector segments;
	public Vector items;

	/**
	* time bounds of the segment.
	*/
	public long[] timeBounds = new long[2];

	//the time at which the last decoding started.
	public long startTime;

	public int version = 1;
	public int selectedIndex = 0, selectedLayer = 0;
	public int sequenceCount;

	public LayerDecoder()
	{
		//new list.
		segments = new Vector();
	} //end LayerDecoder constructor.

	/**
	* Reads the layer data; returns false if the layer can't be decoded.
	*/
	public final boolean decodeLayers(BitBuffer aBuffer, LayerTable aLayerTable)
	{
		//alias.
		BitBuffer bitBuffer = aBuffer;
		LayerTable layerTable = aLayerTable;
		buffer = bitBuffer.data;
		int sequenceTableIndexSize = 0, sequenceNameIndexSize = 0, sequenceTableSize = 0;

		//start time.
		this.startTime = System.currentTimeMillis();

		//read.
		bitBuffer.resetReader();
		bitBuffer.writeOneBit();

		//read file name.
		bitBuffer.readCString();

		//DECODING LAYER DATA -- find the correct layer definition.
		int layerId = this.layerHeader.getRouteType();
		boolean validLayerId = false;
		for (int index =0 ; index < layerTable.levelIds.length; index ++)
		{
			//check ID.
			if (layerTable.levelIds[index] == layerId)
			{
				//found the layer in the table ID.
				validLayerId = true;
				break;
			} //end if-check on layer ID.
		} //end for-loop.

		//do we have a valid layer id?
		if (!validLayerId)
		{
			//return.
			System.out.println("error: No such LayerID in TMFD - layer " + this.layerHeader.getRouteType());

			//return fail.
			return false;
		} //end if-valid layer id check.

		//read the time stamp segment.
		{
			//grab the various information.
			int layerId2 = this.layerHeader.getRouteType();
			int sequenceIndex = this.layerHeader.getSegments();
			int startTimestampMult = this.layerHeader.getDx();
			int endTimestampMult = this.layerHeader.getDy();

			//get the timed count.
			int layerTableIndex = layerTable.indexOfLevel(layerId2);
			TimedCount timedCount = layerTable.zoomLevels[layerTableIndex][sequenceIndex];

			//grab timestamp.
			this.timeBounds[0] = timedCount.timestamp * startTimestampMult;
			this.timeBounds[1] = timedCount.timestamp * endTimestampMult;

			//based on the layer header, get the frame scale.
			this.version = (int)(layerTable.getValue(layerTableIndex, sequenceIndex) * 107.17319F);

			//round the bounds.
			this.timeBounds[0] = (this.version * (this.timeBounds[0] / this.version));
			this.timeBounds[1] = (this.version * (this.timeBounds[1] / this.version));
		} //end scoping.

		//get the layer mode.
		int layerMode = this.layerHeader.getKind();
		if (layerMode == 1)
		{
			//direct tile mode.
			int sequenceCount = bitBuffer.readBits(31);
			Layer previousSegment = null;
			for (int s=0; s<sequenceCount; s++)
			{
				//new tile segment.
				Layer tileSegment = new Layer(this);

				//load the tile segment.
				boolean loaded = false;
				boolean useRelativeTI = (bitBuffer.readBits(1) != 0) ? true : false;
				if (useRelativeTI && previousSegment == null)
					return false;
				tileSegment.index = useRelativeTI ? previousSegment.index : bitBuffer.readSignedBits(8);

				//have we got the sequence?
				if (tileSegment.index >= 0 && tileSegment.index < layerTable.tileArgs.length)
				{
					//new features.
					TileFeature[] sFeatures = layerTable.tileArgs[tileSegment.index];
					if (sFeatures != null)
					{
						//create the features.
						tileSegment.entries = new TileFeature[sFeatures.length];
						tileSegment.items = sFeatures;

						//read the features.
						tileSegment.decodeEntries(tileSegment.index, bitBuffer, useRelativeTI ? previousSegment : null);

						//done.
						loaded = true;
					} //end if-check on loaded features.
				} //end if-check on sequence index.

				//did we load?
				if (!loaded)
					return false;

				//add to our vector.
				this.segments.addElement(tileSegment);
				this.sequenceCount ++;

				//set.
				previousSegment = tileSegment;
			} //end for.
		}  //end if-direct tile mode.
		else
		{
			//reference mode.
			sequenceNameIndexSize = bitBuffer.readBits(4);
			sequenceTableIndexSize = bitBuffer.readBits(4);
			sequenceTableSize =bitBuffer.readBits(sequenceTableIndexSize);
			int sequenceNameTableEntryCount = bitBuffer.readBits(sequenceTableIndexSize);
			int sequenceNameTableSize = bitBuffer.readBits(sequenceNameIndexSize);
			this.names = new String[sequenceNameTableSize];

			//read.
			indexMap = new int[sequenceTableSize];
			for (int i=0; i<this.indexMap.length; i++)
				indexMap[i] = -1;
			for (int i=0; i<sequenceNameTableEntryCount; i++)
			{
				//read.
				int index = bitBuffer.readBits(sequenceTableIndexSize);
				int nameIndex = bitBuffer.readBits(sequenceNameIndexSize);

				//check.
				if (index < 0 || index >= indexMap.length)
					return false;

				//add.
				indexMap[index] = nameIndex;
			} //end for.

			//read the sequence name table.
			bitBuffer.writeOneBit();
			for (int i=0; i<sequenceNameTableSize; i++)
			{
				//read.
				this.names[i] = bitBuffer.readUtfString();
			} //end for.
		} //end else-reference mode.

		//skip one bit.
		bitBuffer.writeOneBit();

		//default limit.
		this.limit = Integer.MAX_VALUE;

		//check more flags.
		if (sequenceCount >= 1 || (indexMap != null && indexMap.length >= 1))
		{
			//do we have enough data?
			if (bitBuffer.remaining() < 4)
				return true;

			//read the limit.
			this.limit = bitBuffer.readUInt32();
		} //end if.

		//do we have enough data?
		if (bitBuffer.remaining() < 2)
			return true;

		//read the mark.
		this.mark = bitBuffer.readChar();
		if (layerMode == 0)
		{
			//read the index mapping table and the entry table.
			if (bitBuffer.remaining() < 4)
				return true;

			//read.
			readIndexMap(bitBuffer, sequenceTableSize, sequenceTableIndexSize);

			//do we have enough data?
			if (bitBuffer.remaining() < 1)
				return true;

			//alias.
			readEntries(bitBuffer, sequenceTableIndexSize, sequenceNameIndexSize);
		} //end if.

		//completed decoding -- return -- success.
		return true;
	} //end decodeLayers method.

	/***
	* reads the index map fromt the buffer.
	*/
	private void readIndexMap(BitBuffer aBitBuffer, int aSequenceTableSize, int aSequenceTableIndexSize)
	{
		//alias.
		int remaining;
		int reserved, indexMapTableSize, indexMapSizeSize, indexMapIndexSize;
		BitBuffer bitBuffer = aBitBuffer;

		//skip one bit.
		bitBuffer.writeOneBit();

		//check the reserved field.
		reserved = (int)bitBuffer.readUInt32();
		if (reserved != 0)
		{
			//return, but dont bail.
			return;
		} //end if.

		//do we have enough data?
		remaining = bitBuffer.remaining();
		if (remaining == 0)
			return;

		//read the index map reference mode.
		int modeRef = bitBuffer.readBit();
		if (modeRef == 1)
		{
			//read index map size.
			indexMapSizeSize = bitBuffer.readBits(4);
			indexMapIndexSize = bitBuffer.readBits(4);
			indexMapTableSize = bitBuffer.readBits(indexMapSizeSize);

			//read the index map table.
			if (indexMapTableSize > 0)
			{
				//re-create and read.
				secondaryIndexMap = new int[aSequenceTableSize];
				for (int i=0; i<secondaryIndexMap.length; i++)
					secondaryIndexMap[i] = -1;

				//read.
				for (int i=0; i<indexMapTableSize; i++)
				{
					//read the index and value.
					int index = bitBuffer.readBits(aSequenceTableIndexSize);
					int value = bitBuffer.readBits(indexMapIndexSize);

					//store.
					if (index >= 0 && index < secondaryIndexMap.length)
						secondaryIndexMap[index] = value;
				} //end for.
			} //end if-index map table.
		} //end if-check for index map reference mode.
	} //end readIndexMap method.

	/*****
	* reads the entries from the given buffer.
	*/
	private void readEntries(BitBuffer aBitBuffer, int aSequenceTableIndexSize, int aSequenceNameTableEntryCountSize)
	{
		//read the entry mode.
		int entryMode = aBitBuffer.readBit();
		if (entryMode == 1)
		{
			//read entry data.
			int frameIndexSize = aBitBuffer.readBits(4);
			int entryIndexSize = aBitBuffer.readBits(4);
			int entryCount = aBitBuffer.readBits(entryIndexSize);
			int tempNameIndex = 0, frameIndex = 0;

			//read.
			this.entries = new NamedEntry[entryCount];
			int index = 0;
			NamedEntry previous = null;
			for (int i=0; i<entryCount; i++)
			{
				//check.
				if (i > 0)
					tempNameIndex = aBitBuffer.readBit();
				if (tempNameIndex == 0)
					frameIndex = aBitBuffer.readBits(aSequenceTableIndexSize);

				//read.
				int sequenceFrameIndex = aBitBuffer.readBits(frameIndexSize);
				int sequenceNameIndex = aBitBuffer.readBits(aSequenceNameTableEntryCountSize);
				if (names == null || sequenceNameIndex < 0 || sequenceNameIndex >= names.length)
					continue;

				//check.
				if (tempNameIndex != 1 || previous == null)
				{
					//new named entry.
					previous = new NamedEntry(frameIndex, sequenceFrameIndex, names[sequenceNameIndex]);

					//add.
					entries[index++] = previous;
				} //end if.
			} //end for.
		} //end if-name table.
	} //end readEntries method.
}
