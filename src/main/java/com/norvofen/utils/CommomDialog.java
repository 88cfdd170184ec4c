/*
 * Dialog built from the layout named "dialog_commom" that the back key and outside taps cannot
 * close. Chained setters store texts, and onCreate writes them into the views named "title",
 * "content", "submit" and "cancel". The setters must run before the dialog is first shown, because
 * onCreate reads the texts only then. Tapping submit or cancel reports which one was tapped to
 * OnCloseListener, then dismisses the dialog.
 */
package com.norvofen.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class CommomDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private View dialogView;

    private String mTitle;
    private String mTips;
    private String mSureText;
    private String mCancelText;

    private OnCloseListener listener;

    public CommomDialog(Context context) {
        super(context);
        mContext = context;
        setCancelable(false);
        // Must come before setContentView, which onCreate calls, because window features cannot be
        // requested once content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public interface OnCloseListener {
        /**
         * submit is true for the "submit" view and false for the "cancel" view.
         */
        void onClick(Dialog dialog, boolean submit);
    }

    public CommomDialog setListener(OnCloseListener listener) {
        this.listener = listener;
        return this;
    }

    public CommomDialog setTitle(String title) {
        mTitle = title;
        return this;
    }

    public CommomDialog setTips(String tip) {
        mTips = tip;
        return this;
    }

    public CommomDialog setSureText(String sureText) {
        mSureText = sureText;
        return this;
    }

    public CommomDialog setCancelText(String cancelText) {
        mCancelText = cancelText;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        int layoutId = AssetUtils.getLayoutId(mContext, "dialog_commom");
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the dialog window supplies the layout parameters.
        dialogView = inflater.inflate(layoutId, null);
        setContentView(dialogView);
        setText("title", mTitle);
        setText("content", mTips);
        // An empty text keeps the layout's own label; both buttons always close the dialog.
        TextView submitView = setText("submit", mSureText);
        if (submitView != null) {
            submitView.setOnClickListener(this);
        }
        TextView cancelView = setText("cancel", mCancelText);
        if (cancelView != null) {
            cancelView.setOnClickListener(this);
        }
    }

    /**
     * Finds the view by resource name. It returns the view even when the text is null or empty, so
     * the caller can still attach a click listener.
     */
    private TextView setText(String name, String text) {
        TextView textView = (TextView) dialogView.findViewById(AssetUtils.getResId(mContext, name));
        if (TextUtils.isEmpty(text))
            return textView;

        textView.setText(text);
        return textView;
    }

    @Override
    public void onClick(View v) {
        // The IDs are resolved by name again on each click; they match those used in onCreate.
        int submitId = AssetUtils.getResId(mContext, "submit");
        int cancelId = AssetUtils.getResId(mContext, "cancel");
        if (v.getId() == submitId || v.getId() == cancelId) {
            if (listener != null) {
                listener.onClick(this, v.getId() == submitId);
            }
            // The listener runs before dismiss, so the dialog is still showing while it runs.
            dismiss();
        }
    }
}
