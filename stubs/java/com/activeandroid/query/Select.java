/* Stand-in for ActiveAndroid's Select (not served): starts a SELECT * query, `new Select().from(X.class)`. */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
    public Select() {
    }

    public From from(Class<? extends Model> table) {
        return new From(table, false);
    }
}
