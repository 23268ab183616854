// Stand-in for Fabric (io.fabric.sdk.android): keeps the kits it is started with, sends nothing.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static final List<Kit> kits = new ArrayList<>();

    /**
     * Each call adds its kits again, unlike Fabric, which starts once and returns an instance.
     */
    public static void with(Context context, Kit... with) {
        kits.addAll(Arrays.asList(with));
    }

    public static List<Kit> getKits() {
        return kits;
    }
}
