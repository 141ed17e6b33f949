/* Stand-in for the support library's obfuscated ActivityCompat twin. */
package android.support.v4.app;

import android.app.Activity;

public class a_2 {
    public static void a(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
