/*
 * Serializes client requests as XML through an XmlWriter bound to the given stream. The
 * constructor captures the navigation context, the session, the language code and the stored user
 * id, which later requests reuse. A request starts with writeHeader, through beginRequest or
 * directly. It then opens a transaction element and writes a search, route or favorites body.
 * close ends every element still open and closes the stream. Elements opened by writeHeader and
 * writeTransactionElement are left open on purpose and are closed later by named end tags or by
 * close.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;

public final class XmlRequestWriter {

   public XmlWriter writer;
   private RmsStorage storage = RmsStorage.getInstance();
   public NavigationController appContext;
   private final Session session;
   public String language;
   public String userId;
   public int requestId;

   /**
    * The transaction id given here is the one beginRequest writes; the other request methods take
    * their own id.
    */
   public XmlRequestWriter(OutputStream out, String encoding, int transactionId) throws UnsupportedEncodingException {
      appContext = NavigationController.getInstance();
      session = appContext.getSession();
      language = appContext.getLanguage().getCode();
      userId = storage.locator;

      writer = new XmlWriter();
      writer.setOutput(out, encoding);
      requestId = transactionId;
   }

   /**
    * Writes a search request whose area comes from exactly one source: a stored search area, the
    * current or route position, an item with a distance, or a free-text area query.
    */
   public final void writeCompactSearch(Catalog config,
                                        int transactionId,
                                        int startIndex,
                                        int endIndex,
                                        int round,
                                        int heading) throws IOException {

      writeTransactionElement("compact_search_request", transactionId);
      writer.attributeInt("start_index", startIndex);
      writer.attributeInt("end_index", endIndex);
      // The hit limit is fixed at 20 whatever range is asked for.
      writer.attributeInt("max_hits", 20);

      writer.attribute("language", language);
      writer.attributeInt("round", round);
      // A heading of -1 means none, and the attribute is left out.
      if (heading != -1)
         writer.attributeInt("heading", heading);
      writer.attributeInt("version", 1);

      String search = config.title;
      writer.startTag("search_item_query");
      writer.text(search != null ? search : "");
      writer.endNamedTag("search_item_query");
      String category = config.author;
      int categoryId = config.index;
      // A category id of 0 or more takes precedence; the free-text category is sent only when
      // there is no id, and nothing is sent if both are missing.
      if (categoryId >= 0) {
         writer.startTag("category_id");
         writer.writeInt(categoryId);
         writer.endNamedTag("category_id");
      } else if (category != null) {
         writer.startTag("category_query");
         writer.text(category);
         writer.endNamedTag("category_query");
      }

      String area = config.name;
      // maxSize is used here as an index into the selected buffer, whose element is expected to be
      // a SearchArea.
      if (config.maxSize != -1) {
         SearchArea sArea = (SearchArea) config.secondaryBuffers[config.lastIndex].elementAt(config.maxSize);
         writer.startTag("search_area");
         writer.attribute("search_area_type", Formats.formatValue(0, sArea.type));
         writeStringElement("name", sArea.label);
         writeStringElement("areaid", sArea.value);
         writer.endNamedTag("search_area");
      } else {
         if (config.local ||
                 config.startTime >= 0) {
            if (config.local) {
               // A recent position fix is preferred; otherwise the route search value is used when
               // a next route exists, and if neither holds no position is written.
               if (appContext.getEventTransceiver().isReady() &&
                       appContext.getEventTransceiver().isRecentFix())
                  writePosition(appContext.getEventTransceiver().getLatRaw(),
                                appContext.getEventTransceiver().getLonRaw());
               else {
                  if (appContext.hasNextRoute()) {
                     writePosition(appContext.getSearchService().getValue().latitude,
                                   appContext.getSearchService().getValue().longitude);
                  }
               }
            } else {
               // For a non-local search, e.g. startTime 500 with an item set writes that item and
               // a distance of 500; without an item nothing is written.
               if (config.startTime >= 0 && config.extra != null) {
                  writeItem(config.extra);
                  writer.startTag("distance");
                  writer.writeInt((int) config.startTime);
                  writer.endNamedTag("distance");
               }
            }
         } else {
            // If no other area source applies, the area text (empty when null) is sent with the
            // top region id.
            writer.startTag("search_area_query");
            writer.text(area != null ? area : "");
            writer.endNamedTag("search_area_query");
            writer.startTag("top_region_id");
            writer.writeInt(config.source.key);
            writer.endNamedTag("top_region_id");
         }
      }

      writer.endNamedTag("compact_search_request");
   }

   public final void writeRouteRequest(NavRoute config, int transactionId) throws IOException {
      writeTransactionElement("route_request", transactionId);

      writer.startTag("route_request_header");
      // Previous route id and reroute reason are sent only when the route carries a hint.
      if (config.hasHint()) {
         writer.attribute("previous_route_id", config.getHint());
         writer.attribute("reroute_reason", config.getLabel());
      }

      writer.startTag("route_preferences");
      writer.attribute("route_description_type", "normal");
      writer.attributeBool("route_items", false);
      writer.startTag("route_settings");
      writer.attribute("route_vehicle", Formats.formatVehicle(config.getIndex()));
      writer.attributeBool("avoid_toll_road", appContext.shouldAvoidTollRoads());
      writer.attributeBool("avoid_highway", appContext.shouldAvoidHighways());

      // The element's tag name is taken from the context's route mode label, with the value 1.
      writeIntElement(appContext.getRouteModeLabel(), 1);
      writeStringElement("language", language);
      writer.endNamedTag("route_settings");
      writer.endNamedTag("route_preferences");
      writer.endNamedTag("route_request_header");

      // The start and end points each go in their own routeable_item_list, start first.
      writer.startTag("routeable_item_list");
      writeItem(config.getStartPoint());
      writer.endNamedTag("routeable_item_list");

      writer.startTag("routeable_item_list");
      writeItem(config.getEndPoint());
      writer.endNamedTag("routeable_item_list");

      writer.endNamedTag("route_request");
   }

   public final int writeFavorites(FavoriteList favorites, int transactionId) throws IOException {
      Collector deleteIds = new Collector(10);
      Collector addFavorites = new Collector(10);
      Collector favoriteIds = new Collector(20);

      // When collectChanges reports false, nothing is written and 131072 is returned; 0 means the
      // request was written.
      if (!favorites.collectChanges(transactionId,
                                    deleteIds,
                                    addFavorites,
                                    favoriteIds))
         return 131072;

      writeTransactionElement("user_favorites_request", transactionId);

      writer.attributeBool("sync_favorites", true);
      writer.attribute("position_system", "MC2");
      writer.attributeBool("fav_info_in_desc", false);

      if (favoriteIds.size > 0) {
         writer.startTag("favorite_id_list");
         int size = favoriteIds.size;
         for (int ii = 0; ii < size; ii++)
            writeStringElement("favorite_id", (String) favoriteIds.get(ii));
         writer.endTag();
      } // if

      if (deleteIds.size > 0) {
         writer.startTag("delete_favorite_id_list");
         int size = deleteIds.size;
         for (int ii = 0; ii < size; ii++)
            writeStringElement("favorite_id", (String) deleteIds.get(ii));
         writer.endNamedTag("delete_favorite_id_list");
      } // if

      if (addFavorites.size > 0) {
         writer.startTag("add_favorite_list");
         int size = addFavorites.size;
         for (int ii = 0; ii < size; ii++) {
            FavoriteEntry favItem = (FavoriteEntry) addFavorites.get(ii);
            writer.startTag("favorite");
            // New favorites are sent with id 0 and empty short name, category and icon.
            writer.attributeInt("id", 0);
            writer.attribute("name", favItem.title);
            writer.attribute("short_name", "");
            writer.attribute("description", favItem.getAddress());
            writer.attribute("category", "");
            writer.attribute("map_icon_name", "");

            writePositionItem(favItem);

            // Each extra field row is read in reverse: index 2 is the type, 1 the key, 0 the
            // value, e.g. {"v","k","t"} gives type t, key k, value v.
            String[][] extraInfo = favItem.extraFields;
            if (extraInfo != null)
               for (int xx = 0; xx < extraInfo.length; xx++) {
                  writer.startTag("fav_info");
                  writer.attribute("type", extraInfo[xx][2]);
                  writer.attribute("key", extraInfo[xx][1]);
                  writer.attribute("value", extraInfo[xx][0]);
                  writer.endNamedTag("fav_info");
               }
            writer.endNamedTag("favorite");
         } // for
         writer.endNamedTag("add_favorite_list");
      } // if
      writer.endNamedTag("user_favorites_request");
      return 0;
   }

   /**
    * Leaves both the root element and the transaction element open for the caller's body and for
    * close.
    */
   public void beginRequest(String moduleName) throws IOException {
      writeHeader(false);
      writeTransactionElement(moduleName, requestId);

   }

   /**
    * Search hits are referenced by item id; any other place is sent as coordinates.
    */
   private void writeItem(Place anItem) throws IOException {
      if (anItem instanceof SearchHit)
         writeSearchItem((SearchHit) anItem);
      else
         writePositionItem(anItem);
   }

   public void writeSearchItem(SearchHit anItem) throws IOException {
      writer.startTag("search_item");
      writer.attribute("search_item_type", "street");
      writeStringElement("name", "");
      writeStringElement("itemid", anItem.itemId);
      writer.endNamedTag("search_item");
   }

   public void writePosition(int aLatitude, int aLongitude) throws IOException {
      writer.startTag("position_item");
      writer.attribute("position_system", "MC2");
      writeIntElement("lat", aLatitude);
      writeIntElement("lon", aLongitude);
      writer.endNamedTag("position_item");
   }

   public void writePositionItem(Place anItem) throws IOException {
      writer.startTag("position_item");
      writer.attribute("position_system", "MC2");
      // Latitude is taken from getHeight and longitude from getWidth.
      writeIntElement("lat", anItem.getHeight());
      writeIntElement("lon", anItem.getWidth());
      if (anItem instanceof RecordEntry) {
         RecordEntry itemInfo = (RecordEntry)anItem; 
         // An angle is added only for RecordEntry places whose flags are not -1.
         if (itemInfo.flags != -1)
            writeIntElement("angle", itemInfo.flags);
      }
      writer.endNamedTag("position_item");
   }

   public void writeStringElement(String tag, String content) throws IOException {
      writer.startTag(tag);
      writer.text(content);
      writer.endTag();
   }

   private void writeIntElement(String tag, int value) throws IOException {
      writer.startTag(tag);
      writer.writeInt(value);
      writer.endTag();
   }

   /**
    * Writes the XML declaration, doctype and root, then an auth block; the root stays open until
    * close.
    */
   public final void writeHeader(boolean activateRequest) throws IOException {
      writer.writeDeclaration(null, null);
      // The doctype goes straight to the underlying stream; 62 is the character '>'.
      writer.out.write("<!DOCTYPE ");
      writer.out.write("isab-mc2");
      writer.out.write(62);
      writer.startTag("isab-mc2");

      writer.startTag("auth");
      writer.attributeBool("indentingandlinebreaks", false);
      writer.attribute("client_type", "wf8-java-vf");
      writer.attribute("client_lang", language);

      writer.attribute("server_list_crc", appContext.getServiceClient().getRouteKey());
      writer.attribute("server_auth_bob_crc", appContext.getServiceClient().getRegion());
      // An activation request sends an empty activate element in place of the user id, and the
      // user id is omitted when empty.
      if (activateRequest) {
         writer.startTag("auth_activate_request");
         writer.endNamedTag("auth_activate_request");
      } else {
         if (userId != null &&
                 userId.length() > 0) {
            writeStringElement("uin", userId);
         } // if
      }
      // the hardware keys go with every request, the activation request too
      if (session != null) {
         Enumeration iKeys = session.getKeys();
         while (iKeys.hasMoreElements()) {
            HardwareKey aKey = (HardwareKey) iKeys.nextElement();
            writer.startTag("hardware_key");
            writer.attribute("type", aKey.name);
            writer.text(aKey.value);
            writer.endTag();
         }//while
      }//if
      if (session != null) {

         Enumeration iter = new ItemEnumeration(session.platformProps.items);
         while (iter.hasMoreElements()) {
            PlatformProperty key = (PlatformProperty) iter.nextElement();
            String pValue = key.getValue();
            // Platform properties without a value are skipped.
            if (pValue != null) {
               writer.startTag("pp");
               writer.attribute("key", key.value);
               writer.text(pValue);
               writer.endTag();
            }
         } // while
      } // if

      writer.endNamedTag("auth");
   }

   /**
    * Ends elements until the writer's depth is zero, so any root or transaction element still open
    * is closed before the stream.
    */
   public final void close() throws IOException {
      while (writer.depth > 0)
         writer.endTag();
      writer.out.close();
   }

   /**
    * The element is left open so the caller can add its own attributes and children, e.g. id 7 is
    * written as "ID7".
    */
   public void writeTransactionElement(String tag, int transactionId) throws IOException {
      writer.startTag(tag);
      writer.attribute("transaction_id", "ID" + transactionId);
   }
}
