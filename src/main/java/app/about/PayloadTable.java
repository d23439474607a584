/*
 * Builds a static map once, at class load, with a single entry under key 0. Its value comes from
 * two steps: ConsentController.decryptString with first argument 0 turns the int array into a
 * string, and a CipherHelper built with 3 then decrypts that string with a null first argument.
 */
package app.about;

import app.crypto.CipherHelper;
import consent.ConsentController;
import kotlin.collections.MapsKt;
import lang.Pair;

import java.util.HashMap;

public final class PayloadTable {
    public static final HashMap<Integer, String> table;

    static {
        ConsentController consentController = new ConsentController();
        int[] encrypted = {
                3130, 2863, 4474, 3026, 2472, 3070, 1940,
                5389, 2736, 5260, 4190, 3803, 3874, 2175, 4578,
                4457, 5277, 4950, 3317, 3670, 5088, 4574, 2979,
                4628, 2478, 5831, 1341, 2899, 3068, 2719, 3968,
                1383, 2866, 3495, 5014, 7109, 7062, 1971, 2297,
                6333, 2310, 4651, 1373, 2825, 3182, 1327, 2968,
                3393, 3724, 4055, 3988, 7721, 6780, 1107, 1787,
                3858, 2352, 5359, 941, 4416, 3239, 1999, 5918,
                2793, 3559, 3950, 3874, 8401, 4994, 2133, 2387,
                6388, 1680, 2999, 1341, 3121, 2897, 1327, 3968,
                2673, 3460, 4090, 6382, 4661, 8284, 1629, 3197, 558
        };
        String decrypted = consentController.decryptString(0, encrypted);
        // The stored value is the decryptString(0, ...) output passed through decrypt.
        String temp = new CipherHelper(3).decrypt(null, decrypted);
        Pair[] pairs = new Pair[]{new Pair(0, temp)};
        // mapCapacity sizes the HashMap so that the one pair fits without a rehash at the default
        // load factor.
        int size = MapsKt.mapCapacity(pairs.length);
        HashMap<Integer, String> map = new HashMap<Integer, String>(size);
        Pair pair = pairs[0];
        map.put((Integer) pair.getFirst(), (String) pair.getSecond());
        // table is assigned only after the map is filled. If either decrypt step throws, class
        // initialization fails, and later uses of PayloadTable throw NoClassDefFoundError.
        table = map;
    }
}
