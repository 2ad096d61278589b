/* Stand-in for ActiveAndroid's Update (not served): `new Update(X.class).set("col = ?", v).where(..).execute()`. */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Update {
    private final Class<? extends Model> mType;

    public Update(Class<? extends Model> table) {
        mType = table;
    }

    public Set set(String set, Object... args) {
        return new Set(mType, set, args);
    }
}
