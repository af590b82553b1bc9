/*
 * Runs a one-way audio broadcast: a protobuf signaling WebSocket asks for access, and once access
 * is granted a second WebSocket carries WebRTC negotiation for a peer connection that sends a
 * local audio track. Control moves with server messages: a userConnected feedback records the user
 * key, an accessGranted feedback for that key opens the conference socket, TURN credentials fill
 * the ICE server list, and a joined feedback builds the peer connection and starts an offer. The
 * offer is sent once, the answer sets the remote description, and ICE candidates flow both ways on
 * the conference socket. Callers go through initialize, init and requestAccess in that order, and
 * leaveCall tears everything down and resets the shared state.
 */
package com.garmefen.play.media.broadcast

import android.content.Context
import android.os.Handler
import android.util.Log
import com.google.protobuf.InvalidProtocolBufferException
import com.radiojar.conference.ConferenceProtobuf
import com.radiojar.stream.user.UsersProtobuf
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okio.ByteString
import okio.ByteString.Companion.toByteString
import org.webrtc.AudioSource
import org.webrtc.AudioTrack
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.SessionDescription

/**
 * The only instance is created by initialize in the companion, and connectionUIListener receives
 * connect, disconnect and call-ended events for that instance's whole life.
 */
class ZenoBroadcastManager private constructor(private val connectionUIListener: ConnectionUIListener) {

    private var mSocketAddress: String? = null
    private var baseUrl: String? = null
    private var conferenceId: String? = null
    private var wsSignaling: WebSocket? = null
    private var wsWebRTC: WebSocket? = null
    private var liveCallUIListener: LiveCallUIListener? = null
    /**
     * Guards the offer path so that create or set callbacks arriving after the first offer was
     * sent do nothing; cleared in disconnect.
     */
    private var didSendSDP: Boolean = false
    /**
     * Set when the answer arrives and decides whether an incoming remote candidate is applied at
     * once or buffered.
     */
    private var hasRemoteSdp: Boolean = false
    private var localPeer: PeerConnection? = null
    private var peerConnectionFactory: PeerConnectionFactory? = null
    private var audioSource: AudioSource? = null
    private var userKey: String? = null
    /**
     * Filled by onTurnCredentialsReceived and read only when onJoined creates the peer connection,
     * so credentials arriving after joined do not reach that connection; cleared only by
     * disconnect.
     */
    private val iceServers: MutableList<PeerConnection.IceServer> = ArrayList()
    /**
     * Holds remote candidates that arrived before the answer; onAnswer replays them.
     */
    private val localCandidates = ArrayList<IceCandidate>()
    /**
     * Holds remote candidates applied after the answer so that disconnect can remove them from the
     * peer.
     */
    private val iceCandidates = ArrayList<IceCandidate>()
    private val handler = Handler()

    fun init(context: Context, serverUrl: String?, conferenceId: String?) {
        baseUrl = serverUrl
        this.conferenceId = conferenceId
        // For a server URL S and conference id 7 this gives S/app/stream-7/users?guestKey=, which
        // is also reused by every reconnect.
        mSocketAddress = "$serverUrl/app/stream-$conferenceId/users?guestKey="
        // The signaling socket is started here, and requestAccess needs wsSignaling to have been
        // set by this call.
        startClientOkHttp(context)
    }

    private fun getCustomSdpObserver(): CustomSdpObserver = object : CustomSdpObserver() {
        override fun onCreateSuccess(sessionDescription: SessionDescription) {
            super.onCreateSuccess(sessionDescription)
            if (didSendSDP) {
                return
            }
            // Limits the audio bandwidth of the offer to 128 kbps
            val sdpConstraintDescription = SessionDescription(SessionDescription.Type.OFFER,
                sessionDescription.description.replace(
                    "a=mid:audio\r\n",
                    "a=mid:audio\r\nb=AS:128\r\n"
                ))
            // Only the exact a=mid:audio line followed by CRLF gets the b= line after it, so an
            // offer without that line is set unchanged; the modified text becomes the local
            // description that the next observer sends.
            localPeer!!.setLocalDescription(getSdpLocalDescriptionObserver(), sdpConstraintDescription)
        }
    }

    private fun getSdpLocalDescriptionObserver(): CustomSdpObserver = object : CustomSdpObserver() {
        override fun onSetSuccess() {
            super.onSetSuccess()
            if (didSendSDP) {
                return
            }
            // The SDP is wrapped as Offer inside Act inside WebRTC inside Member, the same
            // envelope that the ICE candidate path below uses.
            val offer = ConferenceProtobuf.WebRTC.Act.Offer.newBuilder()
                .setSdp(localPeer!!.localDescription.description)
                .build()
            val act = ConferenceProtobuf.WebRTC.Act.newBuilder()
                .setOffer(offer)
                .build()
            val webRTC = ConferenceProtobuf.WebRTC.newBuilder()
                .setAct(act)
                .build()
            val member = ConferenceProtobuf.Member.newBuilder()
                .setWebRTC(webRTC)
                .build()
            // wsWebRTC exists here because offers start only from onJoined, which handles a frame
            // received on that socket.
            wsWebRTC!!.send(member.toByteArray().toByteString())
            // The flag is set only after the send, so a set-success callback that returns early
            // leaves a later offer free to be sent.
            didSendSDP = true
        }
    }

    /**
     * Stores the listener that later receives onJoined and onCallEnded, then sends the name and
     * description as a RequestAccess act on the signaling socket.
     */
    fun requestAccess(liveCallUIListener: LiveCallUIListener, user: String, desc: String) {
        this.liveCallUIListener = liveCallUIListener
        val requestAccess = UsersProtobuf.Content.Act.RequestAccess.newBuilder()
            .setName(user)
            .setDescription(desc)
            .build()
        val act = UsersProtobuf.Content.Act.newBuilder()
            .setRequestAccess(requestAccess)
            .build()
        val content = UsersProtobuf.Content.newBuilder()
            .setAct(act)
            .build()
        val member = UsersProtobuf.Member.newBuilder()
            .setContent(content)
            .build()
        wsSignaling!!.send(member.toByteArray().toByteString())
    }

    private fun startClientOkHttp(context: Context) {
        // A new client is built for every connection attempt, including each retry.
        val client: OkHttpClient = OkHttpClient()
        val clientRequest = Request.Builder()
            .addHeader("Sec-WebSocket-Protocol", "Users")
            .url(mSocketAddress!!)
            .build()
        // Only binary frames are routed to receivedMessage; the Users subprotocol header selects
        // the signaling protocol.
        wsSignaling = client.newWebSocket(clientRequest, object : EchoWebSocketListener() {
            override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                super.onMessage(webSocket, bytes)
                receivedMessage(context, bytes)
            }
            override fun onOpen(webSocket: WebSocket, response: Response) {
                super.onOpen(webSocket, response)
                connectionUIListener.zenoLiveDidConnect()
            }

            // Every closing notice tells the UI and schedules a new startClientOkHttp five seconds
            // later on the handler, and the new socket replaces wsSignaling.
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                super.onClosing(webSocket, code, reason)
                connectionUIListener.zenoLiveDidDisconnect()
                // Reconnects the signaling socket after a delay
                handler.postDelayed( {
                    Log.d(TAG, "retry to connect");
                    startClientOkHttp(context)
                }, 5000 )
            }
        })
        // Shuts down the executor of this per-attempt client's dispatcher once the socket has been
        // requested.
        client.dispatcher.executorService.shutdown()
    }

    private fun receivedMessage(context: Context, bytes: ByteString?) {
        try {
            val member = UsersProtobuf.Member.parseFrom(bytes?.toByteArray())
            val feedback = member.content.feedback
            // A userConnected feedback is recorded only when it carries a user, and it overwrites
            // any earlier key.
            if(feedback.userConnected.hasUser()) {
                userKey = feedback.userConnected.user.key
            }
            // A grant is acted on only when it names the key stored above; grants for other users
            // are ignored.
            if(feedback.accessGranted.user.key == userKey) {
                feedback.accessGranted.token?.let { token ->
                    val baseUrl = baseUrl
                    // Local copies of the mutable fields let the null checks hold while the URL is
                    // built.
                    val conferenceId = conferenceId
                    if (baseUrl != null && conferenceId != null) {
                        // For base S, conference 7, user key k and token t this gives
                        // S/conference/rooms/7?user=k&token=t.
                        val urlString = "$baseUrl/conference/rooms/$conferenceId?user=$userKey&token=$token"
                        val clientOkHttp = OkHttpClient()
                        // This conference socket carries every WebRTC message, and its binary
                        // frames go to receivedMessageWebRTC.
                        wsWebRTC = clientOkHttp.newWebSocket(
                            Request.Builder().addHeader(
                                "Sec-WebSocket-Protocol", "conference")
                                .url(urlString)
                                .build(),
                            object: EchoWebSocketListener() {
                                override fun onMessage(webSocket: WebSocket, string: ByteString) {
                                    super.onMessage(webSocket, string)
                                    receivedMessageWebRTC(context, string)
                                }
                            }
                        )
                        clientOkHttp.dispatcher.executorService.shutdown()
                    }
                }
            }
        } catch (e: InvalidProtocolBufferException) {
            // A malformed frame is logged and dropped without changing any state.
            e.printStackTrace()
        }
    }

    private fun receivedMessageWebRTC(context: Context, bytes: ByteString?) {
        try {
            val member = ConferenceProtobuf.Member.parseFrom(bytes?.toByteArray())
            // Each frame is handled by only the first matching case in this order, so a frame
            // holding both credentials and an answer only adds ICE servers.
            if (member.webRTC.feedback.turnCredentialsReceived.hasCredentials()) {
                onTurnCredentialsReceived(member.webRTC.feedback.turnCredentialsReceived.credentials)
            } else if (member.user.feedback.joined.hasUser()) {
                onJoined(context, member.user.feedback.joined.user)
            } else if (member.webRTC.feedback.hasAnswer()) {
                onAnswer(member.webRTC.feedback.answer)
            } else if (member.webRTC.feedback.iceCandidateReceived.hasCandidate()) {
                onIceCandidateReceived(member.webRTC.feedback.iceCandidateReceived.candidate)
            }
        } catch (e: InvalidProtocolBufferException) {
            e.printStackTrace()
        }

    }

    private fun onTurnCredentialsReceived(credentials: ConferenceProtobuf.WebRTC.TurnCredentials) {
        // Each credentials message appends three entries that share the received username and
        // password.
        iceServers.add(PeerConnection.IceServer("stun:stun3.l.google.com:19302", credentials.username, credentials.password))
        iceServers.add(PeerConnection.IceServer("stun:stun.broadcast.example", credentials.username, credentials.password))
        iceServers.add(PeerConnection.IceServer("turn:turn.broadcast.example:3478", credentials.username, credentials.password))
    }

    /**
     * Builds the pipeline in order: factory, audio track, peer connection with the current
     * iceServers, local stream, then the offer; the joined user string replaces userKey.
     */
    private fun onJoined(context: Context, user: String) {
        userKey = user
        peerConnectionFactory = createPeerConnectionFactory(context)
        val audioTrack = createAudioTrack(peerConnectionFactory!!)
        val sdpConstraints = MediaConstraints()
        localPeer = createPeerConnection(this.peerConnectionFactory!!, sdpConstraints)
        val stream = peerConnectionFactory!!.createLocalMediaStream(LOCAL_MEDIA_STREAM_ID)

        stream.addTrack(audioTrack)
        localPeer!!.addStream(stream)
        // The offer result goes to getCustomSdpObserver, which edits and sets it, and that set's
        // success sends it.
        localPeer!!.createOffer(getCustomSdpObserver(), sdpConstraints)
        // The UI is told right after the offer is requested, not after it is sent.
        liveCallUIListener!!.onJoined()
    }

    private fun createAudioTrack(peerConnectionFactory: PeerConnectionFactory): AudioTrack {
        val mediaConstraints = MediaConstraints()
        val audioSource = peerConnectionFactory.createAudioSource(mediaConstraints)
        // Kept so that disconnect can dispose the source.
        this.audioSource = audioSource
        return peerConnectionFactory.createAudioTrack(AUDIO_TRACK_ID, audioSource)
    }

    private fun createPeerConnectionFactory(context: Context): PeerConnectionFactory {
        // The process-wide WebRTC initialization runs on every join, before the factory is built.
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(context)
            .createInitializationOptions())
        return PeerConnectionFactory.builder().createPeerConnectionFactory()
    }

    private fun createPeerConnection(
        peerConnectionFactory: PeerConnectionFactory,
        sdpConstraints: MediaConstraints
    ): PeerConnection {
        // The observer forwards each local ICE candidate to the server and reports a DISCONNECTED
        // ICE state as the end of the call.
        return peerConnectionFactory.createPeerConnection(iceServers, sdpConstraints, object : CustomPeerConnectionObserver() {

            override fun onIceCandidate(iceCandidate: IceCandidate) {
                super.onIceCandidate(iceCandidate)
                val candidate = ConferenceProtobuf.WebRTC.IceCandidate.newBuilder()
                    .setSdpMid(iceCandidate.sdpMid)
                    .setSdpMLineIndex(iceCandidate.sdpMLineIndex)
                    .setCandidate(iceCandidate.sdp)
                    .build()
                val sendIceCandidate = ConferenceProtobuf.WebRTC.Act.SendIceCandidate.newBuilder()
                    .setCandidate(candidate)
                    .build()
                val act = ConferenceProtobuf.WebRTC.Act.newBuilder()
                    .setSendIceCandidate(sendIceCandidate)
                    .build()
                val webRTC = ConferenceProtobuf.WebRTC.newBuilder()
                    .setAct(act)
                    .build()
                val member = ConferenceProtobuf.Member.newBuilder()
                    .setWebRTC(webRTC)
                    .build()
                // Local candidates are sent as soon as they are gathered, with no buffering on
                // this side.
                wsWebRTC!!.send(member.toByteArray().toByteString())
            }

            override fun onIceConnectionChange(iceConnectionState: PeerConnection.IceConnectionState) {
                super.onIceConnectionChange(iceConnectionState)
                // Only DISCONNECTED reaches the listener; other ICE states are passed to the base
                // observer alone.
                if(iceConnectionState == PeerConnection.IceConnectionState.DISCONNECTED) {
                    liveCallUIListener!!.onCallEnded()
                }
            }
        })!!
    }

    private fun onAnswer(answer: ConferenceProtobuf.WebRTC.Feedback.Answer) {
        val sdp = SessionDescription(SessionDescription.Type.ANSWER, answer.sdp)
        val sdpObserver = CustomSdpObserver()
        // Set before the remote description so that candidates arriving from now on are applied
        // directly.
        hasRemoteSdp = true
        localPeer!!.setRemoteDescription(sdpObserver, sdp)
         // Replays the candidates buffered before the answer; the list is cleared only in
         // disconnect.
         for (iceCandidate in localCandidates) {
            localPeer!!.addIceCandidate(iceCandidate)
        }
    }

    private fun onIceCandidateReceived(iceCandidate: ConferenceProtobuf.WebRTC.IceCandidate) {
        val candidate = org.webrtc.IceCandidate(
            iceCandidate.sdpMid,
            iceCandidate.sdpMLineIndex,
            iceCandidate.candidate
        )
        // A candidate that arrives before the answer is buffered in localCandidates and replayed
        // by onAnswer; one that arrives after is applied now and recorded in iceCandidates.
        if (hasRemoteSdp) {
            iceCandidates.add(candidate)
            localPeer!!.addIceCandidate(candidate)
        } else {
            localCandidates.add(candidate)
        }
    }

    /**
     * Releases media first (candidates, peer, audio source, factory, tracer), then both sockets,
     * then resets the flags and lists so a later join can negotiate from scratch.
     */
    private fun disconnect() {
        Log.d(TAG, "disconnect")
        // Media teardown runs only when both the peer and the factory exist, so leaving before
        // joined skips it.
        if (localPeer != null && peerConnectionFactory != null) {
            localPeer!!.removeIceCandidates(iceCandidates.toTypedArray())
            localPeer!!.dispose()
            localPeer = null
            audioSource?.dispose()
            audioSource = null
            peerConnectionFactory!!.dispose()
            peerConnectionFactory = null
            PeerConnectionFactory.stopInternalTracingCapture()
            PeerConnectionFactory.shutdownInternalTracer()
        }
        if(wsWebRTC != null) {
            wsWebRTC!!.cancel()
            wsWebRTC!!.close(1000, null)
            wsWebRTC = null
        }
        wsSignaling!!.cancel()
        wsSignaling!!.close(1000, null)
        wsSignaling = null

        // Clearing these flags lets the next join send a fresh offer and buffer candidates again.
        didSendSDP = false
        userKey = null
        hasRemoteSdp = false
        iceCandidates.clear()
        localCandidates.clear()
        iceServers.clear()
    }

    /**
     * Tears down first and only then notifies the connection listener that the call ended.
     */
    internal fun leaveCall() {
        disconnect()
        connectionUIListener.zenoLiveCallEnded()
    }

    companion object {

        private val TAG = ZenoBroadcastManager::class.java.name
        /**
         * Renames the property getter on the JVM so that it does not clash with the getInstance
         * function below.
         */
        @get:JvmName("instanceValue")
        var instance: ZenoBroadcastManager? = null
            private set
        fun getInstance() = instance

        private val AUDIO_TRACK_ID = "ANDROID_AUDIO"
        private val LOCAL_MEDIA_STREAM_ID = "ANDROID_STREAM"

        /**
         * Each call builds a new manager and replaces the stored instance.
         */
        fun initialize(connectionUIListener: ConnectionUIListener){
            instance = ZenoBroadcastManager(connectionUIListener)
        }
    }
}
