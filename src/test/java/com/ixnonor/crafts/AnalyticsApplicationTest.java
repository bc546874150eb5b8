/*
 * Checks, under Robolectric, that the manifest's application is an AnalyticsApplication whose
 * getTracker returns a non-null tracker, and the same instance on every call.
 */
package com.ixnonor.crafts;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsApplicationTest {

    @Test
    public void theManifestsApplicationHandsOutOneTracker() {
        AnalyticsApplication app = (AnalyticsApplication) RuntimeEnvironment.getApplication();
        assertNotNull(app.getTracker());
        assertSame(app.getTracker(), app.getTracker());
    }
}
