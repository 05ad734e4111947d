package tw.com.ralvotra;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 網路書店: a link to an .mp3 is downloaded into the book folder, other links load here.
 */
public class MebookStoreWebViewActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mebook_store_web_view);

        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.toLowerCase().endsWith(".mp3")) {
                    AnReader.mDL.setPath(AnReader.mPref.getWorkingPath());
                    AnReader.mDL.setContext(MebookStoreWebViewActivity.this);
                    AnReader.mDL.getFile(url);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        webView.loadUrl(getString(R.string.about_mebook_url));
    }
}
