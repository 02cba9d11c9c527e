/*
 * Builds the web policy dialog from its theme and layout; back presses and outside touches cannot
 * dismiss it, so code must close it.
 */
package com.valvivio.gsdk.dialog;

import android.app.Dialog;
import android.content.Context;

import com.valvivio.gsdk.R;

public class WebPolicyDialog extends Dialog {
    public WebPolicyDialog(Context context) {
        super(context, R.style.PrivacyThemeDialog);
        this.setContentView(R.layout.dialog_web_policy_sdk);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }
}
