// Stand-in for Google App Indexing's Action, which no registry here serves: it only holds what
// MainActivity gives it.
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Action {
    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    public final String type, name;
    public final Uri webUrl, appUri;

    private Action(String type, String name, Uri webUrl, Uri appUri) {
        this.type = type;
        this.name = name;
        this.webUrl = webUrl;
        this.appUri = appUri;
    }

    public static Action newAction(String type, String name, Uri webUrl, Uri appUri) {
        return new Action(type, name, webUrl, appUri);
    }
}
