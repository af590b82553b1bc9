/*
 * Stand-in for the live call-in backend that media/broadcast/ZenoBroadcastManager talks to, for
 * running and testing the app on this machine: the real backend cannot be had here. It speaks the
 * manager's two WebSocket protocols with the messages of src/main/proto, over WebSocket (RFC 6455,
 * see WebSocket) on 127.0.0.1:
 *
 *   {server}/app/stream-{conference}/users?guestKey=      subprotocol "Users" (UsersProtobuf)
 *     on connecting the caller is told its user key (userConnected); an access request (name and
 *     subject) is granted at once, as a studio operator would, with a token (accessGranted).
 *   {server}/conference/rooms/{conference}?user=&token=   subprotocol "conference" (ConferenceProtobuf)
 *     refused (403) unless the token was granted to that user for that conference; on joining the
 *     caller gets TURN credentials (time-limited, HMAC-signed) and then the join; its offer is
 *     answered with an SDP answer written from the offer's media sections, followed by one host
 *     candidate per section, and its candidates are taken. No media is received or sent.
 *
 *   java -cp <classes and protobuf-javalite> stubs.callin.CallInServer [port]   (18090 by default)
 *
 * Tests start it in-process with CallInServer.start(port), read events() and stop() it. A
 * station's zenoLiveServerUrl is baseUrl(), e.g. ws://127.0.0.1:18090.
 */
package stubs.callin;

import com.google.protobuf.InvalidProtocolBufferException;
import com.radiojar.conference.ConferenceProtobuf;
import com.radiojar.stream.user.UsersProtobuf;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class CallInServer {
    private static final Pattern USERS = Pattern.compile(".*/app/stream-([^/]+)/users");
    private static final Pattern ROOM = Pattern.compile(".*/conference/rooms/([^/]+)");
    private static final SecureRandom RANDOM = new SecureRandom();

    /** An access granted on the users socket, which the conference socket's token stands for. */
    private record Grant(String conference, String user) { }

    private final ServerSocket server;
    private final Set<WebSocket> open = ConcurrentHashMap.newKeySet();
    private final Map<String, Grant> grants = new ConcurrentHashMap<>();
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger guests = new AtomicInteger();
    private final byte[] turnSecret = random(32);

    private CallInServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "callin-accept");
        accept.setDaemon(true);
        accept.start();
    }

    /** Starts listening on 127.0.0.1 at the port (0 for a free one). */
    public static CallInServer start(int port) throws IOException {
        return new CallInServer(port);
    }

    public int port() { return server.getLocalPort(); }

    /** The address a station's zenoLiveServerUrl names. */
    public String baseUrl() { return "ws://127.0.0.1:" + port(); }

    /** What happened so far, one line each, in order. */
    public List<String> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /** Stops listening and closes every open connection (close code 1001). */
    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
            // closed already
        }
        for (WebSocket ws : open) {
            ws.shutdown(1001);
        }
    }

    public static void main(String[] args) throws IOException {
        CallInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18090);
        System.out.println("Call-in stand-in listening at " + s.baseUrl());
    }

    private void event(String line) {
        events.add(line);
        System.out.println("[callin] " + line);
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread t = new Thread(() -> serve(socket), "callin-" + socket.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // stopped
            }
        }
    }

    private void serve(Socket socket) {
        try (socket) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            WebSocket.Request request = WebSocket.readRequest(in);
            URI uri = URI.create(request.target);
            Map<String, String> query = query(uri.getRawQuery());
            Matcher users = USERS.matcher(uri.getPath());
            Matcher room = ROOM.matcher(uri.getPath());
            if (!WebSocket.isUpgrade(request)) {
                WebSocket.refuse(socket.getOutputStream(), 400, "Bad Request");
            } else if (users.matches()) {
                String guestKey = query.getOrDefault("guestKey", "");
                String user = guestKey.isEmpty() ? "guest-" + guests.incrementAndGet() : guestKey;
                talk(WebSocket.accept(socket, in, request), new UsersSession(users.group(1), user));
            } else if (room.matches()) {
                String user = query.getOrDefault("user", "");
                Grant grant = grants.get(query.getOrDefault("token", ""));
                if (grant == null || !grant.user.equals(user) || !grant.conference.equals(room.group(1))) {
                    event("conference refused room=" + room.group(1) + " user=" + user);
                    WebSocket.refuse(socket.getOutputStream(), 403, "Forbidden");
                } else {
                    talk(WebSocket.accept(socket, in, request), new ConferenceSession(grant));
                }
            } else {
                WebSocket.refuse(socket.getOutputStream(), 404, "Not Found");
            }
        } catch (IOException e) {
            // the connection dropped
        }
    }

    private interface Session {
        void opened(WebSocket ws) throws IOException;

        void received(WebSocket ws, byte[] data) throws IOException;

        void closed();
    }

    private void talk(WebSocket ws, Session session) throws IOException {
        open.add(ws);
        try {
            session.opened(ws);
            for (WebSocket.Message m = ws.read(); m != null; m = ws.read()) {
                if (m.opcode != WebSocket.BINARY) {
                    event("text message ignored");
                    continue;
                }
                try {
                    session.received(ws, m.data);
                } catch (InvalidProtocolBufferException e) {
                    event("unreadable message: " + e.getMessage());
                }
            }
        } finally {
            open.remove(ws);
            session.closed();
        }
    }

    private final class UsersSession implements Session {
        private final String conference;
        private final String user;

        UsersSession(String conference, String user) {
            this.conference = conference;
            this.user = user;
        }

        @Override
        public void opened(WebSocket ws) throws IOException {
            event("users connected stream=" + conference + " user=" + user);
            UsersProtobuf.User me = UsersProtobuf.User.newBuilder().setKey(user).build();
            send(ws, UsersProtobuf.Content.Feedback.newBuilder()
                    .setUserConnected(UsersProtobuf.Content.Feedback.UserConnected.newBuilder().setUser(me)));
        }

        @Override
        public void received(WebSocket ws, byte[] data) throws IOException {
            UsersProtobuf.Content.Act act = UsersProtobuf.Member.parseFrom(data).getContent().getAct();
            if (!act.hasRequestAccess()) {
                return;
            }
            event("access requested user=" + user + " name=" + act.getRequestAccess().getName()
                    + " subject=" + act.getRequestAccess().getDescription());
            String token = HexFormat.of().formatHex(random(16));
            grants.put(token, new Grant(conference, user));
            UsersProtobuf.User me = UsersProtobuf.User.newBuilder().setKey(user).build();
            send(ws, UsersProtobuf.Content.Feedback.newBuilder()
                    .setAccessGranted(UsersProtobuf.Content.Feedback.AccessGranted.newBuilder().setUser(me).setToken(token)));
            event("access granted user=" + user);
        }

        @Override
        public void closed() {
            event("users closed user=" + user);
        }

        private void send(WebSocket ws, UsersProtobuf.Content.Feedback.Builder feedback) throws IOException {
            ws.send(WebSocket.BINARY, UsersProtobuf.Member.newBuilder()
                    .setContent(UsersProtobuf.Content.newBuilder().setFeedback(feedback)).build().toByteArray());
        }
    }

    private final class ConferenceSession implements Session {
        private final Grant grant;
        private final String iceUfrag = HexFormat.of().formatHex(random(4));
        private final String icePwd = Base64.getEncoder().encodeToString(random(16));

        ConferenceSession(Grant grant) {
            this.grant = grant;
        }

        @Override
        public void opened(WebSocket ws) throws IOException {
            event("conference joined room=" + grant.conference + " user=" + grant.user);
            // TURN REST credentials: "<expiry>:<user>" signed with the server's secret, a day long.
            String username = (System.currentTimeMillis() / 1000 + 86400) + ":" + grant.user;
            send(ws, ConferenceProtobuf.WebRTC.Feedback.newBuilder().setTurnCredentialsReceived(
                    ConferenceProtobuf.WebRTC.Feedback.TurnCredentialsReceived.newBuilder().setCredentials(
                            ConferenceProtobuf.WebRTC.TurnCredentials.newBuilder()
                                    .setUsername(username).setPassword(sign(username)))));
            ws.send(WebSocket.BINARY, ConferenceProtobuf.Member.newBuilder().setUser(
                    ConferenceProtobuf.User.newBuilder().setFeedback(ConferenceProtobuf.User.Feedback.newBuilder()
                            .setJoined(ConferenceProtobuf.User.Feedback.Joined.newBuilder().setUser(grant.user))))
                    .build().toByteArray());
        }

        @Override
        public void received(WebSocket ws, byte[] data) throws IOException {
            ConferenceProtobuf.WebRTC.Act act = ConferenceProtobuf.Member.parseFrom(data).getWebRTC().getAct();
            if (act.hasOffer()) {
                event("offer user=" + grant.user + " sdp=" + act.getOffer().getSdp());
                List<String> mids = new ArrayList<>();
                String answer = answer(act.getOffer().getSdp(), mids);
                send(ws, ConferenceProtobuf.WebRTC.Feedback.newBuilder()
                        .setAnswer(ConferenceProtobuf.WebRTC.Feedback.Answer.newBuilder().setSdp(answer)));
                event("answer user=" + grant.user + " sdp=" + answer);
                for (int i = 0; i < mids.size(); i++) {
                    String candidate = "candidate:1 1 udp 2122260223 127.0.0.1 9 typ host ufrag " + iceUfrag;
                    send(ws, ConferenceProtobuf.WebRTC.Feedback.newBuilder().setIceCandidateReceived(
                            ConferenceProtobuf.WebRTC.Feedback.IceCandidateReceived.newBuilder().setCandidate(
                                    ConferenceProtobuf.WebRTC.IceCandidate.newBuilder()
                                            .setSdpMid(mids.get(i)).setSdpMLineIndex(i).setCandidate(candidate))));
                    event("candidate sent user=" + grant.user + " mid=" + mids.get(i) + " " + candidate);
                }
            } else if (act.hasSendIceCandidate()) {
                ConferenceProtobuf.WebRTC.IceCandidate c = act.getSendIceCandidate().getCandidate();
                event("candidate received user=" + grant.user + " mid=" + c.getSdpMid()
                        + " index=" + c.getSdpMLineIndex() + " " + c.getCandidate());
            }
        }

        @Override
        public void closed() {
            event("conference closed room=" + grant.conference + " user=" + grant.user);
        }

        private void send(WebSocket ws, ConferenceProtobuf.WebRTC.Feedback.Builder feedback) throws IOException {
            ws.send(WebSocket.BINARY, ConferenceProtobuf.Member.newBuilder()
                    .setWebRTC(ConferenceProtobuf.WebRTC.newBuilder().setFeedback(feedback)).build().toByteArray());
        }

        /**
         * An answer to each media section of the offer: its mid, its first format with that
         * format's rtpmap and fmtp, the opposite direction, rtcp-mux if offered, this side's ICE
         * credentials and the DTLS role "active". A section offered with port 0 stays rejected.
         */
        private String answer(String offer, List<String> mids) {
            StringBuilder out = new StringBuilder("v=0\r\no=- ").append(RANDOM.nextLong() & Long.MAX_VALUE)
                    .append(" 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
            String[] sections = ("\r\n" + offer.replace("\r\n", "\n").replace("\n", "\r\n")).split("\r\nm=");
            if (offer.contains("a=group:BUNDLE")) {
                out.append("a=group:BUNDLE");
            }
            StringBuilder media = new StringBuilder();
            for (int s = 1; s < sections.length; s++) {
                String[] lines = sections[s].split("\r\n");
                String[] m = lines[0].split(" ");
                String format = m.length > 3 ? m[3] : "0";
                String mid = String.valueOf(s - 1);
                String direction = "sendrecv";
                boolean rtcpMux = false;
                List<String> formatLines = new ArrayList<>();
                for (String line : lines) {
                    if (line.startsWith("a=mid:")) {
                        mid = line.substring(6);
                    } else if (line.equals("a=sendonly")) {
                        direction = "recvonly";
                    } else if (line.equals("a=recvonly")) {
                        direction = "sendonly";
                    } else if (line.equals("a=inactive")) {
                        direction = "inactive";
                    } else if (line.equals("a=rtcp-mux")) {
                        rtcpMux = true;
                    } else if (line.startsWith("a=rtpmap:" + format + " ") || line.startsWith("a=fmtp:" + format + " ")) {
                        formatLines.add(line);
                    }
                }
                mids.add(mid);
                if (offer.contains("a=group:BUNDLE")) {
                    out.append(' ').append(mid);
                }
                media.append("m=").append(m[0]).append(' ').append(m.length > 1 && "0".equals(m[1]) ? "0" : "9").append(' ')
                        .append(m.length > 2 ? m[2] : "UDP/TLS/RTP/SAVPF").append(' ').append(format)
                        .append("\r\nc=IN IP4 0.0.0.0\r\na=rtcp:9 IN IP4 0.0.0.0\r\na=ice-ufrag:").append(iceUfrag)
                        .append("\r\na=ice-pwd:").append(icePwd).append("\r\na=setup:active\r\na=mid:").append(mid)
                        .append("\r\na=").append(direction).append("\r\n");
                if (rtcpMux) {
                    media.append("a=rtcp-mux\r\n");
                }
                for (String line : formatLines) {
                    media.append(line).append("\r\n");
                }
            }
            if (offer.contains("a=group:BUNDLE")) {
                out.append("\r\n");
            }
            return out.append(media).toString();
        }
    }

    private String sign(String username) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(turnSecret, "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(username.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                query.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static byte[] random(int length) {
        byte[] bytes = new byte[length];
        RANDOM.nextBytes(bytes);
        return bytes;
    }
}
