/*
 * Stand-in for TwinklingRefreshLayout's SinaRefreshView: a plain header view, an arrow image
 * beside the time of the last refresh.
 */
package com.lcodecore.tkrefreshlayout.header;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Date;

public class SinaRefreshView extends TextView {
    public SinaRefreshView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setArrowResource(int resId) {
        setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    /** Shows the current time as the time of the last refresh. */
    public void setLastUpdateTime() {
        setText(DateFormat.getTimeFormat(getContext()).format(new Date()));
    }
}
