/*
 * Loading the class builds one private instance, whose constructor creates a Bootstrap.
 */
package unnamed;

public final class AppConfig {
	private AppConfig() {
		new Bootstrap();
	}

	public static String getNullValue() {
		return null;
	}

	static {
		new AppConfig();
	}
}
