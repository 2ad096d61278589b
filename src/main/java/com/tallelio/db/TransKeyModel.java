/*
 * ActiveAndroid row for the trans_key table storing one key string per user, with userid
 * defaulting to the current uid from AppContext.
 */
package com.tallelio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.tallelio.AppContext;

@Table(name = "trans_key")
public class TransKeyModel extends Model {
    @Column(name = "userid")
    public String userid = AppContext.getUid();

    @Column(name = "key")
    public String key;
}
