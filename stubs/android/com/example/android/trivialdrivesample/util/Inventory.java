// Stand-in for Inventory of Google's TrivialDrive sample (see IabHelper): the skus owned.
package com.example.android.trivialdrivesample.util;

import java.util.Set;

public class Inventory {

    private final Set<String> mOwnedSkus;

    Inventory(Set<String> ownedSkus) {
        mOwnedSkus = ownedSkus;
    }

    public boolean hasPurchase(String sku) {
        return mOwnedSkus.contains(sku);
    }
}
