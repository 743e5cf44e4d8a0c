/*
 * Fetches the registration form data in the background and hands its products, employees and
 * duration choices to the PatientRegisterZorgActiviteit screen.
 */
package nl.renrivan.ysis.android.task;

import java.util.List;

import nl.renrivan.android.R;
import nl.renrivan.ysis.android.activity.PatientRegisterZorgActiviteit;
import nl.renrivan.ysis.android.entity.FormChoices;
import nl.renrivan.ysis.android.entity.Product;
import nl.renrivan.ysis.android.entity.ProductList;
import nl.renrivan.ysis.android.util.LabelWithValue;
import nl.renrivan.ysis.android.util.TimeDurations;

public class FormChoicesTask extends RenrivanTask<FormChoices> {

    private final PatientRegisterZorgActiviteit activity;

    public FormChoicesTask(PatientRegisterZorgActiviteit activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public FormChoices getData() {
        return getTemplate().getFormChoices();
    }

    @Override
    public String getErrorText() {
        return activity.getString(R.string.error_formchoices);
    }

    @Override
    public void processView(FormChoices formChoices) {

        // On null nothing is filled in, because the base task has already shown the error toast.
        if (formChoices != null) {
            ProductList products = formChoices.getProductList();
            // The default product decides which duration choices are offered, so it is looked up
            // before any handler runs. findDefaultProduct has to return non-null here, or
            // getDurationType throws.
            Product product = products.findDefaultProduct();
            List<LabelWithValue> durations = new TimeDurations().getDurationsForDurationType(product.getDurationType());

            activity.handleProducts(products, product);
            activity.handleEmployees(formChoices.getEmployees(), formChoices.getCurrentUser());
            activity.handleDuration(durations);
        }
    }
}
