/*
 * Part of the stand-in for the app's REST API (see ApiServer): the audio and images its URLs point
 * at, made in code. Episodes are finite WAV files (16-bit mono PCM) that answer byte ranges, so
 * seeking works; live streams are endless WAV streams sent at playing speed, with ICY StreamTitle
 * metadata when the client asks for it. Images are plain PNG tiles in a colour taken from their
 * name.
 */
package stubs.api;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import javax.imageio.ImageIO;

final class Media {
    static final int RATE = 16000;
    static final int HEADER = 44;
    static final int META_INTERVAL = 16000;
    /** The notes of a pentatonic scale that the tone walks through, one every half second. */
    private static final double[] STEPS = {1.0, 9 / 8.0, 5 / 4.0, 3 / 2.0, 5 / 3.0, 2.0, 5 / 3.0, 3 / 2.0};

    static {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
    }

    private Media() { }

    /** The WAV header for dataBytes bytes of 16-bit mono PCM at RATE. */
    static byte[] wavHeader(long dataBytes) {
        byte[] h = new byte[HEADER];
        put(h, 0, "RIFF");
        le(h, 4, 36 + dataBytes, 4);
        put(h, 8, "WAVEfmt ");
        le(h, 16, 16, 4);
        le(h, 20, 1, 2);
        le(h, 22, 1, 2);
        le(h, 24, RATE, 4);
        le(h, 28, RATE * 2, 4);
        le(h, 32, 2, 2);
        le(h, 34, 16, 2);
        put(h, 36, "data");
        le(h, 40, dataBytes, 4);
        return h;
    }

    private static void put(byte[] b, int at, String s) {
        System.arraycopy(s.getBytes(StandardCharsets.US_ASCII), 0, b, at, s.length());
    }

    private static void le(byte[] b, int at, long v, int n) {
        for (int k = 0; k < n; k++) b[at + k] = (byte) (v >> (8 * k));
    }

    /** Sample n of a tone based on baseHz; each half-second note fades in and out to avoid clicks. */
    static short sample(long n, double baseHz) {
        long noteLen = RATE / 2;
        long note = n / noteLen;
        long inNote = n % noteLen;
        double hz = baseHz * STEPS[(int) (note % STEPS.length)];
        double fade = Math.min(1.0, Math.min(inNote, noteLen - inNote) / (RATE * 0.01));
        return (short) (Math.sin(2 * Math.PI * hz * inNote / RATE) * 9000 * fade);
    }

    /** Writes bytes [from, to] of a WAV file of the given PCM length, computing them as it goes. */
    static void writeWavRange(OutputStream out, long dataBytes, double baseHz, long from, long to)
            throws IOException {
        byte[] header = wavHeader(dataBytes);
        byte[] buf = new byte[8192];
        int used = 0;
        for (long off = from; off <= to; off++) {
            byte b;
            if (off < HEADER) {
                b = header[(int) off];
            } else {
                short s = sample((off - HEADER) / 2, baseHz);
                b = (byte) (((off - HEADER) % 2 == 0) ? s : s >> 8);
            }
            buf[used++] = b;
            if (used == buf.length) { out.write(buf); used = 0; }
        }
        out.write(buf, 0, used);
    }

    /**
     * Sends an endless WAV stream at playing speed until the client goes away. With metaInterval
     * above 0 an ICY metadata block follows every metaInterval audio bytes; it carries the title
     * of the moment when that changed, else it is empty. Titles change every titleSeconds.
     */
    static void writeLive(OutputStream out, double baseHz, List<String> titles, int titleSeconds,
                          int metaInterval) throws IOException, InterruptedException {
        long started = System.nanoTime();
        byte[] header = wavHeader(0x7FFFFFFFL - 36);
        long sent = 0;          // stream bytes, header included, metadata excluded
        long sinceMeta = 0;
        String lastTitle = null;
        byte[] chunk = new byte[RATE / 10 * 2];
        while (true) {
            int n = 0;
            for (; n < chunk.length; n++) {
                long off = sent + n;
                if (off < HEADER) {
                    chunk[n] = header[(int) off];
                } else {
                    short s = sample((off - HEADER) / 2, baseHz);
                    chunk[n] = (byte) (((off - HEADER) % 2 == 0) ? s : s >> 8);
                }
            }
            int pos = 0;
            while (pos < n) {
                int part = metaInterval > 0 ? (int) Math.min(n - pos, metaInterval - sinceMeta) : n - pos;
                out.write(chunk, pos, part);
                pos += part;
                sinceMeta += part;
                if (metaInterval > 0 && sinceMeta == metaInterval) {
                    long second = Math.max(0, sent + pos - HEADER) / (RATE * 2);
                    String title = titles.isEmpty() ? "" : titles.get((int) (second / titleSeconds % titles.size()));
                    out.write(icyBlock(title.equals(lastTitle) ? null : title));
                    lastTitle = title;
                    sinceMeta = 0;
                }
            }
            sent += n;
            out.flush();
            // keep two seconds ahead of real time, so the player has a buffer to start from
            long aheadMs = (sent - HEADER) * 1000 / (RATE * 2) - (System.nanoTime() - started) / 1_000_000;
            if (aheadMs > 2000) Thread.sleep(aheadMs - 2000);
        }
    }

    /** An ICY metadata block: a length byte in units of 16, then StreamTitle='...'; padded. */
    static byte[] icyBlock(String title) {
        if (title == null) return new byte[]{0};
        byte[] text = ("StreamTitle='" + title.replace("'", "’") + "';").getBytes(StandardCharsets.UTF_8);
        int units = Math.min(255, (text.length + 15) / 16);
        byte[] block = new byte[1 + units * 16];
        block[0] = (byte) units;
        System.arraycopy(text, 0, block, 1, Math.min(text.length, units * 16));
        return block;
    }

    /** A tone frequency between 220 and 440 Hz taken from a name, so each stream sounds its own. */
    static double toneFor(String name) {
        return 220 + Math.floorMod(name.hashCode(), 220);
    }

    /** A PNG tile: a background in the name's colour with a lighter disc, so it shows as a picture. */
    static byte[] png(String name, int w, int h) throws IOException {
        float hue = Math.floorMod(name.hashCode(), 360) / 360f;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor(hue, 0.55f, 0.45f));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.getHSBColor(hue, 0.35f, 0.85f));
        int d = Math.min(w, h) / 2;
        g.fillOval((w - d) / 2, (h - d) / 2, d, d);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
