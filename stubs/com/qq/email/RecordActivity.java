// Stand-in for one of the outside activity classes that ActivityRouter lists (shipped by the
// realization SDK under other apps' package names): a plain activity that shows nothing.
package com.qq.email;

import android.app.Activity;

public class RecordActivity extends Activity {
}
