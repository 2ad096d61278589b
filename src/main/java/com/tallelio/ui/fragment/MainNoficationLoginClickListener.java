/*
 * Opens LoginActivity when the login control on the notification fragment is tapped. The clicked
 * view's context builds the Intent, and the fragment starts it.
 */
package com.tallelio.ui.fragment;

import android.content.Intent;
import android.view.View;

import com.tallelio.ui.activity.LoginActivity;

class MainNoficationLoginClickListener implements View.OnClickListener {
    final MainNoficationFragment fragment;

    MainNoficationLoginClickListener(MainNoficationFragment f) {
        this.fragment = f;
    }

    public void onClick(View v) {
        Intent intent = new Intent(v.getContext(), LoginActivity.class);
        fragment.startActivity(intent);
    }
}
