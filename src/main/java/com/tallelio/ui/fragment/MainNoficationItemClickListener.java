/*
 * Opens the destination for a tapped notification row. It reads the NoficationModel at the tapped
 * position from the fragment's adapter and logs its uid. It then either opens the account list or
 * starts a chat, passing the sender's uid, name and avatar.
 */
package com.tallelio.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.tallelio.db.NoficationModel;
import com.tallelio.ui.activity.AccountListActivity;
import com.tallelio.ui.activity.TalkActivity;
import com.tallelio.util.TLog;

class MainNoficationItemClickListener implements AdapterView.OnItemClickListener {
    final MainNoficationFragment fragment;

    MainNoficationItemClickListener(MainNoficationFragment f) {
        this.fragment = f;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position is used directly as the data-source index, so rows and data-source
        // entries must line up one to one.
        NoficationModel notification = (NoficationModel) fragment.adapter.getDataSource().get(position);
        TLog.log("uid:" + notification.uid);
        // uid "2" opens the account list instead of a chat
        if (notification.uid.equals("2")) {
            // This branch passes no extras, and it starts from the fragment, while the chat branch
            // starts from the row view's context.
            Intent intent = new Intent(view.getContext(), AccountListActivity.class);
            fragment.startActivity(intent);
        } else {
            Intent intent = new Intent(view.getContext(), TalkActivity.class);
            // The extras go under the keys "uid", "name" and "avatar"; the avatar value is the
            // notification's profile_image_url.
            Bundle bundle = new Bundle();
            bundle.putString("uid", notification.uid);
            bundle.putString("name", notification.name);
            bundle.putString("avatar", notification.profile_image_url);
            intent.putExtras(bundle);
            view.getContext().startActivity(intent);
        }
    }
}
