/*
 * Starts MainActivity through Host.start(), prints its title, its connect button text and the
 * current server, then draws the decor view into an ARGB_8888 bitmap saved as PNG.
 */
package prilanex.fast.unblock.secure.proxy.free.lion.vpn;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.strongswan.android.logic.StrongSwanApplication;

/**
 * The start (README): launches the app against the stubs/ server, prints the main screen and
 * writes it to target/screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        MainActivity activity = Host.start().get();
        // The current country has to be set once the start returns, or the server line below
        // throws NullPointerException.
        Country country = StrongSwanApplication.getCurrentCountry();
        System.out.println("Title: " + activity.getTitle());
        System.out.println("Connect button: " + ((TextView) activity.findViewById(R.id.main_connect_button)).getText());
        System.out.println("Server: " + country.country + ", " + country.city + " (type " + country.type + ")");
        View root = activity.getWindow().getDecorView();
        // createBitmap throws when width or height is 0, so the decor view must already be laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream does not create folders, so target/ has to exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }
}
