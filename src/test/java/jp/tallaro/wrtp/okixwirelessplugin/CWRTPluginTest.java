/*
 * Binds CWRTPlugin through its AIDL stub under Robolectric and checks its identity, SSID map,
 * settings schema, page analysis and login. One PortalStub server is started for the whole class
 * before any test runs. The proxy properties send the plug-in's plain-HTTP traffic to that same
 * server, so it serves both the login page and the connectivity check. The server keeps its online
 * flag between requests, so a later login sees what an earlier one left.
 */
package jp.tallaro.wrtp.okixwirelessplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.RemoteException;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.tallaro.wrtp.intf.ICWRTPlugin;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.PortalStub;

@RunWith(RobolectricTestRunner.class)
public class CWRTPluginTest {
    private static String m_url;
    /**
     * JUnit makes a new instance for each test, so each test binds a freshly created service.
     */
    private ICWRTPlugin m_plugin = ICWRTPlugin.Stub.asInterface(
            Robolectric.buildService(CWRTPlugin.class).create().get().onBind(new Intent()));

    @BeforeClass
    public static void startPortal() throws IOException {
        // the portal stand-in also answers the connectivity check, as the proxy
        int intPort = PortalStub.start(0, "alice", "s3&cr=t+").getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(intPort));
        m_url = "http://127.0.0.1:" + intPort + "/login";
    }

    /**
     * HashMap takes null values, which the missing-credential test relies on.
     */
    private static Map<String, String> cfg(String strUsername, String strPassword, String strType) {
        Map<String, String> mapCfg = new HashMap<String, String>();
        mapCfg.put("username", strUsername);
        mapCfg.put("password", strPassword);
        mapCfg.put("type", strType);
        return mapCfg;
    }

    @Test
    public void identity() throws RemoteException {
        assertEquals("3", m_plugin.getID());
        assertEquals("okixwirelessplugin", m_plugin.getName());
    }

    @Test
    public void ssidMap() throws RemoteException {
        assertEquals(Map.of("okix_wireless", "okixwirelessplugin"), m_plugin.getSSIDmap());
    }

    @Test
    public void settings() throws RemoteException {
        assertEquals(List.of(
                Map.of("type", "EditTextPreference", "label", "Username", "key", "username"),
                Map.of("type", "EditTextPreference", "label", "Password", "key", "password")),
                m_plugin.getSetting());
    }

    @Test
    public void analyze() throws RemoteException {
        // The expected codes are 0 for the buttonClicked field alone, 1 for momo.gif alone, and 2
        // when both appear, here split by CRLF.
        assertEquals(0, m_plugin.Analyze("<html>\n<input name=\"buttonClicked\">\n</html>"));
        assertEquals(1, m_plugin.Analyze("<html>\n<img src=\"momo.gif\">\n</html>"));
        assertEquals(2, m_plugin.Analyze("<img src=\"momo.gif\">\r\n<input name=\"buttonClicked\">"));
    }

    @Test
    public void connectRefusesMissingCredentials() throws RemoteException {
        // A null or empty username or password each gives -1.
        assertEquals(-1, m_plugin.Connect(cfg(null, "s3cret", "1"), m_url));
        assertEquals(-1, m_plugin.Connect(cfg("", "s3cret", "1"), m_url));
        assertEquals(-1, m_plugin.Connect(cfg("alice", null, "1"), m_url));
        assertEquals(-1, m_plugin.Connect(cfg("alice", "", "1"), m_url));
    }

    @Test
    public void connectLogsInOnEachPageType() throws RemoteException {
        // Without a query the stub serves the older form, whose password field is "key". With
        // ?type=2 it serves the newer form, with buttonClicked and "password". So each type is
        // checked against its own page.
        assertEquals(1, m_plugin.Connect(cfg("alice", "s3&cr=t+", "1"), m_url));
        assertEquals(1, m_plugin.Connect(cfg("alice", "s3&cr=t+", "2"), m_url + "?type=2"));
    }

    @Test
    public void connectWithWrongPasswordKeepsPortalAnswer() throws RemoteException {
        // The stub answers a bad password with 401. The test expects Connect to return 0 and
        // getResult to keep that status. The result text is also the assertion message, so a
        // failure shows it.
        assertEquals(0, m_plugin.Connect(cfg("alice", "wrong", "1"), m_url));
        assertTrue(m_plugin.getResult(), m_plugin.getResult().contains("code=401"));
    }
}
