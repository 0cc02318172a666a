// Stand-in for android.autil.v1.view.CustomAdapter (outside utility library, not served). The app
// only declares fields of this type and calls nothing on it.
package android.autil.v1.view;

public class CustomAdapter<T> {
}
