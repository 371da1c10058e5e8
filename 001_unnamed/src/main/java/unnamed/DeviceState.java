/*
 * Builds one DataSource of cellular network identifiers, each read through ConnectionMonitor from
 * a list of platform-specific system property names. It also classifies the SIM operator against
 * the network operator.
 */
package unnamed;

public class DeviceState {
   public final DataSource settings;

   public DeviceState() {
      settings = new DataSource(
              // Mobile country code
              ConnectionMonitor.createNamedProvider(new String[] {"com.sonyericsson.net.cmcc",  "com.nokia.mid.countrycode","com.lge.net.cmcc"}
              ),
              // Mobile network code
              ConnectionMonitor.createNamedProvider(new String[] {"com.sonyericsson.net.cmnc",    "com.nokia.mid.networkid","com.lge.net.cmnc"}
              ),
              // Home mobile country code
              ConnectionMonitor.createFirstProvider(new String[] {"com.sonyericsson.net.mcc",    "com.lge.net.hmcc"}
              ),
              // Home mobile network code
              ConnectionMonitor.createFirstProvider(new String[] {"com.sonyericsson.net.mnc",    "com.lge.net.hmnc"}
              ),
              // Location area code
              ConnectionMonitor.createNamedProvider(new String[] {"com.sonyericsson.net.lac",     "com.nokia.mid.lac","com.lge.net.lac"}),
              // Cell id
              ConnectionMonitor.createNamedProvider(new String[] {"com.sonyericsson.net.cellid", "Cell-ID","com.nokia.mid.cellid","com.lge.net.cellid"}),
              // Radio access technology
              ConnectionMonitor.createNamedProvider(new String[] {"com.sonyericsson.net.rat","com.lge.net.rat"})
      );
   }

   /**
    * Always Integer.MIN_VALUE.
    */
   public int getUnknownCode() {
      return Integer.MIN_VALUE;
   }

   /**
    * @return 2 if an operator is unknown, 1 if SIM and network operator are the same, else 0
    */
   public int getOperatorState() {
      // Nulls are checked before the empty-string tests and before compareTo, which would throw on
      // null. Either operator being null or empty gives 2.
      if (   (null == settings.getNetworkOperator())
              || (null == settings.getSimOperator())
              || "".equals(settings.getSimOperator())
              || "".equals(settings.getNetworkOperator()))
      {
         return 2;
      } else
          if (settings.getSimOperator().compareTo(settings.getNetworkOperator())==0) {
         return 1;
      } else {
         return 0;
      }
   }

   public DataSource getSettings() {
      return settings;
   }
}
