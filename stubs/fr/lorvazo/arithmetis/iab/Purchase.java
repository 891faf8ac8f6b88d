// Stand-in for the in-app billing helper's purchase record: the SKU that was bought.
package fr.lorvazo.arithmetis.iab;

public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
