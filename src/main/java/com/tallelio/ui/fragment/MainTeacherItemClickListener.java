/*
 * Opens TeacherInfoActivity for a tapped teacher row. It reads the TeacherModel at that position
 * from the fragment's adapter and passes its uid, name and avatar as extras.
 */
package com.tallelio.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.tallelio.db.TeacherModel;
import com.tallelio.ui.activity.TeacherInfoActivity;

class MainTeacherItemClickListener implements AdapterView.OnItemClickListener {
    final MainTeacherFragment fragment;

    MainTeacherItemClickListener(MainTeacherFragment f) {
        this.fragment = f;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is used directly as the data-source index, so rows must match data-source
        // entries one to one.
        TeacherModel teacher = (TeacherModel) fragment.adapter.getDataSource().get(position);
        Intent intent = new Intent(view.getContext(), TeacherInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", teacher.uid);
        bundle.putString("name", teacher.name);
        // The "avatar" extra holds the teacher's profile_image_url.
        bundle.putString("avatar", teacher.profile_image_url);
        intent.putExtras(bundle);
        view.getContext().startActivity(intent);
    }
}
