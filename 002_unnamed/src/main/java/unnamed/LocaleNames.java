/*
 * Parallel tables in which localeNames[i] is the display name for localeCodes[i]. Both have
 * sixteen entries, and index 0 is an empty string in each.
 */
package unnamed;

public final class LocaleNames {

  public static final String[] localeCodes   = { "", "enus", "enuk", "he", "ar", "u2", "fr",
      "de", "nl", "es", "fi", "it", "esmx", "pt", "u1", "ensa" };
  public static final String[] localeNames   = { "", "English (USA)", "English (UK)",
      "\u05e2\u05d1\u05e8\u05d9\u05ea", "\u0627\u0644\u0639\u0631\u0628\u064a\u0629",
      "\u0420\u0443\u0441\u0441\u043a\u0438\u0439", "Fran\u00e7ais", "Deutsch", "Nederlands",
      "Espa\u00f1ol", "Finnish", "Italiano", "Espa\u00f1ol (M\u00e9xico)",
      "Portugu\u00eas", "\u0395\u03bb\u03bb\u03b7\u03bd\u03b9\u03ba\u03ac",
      "English (SA)" };
  
}
