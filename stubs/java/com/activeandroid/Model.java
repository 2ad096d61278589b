/*
 * Stand-in for ActiveAndroid's Model (not served): base of the stored classes. Each row has the
 * implicit key column "Id" (INTEGER PRIMARY KEY AUTOINCREMENT). Two models are equal when they are
 * of the same class and carry the same id; a model without an id is equal only to itself.
 */
package com.activeandroid;

public abstract class Model {
    Long mId;

    public Model() {
    }

    public final Long getId() {
        return mId;
    }

    /** Inserts the row, or replaces the row with this id when the model already has one. */
    public final Long save() {
        mId = TableInfo.of(getClass()).save(this);
        return mId;
    }

    public final void delete() {
        TableInfo info = TableInfo.of(getClass());
        if (mId != null) {
            info.execute("DELETE FROM " + info.getQuotedName() + " WHERE \"Id\" = ?", new Object[]{mId});
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass() || mId == null) {
            return false;
        }
        return mId.equals(((Model) obj).mId);
    }

    @Override
    public int hashCode() {
        return mId == null ? System.identityHashCode(this) : getClass().hashCode() * 31 + mId.hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + mId;
    }
}
