/*
 * Cursor over the packed entry data of a MapData object. Each entry starts with a two-byte kind
 * word and is laid out in 12-byte slots. Chain kinds switch to the next table, while point, path,
 * file and label kinds carry value pairs, delta runs, a size and offset, or names. state drives
 * advance and skipToNext through a small state machine, and the getters expose whatever the last
 * step read. copyFrom clones another reader's position when both share the same MapData.
 */
package unnamed;

import java.io.IOException;

public class TableEntryReader
{

    private final MapData source;
    protected MiniMap table;
    protected short flags;
    protected short level;
    protected int count;
    private MapEntry resource;
    protected String name;
    protected int id;
    private int size;
    private int offset;
    /**
     * 0 means the data is exhausted and 1 that an entry has been read. 4 means the next kind word
     * is due, while 2 and 3 mean a point record or a delta run is part-way read.
     */
    protected int state;
    protected int kind;
    protected ResettableInputStream input;
    private DataStream stream;

    public final MiniMap getTable()
    {
        return table;
    }

    public final short getFlags()
    {
        return flags;
    }

    public final short getLevel()
    {
        return level;
    }

    public final int getCount()
    {
        // count comes from an unsigned byte, so only a stored 0 maps to the default 130.
        return count <= 0 ? 130 : count;
    }

    public final boolean isFolder()
    {
        return MapData.isFolderKind(kind);
    }

    public final MapEntry getResource()
    {
        return resource;
    }

    public final String getName()
    {
        return name;
    }

    public final boolean isFile()
    {
        return MapData.isFileKind(kind);
    }

    public final int getSize()
    {
        return size;
    }

    public final int getOffset()
    {
        return offset;
    }

    public void advance(boolean flag)
        throws IOException
    {
        // A finished reader stays finished. Each call makes one visible step and loops internally
        // only while flag1 asks for the next state to run at once.
        if(state == 0)
        {
            return;
        }
        boolean flag1;
        do
        {
            flag1 = false;
            switch(state)
            {
            case 1:
                state = 4;
                // fall through

            case 4:
                advanceChain();
                if(state != 0)
                {
                    if(MapData.isPointKind(kind))
                    {
                        state = 2;
                        flag1 = true;
                    } else
                    if(MapData.isPathKind(kind))
                    {
                        state = 3;
                        flag1 = true;
                    } else
                    if(flag && MapData.isFileKind(kind))
                    {
                        stream.skip(2L);
                        size = stream.readInt();
                        offset = stream.readInt();
                        state = 1;
                    } else
                    if(MapData.isLabelKind(kind))
                    {
                        readNameAndResource();
                        state = 1;
                    } else
                    {
                        skipPadding();
                        flag1 = true;
                    }
                }
                break;

            case 2:
                flags = stream.readShort();
                level = stream.readShort();
                // Each call reads one pair. The record ends when two bytes remain before the
                // boundary, and those hold a skipped byte and count. Example: after a pair at
                // position 30 the padding is 6, so the state stays 2; at 34 it is 2 and the entry
                // completes.
                if(alignmentPadding() == 2)
                {
                    stream.skip(1L);
                    count = stream.readUnsignedByte();
                    state = 1;
                }
                break;

            case 3:
                byte byte0 = stream.readByte();
                byte byte1 = stream.readByte();
                // a zero pair ends the run of deltas
                if(byte0 == 0 && byte1 == 0)
                {
                    skipPadding();
                    flag1 = true;
                    state = 4;
                } else
                {
                    // Deltas are signed bytes added to the running pair, so flags 100 with a delta
                    // of -3 give 97. Reaching a 12-byte boundary also ends the run without a zero
                    // pair.
                    flags += byte0;
                    level += byte1;
                    if(alignmentPadding() == 0)
                    {
                        state = 1;
                    }
                }
                break;

            case 0:
            default:
                break;
            }
        } while(flag1);
    }

    public final void skipToNext()
        throws IOException
    {
        // On a folder entry nothing moves. Otherwise records are skipped slot by slot until the
        // next folder entry, whose name is read, or until the end of the data.
        if(MapData.isFolderKind(kind))
        {
            return;
        }
        boolean flag;
        do
        {
            flag = true;
            switch(state)
            {
            case 2:
            case 3:
                skipPadding();
                state = 1;
                // fall through

            case 1:
                state = 4;
                // fall through

            case 4:
                advanceChain();
                if(state == 0)
                {
                    flag = false;
                    break;
                }
                if(MapData.isFolderKind(kind))
                {
                    readNameAndResource();
                    state = 1;
                    flag = false;
                    break;
                }
                skipPadding();
                break;

            default:
                flag = false;
                break;
            }
        } while(flag);
    }

    private void advanceChain()
        throws IOException
    {
        // Chain kinds are consumed without stopping: each moves to the next table, reloads flags
        // and level from its width and height, and seeks to its baseY. An empty stream sets state
        // 0.
        do
        {
            if(state == 0)
            {
                break;
            }
            if(input.available() == 0)
            {
                state = 0;
                return;
            }
            kind = stream.readUnsignedShort();
            if(!MapData.isChainKind(kind))
            {
                break;
            }
            table = table.getNext();
            flags = table.width;
            level = table.height;
            input.setPosition(table.baseY);
        } while(true);
    }

    private void skipPadding()
    {
        int i = alignmentPadding();
        input.skip(i);
    }

    // bytes left up to the next 12-byte boundary
    private int alignmentPadding()
    {
        // Example: position 30 gives 36 - 30 = 6, and position 36 gives 0.
        int i = input.getPosition();
        if(i % 12 == 0)
        {
            return 0;
        } else
        {
            return (i / 12 + 1) * 12 - i;
        }
    }

    private void readNameAndResource()
        throws IOException
    {
        // Reads ten bytes in both branches: a skipped byte, count, flags and level, then either a
        // folder's resource index and two spare bytes, or two spare bytes and a name index.
        stream.skip(1L);
        count = stream.readUnsignedByte();
        flags = stream.readShort();
        level = stream.readShort();
        if(MapData.isFolderKind(kind))
        {
            resource = (MapEntry)source.resources.elementAt(stream.readUnsignedShort());
            name = resource.getLabel();
            stream.skip(2L);
        } else
        {
            stream.skip(2L);
            name = (String)source.names.elementAt(stream.readUnsignedShort());
        }
    }

    public final boolean hasMore()
    {
        return state != 0;
    }

    public final int getStart()
    {
        return table.fromX(flags);
    }

    public final int getEnd()
    {
        return table.fromY(level);
    }

    public final void copyFrom(TableEntryReader tableentryreader)
    {
        // Only readers over the same MapData may share state. The table reference is shared, and
        // the stream position is set on this reader's own input.
        if(tableentryreader.source != source)
        {
            throw new IllegalArgumentException();
        } else
        {
            table = tableentryreader.table;
            flags = tableentryreader.flags;
            level = tableentryreader.level;
            count = tableentryreader.count;
            resource = tableentryreader.resource;
            name = tableentryreader.name;
            size = tableentryreader.size;
            offset = tableentryreader.offset;
            state = tableentryreader.state;
            kind = tableentryreader.kind;
            input.setPosition(tableentryreader.input.getPosition());
            return;
        }
    }

    protected TableEntryReader(MapData tablearray)
        throws IOException
    {
        source = tablearray;
        input = new ResettableInputStream(tablearray.data);
        stream = new DataStream(input);
        // Skips the first 36 bytes, and advance(false) then moves onto the first entry, so a new
        // reader is already positioned.
        stream.skip(36L);
        table = tablearray.firstTable;
        state = 1;
        advance(false);
    }
}
