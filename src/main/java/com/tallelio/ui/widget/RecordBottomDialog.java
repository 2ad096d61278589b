/*
 * Dialog fragment that docks a RecordSoundView as a full-width white panel at the bottom of the
 * screen. It wraps the caller's listener: saves are forwarded and then the sheet dismisses itself,
 * while deletes are forwarded and leave it open. The wrapper reads the listener field when a
 * callback fires, so the caller's listener can be set at any point before the user acts.
 */
package com.tallelio.ui.widget;

import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.tallelio.R;
import com.tallelio.util.TDevice;

/**
 * Bottom sheet holding the publish screen's record, play, delete and save panel (RecordSoundView).
 */
public class RecordBottomDialog extends DialogFragment {

    private RecordSoundView.RecordViewListener listener;

    public static RecordBottomDialog newInstance() {
        RecordBottomDialog fragment = new RecordBottomDialog();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public void setRecordListener(RecordSoundView.RecordViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window exists by onStart. It is docked at the bottom across the full width, and a
        // transparent background replaces the default dialog frame.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature must be requested before any content is added.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        RecordSoundView view = new RecordSoundView(getActivity());
        view.setBackgroundColor(getResources().getColor(R.color.white));
        view.setMinimumHeight((int) TDevice.dpToPixel(200));
        // A saved clip closes the sheet; the publish screen only keeps the path and length.
        view.setRecordListener(new RecordSoundView.RecordViewListener() {
            @Override
            public void onSave(String path, int recordTime) {
                // The listener may be null. Saving still closes the sheet.
                if (listener != null) {
                    listener.onSave(path, recordTime);
                }
                dismiss();
            }

            @Override
            public void onDelete() {
                if (listener != null) {
                    // The sheet stays open after a delete.
                    listener.onDelete();
                }
            }
        });
        return view;
    }
}
