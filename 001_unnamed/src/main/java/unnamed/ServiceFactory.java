package unnamed;

public class ServiceFactory {

        public ConnectionContext createConnection() {
                return new ProgressBar(true);
        }
}
