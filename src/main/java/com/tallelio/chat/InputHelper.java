/*
 * Turns emoji tokens into images in both directions. emojis lists the keyboard's fixed set.
 * displayEmoji scans finished text and puts an ImageSpan on each token. input2OSC writes one token
 * into an EditText and spans it at once. backspace deletes a token as one unit. All the images
 * come from emojiDrawable, which picks a colour from the emoji's name.
 */
package com.tallelio.chat;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.EditText;

import com.tallelio.chat.bean.Emojicon;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Emoji in chat text. An emoji stands in the text as a token such as "[ttw_emoji_01]" (the form
 * AppUtil builds message XML from); on screen each token is drawn as a small round image. No
 * emoji art ships with the app, so the image is a plain placeholder coloured by the emoji's name.
 */
public class InputHelper {

    /** The tokens, as AppUtil.getNoEmojiText matches them. */
    private static final Pattern TOKEN = Pattern.compile("\\[(ttw_emoji.*?)\\]");
    private static final int EMOJI_COUNT = 24;
    private static final int[] COLORS = {0xFFFFC107, 0xFFFF7F24, 0xFFE53935, 0xFF3BA5F5, 0xFF2DB34A, 0xFF9C27B0};

    /** The emoji the keyboard offers, ttw_emoji_01 to ttw_emoji_24. */
    public static List<Emojicon> emojis() {
        List<Emojicon> list = new ArrayList<Emojicon>();
        for (int i = 1; i <= EMOJI_COUNT; i++) {
            // %02d pads to two digits, so i = 3 gives "ttw_emoji_03", a name that TOKEN matches.
            list.add(new Emojicon(String.format("ttw_emoji_%02d", i)));
        }
        return list;
    }

    /** The text with every emoji token shown as its image. */
    public static Spannable displayEmoji(Resources res, String text) {
        // Null text gives an empty Spannable rather than failing.
        SpannableString span = new SpannableString(text == null ? "" : text);
        Matcher m = TOKEN.matcher(span);
        // The lazy .*? stops at the first ']', so "[ttw_emoji_01][ttw_emoji_02]" yields two spans
        // and not one span across both.
        while (m.find()) {
            span.setSpan(new ImageSpan(emojiDrawable(res, m.group(1)), ImageSpan.ALIGN_BOTTOM),
                    m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /** The placeholder image of one emoji, about the size of a line of text. */
    public static Drawable emojiDrawable(Resources res, String name) {
        // Twenty density-independent pixels; on a density-2 screen this gives a 40 by 40 pixel
        // circle.
        int size = (int) (20 * res.getDisplayMetrics().density);
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        // hashCode can be negative and % would then give a negative index, so the sign bit is
        // masked first. The same name always gets the same colour.
        d.setColor(COLORS[(name.hashCode() & 0x7fffffff) % COLORS.length]);
        d.setBounds(0, 0, size, size);
        return d;
    }

    /** Puts the emoji's token in place of the selection and shows it as its image. */
    public static void input2OSC(EditText input, Emojicon emoji) {
        if (input == null || emoji == null) {
            return;
        }
        // Selection ends can come in either order or be -1 with no selection. With start 5 and end
        // 2 this replaces the range 2 to 5; with -1 both become 0.
        int start = Math.max(0, Math.min(input.getSelectionStart(), input.getSelectionEnd()));
        int end = Math.max(start, Math.max(input.getSelectionStart(), input.getSelectionEnd()));
        String token = emoji.getValue();
        Editable text = input.getText();
        text.replace(start, end, token);
        // The span covers exactly the inserted token, from start to start plus its length.
        text.setSpan(new ImageSpan(emojiDrawable(input.getResources(), emoji.getName()), ImageSpan.ALIGN_BOTTOM),
                start, start + token.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /** Deletes what stands before the cursor: a whole emoji token, or one character. */
    public static void backspace(EditText input) {
        Editable text = input.getText();
        int end = input.getSelectionStart();
        // A cursor at 0, or -1 with no cursor, leaves nothing before it to delete.
        if (end <= 0) {
            return;
        }
        int start = end - 1;
        // Only a closing bracket can end a token. For "abc[ttw_emoji_05]" with the cursor at 17,
        // open is 3, the text from 3 to 17 matches, and the whole token goes.
        if (text.charAt(start) == ']') {
            int open = text.toString().lastIndexOf('[', start);
            // If the text from the last '[' is not a full token, only the ']' itself is deleted.
            if (open >= 0 && TOKEN.matcher(text.subSequence(open, end)).matches()) {
                start = open;
            }
        }
        text.delete(start, end);
    }
}
