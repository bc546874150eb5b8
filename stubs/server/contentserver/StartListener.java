/*
 * Starts the stand-in content server (ContentServer) when the test run starts, before any test
 * and before Robolectric installs its security providers, so every TLS client of the app trusts
 * it. Named in surefire's configuration as the JUnit listener contentserver.StartListener.
 */
package contentserver;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StartListener extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        ContentServer.start();
    }
}
