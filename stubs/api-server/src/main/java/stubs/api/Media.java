/*
 * Part of the stand-in for the app's REST API (see ApiServer): the audio and images its URLs point
 * at, made in code. Episodes are finite WAV files (16-bit mono PCM), or MP4 files of the same PCM,
 * that answer byte ranges, so seeking works; live streams are endless WAV streams sent at playing speed, with ICY StreamTitle
 * metadata when the client asks for it, or a live HLS stream of fragmented MP4 segments of the same
 * PCM. Images are plain PNG tiles in a colour taken from their name.
 */
package stubs.api;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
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

    /**
     * The head of an MP4 file (ftyp, moov, the mdat box header) holding one audio track of dataBytes
     * bytes of the same PCM as the WAV files ('sowt': 16-bit little-endian), in chunks one after the
     * other from right after this head. Such a file is an MP4 that media3 plays with no decoder.
     */
    static byte[] mp4Header(long dataBytes) {
        byte[] ftyp = ftyp();
        byte[] moov = mp4Moov(dataBytes / 2, 0);
        // the chunk offset (stco) is the length of everything before the samples; moov's size doesn't depend on it
        moov = mp4Moov(dataBytes / 2, ftyp.length + moov.length + 8);
        byte[] h = new byte[ftyp.length + moov.length + 8];
        System.arraycopy(ftyp, 0, h, 0, ftyp.length);
        System.arraycopy(moov, 0, h, ftyp.length, moov.length);
        for (int k = 0; k < 4; k++) h[ftyp.length + moov.length + k] = (byte) ((8 + dataBytes) >> (24 - 8 * k));
        put(h, h.length - 4, "mdat");
        return h;
    }

    /** Samples in a chunk of the MP4 files: a tenth of a second, so the player reads them in small steps. */
    private static final int CHUNK = RATE / 10;

    private static byte[] ftyp() {
        return new Box("ftyp").t("isom").i(0x200).t("isom").t("mp41").bytes();
    }

    private static byte[] mp4Moov(long samples, long chunkOffset) {
        long chunks = (samples + CHUNK - 1) / CHUNK;
        Box stco = new Box("stco").i(0, chunks);
        for (long c = 0; c < chunks; c++) stco.i(chunkOffset + c * CHUNK * 2);
        return moov(samples, null, new Box("stts").i(0, 1, samples, 1),
                new Box("stsc").i(0, 2, 1, CHUNK, 1, chunks, samples - (chunks - 1) * CHUNK, 1),
                new Box("stsz").i(0, 2, samples), stco);
    }

    /** A moov of one 'sowt' track with the given sample tables, and mvex if its samples come in fragments. */
    private static byte[] moov(long samples, Box mvex, Box... tables) {
        long ms = samples * 1000 / RATE;
        int[] unity = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};
        Box mvhd = new Box("mvhd").i(0, 0, 0, 1000, ms, 0x10000).s(0x100, 0).i(0, 0).i(unity).i(0, 0, 0, 0, 0, 0, 2);
        Box tkhd = new Box("tkhd").i(7, 0, 0, 1, 0, ms, 0, 0).s(0, 0, 0x100, 0).i(unity).i(0, 0);
        Box mdhd = new Box("mdhd").i(0, 0, 0, RATE, samples).s(0x55c4, 0);
        Box hdlr = new Box("hdlr").i(0, 0).t("soun").i(0, 0, 0).s(0);
        Box dinf = new Box("dinf").add(new Box("dref").i(0, 1).add(new Box("url ").i(1)));
        Box sowt = new Box("sowt").i(0).s(0, 1, 0, 0).i(0).s(1, 16, 0, 0).i(RATE << 16);
        Box stbl = new Box("stbl").add(new Box("stsd").i(0, 1).add(sowt));
        for (Box t : tables) stbl.add(t);
        Box minf = new Box("minf").add(new Box("smhd").i(0, 0)).add(dinf).add(stbl);
        Box moov = new Box("moov").add(mvhd).add(new Box("trak").add(tkhd).add(new Box("mdia").add(mdhd).add(hdlr).add(minf)));
        return (mvex == null ? moov : moov.add(mvex)).bytes();
    }

    /** Seconds in a segment of the live HLS stream, and segments in its playlist. */
    static final int SEGMENT_SECONDS = 2, SEGMENTS = 4;

    /**
     * The live HLS media playlist at wall-clock time nowMs: the last SEGMENTS whole segments, numbered by the clock
     * (segment n holds the tone from second n * SEGMENT_SECONDS on), after the init segment, with no end.
     */
    static String hlsPlaylist(long nowMs) {
        long first = nowMs / 1000 / SEGMENT_SECONDS - SEGMENTS;
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:7\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS
                + "\n#EXT-X-MEDIA-SEQUENCE:" + first + "\n#EXT-X-MAP:URI=\"init.mp4\"\n");
        for (long n = first; n < first + SEGMENTS; n++) m3u8.append("#EXTINF:" + SEGMENT_SECONDS + ".0,\n" + n + ".m4s\n");
        return m3u8.toString();
    }

    /** The init segment of the live HLS stream: ftyp, and a moov with no samples whose mvex says they come in chunks. */
    static byte[] hlsInit() {
        return concat(ftyp(), moov(0, new Box("mvex").add(new Box("trex").i(0, 1, 1, CHUNK, CHUNK * 2, 0)),
                new Box("stts").i(0, 0), new Box("stsc").i(0, 0), new Box("stsz").i(0, 0, 0), new Box("stco").i(0, 0)));
    }

    /** Segment n of the live HLS stream: a moof and an mdat with its seconds of the tone, in chunks. */
    static byte[] hlsSegment(long n, double baseHz) {
        long first = n * SEGMENT_SECONDS * RATE, samples = SEGMENT_SECONDS * RATE;
        Box mdat = new Box("mdat");
        for (long k = first; k < first + samples; k++) mdat.s(Short.reverseBytes(sample(k, baseHz))); // 'sowt': little-endian
        // the samples start right after the moof and the mdat's header; the moof's size doesn't depend on that offset
        return concat(moof(n, first, samples, moof(n, first, samples, 0).size() + 8).bytes(), mdat.bytes());
    }

    /** A moof of one track fragment of samples from sample first on, at offset from the moof's start (default-base-is-moof). */
    private static Box moof(long n, long first, long samples, long offset) {
        Box traf = new Box("traf").add(new Box("tfhd").i(0x20000, 1)).add(new Box("tfdt").i(1 << 24, first >> 32, first))
                .add(new Box("trun").i(1, samples / CHUNK, offset));
        return new Box("moof").add(new Box("mfhd").i(0, n)).add(traf);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] ab = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, ab, a.length, b.length);
        return ab;
    }

    /** An MP4 box: its type, then big-endian fields and child boxes, sized when written. */
    private static final class Box {
        private final ByteArrayOutputStream body = new ByteArrayOutputStream();
        private final String type;

        Box(String type) { this.type = type; }

        Box i(long... v) { for (long x : v) for (int k = 3; k >= 0; k--) body.write((int) (x >> (8 * k))); return this; }

        Box i(int[] v) { for (int x : v) i(x); return this; }

        Box s(int... v) { for (int x : v) { body.write(x >> 8); body.write(x); } return this; }

        Box t(String fourcc) { body.writeBytes(fourcc.getBytes(StandardCharsets.US_ASCII)); return this; }

        Box add(Box child) { body.writeBytes(child.bytes()); return this; }

        int size() { return 8 + body.size(); }

        byte[] bytes() {
            byte[] b = new byte[size()];
            for (int k = 0; k < 4; k++) b[k] = (byte) (b.length >> (24 - 8 * k));
            put(b, 4, type);
            System.arraycopy(body.toByteArray(), 0, b, 8, body.size());
            return b;
        }
    }

    /** Writes bytes [from, to] of a file made of header and then the PCM tone, computing them as it goes. */
    static void writeRange(OutputStream out, byte[] header, double baseHz, long from, long to)
            throws IOException {
        final int head = header.length;
        byte[] buf = new byte[8192];
        int used = 0;
        for (long off = from; off <= to; off++) {
            byte b;
            if (off < head) {
                b = header[(int) off];
            } else {
                short s = sample((off - head) / 2, baseHz);
                b = (byte) (((off - head) % 2 == 0) ? s : s >> 8);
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
