/*
 * Shows the agreement layout and routes its four clickable views through one onClick that acts
 * only on the host activity. Opening a page keeps the dialog up, while Agree and Disagree both
 * dismiss it and finish the activity.
 */
package com.vallator.dvr.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import com.vallator.dvr.R;
import com.vallator.dvr.ui.activity.LocalDateWebViewActivity;
import com.vallator.dvr.ui.device.DeviceActivity;
import com.vallator.dvr.utils.SpUtils;

/**
 * The first-run agreement over the splash. Its two pages open in LocalDateWebViewActivity. Agree
 * stores "show_agreement_key" as 1, so later starts skip the dialog, then opens DeviceActivity and
 * finishes the splash; Disagree finishes the splash, which closes the app.
 */
public class AgreementDialog extends Dialog implements View.OnClickListener {
    private final Activity activity;

    public AgreementDialog(Activity activity) {
        // Built on the custom progress style and centred, like the app's other boxes.
        super(activity, R.style.CustomProgressDialog);
        this.activity = activity;
        setContentView(R.layout.dialog_agreement);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        // Only the buttons close it.
        setCancelable(false);
        findViewById(R.id.tv_user_agreement).setOnClickListener(this);
        findViewById(R.id.tv_privacy_policy).setOnClickListener(this);
        findViewById(R.id.btn_agree).setOnClickListener(this);
        findViewById(R.id.btn_disagree).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_user_agreement:
                // Opens the page on top; the dialog stays up for the user to come back to.
                openPage(R.string.user_agreement, 0);
                break;
            case R.id.tv_privacy_policy:
                openPage(R.string.privacy_policy, 1);
                break;
            case R.id.btn_agree:
                // Written with apply, so the value is in memory before DeviceActivity starts.
                SpUtils.putInt(activity, "show_agreement_key", 1);
                // Dismissed before the activity finishes, so the dialog's window does not outlive
                // its activity.
                dismiss();
                activity.startActivity(new Intent(activity, DeviceActivity.class));
                activity.finish();
                break;
            case R.id.btn_disagree:
                dismiss();
                activity.finish();
                break;
        }
    }

    /**
     * type 0 is the user agreement, 1 the privacy policy, as LocalDateWebViewActivity reads it.
     */
    private void openPage(int titleId, int type) {
        // Example: the privacy link sends the text of R.string.privacy_policy as title and 1 as
        // type.
        Intent intent = new Intent(activity, LocalDateWebViewActivity.class);
        intent.putExtra("title", activity.getString(titleId));
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }
}
