package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

public interface AppContext3 {
  LoadingScreen createLoadingScreen(byte[] icon);

  void clearCache();

  boolean isOnline();

  boolean isDebug();

  Host getHost();

  String getString(String key);

  ScreenManager getScreenManager();

  ServiceClient getServiceClient();

  String getVersion();

  void exit();

  void init();

  Navigator createNavigator(Screen2 onComplete);

  boolean isRunning();

  void shutdown();

  BaseActionHandler getActionHandler();

  Handler getHandler();

  DeviceState getDeviceState();

  boolean hasFeature();

  OutputStream wrapOutput(OutputStream out);

  InputStream wrapInput(InputStream in);

  FormControl[] createControls(PlaceRecord place, int orientation);
}
