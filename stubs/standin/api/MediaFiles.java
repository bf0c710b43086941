// Stand-in for the app back end's media files: every audio file (sessions, singles, energizers,
// ambient sounds) is the placeholder tone /standin/media/tone.wav, every image the placeholder
// /standin/media/placeholder.png, and a course archive is built from the course's tracks in the
// catalogue, laid out as the app unpacks it: <course>/sessions, <course>/daily_guides and
// <course>/energizers, with the file names that the "keys" of the download answer list.
package standin.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class MediaFiles {

    static final String AUDIO_RESOURCE = "/standin/media/tone.wav";
    static final String IMAGE_RESOURCE = "/standin/media/placeholder.png";

    /** The folders of a course archive, in the order the keys list them. */
    static final String[] COURSE_FOLDERS = {"sessions", "daily_guides", "energizers"};

    private static byte[] sAudio;
    private static byte[] sImage;

    private MediaFiles() {
    }

    static boolean isAudio(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".mp3") || p.endsWith(".wav") || p.endsWith(".m4a") || p.endsWith(".aac") || p.endsWith(".ogg");
    }

    static boolean isImage(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".png") || p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".gif") || p.endsWith(".webp");
    }

    static boolean isPage(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".html") || p.endsWith(".htm");
    }

    static synchronized byte[] audio() throws IOException {
        if (sAudio == null) {
            sAudio = resource(AUDIO_RESOURCE);
        }
        return sAudio;
    }

    static synchronized byte[] image() throws IOException {
        if (sImage == null) {
            sImage = resource(IMAGE_RESOURCE);
        }
        return sImage;
    }

    /** A plain page for a web view: a solid block with the page's name. */
    static byte[] page(String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head>"
                + "<body style=\"margin:0\"><div style=\"background:#607d8b;color:#ffffff;padding:24px;"
                + "font-family:sans-serif\">" + name + "</div></body></html>";
        return html.getBytes("UTF-8");
    }

    private static byte[] resource(String name) throws IOException {
        InputStream in = MediaFiles.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("Missing class-path resource " + name);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * The file names of one folder's tracks, in track order: the last part of each track's URL,
     * or "<n>.mp3" when a URL has none or repeats an earlier name.
     */
    static List<String> fileNames(List<String> urls) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < urls.size(); i++) {
            String name = lastSegment(urls.get(i));
            if (name.length() == 0 || names.contains(name)) {
                name = (i + 1) + ".mp3";
            }
            names.add(name);
        }
        return names;
    }

    static String lastSegment(String url) {
        if (url == null) {
            return "";
        }
        String path;
        try {
            path = URI.create(url.trim()).getPath();
        } catch (IllegalArgumentException e) {
            path = url;
        }
        if (path == null) {
            return "";
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The keys index of a course: folder -> file names, for every folder. */
    static Map<String, Object> keys(Map<String, List<String>> urlsByFolder) {
        Map<String, Object> keys = new LinkedHashMap<>();
        for (String folder : COURSE_FOLDERS) {
            List<String> urls = urlsByFolder.get(folder);
            keys.put(folder, fileNames(urls == null ? new ArrayList<String>() : urls));
        }
        return keys;
    }

    /** The course archive: one top folder named after the course, one placeholder file per track. */
    static byte[] courseZip(String courseKey, Map<String, List<String>> urlsByFolder) throws IOException {
        byte[] audio = audio();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry(courseKey + "/"));
        zip.closeEntry();
        for (String folder : COURSE_FOLDERS) {
            List<String> urls = urlsByFolder.get(folder);
            if (urls == null || urls.isEmpty()) {
                continue;
            }
            zip.putNextEntry(new ZipEntry(courseKey + "/" + folder + "/"));
            zip.closeEntry();
            for (String name : fileNames(urls)) {
                zip.putNextEntry(new ZipEntry(courseKey + "/" + folder + "/" + name));
                zip.write(audio);
                zip.closeEntry();
            }
        }
        zip.close();
        return bytes.toByteArray();
    }
}
