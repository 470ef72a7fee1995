package logging;

import java.util.logging.Logger;

/** The one logger of the library parts. */
public class Log2 {
    private static final Log2 instance = new Log2();
    private final Logger logger = Logger.getLogger("Log2");

    public static Log2 getInstance() {
        return instance;
    }

    public void info(String line) {
        logger.info(line);
    }
}
