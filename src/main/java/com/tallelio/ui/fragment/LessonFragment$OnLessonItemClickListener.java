package com.tallelio.ui.fragment;

import android.view.View;

 /**
  * Row actions for the lesson list, each given the row's adapter position.
  */
 interface OnLessonItemClickListener {
        public void onDelete(View v, int position);
        public void onEvalua(View v, int position);
        public void onAppeal(View v, int position);
    }
