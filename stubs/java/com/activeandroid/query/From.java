/*
 * Stand-in for ActiveAndroid's From (not served): the body of a SELECT or DELETE on one model's
 * table. where/and/orderBy/limit may come in any order; "?" marks are bound to the arguments
 * (numbers and booleans as numbers, anything else as text). Rows come back as model objects.
 */
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class From {
    private final Class<? extends Model> mType;
    private final boolean mDelete;
    private String mWhere;
    private final List<Object> mArgs = new ArrayList<Object>();
    private String mOrderBy;
    private Integer mLimit;

    From(Class<? extends Model> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    public From where(String clause, Object... args) {
        mWhere = mWhere == null ? clause : "(" + mWhere + ") AND (" + clause + ")";
        Collections.addAll(mArgs, args);
        return this;
    }

    public From and(String clause, Object... args) {
        return where(clause, args);
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        mLimit = limit;
        return this;
    }

    public String toSql() {
        return toSql(mLimit);
    }

    private String toSql(Integer limit) {
        StringBuilder sql = new StringBuilder(mDelete ? "DELETE FROM " : "SELECT * FROM ");
        sql.append(TableInfo.of(mType).getQuotedName());
        if (mWhere != null) {
            sql.append(" WHERE ").append(mWhere);
        }
        if (!mDelete && mOrderBy != null) {
            sql.append(" ORDER BY ").append(mOrderBy);
        }
        if (!mDelete && limit != null) {
            sql.append(" LIMIT ").append(limit);
        }
        return sql.toString();
    }

    /** The rows of a SELECT; a DELETE removes its rows and gives an empty list. */
    public <T> List<T> execute() {
        TableInfo info = TableInfo.of(mType);
        if (mDelete) {
            info.execute(toSql(), mArgs.toArray());
            return new ArrayList<T>();
        }
        return info.query(toSql(), mArgs.toArray());
    }

    /** The first row of a SELECT, or null when there is none. */
    public <T> T executeSingle() {
        if (mDelete) {
            execute();
            return null;
        }
        List<T> rows = TableInfo.of(mType).query(toSql(1), mArgs.toArray());
        return rows.isEmpty() ? null : rows.get(0);
    }
}
