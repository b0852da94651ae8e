// Stand-in for the Play in-app billing helper family (Inventory) that SdkGoogleplay uses: the
// purchases the account owns and has not consumed, as an inventory query found them.
package com.netease.ntunisdk.util;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
    private final List<Purchase> purchases;

    Inventory(List<Purchase> purchases) {
        this.purchases = new ArrayList<Purchase>(purchases);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(purchases);
    }
}
