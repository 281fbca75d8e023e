/*
 * Builds a loading dialog from the loading layout, starts the ring image's animation and sets the
 * message text. Then it wraps the layout in a dialog using the loading_dialog style.
 */
package com.nornezo.xinjiang.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unicom.idiandian.R;

public class DialogUtils {

    /**
     * 得到自定义的progressDialog
     *
     * @param context
     * @param msg
     * @return
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null root, so the layout's own root layout params are not applied.
        View v = inflater.inflate(R.layout.layout_loading_dialog, null);
        LinearLayout layout = (LinearLayout) v
                .findViewById(R.id.view_loading_dialog);
        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.iv_loading_dialog_ring);
        TextView tipTextView = (TextView) v.findViewById(R.id.txt_loading_msg);
        Animation hyperspaceJumpAnimation = AnimationUtils
                .loadAnimation(context, R.anim.anim_laoding);
        // The animation starts before the dialog is shown, so it is already running when the
        // caller shows it.
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        tipTextView.setText(msg);

        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
        // Back presses and outside touches cannot close it, so the caller must dismiss it.
        loadingDialog.setCancelable(false);
        // MATCH_PARENT in both directions lets the content fill the dialog window.
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return loadingDialog;
    }

}
