/*
 * Builds a two-button AlertDialog from string resource ids kept in its arguments, so a recreated
 * fragment shows the same text. The host activity must implement CustomDialogListener, and both
 * buttons report back with this fragment so the host can read its tag.
 */
package com.garlevan.pictureit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Explanation dialog with a title and a message; its buttons are handed to the hosting activity,
 * which tells the dialogs apart by their fragment tag.
 */
public class CustomDialog extends DialogFragment {

    public interface CustomDialogListener {
        void onDialogPositiveClick(DialogFragment dialog);
        void onDialogNegativeClick(DialogFragment dialog);
    }

    private CustomDialogListener mListener;

    /**
     * Title and message are resource ids, not text. They go in the arguments bundle because the
     * framework rebuilds fragments through the no-argument constructor and restores only their
     * arguments.
     */
    public static CustomDialog newInstance(int title, int message) {
        CustomDialog dialog = new CustomDialog();
        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putInt("message", message);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the activity does not implement the listener, so
        // a wrong host fails at attach time.
        mListener = (CustomDialogListener) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getInt("title"))
                .setMessage(getArguments().getInt("message"))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The fragment itself is passed, not the DialogInterface, so the listener
                        // can call getTag on it.
                        mListener.onDialogPositiveClick(CustomDialog.this);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mListener.onDialogNegativeClick(CustomDialog.this);
                    }
                })
                .create();
    }
}
