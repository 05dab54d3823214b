/*
 * Runs the system ping command once against the given host and returns the reported round-trip
 * time in milliseconds, or 1000 when any step fails.
 */
package prilanex.fast.unblock.secure.proxy.free.lion.vpn;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class Ping {
    public Float ping(String url) {
        Float time = 1000f;
        Process process = null;
        try {
            // -c 1 sends a single probe and -w 1 limits the whole run to one second, so an
            // unreachable host ends the command after about a second.
            String str = "ping -c 1 -w 1 " + url;
            process = Runtime.getRuntime().exec(str);
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            int i;
            char[] buffer = new char[4096];
            StringBuffer output = new StringBuffer();
            while ((i = reader.read(buffer)) > 0)
                output.append(buffer, 0, i);
            reader.close();

            // Takes the second output line, which holds the reply, and keeps the text after
            // "time=" up to the next space, so "64 bytes ...: icmp_seq=1 ttl=57 time=23.4 ms"
            // gives 23.4. With no reply line, the indexing throws, the exception is caught, and
            // 1000 is returned.
            String[] t = output.toString().split("\n")[1].split("time=");
            Log.i("Pinger", "Ping: "+t[1]);
            String otvet = t[1].split(" ")[0];
            time = Float.parseFloat(otvet);

            Log.i("Pinger", time.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // destroy also closes the process's streams, on a failure too.
            if (process != null) {
                process.destroy();
            }
        }
        return time;
    }
}
