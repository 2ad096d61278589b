/*
 * Shows a dialog fragment pinned to the bottom of the screen at full width, offering two image
 * sources. A click first dismisses the dialog and then reports 0 for the album or 1 for the camera
 * to the listener given to setChoiceImageDialogListener. The slide-up animation runs on the
 * content each time the view is created.
 */
package com.tallelio.ui.widget;

import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.tallelio.R;
import com.tallelio.util.AnimUtil;

public class ChoiceImageDialog extends DialogFragment {


    private ChoiceImageDialogListener mlistener;
    public interface ChoiceImageDialogListener{
        void onSelected(int type);
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs in onStart because the window only exists once the dialog is built. Setting
        // BOTTOM gravity and MATCH_PARENT width makes the sheet span the screen edge.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;

        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature must be requested before the dialog's content is installed, which is
        // why this comes first in onCreateView.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_choice_image, container, false);
        //从相册选择
        view.findViewById(R.id.btn_select_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A dialog rebuilt by the system has no listener; it then only closes.
                dismiss();
                if (mlistener != null) {
                    mlistener.onSelected(0);
                }
            }
        });

        // This mirrors the album button but reports type 1.
        view.findViewById(R.id.btn_select_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mlistener != null) {
                    mlistener.onSelected(1);
                }
            }
        });
        AnimUtil.slideToUp(view);
        return view;
    }

    /**
     * The argument bundle stays empty, and the listener is not part of it.
     */
    public static ChoiceImageDialog newInstance() {
        Bundle args = new Bundle();
        ChoiceImageDialog fragment = new ChoiceImageDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public void setChoiceImageDialogListener(ChoiceImageDialogListener listener){
        this.mlistener = listener;
    }


}
