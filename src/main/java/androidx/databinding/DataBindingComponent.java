package androidx.databinding;

/**
 * The component the data-binding compiler would generate for this app. The app's binding adapters
 * are all static, so it declares no adapter getters.
 */
public interface DataBindingComponent {
}
