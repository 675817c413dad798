// Stand-in for the host player app's video view.
package com.player.views.media;

import android.content.Context;
import android.view.View;

public class IjkVideoView extends View {

    public IjkVideoView(Context context) {
        super(context);
    }
}
