// Stand-in for the appcompat library's AppCompatActivity (obfuscated g() = getSupportActionBar),
// over the framework action bar.
package android.support.v7.app;

import android.support.v4.app.l;

public class AppCompatActivity extends l {

    public ActionBar getSupportActionBar() {
        android.app.ActionBar actionBar = getActionBar();
        return actionBar == null ? null : new ActionBar(actionBar);
    }
}
