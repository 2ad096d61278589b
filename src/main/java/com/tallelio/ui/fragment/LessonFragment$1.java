package com.tallelio.ui.fragment;

import android.view.View;

 /**
  * Click handler that shows the loading state and then triggers the fragment's load again.
  */
 class LessonFragment$1 implements View.OnClickListener {
    final LessonFragment fragment;

     LessonFragment$1(LessonFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Error type 2 is set before the request, so the layout switches at once.
        fragment.mErrorLayout.setErrorType(2);
        LessonFragment._access$000(fragment);
    }
}
