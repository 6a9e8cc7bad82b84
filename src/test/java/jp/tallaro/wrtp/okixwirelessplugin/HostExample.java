/*
 * Runs the plug-in by hand, as a host app would, printing its answers instead of asserting them.
 * The portal URL, username and password come from the url, username and password system
 * properties. The page is fetched with Crequest, and its content goes to Analyze. The resulting
 * number is passed to Connect as the "type" setting, so the form type always comes from the page
 * just fetched.
 */
package jp.tallaro.wrtp.okixwirelessplugin;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import jp.tallaro.wrtp.intf.ICWRTPlugin;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The host app's part: binds the plug-in, then logs into the portal at -Durl
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() throws Exception {
        ICWRTPlugin plugin = ICWRTPlugin.Stub.asInterface(
                Robolectric.buildService(CWRTPlugin.class).create().get().onBind(new Intent()));
        System.out.println("ID: " + plugin.getID() + ", name: " + plugin.getName());
        System.out.println("SSID map: " + plugin.getSSIDmap());
        System.out.println("Settings: " + plugin.getSetting());

        String strUrl = System.getProperty("url");
        // The fetched page body is read from the returned map's "content" entry.
        Map mapPage = new Crequest().get(strUrl, "");
        int intType = plugin.Analyze((String) mapPage.get("content"));
        System.out.println("Analyze: " + intType);

        Map<String, String> mapCfg = new HashMap<String, String>();
        mapCfg.put("username", System.getProperty("username"));
        mapCfg.put("password", System.getProperty("password"));
        mapCfg.put("type", String.valueOf(intType));
        System.out.println("Connect: " + plugin.Connect(mapCfg, strUrl));
        System.out.println("Result: " + plugin.getResult());
    }
}
