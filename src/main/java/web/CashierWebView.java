package web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** The store's web cashier page, used when no billing service can be bound. */
public class CashierWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public CashierWebView(Context context) {
        super(context);
        // The cashier is a script page that keeps its state in DOM storage, and its links stay in
        // this view.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient());
    }

    @Override
    public void loadUrl(String url) {
        Log.d("CashierWebView", "loadUrl " + url);
        super.loadUrl(url);
    }
}
