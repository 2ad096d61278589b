/* Stand-in for ActiveAndroid's Set (not served): the SET and WHERE parts of an UPDATE on one model's table. */
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Set {
    private final Class<? extends Model> mType;
    private final String mSet;
    private String mWhere;
    private final List<Object> mArgs = new ArrayList<Object>();
    private final List<Object> mWhereArgs = new ArrayList<Object>();

    Set(Class<? extends Model> type, String set, Object... args) {
        mType = type;
        mSet = set;
        Collections.addAll(mArgs, args);
    }

    public Set where(String clause, Object... args) {
        mWhere = mWhere == null ? clause : "(" + mWhere + ") AND (" + clause + ")";
        Collections.addAll(mWhereArgs, args);
        return this;
    }

    public String toSql() {
        String sql = "UPDATE " + TableInfo.of(mType).getQuotedName() + " SET " + mSet;
        return mWhere == null ? sql : sql + " WHERE " + mWhere;
    }

    public void execute() {
        List<Object> args = new ArrayList<Object>(mArgs);
        args.addAll(mWhereArgs);
        TableInfo.of(mType).execute(toSql(), args.toArray());
    }
}
