// Stand-in for the container library's IccMetaData: the ICC protocol version a container app declares in its
// service's meta-data ("ICC-Version"), or null when it declares none.
package com.solmetro.gt.icc;

import android.os.Bundle;

public final class IccMetaData {
    public static String getVersion(Bundle metaData) {
        if (metaData == null) {
            return null;
        }
        Object version = metaData.get("ICC-Version");
        return version == null ? null : String.valueOf(version);
    }
}
