/*
 * Declares the application-level services that a platform implementation supplies: factories for
 * the loading screen, renderer, services, context, clock, device state, data sink and form layers;
 * flags for connection, debug, trial and device quirks; app properties, language, exit and stream
 * wrappers.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

public interface AppContext3 {
  LoadingScreen createLoadingScreen(byte[] icon);

  void showLoadingScreen();

  boolean isConnected();

  boolean isDebugMode();

  Host getInputHandler();

  String readAppProperty(String key);

  ScreenManager createServices();

  ServiceClient createContext();

  String getLanguage();

  void exitApp();

  void initGlobals();

  Navigator createRenderer(Screen2 onComplete);

  boolean isLegacySonyEricsson();

  void enableBacklight();

  BaseActionHandler createDataSink();

  Handler createClock();

  DeviceState createDeviceState();

  boolean isTrialBuild();

  OutputStream wrapOutput(OutputStream out);

  InputStream wrapInput(InputStream in);

  FormControl[] createLayers(PlaceRecord place, int orientation);
}
