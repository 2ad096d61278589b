/*
 * Robolectric tests of the dictionary, word-by-word lookup and text translation screens, run
 * against the stub server with the Screens rule logged in as the student. A dictionary search
 * shows phonetics and meanings and is kept in a history list shared by later screens until
 * removed. Text translation uses the language pair picked on two pickers, and an empty text is
 * refused. A word without phonetics must clear the previous word's. Screens.await drives the
 * looper while the server answers, and Screens.click draws a frame before each tap.
 */
package com.tallelio.translation;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tallelio.R;
import com.tallelio.StubServer;
import com.tallelio.ui.activity.GoogleTranslationActivity;
import com.tallelio.ui.activity.SelectTranslateActivity;
import com.tallelio.ui.activity.TranslateActivity;
import com.tallelio.ui.widget.PickerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.tallelio.translation.Screens.text;
import static org.junit.Assert.assertEquals;

/** The dictionary (TranslateActivity) and text translation (GoogleTranslationActivity). */
@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {
    /**
     * Serves the dictionary, translation and history data the screens ask for.
     */
    @Rule
    public StubServer server = new StubServer();

    /**
     * Logs student 20001 in, pauses frames and tears every started screen down after the test.
     */
    @Rule
    public Screens screens = new Screens();

    /**
     * Submits the word with the search action, then waits for both the title to show this word and
     * the result panel to be visible. The title check keeps an earlier word's result from passing
     * for this one.
     */
    private static void search(TranslateActivity screen, String word) {
        EditText edit = (EditText) screen.findViewById(R.id.filter_edittext);
        edit.setText(word);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.await(() -> text(screen, R.id.txt_title).equals(word)
                && screen.findViewById(R.id.ly_result).getVisibility() == View.VISIBLE);
    }

    @Test
    public void wordShowsItsMeaningAndStaysInTheKeyHistoryUntilCleared() {
        TranslateActivity screen = screens.start(TranslateActivity.class, new Intent());
        search(screen, "hello");
        assertEquals("英[hə'ləʊ]   美[hə'loʊ]", text(screen, R.id.txt_phonetic));
        assertEquals("int. 你好；喂\n", text(screen, R.id.txt_explains));
        // While a result is shown, the history panel is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.ly_history).getVisibility());

        // A fresh screen lists the previous search, so the history outlives the activity that made
        // it.
        TranslateActivity again = screens.start(TranslateActivity.class, new Intent());
        ListView history = (ListView) again.findViewById(R.id.listView);
        assertEquals(1, history.getCount());
        assertEquals("hello", history.getItemAtPosition(0));
        // The remove button empties the whole list at once and confirms with a toast.
        Screens.click(again, R.id.btn_remove);
        assertEquals(0, history.getCount());
        assertEquals("已删除", ShadowToast.getTextOfLatestToast());

        // A third screen still shows nothing, so the removal was stored, not only shown.
        ListView none = (ListView) screens.start(TranslateActivity.class, new Intent()).findViewById(R.id.listView);
        assertEquals(0, none.getCount());
    }

    @Test
    public void textIsTranslatedBetweenThePickedLanguages() {
        GoogleTranslationActivity screen = screens.start(GoogleTranslationActivity.class, new Intent());
        TextView pair = (TextView) screen.findViewById(R.id.top_txt);
        // Chinese to English is the default pair.
        assertEquals("中文-英语", pair.getText().toString());

        // The title opens the pickers; English is above Chinese in the list of languages.
        ((View) pair.getParent()).performClick();
        PickerView from = (PickerView) screen.findViewById(R.id.pv1);
        PickerView to = (PickerView) screen.findViewById(R.id.pv2);
        // One picker row is 36 dp in pixels, for example 72 px at density 2. Dragging the source
        // picker down one row selects the language above, and dragging the target picker up one
        // row selects the one below.
        float item = 36 * screen.getResources().getDisplayMetrics().density;
        Screens.drag(from, item);
        Screens.drag(to, -item);
        // Confirming applies the pair to the title and hides the picker panel.
        Screens.click(screen, R.id.btn_select_ok);
        assertEquals("英语-中文", pair.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.ly_select_language).getVisibility());

        ((EditText) screen.findViewById(R.id.ed_trans)).setText("good morning teacher");
        // The title bar's right text sends the translation request; the test waits for the result
        // view to appear.
        Screens.click(screen, R.id.title_bar_right_textview);
        Screens.await(() -> screen.findViewById(R.id.trans_result).getVisibility() == View.VISIBLE);
        assertEquals("早上好老师", text(screen, R.id.trans_result));
    }

    @Test
    public void emptyTextIsNotSent() {
        GoogleTranslationActivity screen = screens.start(GoogleTranslationActivity.class, new Intent());
        // Nothing typed: a toast asks for text and no result view is shown.
        Screens.click(screen, R.id.title_bar_right_textview);
        assertEquals("请输入要翻译的内容", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.trans_result).getVisibility());
    }

    /** A word without phonetics or meanings shows none, not the previous word's. */
    @Test
    public void nextWordWithoutPhoneticsClearsThePreviousOnes() {
        TranslateActivity screen = screens.start(TranslateActivity.class, new Intent());
        // "hello" is looked up first so that any leftover phonetics or meanings would still be on
        // screen for "xyz".
        search(screen, "hello");
        search(screen, "xyz");
        assertEquals("", text(screen, R.id.txt_phonetic));
        assertEquals("", text(screen, R.id.txt_explains));

        // The select screen makes each word of the content a clickable span, and tapping one looks
        // that word up on the same screen.
        SelectTranslateActivity select = screens.start(SelectTranslateActivity.class,
                new Intent().putExtra("content", "hello xyz"));
        TextView content = (TextView) select.findViewById(R.id.txt_content);
        ClickableSpan[] words = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        words[0].onClick(content);
        // Each tap waits for the title to change before the next, so the empty fields checked
        // below belong to "xyz".
        Screens.await(() -> text(select, R.id.txt_title).equals("hello"));
        words[1].onClick(content);
        Screens.await(() -> text(select, R.id.txt_title).equals("xyz"));
        assertEquals("", text(select, R.id.txt_phonetic));
        assertEquals("", text(select, R.id.txt_explains));
    }
}
