// Stand-in for the in-app billing helper's inventory: the SKUs the account owns at query time.
package fr.lorvazo.arithmetis.iab;

import java.util.HashSet;
import java.util.Set;

public class Inventory {
    private final Set<String> skus;

    Inventory(Set<String> owned) {
        skus = new HashSet<>(owned);
    }

    public boolean hasPurchase(String sku) {
        return skus.contains(sku);
    }
}
