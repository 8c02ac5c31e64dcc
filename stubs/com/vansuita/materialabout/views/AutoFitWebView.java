// Stand-in for the about-page library's web view: renders Markdown with the served commonmark
// package and shows it with the given stylesheet.
package com.vansuita.materialabout.views;

import android.content.Context;
import android.webkit.WebView;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

public class AutoFitWebView extends WebView {
    public AutoFitWebView(Context context) {
        super(context);
    }

    public void loadMarkdown(String text, String cssUrl) {
        String body = HtmlRenderer.builder().build().render(Parser.builder().build().parse(text));
        String html = "<html><head><link rel=\"stylesheet\" type=\"text/css\" href=\"" + cssUrl + "\"/></head><body>"
                + body + "</body></html>";
        loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
    }
}
