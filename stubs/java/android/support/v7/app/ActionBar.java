// Stand-in for the appcompat library's ActionBar (obfuscated members: a = setTitle, b = show,
// c = hide), over the framework's android.app.ActionBar.
package android.support.v7.app;

public class ActionBar {
    private final android.app.ActionBar actionBar;

    ActionBar(android.app.ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /** setTitle */
    public void a(CharSequence title) {
        actionBar.setTitle(title);
    }

    /** show */
    public void b() {
        actionBar.show();
    }

    /** hide */
    public void c() {
        actionBar.hide();
    }
}
