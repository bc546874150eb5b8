/*
 * Adds nothing to AssistantWebViewClient: the constructor passes the activity, context and
 * preferences straight through. All page and link handling therefore comes from the parent class.
 */
package community;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import assistant.AssistantWebViewClient;

/** Client of the bundled community page: its links are handed on like those of the home pages. */
public class CommunityWebViewClient extends AssistantWebViewClient {

    public CommunityWebViewClient(Activity activity, Context context, SharedPreferences prefs) {
        super(activity, context, prefs);
    }
}
