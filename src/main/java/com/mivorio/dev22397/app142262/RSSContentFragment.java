/*
 * Shows one feed item in an ExtendedWebView. newInstance packs the item into arguments; onCreate
 * unpacks them, fills in nulls, sanitizes the description with Jsoup and builds a complete styled
 * HTML page with a title and date header, the body, and an original-article button. onCreateView
 * then either loads the item's link directly, when in-app opening is on and the link is an http or
 * https URL, or renders that built page; the refresh item repeats the same choice. Only link mode
 * installs ContentWebViewClient, which drives the loading flag and refresh indicator and decides
 * where tapped URLs go. The web view is paused, resumed and destroyed along with the fragment.
 */
package com.mivorio.dev22397.app142262;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

public class RSSContentFragment extends Fragment
    implements View.OnClickListener
{
    private String title = "";
    private String link = "";
    private String htmlContent = "";
    private String formattedDate = "";

    private ExtendedWebView webView = null;
    MenuItem refreshMenuItem;
    int pageIndex = -1;
    private int unusedIndex = -1;

    private boolean openInApp = false;
    /**
     * Set while a page loads in link mode, so onCreateOptionsMenu can show the indicator for a
     * load that began before the menu existed.
     */
    private boolean loading = false;

    /**
     * These argument keys must match those read in onCreate; the body HTML travels under
     * "description".
     */
    public static RSSContentFragment newInstance(String title, String link,
                                                 String htmlContent,
                                                 String formattedDate,
                                                 boolean openLinkInApp) {
        RSSContentFragment fragment = new RSSContentFragment();

        // Supply the item's data as arguments.
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("link", link);
        args.putString("description", htmlContent);
        args.putString("FORMATTED_DATE", formattedDate);
        args.putBoolean("OPEN_LINK_IN_APP", openLinkInApp);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Wraps each iframe whose src contains either video host in a video-container div. The page
     * CSS gives that div a height of 56.25% of its width, which is 9/16, and stretches the iframe
     * to fill it. The document is serialized back whenever the selection is non-null, even when
     * nothing matched.
     */
    private static String wrapVideoEmbeds(String htmlSrc)
    {
        Document doc = Jsoup.parse(htmlSrc);
        if (doc == null)
            doc = Jsoup.parseBodyFragment(htmlSrc);
        if (doc != null) {
            Elements videoFrames = doc.select("iframe[src*=youtube.com], iframe[src*=player.vimeo.com]");
            if (videoFrames != null) {
                for (Element frame : videoFrames) {
                    frame.wrap("<div class=\"video-container\"></div>");
                }
                htmlSrc = doc.toString();
            }
        }

        return htmlSrc;
    }

    /**
     * Uses the relaxed whitelist plus iframes with size, border and fullscreen attributes, whose
     * src must be http or https.
     */
    private static String cleanDescription(String htmlSrc)
    {
        Whitelist whitelist = Whitelist.relaxed()
                .addTags("iframe")
                .addAttributes("iframe", "src", "width", "height", "frameborder", "allowfullscreen")
                .addProtocols("iframe", "src", "http", "https");
        return Jsoup.clean(htmlSrc, whitelist);
    }

    /**
     * Expands the refresh item's action view as a busy indicator. Before the menu exists
     * refreshMenuItem is null, and onCreateOptionsMenu applies the indicator later.
     */
    protected final void showRefreshing() {
        if (refreshMenuItem != null)
            MenuItemCompat.expandActionView(refreshMenuItem);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("title");
            if (title == null)
                title = "";
            link = args.getString("link");
            if (link == null)
                link = "";
            openInApp = args.getBoolean("OPEN_LINK_IN_APP", false);
            String description = args.getString("description");
            // A missing description renders as the literal text Unknown.
            if (description == null)
                description = "Unknown";
            formattedDate = args.getString("FORMATTED_DATE");
            if (formattedDate == null)
                formattedDate = "";

            // Give protocol-relative embed sources an explicit scheme
            description = description.replace("src=\"//www", "src=\"http://www");
            description = description.replace("src=\"//player.vimeo.com", "src=\"http://player.vimeo.com");
            // Protocol-relative sources are rewritten first because cleanDescription's http/https
            // rule on iframe src would otherwise drop them. Only the description is cleaned, since
            // Jsoup.clean keeps just body content and would lose the head and style sheet added
            // below.
            description = cleanDescription(description);

            // The header appears only with a non-empty title; title and date are HTML-encoded, and
            // the date span is present but empty when no date was given.
            final String titleSection;
            if ((title != null) && !title.equals("")) {
                titleSection = "<p><span><span style=\"font-weight:bold; font-size:20px;\">" + TextUtils.htmlEncode(title) + "</span><br><span style=\"color:#999; " +
                        "font-weight:bold; font-size:16px;\">" + TextUtils.htmlEncode(formattedDate) + "</span></span></p>";
            } else
                titleSection = "";

            String linkSection = new String("");
            // The original-article button is added only for http or https links, with the link
            // HTML-encoded for the href attribute.
            if ((link != null) && !link.equals("") && URLUtil.isNetworkUrl(link)) {
                linkSection = "<div id=\"content\"><div class=\"buttons\"><br>" +
                        "<a href=\"" + TextUtils.htmlEncode(link) + "\" class=\"regular\"><!-- class=\"regular\"-->" + getString(R.string.go_to_original_article) + "</a>" +
                        "</div></div>";
            }
            // Video wrapping runs on the finished page after cleaning, so the wrapper divs are not
            // subject to the whitelist. The viewport meta uses the device width, and images and
            // divs are capped at the view width.
            htmlContent = wrapVideoEmbeds("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\" /><style type=\"text/css\"> " +
                    "body {margin:20px;} " +
                    "img {max-width: 100%; width:auto; height: auto;} " +
                    "div {max-width: 100%; width:auto; height: auto;} " +
                    ".video-container { position: relative; padding-bottom: 56.25%; padding-top: 30px; height: 0;} " +
                    ".video-container iframe { position: absolute; top:0; left: 0; width: 100%; height: 100%;} " +
                    "#content{ width:230px; margin: auto auto} .buttons a, .buttons button {\t" +
                    "display:block;" +
                    "\tmargin:0 auto;" +
                    "\tbackground-color:#e5e5e5;" +
                    "\tfont-family:\"Lucida Grande\", Tahoma, Arial, Verdana, sans-serif;" +
                    "\tfont-size:17px;" +
                    "\tline-height:130%;" +
                    "\ttext-decoration:none;" +
                    "\tfont-weight:bold;" +
                    "\tcolor:#565656;" +
                    "\tcursor:pointer;" +
                    "\tpadding: 18px 15px 15px 13px; /* Links */ text-align: center;" +
                    "} .buttons a:active{" +
                    "\tbackground-color:#6299c5;" +
                    "\tborder:1px solid #6299c5;" +
                    "\tcolor:#fff;" +
                    "} " +
                    "button.regular, .buttons a.regular{ " +
                    "background-color:#e5e5e5;" +
                    "\tcolor:#336699;" +
                    "} " +
                    ".buttons a.regular:active{" +
                    "\tbackground-color:#6299c5;" +
                    "\tborder:1px solid #6299c5;" +
                    "\tcolor:#fff;" +
                    "} " +
                    "</style></head><body>" +
                    titleSection +
                    description + linkSection +
                    "</body></html>");
            // The fragment joins the options menu only when arguments were supplied.
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // refreshMenuItem is null when the activity inflated the menu without a refresh item.
        refreshMenuItem = menu.findItem(R.id.refresh);
        if (loading)
            showRefreshing();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rss_details_fragment, container, false);
        if (view != null) {
            webView = (ExtendedWebView) view.findViewById(R.id.rssContentWebView);

            if (webView != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);//Turn off accelerated canvas
                }
                WebSettings webSettings = webView.getSettings();

                if(webSettings != null) {
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setBuiltInZoomControls(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        webSettings.setDisplayZoomControls(false);
                    webSettings.setSupportZoom(true);
                }
                // Link mode needs openInApp, a non-empty link and an http or https URL;
                // onOptionsItemSelected repeats this test, so both must stay in step. Overview
                // mode and a wide viewport fit the remote page to the screen.
                if (openInApp && !link.equals("") && URLUtil.isNetworkUrl(link)) {
                    if(webSettings != null) {
                        webSettings.setLoadWithOverviewMode(true);
                        webSettings.setUseWideViewPort(true);
                    }

                    webView.setWebChromeClient(new WebChromeClient());

                    webView.setWebViewClient(new ContentWebViewClient());
                    webView.loadUrl(link);
                }
                else {
                    // The built page is shown at its own layout width and is not cached. With a
                    // null base URL, relative URLs in the content are not resolved against the
                    // feed's site.
                    if(webSettings != null) {
                        webSettings.setLoadWithOverviewMode(false);
                        webSettings.setUseWideViewPort(false);
                        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                    }

                    webView.setWebChromeClient(new WebChromeClient());
                    webView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
                }

                webView.setOnClickListener(this);
            }
        }

        return view;
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // Replacing the page before destroy stops its content. Clearing the field makes the
            // null checks in refresh, onPause and onResume skip the destroyed view.
            webView.loadUrl("about:blank");
            webView.destroy();
            webView = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
        // Reloads the same source onCreateView chose; the item is consumed even when the view is
        // gone.
        case R.id.refresh:
            if (webView != null) {
                if (openInApp && !link.equals("") && URLUtil.isNetworkUrl(link)) {
                    webView.loadUrl(link);
                }
                else {
                    webView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Forwarded so the web view pauses and resumes together with the fragment.
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (webView != null) {
            webView.onResume();
        }
    }

    final class ContentWebViewClient extends WebViewClient {
        @Override
        public final void onPageFinished(WebView view, String url)
        {
            // Collapsing the action view ends the busy indicator started in onPageStarted.
            loading = false;
            if (RSSContentFragment.this.refreshMenuItem != null)
                MenuItemCompat.collapseActionView(RSSContentFragment.this.refreshMenuItem);
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            loading = true;
            showRefreshing();
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("tel:")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse(url));
                    startActivity(intent);
                    return true;
                } catch (Exception e) {
                    view.loadUrl(url);
                    return true;
                }
            } else if (url.startsWith("mailto:") || url.startsWith("geo:")
                    || url.startsWith("market://")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    startActivity(intent);
                    return true;
                } catch (Exception e) {
                    view.loadUrl(url);
                    return true;
                }
            } else {
                // Any other URL counts as a tap when the view's hit test has a known type. A
                // tapped asset URL stays in the view, and other URLs go to IntentUtils.openUrl,
                // with the view as the fallback on failure. Example: tapping an https anchor gives
                // an anchor hit type and opens outside the app, while a navigation with an unknown
                // hit type loads in place.
                boolean isBrowsable = false;
                final WebView.HitTestResult hitResult = view.getHitTestResult();
                if (hitResult != null)
                    isBrowsable = (hitResult.getType() != WebView.HitTestResult.UNKNOWN_TYPE);   // Something was clicked

                if (isBrowsable) {
                    try {
                        if (URLUtil.isAssetUrl(url)) {
                            view.loadUrl(url);
                            return true;
                        } else {
                            try {
                                IntentUtils.openUrl(view.getContext(), url);
                                return true;
                            } catch (ActivityNotFoundException e) {
                                view.loadUrl(url);
                                return true;
                            }
                        }
                    } catch (Exception e) {
                        view.loadUrl(url);
                        return true;
                    }
                } else {
                    view.loadUrl(url);
                    return true;
                }
            }
        }
    }
}
