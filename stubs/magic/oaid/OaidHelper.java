// Stand-in for the device-id SDK (magic.oaid), which can't be had here: no device gives an
// advertising id (OAID) off a phone, so it answers "" as that SDK does when the id is not available.
package magic.oaid;

import android.content.Context;

public final class OaidHelper {
    private OaidHelper() {}

    public static String getOaid(Context context) {
        return "";
    }
}
