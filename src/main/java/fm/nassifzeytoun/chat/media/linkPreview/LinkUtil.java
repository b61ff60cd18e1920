/*
 * Builds a link preview by downloading a page's HTML with OkHttp on a new thread for each request.
 * Regular expressions then pull the title, description, site name and image out of the page's
 * tags. The preview or the exception is posted through a main-looper Handler, so the listener runs
 * on the UI thread. One lazily created instance shares a single OkHttpClient.
 */
package fm.nassifzeytoun.chat.media.linkPreview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches a page and reads its preview (Open Graph tags, else the title and description meta),
 * answering on the main thread.
 */
public class LinkUtil {

    private static LinkUtil instance;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static LinkUtil getInstance() {
        if (instance == null)
            instance = new LinkUtil();
        return instance;
    }

    public void getLinkPreview(Context context, final String url, final GetLinkPreviewListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response response = client.newCall(new Request.Builder().url(url).build()).execute();
                    // The whole body is read into memory before closing. Any network or parsing
                    // exception goes to the catch and reaches onFailed.
                    String html = response.body().string();
                    response.close();
                    final LinkPreview preview = new LinkPreview();
                    preview.link = url;
                    preview.title = first(meta(html, "og:title"), tag(html, "title"));
                    preview.description = first(meta(html, "og:description"), meta(html, "description"));
                    // Falls back to the host of the request OkHttp finally made, which after
                    // redirects is the host actually reached.
                    preview.siteName = first(meta(html, "og:site_name"), response.request().url().host());
                    // There is no fallback here, so imageLink stays null when the page has no
                    // og:image tag.
                    preview.imageLink = meta(html, "og:image");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(preview);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailed(e);
                        }
                    });
                }
            }
        }).start();
    }

    private static String first(String a, String b) {
        return a != null ? a : b;
    }

    private static String meta(String html, String name) {
        // Finds the first meta tag whose property or name attribute equals the key in either quote
        // style, e.g. <meta property="og:title" content="Hi">. Pattern.quote keeps characters such
        // as ':' literal.
        Matcher m = Pattern.compile("<meta[^>]+(?:property|name)=[\"']" + Pattern.quote(name) + "[\"'][^>]*>", Pattern.CASE_INSENSITIVE).matcher(html);
        if (!m.find())
            return null;
        // The backreference makes the closing quote match the opening one. The value is
        // HTML-unescaped, so &amp; becomes &.
        Matcher content = Pattern.compile("content=([\"'])(.*?)\\1", Pattern.CASE_INSENSITIVE).matcher(m.group());
        return content.find() ? Html.fromHtml(content.group(2)).toString() : null;
    }

    private static String tag(String html, String tag) {
        // Matches only an element with no nested tags, because [^<]* stops at the first '<'.
        Matcher m = Pattern.compile("<" + tag + "[^>]*>([^<]*)</" + tag + ">", Pattern.CASE_INSENSITIVE).matcher(html);
        return m.find() ? Html.fromHtml(m.group(1)).toString().trim() : null;
    }

    public static class LinkPreview {
        String title, description, link, siteName, imageLink;

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getLink() {
            return link;
        }

        public String getSiteName() {
            return siteName;
        }

        public String getImageLink() {
            return imageLink;
        }
    }
}
