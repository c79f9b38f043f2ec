/*
 * Builds and shows an AlertDialog from a DialogEntity: its message, a positive button labelled
 * confirmStr and a system Cancel button, each calling the entity's listener.
 */
package com.common.util;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.common.entity.DialogEntity;

public class DialogUtils {

    /**
     * 显示确认/取消对话框
     */
    public static void show(final DialogEntity entity) {
        AlertDialog dialog = new AlertDialog.Builder(entity.getContext())
                .setMessage(entity.getMessage())
                .setCancelable(entity.isOutSideCancelable())
                .setPositiveButton(entity.getConfirmStr(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is only called from these buttons; closing by the back key
                        // or an outside touch calls neither method.
                        entity.getOnDialogClickListener().confirm();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        entity.getOnDialogClickListener().cancel();
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(entity.isOutSideCancelable());
        dialog.show();
    }
}
