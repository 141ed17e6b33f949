/* Stand-in for the support library's AlertDialog: the framework AlertDialog and a builder. */
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class b extends AlertDialog {
    protected b(Context context) {
        super(context);
    }

    public void a(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(whichButton, text, listener);
    }

    public static class a_2 {
        private final Context context;

        public a_2(Context context) {
            this.context = context;
        }

        /**
         * Returns a bare dialog; this builder stores no settings.
         */
        public b b() {
            return new b(context);
        }
    }
}
