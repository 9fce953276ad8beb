// Stand-in for the container library's GDLangInterface (native string tables): see utils.LocalizedStrings.
package com.solmetro.gd.ndkproxy;

import com.solmetro.gd.utils.LocalizedStrings;

public final class GDLangInterface {
    public static String getLocalizedString(String key) {
        return LocalizedStrings.localize(key);
    }
}
