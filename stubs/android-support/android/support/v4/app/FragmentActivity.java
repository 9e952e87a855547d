/*
 * Stand-in for the Android support library's FragmentActivity. That library is served only as AARs,
 * and the real class would bring their chain onto the class path for two classes that the app never
 * uses. Glide 3's Glide.with(...) overloads name it, so the compiler needs it.
 */
package android.support.v4.app;

/**
 * Adds nothing to Activity, unlike the support library's FragmentActivity, which manages
 * fragments.
 */
public class FragmentActivity extends android.app.Activity {
}
