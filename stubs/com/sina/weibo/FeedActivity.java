// Stand-in for one of the outside activity classes that ActivityRouter lists (shipped by the
// realization SDK under other apps' package names): a plain activity that shows nothing.
package com.sina.weibo;

import android.app.Activity;

public class FeedActivity extends Activity {
}
