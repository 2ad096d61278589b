/*
 * Parses an XML property list from a stream into nested HashMap and ArrayList objects, with
 * strings, Integer, Float, Boolean, byte[] and Date values. A stack holds the open dict and array
 * containers. Each new value or container is added to the container on top, under the most recent
 * key when that container is a dict. A new container is then pushed, and it is popped at its end
 * tag. Any exception, including a document that does not start with plist, is printed and stops
 * parsing; root and isValidPList then show how far parsing got.
 */
package com.tallelio.util;

import android.util.Base64;
import android.util.Xml;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Stack;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;

public class PListParser {

    /**
     * Tag names are compared ignoring case.
     */
    public class PListConstants {
        public static final String TAG_PLIST = "plist";
        public static final String TAG_DICT = "dict";
        public static final String TAG_KEY = "key";
        public static final String TAG_INTEGER = "integer";
        public static final String TAG_STRING = "string";
        public static final String TAG_REAL = "real";
        public static final String TAG_DATA = "data";
        public static final String TAG_DATE = "date";
        public static final String TAG_BOOL_TRUE = "true";
        public static final String TAG_BOOL_FALSE = "false";
        public static final String TAG_PLIST_ARRAY = "array";
    }

    /**
     * Thrown when an element appears before the plist element; parse catches it itself.
     */
    public class PListInvalidException extends Exception {
        private static final long serialVersionUID = 1L;

        public PListInvalidException(String err) {
            super(err);
        }
    }

    /**
     * Set once a plist start tag is seen; any other element before it ends parsing.
     */
    public Boolean isValidPList = false;
    /**
     * Open containers, innermost on top.
     */
    Stack<Object> stack = null;
    /**
     * The first container pushed, which is the outermost dict or array; later containers never
     * replace it.
     */
    public Object root = null;

    public PListParser(InputStream inputStream) {
        parse(inputStream);
    }

    public void parse(InputStream inputStream) {
        XmlPullParser parser = Xml.newPullParser();
        try {
            // A null encoding lets the pull parser take the encoding from the XML declaration or
            // its default.
            parser.setInput(inputStream, null); //根据字节流和编码
            int eventType = parser.getEventType();
            Boolean done = false;
            // Holds the last key text until the next key element; it is ignored when the top
            // container is an array.
            String key = null;
            stack = new Stack<Object>();
            while (eventType != XmlPullParser.END_DOCUMENT && !done) {
                String name = null;
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG: //遇到开始标签
                    name = parser.getName();
                    if (name.equalsIgnoreCase(PListConstants.TAG_PLIST)) {
                        isValidPList = true;
                        break;
                    } else if (!isValidPList) {
                        throw new PListInvalidException("File not valid PList.");
                    } else if (name.equalsIgnoreCase(PListConstants.TAG_DICT)) {
                        HashMap<String, Object> dict = new HashMap<String, Object>();
                        // The dict is first added to its parent and then pushed, so the values
                        // that follow land inside it. For example,
                        // <dict><key>a</key><array><integer>1</integer></array></dict> yields
                        // {a=[1]}.
                        pushObjectToTopContainer(key, dict);
                        stack.push(dict);
                    } else if (name.equalsIgnoreCase(PListConstants.TAG_PLIST_ARRAY)) {
                        ArrayList<Object> arr = new ArrayList<Object>();
                        pushObjectToTopContainer(key, arr);
                        stack.push(arr);
                    } else if (name.equalsIgnoreCase(PListConstants.TAG_KEY)) {
                        // nextText consumes everything through the matching end tag, so key,
                        // string, integer, data, date and real never reach the END_TAG case.
                        key = parser.nextText();
                    } else if (name.equalsIgnoreCase(PListConstants.TAG_INTEGER)) {
                        // Values outside int range throw NumberFormatException, which ends the
                        // parse.
                        Integer val = new Integer(parser.nextText()).intValue();
                        pushObjectToTopContainer(key, val);
                    } else if (name.equalsIgnoreCase(PListConstants.TAG_STRING)) {
                        pushObjectToTopContainer(key, parser.nextText());
                    } else if (name.equalsIgnoreCase(PListConstants.TAG_BOOL_FALSE)) {
                        pushObjectToTopContainer(key, false);
                    } else if (name.equalsIgnoreCase(PListConstants.TAG_BOOL_TRUE)) {
                        pushObjectToTopContainer(key, true);
                    } else if (name.equalsIgnoreCase(PListConstants.TAG_DATA)) {
                        String val = parser.nextText();
                        // DEFAULT mode accepts the line breaks that data blocks often contain.
                        byte[] data = Base64.decode(val, Base64.DEFAULT);
                        pushObjectToTopContainer(key, data);
                    } else if (name.equalsIgnoreCase(PListConstants.TAG_DATE)) {
                        // Only UTC timestamps with a literal Z suffix match; other forms throw
                        // ParseException and end the parse.
                        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Date dt = fmt.parse(parser.nextText().trim());
                        pushObjectToTopContainer(key, dt);
                    } else if (name.equalsIgnoreCase(PListConstants.TAG_REAL)) {
                        // Reals are stored as single-precision Float.
                        Float val = new Float(Float.parseFloat(parser.nextText().trim()));
                        pushObjectToTopContainer(key, val);
                    }
                    if (root == null)
                        root = stack.peek();
                    break;
                case XmlPullParser.END_DOCUMENT:
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    // Only dict and array end tags pop. Self-closing true and false produce an
                    // END_TAG of their own and are skipped here, and closing plist ends the loop.
                    if (!(name.equalsIgnoreCase(PListConstants.TAG_DICT) || name.equalsIgnoreCase(PListConstants.TAG_PLIST_ARRAY))) {
                        if (name.equalsIgnoreCase(PListConstants.TAG_PLIST))
                            done = true;
                        break;
                    }

                    if (!stack.empty())
                        stack.pop();
                    break;
                }

                eventType = parser.next();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Matches exact classes, so only containers created by parse qualify. A value arriving while
     * the stack is empty is dropped, and putting a repeated key in a dict overwrites the earlier
     * value.
     */
    private void pushObjectToTopContainer(String key, Object object) {
        if (!stack.empty()) {
            Object topContainer = stack.peek();
            if (topContainer != null) {
                if (topContainer.getClass() == ArrayList.class) {
                    ArrayList<Object> arr = (ArrayList<Object>) topContainer;
                    arr.add(object);

                } else if (topContainer.getClass() == HashMap.class) {
                    HashMap<String, Object> dict = (HashMap<String, Object>) topContainer;
                    dict.put(key, object);
                }
            }
        }
    }

}
