/*
 * Builds three lookup tables (code to id, id to name, name to code) from the "languages" array in
 * AppContext.commonData, or from the bundled Language.json asset when that array is absent. Name
 * and id lookups chain through these tables. The user-language getters query the current user's
 * UserModel row on every call and fall back to fixed defaults when no row exists. The translation
 * getters prefer a value saved in AppContext and save their fallback on first use, so it sticks
 * for later calls.
 */
package com.tallelio.util;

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

/**
 * Lookups between language codes, ids and names, and the current user's languages.
 */
public class LangHelper {

    private static LangHelper instance;

    /**
     * Created lazily on first call. AppContext.commonData must already be non-null then, because
     * the constructor's init reads from it.
     */
    public static LangHelper getInstance() {
        if (instance == null) {
            instance = new LangHelper();
        }
        return instance;
    }

    /**
     * Filled only by init. When two entries share a code, id or name, the later entry overwrites
     * the earlier one.
     */
    Map<String, String> codeIdMap;
    Map<String, String> idNameMap;
    Map<String, String> nameCodeMap;

    public LangHelper() {
        init();
    }

    /**
     * Each call replaces all three maps rather than merging, so calling it again reloads from the
     * current source.
     */
    public void init() {
        codeIdMap = new HashMap<String, String>();
        idNameMap = new HashMap<String, String>();
        nameCodeMap = new HashMap<String, String>();
        JSONArray array = AppContext.commonData.optJSONArray("languages");
        if (array == null) {
            String ret = getFromAssets("Language.json");
            try {
                array = new JSONArray(ret);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            String title = json.optString("name");
            String code = json.optString("abbreviate");
            String tid = json.optString("id");
            // optString returns an empty string for a missing key, so an entry without an
            // abbreviate field is stored under the key "".
            codeIdMap.put(code, tid);
            idNameMap.put(tid, title);
            nameCodeMap.put(title, code);
        }
    }

    /**
     * Converts the user's learn_language code through codeIdMap; the stored learn_language_id is
     * not consulted. The result is "1" when there is no user row or the code is not in the table.
     */
    public String getLanguageId() {
        String language_id = "1";
        UserModel model = new Select().from(UserModel.class).where("userid = ?", AppContext.getUid()).executeSingle();
        String str = "";
        if (model != null) {
            str = codeIdMap.get(model.learn_language);
        }
        if (!StringUtil.isEmpty(str)) {
            language_id = str;
        }
        return language_id;
    }

    public String getNameById(String tid) {
        return idNameMap.get(tid);
    }

    public String getNameByCode(String code) {
        // Chains two maps, code to id to name. An unknown code gives a null id, the second get
        // misses as well, and the method returns "" rather than null.
        String name = idNameMap.get(codeIdMap.get(code));
        return name == null ? "" : name;
    }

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
     * These are live views of the current map. After init runs again, previously returned views
     * still reflect the old map.
     */
    public Set<String> getAllId() {
        return idNameMap.keySet();
    }

    public Collection<String> getAllName() {
        return idNameMap.values();
    }

    public String getSourceLanguageCode() {
        UserModel model = new Select().from(UserModel.class).where("userid = ?", AppContext.getUid()).executeSingle();
        return model != null ? model.mother_language : "zh-CN";
    }

    public String getTargetLanguageId() {
        UserModel model = new Select().from(UserModel.class).where("userid = ?", AppContext.getUid()).executeSingle();
        return model != null ? model.learn_language_id : "";
    }

    public String getTargetLanguageCode() {
        UserModel model = new Select().from(UserModel.class).where("userid = ?", AppContext.getUid()).executeSingle();
        return model != null ? model.learn_language : "en";
    }

    public String getTransSourceLanguageCode() {
        UserModel model = new Select().from(UserModel.class).where("userid = ?", AppContext.getUid()).executeSingle();
        // A previously saved choice wins. Otherwise the mother language, or "zh-CN", is stored, so
        // later changes to the user row no longer affect the result.
        String sourceLan = AppContext.get("trans_source_language", "");
        if (TextUtils.isEmpty(sourceLan)) {
            if (model != null && !"".equals(model.mother_language)) {
                sourceLan = model.mother_language;
            } else {
                sourceLan = "zh-CN";
            }
            AppContext.set("trans_source_language", sourceLan);
        }
        return sourceLan;
    }

    public String getTransTargetLanguageCode() {
        UserModel model = new Select().from(UserModel.class).where("userid = ?", AppContext.getUid()).executeSingle();
        String targetLan = AppContext.get("trans_target_language", "");
        // Same scheme as the source code getter, using learn_language with "en" as the fallback.
        if ("".equals(targetLan)) {
            if (model != null && !"".equals(model.learn_language)) {
                targetLan = model.learn_language;
            } else {
                targetLan = "en";
            }
            AppContext.set("trans_target_language", targetLan);
        }
        return targetLan;
    }

    /**
     * 从assets目录中读取内容
     */
    public String getFromAssets(String fileName) {
        // Lines are joined without separators, which is harmless for JSON. On a read failure,
        // whatever was read so far, possibly "", is returned.
        StringBuffer sb = new StringBuffer();
        InputStreamReader inputReader = null;
        try {
            inputReader = new InputStreamReader(AppContext.resources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";

            while ((line = bufReader.readLine()) != null)
                sb.append(line);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sb.toString();
    }
}
