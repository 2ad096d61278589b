/*
 * Keeps three lookup tables between language abbreviation codes, ids and display names, and
 * answers questions about the current user's languages. init fills the tables from the JSON array
 * under "languages" in AppContext.languageData, or from the bundled Language.json asset when that
 * entry is absent. The user-specific getters look up the UserModel row whose userid equals
 * AppContext.getUid() and fall back to fixed codes when no row exists. The translation getters
 * also save their first answer in AppContext preferences. getInstance builds the tables once, on
 * first use; calling init again rebuilds them.
 */
package com.tallelio.util;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.activeandroid.query.Select;
import com.tallelio.AppContext;
import com.tallelio.db.UserModel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LangsHelper {

    private static LangsHelper instance;

    /**
     * Abbreviation to id; a repeated abbreviation keeps the last entry read, and the same holds
     * for the two maps below.
     */
    Map<String, String> codeIdMap;
    /**
     * Id to display name.
     */
    Map<String, String> idNameMap;
    /**
     * Display name to abbreviation.
     */
    Map<String, String> nameCodeMap;

    public static LangsHelper getInstance() {
        if (instance == null)
            instance = new LangsHelper();
        return instance;
    }

    public LangsHelper() {
        init();
    }

    public void init() {
        codeIdMap = new HashMap<String, String>();
        idNameMap = new HashMap<String, String>();
        nameCodeMap = new HashMap<>();
        JSONArray languages = AppContext.languageData.optJSONArray("languages");
        if(languages == null){
            String result = getFromAssets("Language.json");
            try {
                languages = new JSONArray(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // optString gives "" for a missing field, so an entry without a field is stored under, or
        // maps to, the empty string.
        for(int i=0; i<languages.length();i++){
            JSONObject language=languages.optJSONObject(i);
            String title=language.optString("name");
            String code=language.optString("abbreviate");
            String tid=language.optString("id");
            codeIdMap.put(code,tid);
            idNameMap.put(tid,title);
            nameCodeMap.put(title,code);
        }
    }

    /**
     * Maps the user's learn_language code to its id through codeIdMap, despite the local names.
     * The result is "1" when there is no user row or the lookup gives an empty result, for example
     * a code missing from the table.
     */
    public String getLanguageId() {
        String id = "1";
        UserModel model = new Select().from(UserModel.class).where("userid = ?", AppContext.getUid()).executeSingle();
        String language_code = "";
        if (model != null) {
            language_code = codeIdMap.get(model.learn_language);
        }
        return StringUtil.isEmpty(language_code) ? id : language_code;
    }

    public String getNameById(String id) {
        return idNameMap.get(id);
    }

    /**
     * Two-step lookup, code to id and then id to name; returns "" instead of null when either step
     * misses.
     */
    public String getNameByCode(String code) {
        String name = idNameMap.get(codeIdMap.get(code));
        return name == null ? "" : name;
    }

    /**
     * Returns null for an unknown name, as does getIdByCode for an unknown code.
     */
    public String getCodeByName(String name) {
        return nameCodeMap.get(name);
    }

    public String getIdByCode(String code) {
        return codeIdMap.get(code);
    }

    public String getSourceLanguageName() {
        return getNameByCode(getSourceLanguageCode());
    }

    public String getTargetLanguageName() {
        return getNameByCode(getTargetLanguageCode());
    }

    /**
     * Returns a live view of the current map; after init runs again it still reflects the old map.
     */
    public Set<String> getAllId() {
        return idNameMap.keySet();
    }

    public Collection<String> getAllName() {
        return idNameMap.values();
    }

    /**
     * With no user row this is "zh-CN"; otherwise it is mother_language exactly as stored.
     */
    public String getSourceLanguageCode() {
        UserModel model = new Select().from(UserModel.class).where("userid = ?", AppContext.getUid()).executeSingle();
        return model != null ? model.mother_language : "zh-CN";
    }

    public String getTargetLanguageId() {
        UserModel model = new Select().from(UserModel.class).where("userid = ?", AppContext.getUid()).executeSingle();
        // With no user row this is "", while getTargetLanguageCode falls back to "en".
        return model != null ? model.learn_language_id : "";
    }

    public String getTargetLanguageCode() {
        UserModel model = new Select().from(UserModel.class).where("userid = ?", AppContext.getUid()).executeSingle();
        return model != null ? model.learn_language : "en";
    }

    /**
     * 翻译源语系
     * @return
     */
    public String getTransSourceLanguageCode() {
        UserModel model = new Select().from(UserModel.class).where("userid = ?", AppContext.getUid()).executeSingle();
        // A saved value wins, so the profile is read only on the first call. After that, changing
        // the user's mother language does not change this result.
        String sl = AppContext.get("trans_source_language", "");
        if (TextUtils.isEmpty(sl)) {
            // An empty mother_language also falls back to "zh-CN".
            sl = (model != null && !"".equals(model.mother_language)) ? model.mother_language : "zh-CN";
            AppContext.set("trans_source_language", sl);
        }

        return sl;
    }

    /**
     * 翻译目标语系
     * @return
     */
    public String getTransTargetLanguageCode() {
        UserModel model = new Select().from(UserModel.class).where("userid = ?", AppContext.getUid()).executeSingle();
        String tl = AppContext.get("trans_target_language", "");
        // Same caching scheme as the source code, with learn_language and "en" as the fallbacks.
        if ("".equals(tl)) {
            tl = (model != null && !"".equals(model.learn_language)) ? model.learn_language : "en";
            AppContext.set("trans_target_language", tl);
        }

        return tl;
    }

    public String getFromAssets(String fileName) {
        StringBuffer buffer = new StringBuffer();
        try {
            // 通过assets加载
            AssetManager assetMgr = AppContext.resources().getAssets();
            InputStreamReader InputStreamReader = new InputStreamReader(assetMgr.open(fileName));

            BufferedReader bufReader = new BufferedReader(InputStreamReader);
            String line="";
            // Lines are joined without separators, which JSON parsing tolerates. Any exception is
            // printed and whatever was read so far is returned, possibly "".
            while((line = bufReader.readLine()) != null)
                buffer.append(line);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buffer.toString();
    }
}
