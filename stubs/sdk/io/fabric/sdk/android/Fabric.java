// Stand-in for Fabric (io.fabric.sdk.android, Fabric repository, not served; the service is retired): keeps the
// kits it is started with.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static final List<Kit> kits = new ArrayList<>();
    private static Fabric instance;

    public static synchronized Fabric with(Context context, Kit... started) {
        kits.addAll(Arrays.asList(started));
        if (instance == null) instance = new Fabric();
        return instance;
    }

    public static synchronized <T extends Kit> T getKit(Class<T> type) {
        for (Kit kit : kits) {
            if (type.isInstance(kit)) return type.cast(kit);
        }
        return null;
    }
}
