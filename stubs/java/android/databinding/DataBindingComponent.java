/*
 * Stand-in for the interface that the data-binding compiler generates in an app. This build
 * runs no data-binding compiler; the app has no binding adapters, so the generated interface
 * would be empty, as this one is.
 */
package android.databinding;

public interface DataBindingComponent {
}
