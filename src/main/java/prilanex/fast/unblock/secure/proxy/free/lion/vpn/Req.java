/*
 * Performs a blocking HTTP GET and returns the body decoded as UTF-8. On Android, network access
 * on the main thread throws, so callers run it on a background thread, as countryUpdate's task
 * does.
 */
package prilanex.fast.unblock.secure.proxy.free.lion.vpn;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Req {
    /**
     * Returns the body of an HTTP GET on url, or null when the request fails or does not answer
     * 200.
     */
    public static String get(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Both timeouts are 10 s. A host that never answers costs up to 10 s to connect plus
            // 10 s per stalled read; a timeout throws and ends in the null return below.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                InputStream is = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                // read returns -1 at end of stream, and the loop stops on any value not above 0.
                while ((n = is.read(buffer)) > 0) {
                    body.write(buffer, 0, n);
                }
                is.close();
                return body.toString("UTF-8");
            } finally {
                // Runs on every path after the connection opens, including the early null return
                // for a non-200 code.
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
