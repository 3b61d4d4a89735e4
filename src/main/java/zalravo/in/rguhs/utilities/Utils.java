package zalravo.in.rguhs.utilities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /**
     * The base address of the university's site that the news lists are read from. The system
     * property "rguhs.site" points runs and tests at another address.
     */
    public static String getSiteUrl() {
        return System.getProperty("rguhs.site", "https://www.rguhs.ac.in");
    }

    /**
     * Flags are stored as text: "true" in any case is true, anything else, null included, false.
     */
    public static boolean isTrue(String flag) {
        return "true".equalsIgnoreCase(flag);
    }

    /**
     * The time now as it is shown after "Last synced on: ", e.g. "17 Dec 2026, 08:30 PM".
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(new Date());
    }
}
