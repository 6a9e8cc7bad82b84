// A stand-in for the captive portal and for the connectivity check
// (http://www.google.com/generate_204), which cannot be had here. Not the real portal.
// Run: java stubs/PortalStub.java PORT USERNAME PASSWORD (listens on 127.0.0.1:PORT only)
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class PortalStub {
    private String m_username;
    private String m_password;
    private boolean m_online = false;

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("PortalStub on 127.0.0.1:" + server.getAddress().getPort());
    }

    // port 0 takes a free port
    public static HttpServer start(int port, String username, String password) throws IOException {
        PortalStub insStub = new PortalStub();
        insStub.m_username = username;
        insStub.m_password = password;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", insStub::handle);
        server.start();
        return server;
    }

    private static String page(boolean bNewer){
        String strForm = bNewer
                ? "<input type=\"hidden\" name=\"buttonClicked\" value=\"4\">\n<input name=\"username\"><input type=\"password\" name=\"password\">"
                : "<input name=\"username\"><input type=\"password\" name=\"key\">";
        return "<html><body>\n<img src=\"momo.gif\">\n<form method=\"post\">\n" + strForm + "\n</form>\n</body></html>";
    }

    private void handle(HttpExchange ex) throws IOException {
        int intCode;
        String strBody = "";
        // Any proxied URL gets this answer, whatever its host or path. The real generate_204 check
        // answers only its own address, and with 204.
        if (ex.getRequestURI().getHost() != null) {
            // proxied request: the connectivity check
            intCode = m_online ? 204 : 302;
            if (!m_online) {
                ex.getResponseHeaders().set("Location", "http://127.0.0.1:" + ex.getLocalAddress().getPort() + "/");
            }
        } else if ("POST".equals(ex.getRequestMethod())) {
            Map<String, String> mapForm = new HashMap<String, String>();
            for (String strPair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] lstKV = strPair.split("=", 2);
                mapForm.put(URLDecoder.decode(lstKV[0], StandardCharsets.UTF_8),
                        lstKV.length > 1 ? URLDecoder.decode(lstKV[1], StandardCharsets.UTF_8) : "");
            }
            String strPass = mapForm.containsKey("key") ? mapForm.get("key") : mapForm.get("password");
            m_online = "wba_login".equals(mapForm.get("fname"))
                    && m_username.equals(mapForm.get("username")) && m_password.equals(strPass);
            intCode = m_online ? 200 : 401;
            strBody = m_online ? "<html><body>You are online.</body></html>" : page(mapForm.containsKey("password"));
        } else {
            intCode = 200;
            String strQuery = ex.getRequestURI().getQuery();
            strBody = page(strQuery != null && strQuery.contains("type=2"));
        }
        byte[] lstBody = strBody.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(intCode, lstBody.length == 0 ? -1 : lstBody.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(lstBody);
        }
    }
}
