// Stand-in for androidx.activity.ComponentActivity (compiler name j_2): a plain Activity.
package androidx.activity;

import android.app.Activity;

public class j_2 extends Activity {
}
