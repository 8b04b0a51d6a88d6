// Stand-in for the in-app billing helper util.Inventory (Google Play billing can't be had here):
// the user's purchases, always none; only a test may add SKUs to ownedSkus to make the user paid.
package util;

import java.util.ArrayList;
import java.util.List;

public class Inventory {

    public static final List<String> ownedSkus = new ArrayList<String>();

    public boolean hasPurchase(String sku) {
        return ownedSkus.contains(sku);
    }
}
