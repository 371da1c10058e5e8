/*
 * Loader for named image resources. loadData opens the "images" archive, reads its name-to-offset
 * index (an empty table when none is read) and registers itself with ImageCache. openStream looks
 * a name up in that index and wraps the bytes read at that offset in a stream; when the name is
 * missing or no bytes come back, it falls back to the class-path resource of the same name.
 * onLoaded closes the archive.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

public final class ImageResources extends DataLoader {
   Hashtable indexByName;
   public RecordHandle archive;

   public ImageResources(RecordStoreManager manager) {
      super(manager);
      this.label = "images";
      this.resourcePath = null;
   }

   public final boolean loadData() {
      this.archive = ResourceUtil.openResource(this.label);
      this.indexByName = ResourceUtil.readIndex(this.archive);
      if(this.indexByName == null) {
         this.indexByName = new Hashtable(0);
      }

      ImageCache.setLoader(this);
      return true;
   }

   public final InputStream openStream(String name) {
      // Loads the index on first use, so openStream works even when loadData was never called.
      if(this.indexByName == null) {
         this.loadData();
      }

      InputStream stream = null;
      byte[] data = null;
      Integer offset;
      if((offset = (Integer)this.indexByName.get(name)) != null) {
         // The offset stored in the index selects where in the archive the resource bytes are
         // read.
         data = ResourceUtil.readResourceAt(this.archive, offset.intValue());
         stream = new ByteArrayInputStream(data);
      }

      // fall back to the jar resource when the archive has no entry
      if(data == null) {
         stream = this.getClass().getResourceAsStream(name);
      }

      return stream;
   }

   protected final void readData(DataInputStream input) {
   }

   public final InputStream openIndexStream(int index) {
      // Index-based lookup is not supported here and always returns null.
      return null;
   }

   public final void onLoaded() {
      this.archive.closeStore();
   }
}
