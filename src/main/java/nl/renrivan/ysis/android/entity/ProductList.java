/*
 * Holds the products offered in a form and the code of the one to preselect. findDefaultProduct
 * links the two by code.
 */
package nl.renrivan.ysis.android.entity;

import java.util.List;

public class ProductList {
    private List<Product> availableProducts;
    private String defaultProductCode;

    public List<Product> getAvailableProducts() {
        return availableProducts;
    }

    public void setAvailableProducts(List<Product> availableProducts) {
        this.availableProducts = availableProducts;
    }

    public String getDefaultProductCode() {
        return defaultProductCode;
    }

    public void setDefaultProductCode(String defaultProductCode) {
        this.defaultProductCode = defaultProductCode;
    }

    /**
     * Linear search that returns the first product whose code equals defaultProductCode. It
     * returns null when none matches, which includes the case where defaultProductCode is null,
     * since equals(null) is false.
     */
    public Product findDefaultProduct(){
        for (Product product: availableProducts) {
            if(product.getProductCode().equals(defaultProductCode))
                return product;
        }

        return null;
    }
}
