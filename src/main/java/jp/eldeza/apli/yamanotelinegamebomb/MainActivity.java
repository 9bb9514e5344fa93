/*
 * Hosts the game: onCreate puts a full-screen MainView inside a vertical layout, and the lifecycle
 * callbacks drive the MainThread that the view hands back. onStart obtains the thread, onResume
 * and onPause let it adjust audio while the screen is kept on, and onStop asks the view to stop
 * it. Either options-menu item swaps the game content for a layout whose WebView loads a page.
 */
package jp.eldeza.apli.yamanotelinegamebomb;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

public class MainActivity extends Activity {

    private MainView view = null;
    private MainThread thread = null;
    private LinearLayout layout = null;
    private Window window = null;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ステータスバーを非表示に設定する
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // テーマを設定
        setTheme( android.R.style.Theme_Holo );

        // The view is built once per activity, but the thread field stays null until onStart, so
        // onResume depends on onStart having run first, as the activity lifecycle ensures.
        view = new MainView( this );
        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(view);
        setContentView(layout);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The returned thread is the one that onResume and onPause call into, so this assignment
        // must come before either of them dereferences it.
        thread = view.startThread();

    }

    @Override
    protected void onRestoreInstanceState( Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();
        thread.onResume();
        window = getWindow();
        // The window is kept in a field so that onPause clears the keep-screen-on flag on the same
        // window.
        window.addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Puts the music stream volume and the ringer mode back to the values read in the last
        // onResume and saves the game volume.
        thread.onPause();
        window.clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
    }

    @Override
    protected void onStop() {
        super.onStop();
        view.stopThread();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Item ids 1 and 2 are the cases matched in onOptionsItemSelected, so the two places must
        // stay in step.
        menu.add(0, 1, 0, "プライバシーポリシー");
        menu.add(0, 2, 0, "Example Home Page");
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch( item.getItemId() ) {
            case 1:
                // setContentView replaces the whole content, so the game view leaves the screen.
                // Only the second item turns on JavaScript for its WebView.
                setContentView(R.layout.main);
                WebView mWebView = findViewById(R.id.webview);
                mWebView.loadUrl("https://www.example-apps.example/android_appli/ex/privacy_policy.html");
                break;
            case 2:
                setContentView(R.layout.main);
                WebView webView = findViewById(R.id.webview);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.loadUrl("https://www.example-apps.example/home/");
                break;
            default:
                break;
        }
        // Every id, including unknown ones, is reported as handled.
        return true;
    }

}
