/*
 * Converts chat message content between a plain string with inline "[ttw_emoji…]" tags and an XML
 * rtf document, and turns a numeric message type into display text. buildTalkContent uses
 * parseEmojiString to record where each tag sat and what it was named, strips the tags with
 * getNoEmojiText, and writes the text plus index/src sprite pairs. getTalkContent type 1001
 * reverses this by reinserting "[src]" tokens at those indices. Other types give fixed bracketed
 * labels or a JSON field with a label fallback. Rating labels and Umeng analytics event wrappers
 * round it out.
 */
package com.tallelio.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.tallelio.AppContext;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class AppUtil {

    /**
     * Removes every bracketed tag whose body starts with ttw_emoji; the lazy quantifier stops at
     * the nearest closing bracket, and other bracketed text is kept.
     */
    public static String getNoEmojiText(String text) {
        return text.replaceAll("\\[(ttw_emoji.*?)\\]", "");
    }

    /**
     * build talk content
     */
    public static String buildTalkContent(String content) {
        // Writes an rtf root holding a text element with the stripped content and a sprites
        // element with one sprite per emoji, carrying its slot index and its tag name as src.
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        Map<String, String> map = parseEmojiString(content);
        String text = getNoEmojiText(content);
        // Stays empty if serialization throws, so the caller gets an empty string rather than
        // partial XML.
        String xml = "";
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "rtf");
            serializer.startTag(null, "text");
            serializer.text(text);
            serializer.endTag(null, "text");

            serializer.startTag(null, "sprites");
            // HashMap iteration order is arbitrary, so sprites may be written out of index order;
            // getTalkContent sorts them before reinserting.
            for (Map.Entry<String, String> entry : map.entrySet()) {
                serializer.startTag(null, "sprite");
                serializer.attribute(null, "index", entry.getKey());
                serializer.attribute(null, "src", entry.getValue());
                serializer.endTag(null, "sprite");
            }
            serializer.endTag(null, "sprites");
            serializer.endTag(null, "rtf");
            serializer.endDocument();
            xml = writer.toString();
            TLog.log(xml);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return xml;
    }

    /**
     * 获得emoji的下标和说明
     */
    public static Map<String, String> parseEmojiString(String content) {
        Map<String, String> map = new HashMap<String, String>();
        boolean inEmoji = false;
        // Counts slots in the stripped text, with each emoji tag taking exactly one slot. For
        // example, "a[ttw_emoji1][ttw_emoji2]b" gives "1" and "2", and reinserting into "ab" at 1
        // and then at 2 restores the original order.
        int emojiIndex = 0;
        for (int i = 0; i < content.length(); i++) {
            // Characters inside a recognized tag, including its closing bracket, skip the
            // increment below.
            if (inEmoji) {
                if (content.charAt(i) == ']') {
                    inEmoji = false;
                    continue;
                } else {
                    continue;
                }
            } else {
                if (content.charAt(i) == '[') {
                    int start = i + 1;
                    int end = content.indexOf(']', start);
                    // A bracket opens a tag only if a closing bracket follows and the body starts
                    // with ttw_emoji; otherwise it counts as an ordinary character. Requiring end
                    // > start also rejects indexOf's -1.
                    if (start < content.length() && end > start
                            && content.startsWith("ttw_emoji", start)) {
                        // The stored name excludes the brackets; getTalkContent adds them back.
                        String name = content.substring(start, end);
                        map.put(String.valueOf(emojiIndex), name);
                        TLog.log("index = " + emojiIndex + " name = " + name);
                        inEmoji = true;
                    }
                }
            }
            // Also runs for the opening bracket of a recognized tag, which is what gives each
            // emoji its own slot.
            emojiIndex++;
        }
        return map;
    }

    /**
     * 根据TTType获取Content对应的文本
     */
    public static String getTalkContent(String content, int TTType) {
        // Unknown types fall through to default and return this empty string.
        String result = "";
        switch (TTType) {
            case 1001:
                // get text and sprites
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

                List<HashMap<String, String>> emojiList = new LinkedList<HashMap<String, String>>();
                try {
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    ByteArrayInputStream input = new ByteArrayInputStream(content.getBytes());
                    // Any failure here is caught below and only logged. result keeps its value at
                    // that point (empty if there is no text element), and emojiList keeps the
                    // sprites read before the failure.
                    Document doc = builder.parse(input);
                    NodeList textList = doc.getElementsByTagName("text");
                    Node textNode = textList.item(0);
                    result = textNode.getTextContent();
                    if (result == null) {
                        result = "";
                    }
                    NodeList spritesList = doc.getElementsByTagName("sprite");
                    for (int i = 0; i < spritesList.getLength(); i++) {
                        Node node = spritesList.item(i);
                        NamedNodeMap map = node.getAttributes();
                        Node indexNode = map.getNamedItem("index");
                        String index = indexNode.getNodeValue();
                        Node srcNode = map.getNamedItem("src");
                        String src = srcNode.getNodeValue();
                        HashMap<String, String> pair = new HashMap<String, String>();
                        pair.put("index", index);
                        pair.put("src", src);
                        emojiList.add(pair);
                    }
                    // Ascending order is required: each index already counts the emojis before it,
                    // so inserting left to right puts every token at its recorded slot.
                    Collections.sort(emojiList, new Comparator<HashMap<String, String>>() {
                        public int compare(HashMap<String, String> lhs,
                                           HashMap<String, String> rhs) {
                            String index1 = (String) lhs.get("index");
                            String index2 = (String) rhs.get("index");
                            return Integer.parseInt(index1) > Integer.parseInt(index2) ? 1
                                    : Integer.parseInt(index1) == Integer.parseInt(index2) ? 0
                                    : -1;
                        }
                    });
                } catch (ParserConfigurationException e1) {
                    e1.printStackTrace();
                } catch (SAXException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Splitting into UTF-16 chars matches the char positions parseEmojiString counted,
                // so the indices line up.
                List<String> list = new LinkedList<String>();
                for (int i = 0; i < result.length(); i++) {
                    list.add(String.valueOf(result.charAt(i)));
                }

                Iterator<HashMap<String, String>> itr = emojiList.iterator();

                while (itr.hasNext()) {
                    HashMap<String, String> map = itr.next();
                    try {
                        // Each insert shifts later elements right, which the ascending order
                        // expects. A non-numeric index is logged and that sprite is dropped.
                        int idx = Integer.parseInt(map.get("index"));
                        // An index past the end appends the emoji instead of throwing.
                        if (idx >= list.size()) {
                            idx = list.size();
                        }
                        // add the image to list
                        list.add(idx, "[" + map.get("src") + "]");
                    } catch (Exception e) {
                        e.printStackTrace();
                        TLog.log("error:" + map.get("index"));
                    }
                }
                StringBuffer sb = new StringBuffer();
                Iterator<String> itr1 = list.iterator();
                while (itr1.hasNext()) {
                    sb.append(itr1.next());
                }
                result = sb.toString();
                break;
            // Media and class-status types map to fixed bracketed labels whatever the content is.
            case 1002:
                result = "[图片]";
                break;
            case 1003:
                result = "[语音]";
                break;
            case 1004:
                result = "[文件]";
                break;
            case 1007:
                result = "[学习资料]";
                break;
            case 1008:
                result = "[申请上课]";
                break;
            case 1009:
                result = "[您当前正在上课]";
                break;
            case 1010:
                result = "[上课已结束]";
                break;
            case 1013:
                try {
                    // optString gives an empty string for a missing key, and a JSONException
                    // leaves result empty, so both cases fall back to the label below.
                    JSONObject obj = new JSONObject(content);
                    result = obj.optString("content");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(result)) {
                    result = "[账户通知]";
                }
                break;
            case 1014:
                try {
                    JSONObject obj = new JSONObject(content);
                    // Same fallback pattern, but this type reads the description key.
                    result = obj.optString("description");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(result)) {
                    result = "[系统通知]";
                }
                break;
            case 1024:
                result = "[学习记录]";
                break;
            case 1025:
                result = "[翻译]";
                break;
            case 1026:
                result = "[打赏]";
                break;
            case 1023:
                try {
                    // Types 1023 and 1028 read the content key like 1013, each with its own
                    // fallback label.
                    JSONObject obj = new JSONObject(content);
                    result = obj.optString("content");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(result)) {
                    result = "[收到了一条评价]";
                }
                break;
            case 1028:
                try {
                    JSONObject obj = new JSONObject(content);
                    result = obj.optString("content");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(result)) {
                    result = "[收到了一条跟读消息]";
                }
                break;
            case 1029:
                result = "[消息撤回]";
                break;
            default:
                break;
        }
        return result;
    }

    public static String getEvaluaText(int count) {
        // Ratings 1 to 5 map to labels from worst to best; any other count returns an empty
        // string.
        String result = "";
        switch (count) {
            case 1:
                result = "差";
                break;
            case 2:
                result = "不满意";
                break;
            case 3:
                result = "一般";
                break;
            case 4:
                result = "较好";
                break;
            case 5:
                result = "非常好";
                break;
        }
        return result;
    }

    public static void umengEvent(Context ctx, String event) {
        // Records a named Umeng analytics event against the given context.
        MobclickAgent.onEvent(ctx, event);
    }

    public static void umengEvent(String event) {
        // Same event, but takes its context from AppContext.context() for callers that have none
        // at hand.
        MobclickAgent.onEvent(AppContext.context(), event);
    }
}
