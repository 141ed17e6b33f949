/* Stand-in for the support library receiver base that NetworkChangeReceiver extends: a plain BroadcastReceiver. */
package android.support.v4.content;

import android.content.BroadcastReceiver;

public abstract class e extends BroadcastReceiver {
}
