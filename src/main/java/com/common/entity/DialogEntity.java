/*
 * Holds the settings for one confirm/cancel dialog. Builder collects them with chained setters,
 * build copies them into final fields, and DialogUtils.show reads them through the getters.
 */
package com.common.entity;

import android.content.Context;

import com.common.interfaces.OnDialogClickListener;

/**
 * 对话框的内容，由Builder创建，交给DialogUtils.show显示
 */
public class DialogEntity {

    private final Context context;
    private final String message;
    private final boolean outSideCancelable;
    private final String confirmStr;
    private final OnDialogClickListener onDialogClickListener;

    /**
     * Copies the builder's values, so later changes to the builder do not affect an entity already
     * built.
     */
    private DialogEntity(Builder builder) {
        context = builder.context;
        message = builder.message;
        outSideCancelable = builder.outSideCancelable;
        confirmStr = builder.confirmStr;
        onDialogClickListener = builder.onDialogClickListener;
    }

    public Context getContext() {
        return context;
    }

    public String getMessage() {
        return message;
    }

    public boolean isOutSideCancelable() {
        return outSideCancelable;
    }

    public String getConfirmStr() {
        return confirmStr;
    }

    public OnDialogClickListener getOnDialogClickListener() {
        return onDialogClickListener;
    }

    public static class Builder {
        private final Context context;
        private String message;
        /**
         * Defaults to true, so the dialog closes by the back key or an outside touch unless this
         * is turned off.
         */
        private boolean outSideCancelable = true;
        private String confirmStr;
        /**
         * Must be set before the dialog is shown: DialogUtils calls it from either button without
         * a null check.
         */
        private OnDialogClickListener onDialogClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder outSideCancelable(boolean outSideCancelable) {
            this.outSideCancelable = outSideCancelable;
            return this;
        }

        public Builder confirmStr(String confirmStr) {
            this.confirmStr = confirmStr;
            return this;
        }

        public Builder mOnDialogClickListener(OnDialogClickListener listener) {
            this.onDialogClickListener = listener;
            return this;
        }

        public DialogEntity build() {
            return new DialogEntity(this);
        }
    }
}
