/*
 * Builds and shows a modal progress dialog whose content is replaced by a layout holding a
 * progress bar animated with a white double-bounce sprite. The class is declared as an
 * AndroidAnnotations singleton bean, which DialogFactory_ implements.
 */
package com.torroren.android.sdk.commons.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

import com.torroren.android.sdk.R;
import com.torroren.android.sdk.commons.ui.spinkit.sprite.SpriteContainer;
import com.torroren.android.sdk.commons.ui.spinkit.style.DoubleBounce;
import com.torroren.android.sdk.integration.configs.AvBranding;

import org.androidannotations.annotations.EBean;

@Deprecated
@EBean(scope = EBean.Scope.Singleton)
public class DialogFactory {

    public ProgressDialog getSimpleProgressBarDialog(Context context, AvBranding avBranding) {
        // The arguments are title and message null, indeterminate false and cancelable false. The
        // dialog is already showing when its content is swapped, and the back key cannot dismiss
        // it, so the caller must dismiss it.
        ProgressDialog dialog = ProgressDialog.show(context, null, null, false, false);
        // A transparent window background leaves only the spinner visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.av_simple_loader_bar);
        SpriteContainer doubleBounce = new DoubleBounce();
        doubleBounce.setColor(Color.WHITE);
        ProgressBar progressBar = dialog.findViewById(R.id.progressBar);
        // If the layout has no view with this id, the default indicator is kept.
        if (progressBar != null) {
            progressBar.setIndeterminateDrawable(doubleBounce);
        }
        return dialog;
    }

}
