package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Loads the content-page files (screen XML and images) from an indexed store, falling back to jar
 * resources for names the index lacks; it serves DeckResources.
 */
public final class ResourceLoader extends DataLoader {
   Hashtable index;
   public RecordHandle archive;

   public ResourceLoader(RecordStoreManager manager) {
      super(manager);
      this.label = "cdeck";
      this.resourcePath = null;
   }

   public final boolean loadData() {
      this.archive = ResourceUtil.openResource(this.label);
      this.index = ResourceUtil.readIndex(this.archive);
      if(this.index == null) {
         this.index = new Hashtable(0);
      }

      DeckResources.setResourceLoader(this);
      return true;
   }

   public final InputStream openStream(String name) {
      if(this.index == null) {
         this.loadData();
      }

      InputStream stream = null;
      byte[] data = null;
      Integer offset;
      if((offset = (Integer)this.index.get(name)) != null) {
         data = ResourceUtil.readResourceAt(this.archive, offset.intValue());
         stream = new ByteArrayInputStream(data);
      }

      if(data == null) {
         stream = this.getClass().getResourceAsStream(name);
      }

      return stream;
   }

   protected final void readData(DataInputStream input) {
   }

   public final InputStream openIndexStream(int index) {
      // Has no index streams, like the other name-indexed loaders.
      return null;
   }

   /**
    * Closes the archive (GameController does so on exit, as for the image archive).
    */
   public final void onLoaded() {
      this.archive.closeStore();
   }
}
