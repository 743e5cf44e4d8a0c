/*
 * Form data made of an employee list, a ProductList and the current user; FormChoicesCache keeps
 * one instance. Each field starts as an empty object, so getters return non-null values until a
 * setter replaces them, possibly with null.
 */
package nl.renrivan.ysis.android.entity;

import java.util.ArrayList;
import java.util.List;

public class FormChoices {
    /**
     * Setters store the caller's list itself, so later changes to that list show up here.
     */
    private List<Employee> employees = new ArrayList<>();
    private ProductList productList = new ProductList();
    private CurrentUser currentUser = new CurrentUser();

    public List<Employee> getEmployees() {
        return employees;
    }

    public void setEmployees(List<Employee> employees) {
        this.employees = employees;
    }

    public ProductList getProductList() {
        return productList;
    }

    public void setProductList(ProductList productList) {
        this.productList = productList;
    }

    public CurrentUser getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(CurrentUser currentUser) {
        this.currentUser = currentUser;
    }
}
