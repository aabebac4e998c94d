/* Stand-in for TwinklingRefreshLayout's SinaFootView: a plain footer view, a spinner shown while more is loading. */
package com.lcodecore.tkrefreshlayout.footer;

import android.content.Context;
import android.widget.ProgressBar;

public class SinaFootView extends ProgressBar {
    public SinaFootView(Context context) {
        super(context);
    }
}
