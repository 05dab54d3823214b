/*
 * Checks the state right after a fresh start through Host. Both server lists are loaded with three
 * entries each, and a type B server is chosen and shown as its country and city. The connect
 * button reads disconnected, there is no connection, and the Main fragment is visible.
 */
package prilanex.fast.unblock.secure.proxy.free.lion.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.strongswan.android.logic.StrongSwanApplication;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startLoadsListAndShowsTypeBServer() throws Exception {
        MainActivity activity = Host.start().get();
        assertEquals(3, StrongSwanApplication.getListA().size());
        assertEquals(3, StrongSwanApplication.getListB().size());
        Country country = StrongSwanApplication.getCurrentCountry();
        assertEquals("B", country.type);
        assertEquals("VPN", activity.getTitle().toString());
        TextView button = activity.findViewById(R.id.main_connect_button);
        assertEquals(activity.getString(R.string.btn_disconnected), button.getText().toString());
        TextView text = activity.findViewById(R.id.main_connect_button_text);
        // The same text countryUpdate.selectRandomCountry writes: country and city separated by a
        // newline.
        assertEquals(country.country + "\n" + country.city, text.getText().toString());
        assertFalse(StrongSwanApplication.getConnectState());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Main").isVisible());
    }
}
