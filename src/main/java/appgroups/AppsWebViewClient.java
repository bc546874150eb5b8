/*
 * Keeps the name of the app whose page is shown and uses it as the title passed along with in-app
 * links.
 */
package appgroups;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import assistant.AssistantWebViewClient;

/** Client of another app's page: the app's name is the title its links open with. */
public class AppsWebViewClient extends AssistantWebViewClient {

    public final String appName;

    public AppsWebViewClient(Activity activity, Context context, SharedPreferences prefs, String appName) {
        super(activity, context, prefs);
        this.appName = appName;
        if (appName != null) {
            // A null name leaves the inherited empty title in place.
            linkTitle = appName;
        }
    }
}
