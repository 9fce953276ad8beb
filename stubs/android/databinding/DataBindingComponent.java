// Stand-in for the data-binding runtime library (not served by any registry): the component that carries binding adapters;
// the app's layouts use none.
package android.databinding;

public interface DataBindingComponent {
}
