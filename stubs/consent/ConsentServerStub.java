// Stand-in for the consent SDK's server (fundingchoicesmessages.google.com/a/consent), which can't
// be reached here. A plain HTTP server on the loopback address: it answers the POST that
// ConsentController.requestConsent sends with the reply ConsentResponse.parse reads (first line
// skipped, then JSON), either asking for a form or not, as started. A body that is not a JSON
// object with app_info.package_name gets 400. start() also points the app at it through the
// "consent.endpoint" system property; stop() clears that property. Tests read the last body.
package consent;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public final class ConsentServerStub {
    public static final String FORM = "<html><body><a href=\"consent://consent/?action=dismiss&args=%7B%22status%22%3A%22personalized%22%7D\">OK</a>"
            + "<script>location.href='consent://consent/?action=load_complete'</script></body></html>";
    private static HttpServer server;
    private static volatile String lastBody;

    /** Starts (or restarts) the server; returns the endpoint URL, also set as "consent.endpoint". */
    public static synchronized String start(boolean needsForm) throws IOException {
        stop();
        lastBody = null;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/a/consent", exchange -> {
            byte[] in;
            try (InputStream body = exchange.getRequestBody()) {
                in = body.readAllBytes();
            }
            lastBody = new String(in, StandardCharsets.UTF_8);
            int code = 200;
            String reply;
            try {
                new JSONObject(lastBody).getJSONObject("app_info").getString("package_name");
                JSONObject json = new JSONObject().put("consent_signal",
                        needsForm ? "CONSENT_SIGNAL_REQUIRED" : "CONSENT_SIGNAL_NOT_REQUIRED");
                if (needsForm) {
                    json.put("form_content", FORM);
                }
                reply = ")]}'\n" + json;
            } catch (Exception e) {
                code = 400;
                reply = "bad request: " + e.getMessage();
            }
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(code, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a/consent";
        System.setProperty(ConsentController.ENDPOINT_PROPERTY, url);
        return url;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        System.clearProperty(ConsentController.ENDPOINT_PROPERTY);
    }

    /** The body of the last request the server got, or null. */
    public static String lastRequestBody() {
        return lastBody;
    }
}
