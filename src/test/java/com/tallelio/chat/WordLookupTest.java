/*
 * Drives the word lookup screen against the stub server. A signed-in user opens
 * SelectTranslateActivity with a three-word sentence and taps the middle word. Once the result
 * panel is visible, the test reads the title, phonetics, meanings and phrase rows that the answer
 * filled in.
 */
package com.tallelio.chat;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallelio.R;
import com.tallelio.Steps;
import com.tallelio.StubServer;
import com.tallelio.ui.activity.SelectTranslateActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WordLookupTest {
    @Rule
    public StubServer server = new StubServer();

    @Test
    public void tappedWordShowsPhoneticsMeaningsAndPhrases() {
        Steps.login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectTranslateActivity.class);
        intent.putExtra("content", "Good morning teacher");
        SelectTranslateActivity activity = Robolectric.buildActivity(SelectTranslateActivity.class, intent).setup().get();
        TextView content = (TextView) activity.findViewById(R.id.txt_content);
        Spanned text = (Spanned) content.getText();
        // Each word of the content gets its own ClickableSpan, so "Good morning teacher" gives
        // three and index 1 is "morning".
        ClickableSpan[] words = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(3, words.length);
        // Calls the span directly, as a tap on that word would.
        words[1].onClick(content);
        final View result = activity.findViewById(R.id.ly_result);
        // The lookup answer arrives asynchronously from the StubServer, so fields are read only
        // after ly_result turns VISIBLE.
        StubServer.waitFor(() -> result.getVisibility() == View.VISIBLE);

        assertEquals("morning", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("英['mɔːnɪŋ]   美['mɔrnɪŋ]", ((TextView) activity.findViewById(R.id.txt_phonetic)).getText().toString());
        assertEquals("n. 早晨；上午\n", ((TextView) activity.findViewById(R.id.txt_explains)).getText().toString());
        ViewGroup keys = (ViewGroup) activity.findViewById(R.id.ly_keys);
        // One child view per phrase in the answer; its tv_title carries a running number, here
        // "1.".
        assertEquals(1, keys.getChildCount());
        assertEquals("1.good morning", ((TextView) keys.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
    }
}
