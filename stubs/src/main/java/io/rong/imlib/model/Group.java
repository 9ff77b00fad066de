// Stand-in for the RongCloud IM group model: the group the app's group info provider answers.
package io.rong.imlib.model;

import android.net.Uri;

public class Group {
    private final String id;
    private final String name;
    private final Uri portraitUri;

    /**
     * No getters here, unlike the real Group.
     */
    public Group(String id, String name, Uri portraitUri) {
        this.id = id;
        this.name = name;
        this.portraitUri = portraitUri;
    }
}
