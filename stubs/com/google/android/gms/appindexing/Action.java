// Stand-in for Google App Indexing's Action, which no registry here serves: nothing is indexed, so
// an action needs to hold nothing.
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Action {
    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    /**
     * Ignores all its arguments; the library's Action keeps type, name and URIs.
     */
    public static Action newAction(String type, String name, Uri webUrl, Uri appUri) {
        return new Action();
    }
}
