package unnamed;

/**
 * Conversions between the values of the XML service and the client's numbers: integer parsing of
 * attribute and element text, and the name tables of enumerated attributes. A value without a
 * name in its table travels as its decimal number.
 */
public final class Formats {

   /** The service's element names carry no namespace prefixes worth keeping. */
   public static final boolean READER_NAMESPACE = false;

   /** Encoding of a reply whose transport names none. */
   public static final String READER_ENCODING = "UTF-8";

   /** Table 0: search area types, sent as numbers as the replies give them. */
   public static final int SEARCH_AREA_TYPE = 0;

   /** Table 1: route vehicles (route_vehicle), by the route's vehicle index. */
   public static final int VEHICLE = 1;

   /** Table 2: types of a POI's info fields (info_type): 0 and 1 phone numbers, 2 image URL. */
   public static final int INFO_TYPE = 2;

   /**
    * Capability names of a user_cap_request reply (cap name=): 1 enables the user's rights,
    * 3 enables them and hides the selection, the others leave them as they are.
    */
   public static final String[] CAPABILITY = {"none", "enabled", "disabled", "enabled_hidden"};

   private static final String[][] TABLES = {
      null,
      {"car", "pedestrian"},
      {"phone_number", "mobile_phone", "image_url"},
      CAPABILITY
   };

   /**
    * The decimal value of the characters.
    *
    * @throws NumberFormatException if there are none or they are no number
    */
   public static int parseInt(CharBuffer chars) {
      if (chars == null) {
         throw new NumberFormatException();
      }
      return chars.parseInt();
   }

   /**
    * The decimal value of the characters, or fallback if they are missing or no number.
    */
   public static int parseIntOr(int fallback, CharBuffer chars) {
      if (chars == null || chars.length() == 0) {
         return fallback;
      }
      try {
         return chars.parseInt();
      } catch (NumberFormatException e) {
         return fallback;
      }
   }

   /**
    * The index of the characters in the given table, or -1 if the table lacks them.
    */
   public static int lookup(int table, CharBuffer chars) {
      if (chars == null) {
         return -1;
      }
      return chars.lastIndexOfAny(TABLES[table]);
   }

   /**
    * The name of value in the given table, or its decimal number if it has none there.
    */
   public static String formatValue(int table, int value) {
      String[] names = TABLES[table];
      if (names == null || value < 0 || value >= names.length) {
         return Integer.toString(value);
      }
      return names[value];
   }

   public static String formatVehicle(int vehicle) {
      return formatValue(VEHICLE, vehicle);
   }
}
