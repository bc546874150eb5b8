/*
 * Adds a protected SharedPreferences reference to the inherited link routing, for subclasses such
 * as AppsWebViewClient to use. The routing itself is unchanged.
 */
package assistant;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/** Client of the bundled home pages (new home, baby-led, category page). */
public class AssistantWebViewClient extends LinkHandlingWebViewClient {

    protected final SharedPreferences prefs;

    public AssistantWebViewClient(Activity activity, Context context, SharedPreferences prefs) {
        super(activity, context);
        this.prefs = prefs;
    }
}
