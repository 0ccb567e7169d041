package com.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * The wait dialog: a spinner while a request is out.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
    }
}
