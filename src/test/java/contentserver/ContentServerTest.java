/*
 * Exercises ContentServer, a local HTTPS stub. A GET returns the data file stored for its host and
 * path as JSON. A POSTed form is answered and recorded, and receivedForms(path) lists what arrived
 * at a path.
 */
package contentserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;

/** Needs -Djdk.net.hosts.file=stubs/server/hosts, as the app's tests do. */
public class ContentServerTest {

    @Test
    public void getServesTheDataFileOfHostAndPath() throws Exception {
        ContentServer.start();
        HttpsURLConnection c = (HttpsURLConnection) new URL(
                "https://backend.example/app-languages/healthy.recipes.mealplans?appname=healthy.recipes.mealplans").openConnection();
        assertEquals(200, c.getResponseCode());
        assertTrue(c.getContentType().startsWith("application/json"));
        // Only the presence of the "languages" key in the body is checked.
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"languages\""));
    }

    @Test
    public void postIsKeptAndAnswered() throws Exception {
        ContentServer server = ContentServer.start();
        // nanoTime makes the address unique per run, so this post can be told apart from earlier
        // ones to the same path.
        String email = "cook" + System.nanoTime() + "@mail.example";
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://backend.example/otherapps/videoFeeds/makeup_json.php").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            // The "@" goes out percent-encoded, and the server is expected to decode it back to
            // the raw address.
            out.write(("action=signup&email=" + email.replace("@", "%40") + "&newsletter=1").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("success"));
        List<Map<String, String>> forms = server.receivedForms("/otherapps/videoFeeds/makeup_json.php");
        // The newest form is taken to be last, so the test's own post is read even after others.
        Map<String, String> last = forms.get(forms.size() - 1);
        assertEquals(email, last.get("email"));
        assertEquals("signup", last.get("action"));
    }
}
