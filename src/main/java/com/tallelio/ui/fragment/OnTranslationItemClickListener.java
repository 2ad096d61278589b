/*
 * Callback for the actions on one translation-list item; each method receives the item's view and
 * its position in the list.
 */
package com.tallelio.ui.fragment;

import android.view.View;

public interface OnTranslationItemClickListener {
    void onAppeal(View item, int position);

    void onVoice(View item, int position);

    void onPictur(View item, int position);

    void onDelete(View item, int position);

    void onEvalua(View item, int potion);
}
