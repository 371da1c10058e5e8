package unnamed;

public class ServiceFactory {

        public ProgressAccessory createConnection() {
                return new ProgressBar(true);
        }
}
