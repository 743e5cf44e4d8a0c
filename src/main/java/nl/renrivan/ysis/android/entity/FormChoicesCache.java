/*
 * Caches one FormChoices for the whole process in a static field. The first request runs a
 * FormChoicesTask that stores its result in processView before passing it on. Later requests run a
 * task whose getData returns the cached object. A null result leaves the cache empty, so the next
 * call fetches again. Nothing ever clears the cache.
 */
package nl.renrivan.ysis.android.entity;

import nl.renrivan.ysis.android.activity.PatientRegisterZorgActiviteit;
import nl.renrivan.ysis.android.task.FormChoicesTask;

public class FormChoicesCache {
    private static FormChoices formChoices;

    private FormChoicesCache(){
    }

    public static void getFormChoices(PatientRegisterZorgActiviteit fragment) {
        // The cache is checked when the task is created, so two calls made before the first result
        // arrives both fetch.
        FormChoicesTask formChoicesTask = formChoices == null ? new FormChoicesTask(fragment){
            @Override
            public void processView(FormChoices result){
                formChoices = result;
                super.processView(result);
            }
        } : new FormChoicesTask(fragment){
            @Override
            public FormChoices getData() {
                return formChoices;
            }
        };
        formChoicesTask.execute();
    }
}
