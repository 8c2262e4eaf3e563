/*
 * Part of the stand-in for the app's backend (see LocalServer): the media files and web pages the
 * backend would host, made here in code: a short tone as WAV for every ring, a tiny MP4 container
 * for every video (no real frames; nothing here decodes it), a small solid PNG for every picture,
 * the files users uploaded, and plain pages in place of the operator / share web pages.
 */
package lrlsserver;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

final class Media {

    static byte[] file(String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/media/ring/")) return wav(name);
        if (path.startsWith("/media/video/")) return mp4();
        if (path.startsWith("/media/img/")) return png(name);
        if (path.startsWith("/media/upload/")) return Api.upload(name);
        if (path.equals("/media/app.apk")) return "stand-in APK of the update check".getBytes(StandardCharsets.UTF_8);
        return null;
    }

    static String type(String path) {
        if (path.startsWith("/media/ring/")) return "audio/wav";
        if (path.startsWith("/media/video/")) return "video/mp4";
        if (path.startsWith("/media/img/")) return "image/png";
        String t = URLConnection.guessContentTypeFromName(path);
        return t != null ? t : "application/octet-stream";
    }

    /** One second of a sine tone, 8 kHz 8-bit mono; the pitch follows the name. */
    private static byte[] wav(String name) {
        int rate = 8000, n = rate;
        double freq = 300 + Math.abs(name.hashCode() % 600);
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        for (int i = 0; i < n; i++) b.put((byte) (128 + 100 * Math.sin(2 * Math.PI * freq * i / rate)));
        return b.array();
    }

    /** An MP4 file type box followed by an empty media data box. */
    private static byte[] mp4() {
        ByteBuffer b = ByteBuffer.allocate(32);
        b.putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200)
                .put("isommp41".getBytes(StandardCharsets.US_ASCII));
        b.putInt(8).put("mdat".getBytes(StandardCharsets.US_ASCII));
        return b.array();
    }

    /** A 64x64 picture of one colour taken from the name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.9f)).getRGB();
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static String page(String path) {
        String text;
        switch (path) {
            case "/page/miguVideoRing.html":
                text = "Video ring setting: the operator's service is not part of this local stand-in; nothing is set or charged.";
                break;
            case "/page/pay.html":
                text = "Payment: the operator's billing is not part of this local stand-in; nothing is ordered or charged.";
                break;
            case "/page/activity.html":
                text = "Activity page (local stand-in).";
                break;
            case "/cmwebnew/fromCall.html":
                text = "Incoming-call show shared with you (local stand-in).";
                break;
            case "/cmwebnew/toCall.html":
                text = "Outgoing-call video shared with you (local stand-in).";
                break;
            default:
                return null;
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>lrls</title>"
                + "<script>function toLogin(){}</script></head><body><p>" + text + "</p></body></html>";
    }
}
