/*
 * Base for entities shown on documents; it turns the stored name, abbreviation and id into one
 * display label.
 */
package data;

import android.text.TextUtils;

import java.io.Serializable;

public abstract class DocumentEntity implements Serializable {
    public long uid;
    public boolean locked;
    public String id;
    public String name1;
    public String name2;
    public String abbreviation;

    /**
     * With forceAbbreviation and a non-empty abbreviation, AB and Shop give "[AB] Shop", or "[AB]"
     * when name1 is empty. Otherwise it returns name1, or the id in braces when name1 is empty.
     */
    public String getName(boolean forceAbbreviation) {
        boolean abbr = !TextUtils.isEmpty(abbreviation) & forceAbbreviation;

        if (!TextUtils.isEmpty(name1)) {
            return abbr ? String.format("[%s] %s", abbreviation, name1) : name1;
        } else {
            if (abbr) {
                return String.format("[%s]", abbreviation);
            } else {
                return String.format("{%s}", id);
            }
        }
    }

    @Override
    public String toString() {
        return getName(true);
    }
}
