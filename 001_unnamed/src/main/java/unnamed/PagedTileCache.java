/*
 * Appends tile records to ten reusable page files through EntryLoader and reads them back later.
 * Records with a flat-type label are found by their projected x and y in a quad tree. All other
 * records are keyed by label in a hashtable. isReady must succeed first, because placeTile,
 * fetchData and setTile do nothing until the ready flag is set. Page numbers map to slot number
 * modulo 10, so an entry whose page is ten or more behind the current one is treated as
 * overwritten.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class PagedTileCache implements TileStore {
   private EntryLoader pageFile;
   private Hashtable pageIndex;
   private QuadTreeNode rootTree;
   private LayerTable projection;
   private DataOutputStream pageOut;
   private boolean ready;
   /**
    * A running page count from 0 to 119. The file actually written is pageSlot, which is always
    * pageNumber modulo 10.
    */
   private byte pageNumber;
   private byte pageSlot;
   private int pageOffset;
   private HashCache listener;
   private int errorCount = 0;
   /**
    * When true, nodes released by applyRequest are written at once. When false, they are queued in
    * dirtyNodes until start runs or a later write-through call.
    */
   private volatile boolean writeThrough = false;
   /**
    * The size of byteBuf. It grows to fit a larger record and drops back to 32000 after a write
    * error.
    */
   private int bufferSize = 32000;
   private ByteBufferStream byteBuf;
   private DataOutputStream bufOut;
   private byte[] nameBuf;
   private BitBuffer scratch;
   private Vector dirtyNodes;
   private boolean stored;

   public PagedTileCache() {
      this.byteBuf = new ByteBufferStream(this.bufferSize);
      this.bufOut = new DataOutputStream(this.byteBuf);
      this.nameBuf = new byte[30];
      this.scratch = new BitBuffer(new byte[30]);
      this.dirtyNodes = new Vector();
      this.stored = true;
      new Vector();
      this.pageNumber = 0;
      this.pageSlot = 0;
      this.pageOffset = 0;
      // The root spans x from -1073741824 to 1073741823 and the full int range in y. Every
      // projected tile position is looked up from this node.
      this.rootTree = new QuadTreeNode(-1073741824, Integer.MIN_VALUE, 1073741823, Integer.MAX_VALUE, 500, "root_");
      this.pageFile = new EntryLoader(10);
      this.pageIndex = new Hashtable();
   }

   public final void setPaused(boolean writeThrough) {
      this.writeThrough = writeThrough;
   }

   public final synchronized void setListener(HashCache listener) {
      this.listener = listener;
   }

   public final synchronized void setScreen(LayerTable projection) {
      this.projection = projection;
   }

   public final synchronized boolean isReady() {
      // ready is cleared first, so a failed load leaves the cache unusable even though the method
      // still returns true. Only an unavailable page file returns false.
      this.ready = false;

      try {
         if(!this.pageFile.isAvailable()) {
            return false;
         }

         if(this.pageFile.hasPage()) {
            // Page state 1 resumes the saved position; for example, page 23 resumes in slot 3 at
            // the stored offset. Any other state starts again from page 0 and resets the loader.
            if(this.pageFile.getPageState() == 1) {
               this.pageNumber = this.pageFile.getPageNumber();
               this.pageSlot = (byte)(this.pageNumber % 10);
               this.pageOffset = this.pageFile.getPageOffset();
            } else {
               this.pageNumber = 0;
               this.pageSlot = 0;
               this.pageOffset = 0;
               this.pageFile.reset();
            }
         }

         this.pageFile.setIndex(this.pageIndex);
         this.pageFile.load(this.rootTree, false);
         this.ready = true;
      } catch (Exception e) {
         ;
      }

      return true;
   }

   public final synchronized boolean placeTile(byte[][] tiles, LayerHeader[] headers, LayerHeader header, int dataLength, int tileCount, short index) {
      // Nothing is written unless isReady succeeded. The method returns true even when the write
      // below fails.
      if(this.ready && tiles != null) {
         String label = header.getLabel();
         byte[] oldData = null;
         // Every record starts with a 4-byte size and a 2-byte index, which is where the 6 comes
         // from.
         int baseSize = dataLength + 6;
         int recordSize;
         if(!Area.isFlatType(label)) {
            // A non-flat record holds one named part: a length byte, the name, then a 2-byte data
            // length, hence the extra 3. For example, label abc with 500 data bytes gives 512.
            recordSize = baseSize + label.getBytes().length;
            recordSize += 3;
         } else {
            // Each flat part has a mode byte, a kind byte and a 2-byte length, so 4 bytes per
            // tile. For example, 3 tiles with 1000 data bytes give 1018.
            recordSize = baseSize + tileCount * 4;
         }

         try {
            if(this.pageOut == null) {
               this.pageOut = this.pageFile.openPage(this.pageSlot, this.pageOffset);
            }

            LabelNode existing = null;
            int x = 0;
            int y = 0;
            // The position is the grid offset scaled by the projection, computed the same way as
            // in fetchData and setTile so the keys match.
            if(Area.isFlatType(label)) {
               int level = this.projection.indexOfLevel(header.getRouteType());
               int scale = (int)this.projection.getScaleValue(level, header.getSegments());
               x = header.getDx() * scale;
               y = header.getDy() * scale;
               // If a record already exists at this position, it is read back and its parts are
               // carried into the new record, which grows by their length.
               if((existing = (LabelNode)this.rootTree.findEntry(x, y, label, this.pageFile)) != null && (oldData = this.readTileData(existing)) != null) {
                  recordSize += oldData.length;
               }
            }

            // The staging buffer must hold the whole record, because the record is written to the
            // page in a single call.
            if(recordSize >= this.bufferSize) {
               this.bufferSize = recordSize;
               this.byteBuf = new ByteBufferStream(this.bufferSize);
               this.bufOut = new DataOutputStream(this.byteBuf);
            }

            // roll over to the next page file when the current one is full
            if(this.pageOffset + recordSize > 1024000) {
               ++this.pageNumber;
               this.pageSlot = (byte)(this.pageNumber % 10);
               this.pageOffset = 0;
               // At 120, entries on pages 110 and lower are dropped from the quad tree, and
               // numbering starts again at 0 in slot 0.
               if(this.pageNumber >= 120) {
                  this.expireEntries();
                  this.pageNumber = 0;
                  this.pageSlot = 0;
               }

               if(this.pageOut != null) {
                  this.pageOut.close();
               }

               // The new slot starts at offset 0. The tree and header are saved at once so a
               // reload resumes here.
               this.pageFile.select(this.pageSlot);
               this.pageOut = this.pageFile.openPage(this.pageSlot, this.pageOffset);
               this.pageFile.writeTree(this.rootTree);
               this.pageFile.writeHeader(this.pageNumber, this.pageOffset, 1);
            }

            this.byteBuf.reset();
            this.bufOut.writeInt(recordSize);
            this.bufOut.writeShort(index);
            if(!Area.isFlatType(label)) {
               // Only the first header and tile are stored for a non-flat label, under the
               // header's encoded name. The label then maps to this page and offset in the
               // hashtable.
               if(headers[0] != null && tiles[0] != null) {
                  this.bufOut.writeByte(headers[0].getEncoded().getBytes().length);
                  this.bufOut.write(headers[0].getEncoded().getBytes());
                  this.bufOut.writeShort(tiles[0].length);
                  this.bufOut.write(tiles[0]);
                  this.bufOut.flush();
                  this.pageOut.write(this.byteBuf.getBuffer(), 0, recordSize);
                  this.pageOut.flush();
                  LabelNode node = new LabelNode(this.pageNumber, this.pageOffset, label);
                  this.pageIndex.put(label, node);
               }
            } else {
               // Carried-over parts go right after the 6-byte head, so the new record holds the
               // old and new parts together.
               if(oldData != null) {
                  this.bufOut.write(oldData);
               }

               this.writeRecord(tiles, headers, existing, label, header, x, y, recordSize);
            }

            this.pageOffset += recordSize;
         } catch (Exception e) {
            // Any failure shrinks the buffer back to its default size and counts the error. Three
            // failures over the object's lifetime mark the cache as not ready.
            this.bufferSize = 32000;
            this.byteBuf = new ByteBufferStream(this.bufferSize);
            this.bufOut = new DataOutputStream(this.byteBuf);
            ++this.errorCount;
            if(this.errorCount >= 3) {
               this.ready = false;
            }
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Writes the flat parts after whatever placeTile already staged, writes the whole staged record
    * to the page, then records where it landed. Each of the caller's tile slots is cleared once it
    * is copied.
    */
   private void writeRecord(byte[][] tiles, LayerHeader[] headers, LabelNode existing, String label, LayerHeader header, int x, int y, int recordSize) throws IOException {
      for(int i = 0; i < tiles.length; ++i) {
         if(headers[i] != null && tiles[i] != null) {
            this.bufOut.writeByte(headers[i].getMode());
            this.bufOut.writeByte(headers[i].getKind());
            this.bufOut.writeShort(tiles[i].length);
            this.bufOut.write(tiles[i]);
            tiles[i] = null;
         }
      }

      this.bufOut.flush();
      this.pageOut.write(this.byteBuf.getBuffer(), 0, recordSize);
      this.pageOut.flush();
      // A new entry stores the page number and offset, and a header that reports valid goes to the
      // hashtable instead of the tree. An existing entry is only repointed: type takes the page
      // number and id the offset.
      if(existing == null) {
         LabelNode node = new LabelNode(this.pageNumber, this.pageOffset, label, x, y);
         if(header.isValid()) {
            this.pageIndex.put(label, node);
         } else {
            this.stored = this.rootTree.addEntry(node, this.pageFile);
            if(this.stored) {
               this.pageFile.writeTree(this.rootTree);
               this.pageFile.writeHeader(this.pageNumber, this.pageOffset, 1);
            }
         }
      } else {
         existing.type = this.pageNumber;
         existing.id = this.pageOffset;
      }

   }

   /**
    * Returns the parts of a flat record. It opens slot type modulo 10, skips id bytes, reads the
    * size, skips the 2-byte index, and reads size minus 6 bytes. A non-flat label gives null.
    */
   private byte[] readTileData(LabelNode node) throws IOException {
      byte[] data = null;
      if(Area.isFlatType(node.label)) {
         DataInputStream in = null;

         try {
            in = this.pageFile.openReader(node.type % 10);
            if(in.skip(node.id) != node.id) {
               throw new EOFException("Unable to skip " + node.id + " bytes");
            }

            int recordSize = in.readInt();
            in.readShort();
            int dataSize = recordSize - 6;
            data = new byte[dataSize];
            in.read(data);
            in.close();
         } finally {
            if(in != null) {
               in.close();
            }

         }
      }

      return data;
   }

   /**
    * Returns null when the cache is not ready, when no entry exists, or when the entry is stale. A
    * stale entry is also removed.
    */
   public final synchronized byte[] fetchData(Request request, String name, String label) {
      if(!this.ready) {
         return null;
      } else {
         LabelNode node;
         // A request that is not a sub-layer uses the quad tree. Otherwise, including when the
         // request is null, the label is looked up in the hashtable.
         if(request != null && !request.isSubLayer()) {
            int level = this.projection.indexOfLevel(request.getWidth());
            int scale = (int)this.projection.getScaleValue(level, request.getHeight());
            int x = request.getColumn() * scale;
            int y = request.getRow() * scale;
            node = (LabelNode)this.rootTree.findEntry(x, y, label, this.pageFile);
            // Slots are reused every ten pages. At page 25, an entry on page 15 is stale because
            // slot 5 now holds page 25, while an entry on page 16 is kept.
            if(node != null && this.isStale(node.type)) {
               this.rootTree.removeEntry(x, y, label);
               return null;
            }
         } else {
            node = (LabelNode)this.pageIndex.get(label);
            if(node != null && this.isStale(node.type)) {
               this.pageIndex.remove(label);
               return null;
            }
         }

         if(node == null) {
            return null;
         } else {
            byte[] data = this.readTile(node, request, name, label);
            return data;
         }
      }
   }

   /**
    * True when the entry's page is ten or more behind the current one, counting across the wrap
    * from 119 to 0.
    */
   private boolean isStale(int type) {
      int age = this.pageNumber - type;
      if(age < 0) {
         age += 120;
      }

      return age >= 10;
   }

   /**
    * Reads every part of the record and hands each one to the listener under its key. Returns the
    * part whose key equals name, or null if none does.
    */
   private byte[] readTile(LabelNode node, Request request, String name, String label) {
      DataInputStream in = null;
      byte[] result = null;

      try {
         try {
            in = this.pageFile.openReader(node.type % 10);
            if(in == null) {
               if(in != null) {
                  in.close();
               }

               throw new IOException("Cache.getDataFromCache(): page " + node.type + " doesn't exist");
            }

            if(in.skipBytes(node.id) != node.id) {
               if(in != null) {
                  in.close();
               }

               throw new IOException("Unable to skip " + node.id + " number of bytes");
            }

            LayerHeader header = null;
            if(request != null) {
               // Flat labels need a request, because the copied source header is used to build
               // each part's key.
               header = request.getSource().copy();
            }

            int recordSize = in.readInt();
            short recordIndex = in.readShort();
            if(request != null) {
               request.setIndex(recordIndex);
            }

            // offset counts the bytes read from the 6-byte head onward and stops at the record
            // size, matching the size sums in placeTile.
            int offset = 6;
            while(offset < recordSize) {
               String key;
               if(Area.isFlatType(label)) {
                  byte mode = in.readByte();
                  byte kind;
                  if((kind = in.readByte()) == 1) {
                     header.setIndex(1);
                  } else {
                     header.setIndex(0);
                  }

                  this.scratch.clearData();
                  key = header.encodeWith(this.scratch, mode, kind);
                  offset += 2;
               } else {
                  byte nameLength = in.readByte();
                  in.read(this.nameBuf, 0, nameLength);
                  key = new String(this.nameBuf, 0, nameLength);
                  offset += nameLength + 1;
               }

               short dataLength = in.readShort();
               byte[] data = new byte[dataLength];
               in.read(data);
               offset += dataLength + 2;
               this.listener.put2(key, data);
               if(key.equals(name)) {
                  result = data;
               }
            }
         } catch (Exception e) {
            // Any read failure drops the entry so the same record is not tried again.
            try {
               if(Area.isFlatType(label)) {
                  LayerHeader source = request.getSource();
                  int level = this.projection.indexOfLevel(source.getRouteType());
                  int scale = (int)this.projection.getScaleValue(level, source.getSegments());
                  int x = source.getDx() * scale;
                  int y = source.getDy() * scale;
                  this.rootTree.removeEntry(x, y, source.getLabel());
               } else {
                  if(this.pageIndex.remove(label) != null) {
                     System.out.println("FileCache.loadDataFromFile() REMOVE " + label + " FROM CACHE!");
                  }
               }
            } catch (Exception cleanupError) {
               ;
            }

            try {
               if(in != null) {
                  in.close();
                  in = null;
               }
            } catch (Exception closeError) {
               in = null;
            }
         }
      } finally {
         try {
            if(in != null) {
               in.close();
            }
         } catch (Exception closeError) {
            ;
         }
      }

      return result;
   }

   /**
    * Releases the tree node under this request when no request in requests lies strictly inside
    * the node's bounds, and returns true only in that case. A missing node, or one with no
    * entries, gives false.
    */
   public final synchronized boolean applyRequest(Request request, Hashtable requests) {
      int level = this.projection.indexOfLevel(request.getWidth());
      int scale = (int)this.projection.getScaleValue(level, request.getHeight());
      int x = request.getColumn() * scale;
      int y = request.getRow() * scale;
      CachedNode node;
      if((node = this.rootTree.findNode(x, y)) != null && node.entries != null) {
         boolean inUse = false;
         Enumeration elements;
         if(!(elements = requests.elements()).hasMoreElements()) {
            inUse = false;
         } else {
            label66: {
               while(true) {
                  Request other = (Request)elements.nextElement();
                  int otherLevel = this.projection.indexOfLevel(other.getWidth());
                  int otherScale = (int)this.projection.getScaleValue(otherLevel, other.getHeight());
                  int otherX = other.getColumn() * otherScale;
                  int otherY = other.getRow() * otherScale;
                  if(otherX > node.minX && otherX < node.maxX && otherY > node.minY && otherY < node.maxY) {
                     inUse = true;
                     break label66;
                  }

                  if(!elements.hasMoreElements()) {
                     break;
                  }
               }

               inUse = false;
            }
         }

         if(!inUse) {
            // With write-through on, a modified node is stored with the tree and header before it
            // is released. With it off, the node is queued once for a later flush.
            if(this.writeThrough) {
               if(node.dirty) {
                  try {
                     this.pageFile.storeNode(node);
                     this.pageFile.writeTree(this.rootTree);
                     this.pageFile.writeHeader(this.pageNumber, this.pageOffset, 1);
                  } catch (IOException e) {
                     ;
                  }
               }

               node.release();
            } else if(!this.dirtyNodes.contains(node)) {
               this.dirtyNodes.addElement(node);
            }
         }

         // Queued nodes are walked from the end so that removing the current one does not shift
         // the nodes still to visit. A modified node that no request covers is stored, then
         // released even if storing failed.
         if(this.writeThrough && this.dirtyNodes.size() > 0) {
            int pendingIndex = this.dirtyNodes.size();

            while(true) {
               --pendingIndex;
               if(pendingIndex < 0) {
                  break;
               }

               CachedNode pending = (CachedNode)this.dirtyNodes.elementAt(pendingIndex);
               this.dirtyNodes.removeElementAt(pendingIndex);
               if(pending != null && pending.dirty) {
                  elements = requests.elements();
                  boolean pendingInUse = false;

                  while(elements.hasMoreElements()) {
                     Request other = (Request)elements.nextElement();
                     int otherLevel = this.projection.indexOfLevel(other.getWidth());
                     int otherScale = (int)this.projection.getScaleValue(otherLevel, other.getHeight());
                     int otherX = other.getColumn() * otherScale;
                     int otherY = other.getRow() * otherScale;
                     if(otherX > pending.minX && otherX < pending.maxX && otherY > pending.minY && otherY < pending.maxY) {
                        pendingInUse = true;
                        break;
                     }
                  }

                  if(!pendingInUse) {
                     try {
                        this.pageFile.storeNode(pending);
                        this.pageFile.writeTree(this.rootTree);
                        this.pageFile.writeHeader(this.pageNumber, this.pageOffset, 1);
                        pending.release();
                     } catch (IOException e) {
                        pending.release();
                     }
                  }
               }
            }
         }

         return inUse?false:true;
      } else {
         return false;
      }
   }

   /**
    * Removes the header's entry from the quad tree or the hashtable, depending on its label type.
    * It does nothing until the cache is ready, and errors are ignored.
    */
   public final synchronized void setTile(LayerHeader header) {
      if(this.ready) {
         try {
            if(Area.isFlatType(header.getLabel())) {
               int level = this.projection.indexOfLevel(header.getRouteType());
               int scale = (int)this.projection.getScaleValue(level, header.getSegments());
               int x = header.getDx() * scale;
               int y = header.getDy() * scale;
               this.rootTree.removeEntry(x, y, header.getLabel());
            } else {
               if(this.pageIndex.remove(header.getLabel()) != null) {
                  System.out.println("INFO: QTCache.removeFromCache() REMOVE " + header.getLabel() + " FROM CACHE!");
               }
            }

         } catch (Exception e) {
            ;
         }
      }
   }

   /**
    * Drops entries whose page is ten or more behind the current one from every tree node. Each
    * node's entries form a list starting at head and linked through parent. Nodes that are not in
    * memory are loaded first, and a node is stored back only if its count changed.
    */
   private void expireEntries() throws IOException {
      int oldestPage = this.pageNumber - 10;
      Vector nodes = new Vector();
      this.rootTree.collectEntries(nodes);
      int size = nodes.size();

      for(int i = 0; i < size; ++i) {
         CachedNode node = (CachedNode)nodes.elementAt(i);
         int count = node.count;
         if(node.entries == null) {
            this.pageFile.loadNode(node);
            count = node.count;
         }

         LabelNode entry = (LabelNode)node.entries;
         boolean expiring = true;

         // drop expired entries at the head of the list
         while(expiring) {
            if(entry != null && entry.type <= oldestPage) {
               CacheItem next = entry.parent;
               node.entries = next;
               --count;
               entry = (LabelNode)entry.parent;
            } else {
               expiring = false;
            }
         }

         // unlink expired entries further down the list
         while(entry != null) {
            if(entry.parent == null) {
               break;
            }

            LabelNode following = (LabelNode)entry.parent;
            if(following.type <= oldestPage) {
               CacheItem afterNext = entry.parent.getParent();
               entry.parent = afterNext;
               --count;
            } else {
               entry = (LabelNode)entry.parent;
            }
         }

         if(count != node.count) {
            node.count = count;
            this.pageFile.storeNode(node);
         }
      }

   }

   /**
    * Writes every modified queued node, clears the queue, and saves the tree and header once if
    * anything was written. It then saves the label hashtable. Any exception ends the flush
    * silently.
    */
   public final synchronized void start() {
      try {
         if(this.dirtyNodes.size() > 0) {
            boolean written = false;

            for(int i = 0; i < this.dirtyNodes.size(); ++i) {
               CachedNode node;
               if((node = (CachedNode)this.dirtyNodes.elementAt(i)) != null && node.dirty) {
                  this.pageFile.storeNode(node);
                  written = true;
                  node.release();
               }
            }

            this.dirtyNodes.removeAllElements();
            if(written) {
               this.pageFile.writeTree(this.rootTree);
               this.pageFile.writeHeader(this.pageNumber, this.pageOffset, 1);
            }
         }

         this.pageFile.saveIndex(this.pageIndex);
      } catch (Exception e) {
         ;
      }

   }
}
