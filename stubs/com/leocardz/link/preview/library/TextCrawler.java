// Stand-in for the link preview library (com.leocardz.link.preview.library): fetches a page over HTTP on a worker
// thread and takes its title, description and images from the og: meta tags (else <title> and the description
// meta tag), then calls back on the main thread.
package com.leocardz.link.preview.library;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TextCrawler {

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();
    private static final Pattern META_TAG = Pattern.compile("<meta\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern LINK_TAG = Pattern.compile("<link\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern TITLE_TAG = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern ATTRIBUTE = Pattern.compile("([a-zA-Z:_-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");
    private static final Pattern NUMERIC_ENTITY = Pattern.compile("&#(x?)([0-9a-fA-F]+);");

    /**
     * Fetches url and reports what the page says about itself; at most imageQuantity images are kept.
     */
    public void makePreview(final LinkPreviewCallback callback, final String url, final int imageQuantity) {
        callback.onPre();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final SourceContent content = crawl(url, imageQuantity);
                // Here isNull means no title, description or image was found; the library instead
                // bases it on whether the fetch succeeded and returned any HTML.
                final boolean isNull = content.getTitle().isEmpty() && content.getDescription().isEmpty()
                        && content.getImages().isEmpty();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPos(content, isNull);
                    }
                });
            }
        }, "TextCrawler").start();
    }

    private static SourceContent crawl(String url, int imageQuantity) {
        SourceContent content = new SourceContent();
        content.setUrl(url);
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null && url != null) {
            httpUrl = HttpUrl.parse("http://" + url.trim());
        }
        if (httpUrl == null) {
            return content;
        }
        String html;
        HttpUrl finalUrl;
        try (Response response = CLIENT.newCall(new Request.Builder().url(httpUrl).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return content;
            }
            html = response.body().string();
            finalUrl = response.request().url();
        } catch (Exception e) {
            return content;
        }
        content.setFinalUrl(finalUrl.toString());
        content.setCannonicalUrl(finalUrl.host());

        Map<String, String> meta = new HashMap<>();
        Matcher metaMatcher = META_TAG.matcher(html);
        while (metaMatcher.find()) {
            Map<String, String> attributes = attributes(metaMatcher.group());
            String key = attributes.containsKey("property") ? attributes.get("property") : attributes.get("name");
            String value = attributes.get("content");
            if (key == null || value == null) {
                continue;
            }
            key = key.toLowerCase();
            if (key.equals("og:image") || key.equals("og:image:url")) {
                HttpUrl image = finalUrl.resolve(unescape(value).trim());
                // A negative imageQuantity keeps no images here, whereas the library's
                // TextCrawler.ALL (-1) asks for every image.
                if (image != null && content.getImages().size() < imageQuantity
                        && !content.getImages().contains(image.toString())) {
                    content.getImages().add(image.toString());
                }
            } else if (!meta.containsKey(key)) {
                meta.put(key, unescape(value).trim());
            }
        }
        String title = meta.get("og:title");
        if (title == null) {
            Matcher titleMatcher = TITLE_TAG.matcher(html);
            title = titleMatcher.find() ? unescape(titleMatcher.group(1)).replaceAll("\\s+", " ").trim() : "";
        }
        content.setTitle(title);
        String description = meta.containsKey("og:description") ? meta.get("og:description") : meta.get("description");
        content.setDescription(description == null ? "" : description);

        Matcher linkMatcher = LINK_TAG.matcher(html);
        while (linkMatcher.find()) {
            Map<String, String> attributes = attributes(linkMatcher.group());
            if ("canonical".equalsIgnoreCase(attributes.get("rel")) && attributes.get("href") != null) {
                HttpUrl canonical = finalUrl.resolve(unescape(attributes.get("href")).trim());
                if (canonical != null) {
                    content.setCannonicalUrl(canonical.toString());
                }
                break;
            }
        }
        return content;
    }

    private static Map<String, String> attributes(String tag) {
        Map<String, String> attributes = new HashMap<>();
        Matcher matcher = ATTRIBUTE.matcher(tag);
        while (matcher.find()) {
            String value = matcher.group(2) != null ? matcher.group(2)
                    : matcher.group(3) != null ? matcher.group(3) : matcher.group(4);
            attributes.put(matcher.group(1).toLowerCase(), value);
        }
        return attributes;
    }

    // HTML character references, as the page's text carries them.
    private static String unescape(String text) {
        Matcher matcher = NUMERIC_ENTITY.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String character;
            try {
                character = new String(Character.toChars(Integer.parseInt(matcher.group(2), matcher.group(1).isEmpty() ? 10 : 16)));
            } catch (IllegalArgumentException e) {
                continue;
            }
            matcher.appendReplacement(sb, Matcher.quoteReplacement(character));
        }
        matcher.appendTail(sb);
        return sb.toString().replace("&quot;", "\"").replace("&apos;", "'").replace("&lt;", "<")
                .replace("&gt;", ">").replace("&nbsp;", " ").replace("&amp;", "&");
    }
}
