/*
 * Downloads stream recordings over HTTP with Fuel into a recordings directory under the app's
 * files dir, keeps each stream's last status in memory and publishes changes through Rx subjects.
 * startDownload builds a Fuel request whose callbacks run handleStart, then handleProgress and
 * handleFileDestination while bytes arrive, and finally handleResult or handleCancelOrError. Bytes
 * land in a flat <id>.tmp file and are copied to a station/channel/id path on success. Realm reads
 * and writes go through a dedicated HandlerThread and its own Realm instance, both created by
 * initialize, which must run before Realm-dependent cleanup or flag updates can happen.
 */
package com.garmefen.play.data.station

import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.requests.tryCancel
import com.github.kittinunf.result.Result
import com.garmefen.play.Common
import com.garmefen.play.Utils
import com.garmefen.play.data.RetrofitUtils
import com.garmefen.play.data.realm.RealmManager
import com.garmefen.play.data.realm.model.Stream
import com.garmefen.play.data.station.DownloadStatus.Status
import com.garmefen.play.media.StreamInfo
import com.garmefen.play.statistics.v2.V2Analytics
import com.garmefen.play.statistics.v2.V2DownloadErrorType
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.ReplaySubject
import io.reactivex.subjects.Subject
import io.realm.kotlin.Realm
import io.realm.kotlin.ext.query
import io.realm.kotlin.types.RealmList
import java.io.File

class DownloadManager private constructor() {
    /**
     * One subject per id, created on demand by downloadStatusObservable(id) and kept after
     * downloads end, so subscribers stay attached even across deleteAllStreams.
     */
    private val downloadStatusObservable = HashMap<String, Subject<DownloadStatus>>()
    /**
     * Last known status per id. A missing entry means initDownloadStatusForStream has not yet
     * derived it.
     */
    private val downloadStatus = HashMap<String, DownloadStatus>()
    /**
     * In-flight Fuel requests. An entry blocks a second startDownload for the same id until
     * handleResult or handleCancelOrError removes it.
     */
    private val downloadRequests = HashMap<String, Request>()
    /**
     * Time of the last emitted progress update. handleStart seeds it with 0 so the first progress
     * callback always passes the interval check.
     */
    private val inProgressTime = HashMap<String, Long>()
    /**
     * Start time per id, read once in handleResult to compute the duration sent to analytics.
     */
    private val downloadStartTime = HashMap<String, Long>()

    // Reactive stream of the ids of streams that have finished downloading. This gets updated when:
    // * When a new stream is downloaded
    // * When a stream is removed
    // Only the latest value is replayed (`ReplaySubject.createWithSize(1)`).
    val downloadedStreams: ReplaySubject<List<String>> = ReplaySubject.createWithSize(1)

    // Emits true when a download starts and false when a download ends.
    val pendingStreams: ReplaySubject<Boolean> = ReplaySubject.createWithSize(1)

    private val DOWNLOADS_DIR_NAME = "recordings"
    private val DOWNLOADS_DIR = "${DOWNLOADS_DIR_NAME}/"
    //time in ms to refresh progress
    private val MIN_UPDATE_INTERVAL = 100
    private val DOWNLOAD_FILE_REGEX = Regex(".+/${DOWNLOADS_DIR}(.+)/(.+)/(.+)$")
    /**
     * Lazy, so Common's filesDir is only read on first use.
     */
    private val downloadsDir: File by lazy { File(Common.getInstance().filesDir, DOWNLOADS_DIR) }
    var realmHandler: Handler? = null
    var realm: Realm? = null // we use a special Realm instance in the downloads management thread
    /**
     * The HandlerThread is created only once; later calls, such as the one from deleteAllStreams,
     * reuse it. realm is assigned asynchronously on that thread, so it stays null until the posted
     * runnable has run.
     */
    fun initialize() {
        if (realmHandler == null) {
            val thread = HandlerThread(TAG)
            thread.start()
            realmHandler = Handler(thread.looper).apply {
                post {
                    realm = RealmManager.getInstance().newRealmInstance()
                }
            }
        }

        // Recreates the directory, which is needed after deleteAllStreams removes it recursively.
        downloadsDir.mkdirs()

        // Initialize the subject to the latest downloaded items
        downloadedStreams.onNext(getDownloadedFiles())
        // Posted after the Realm-creating runnable on the same looper, so on the first call it
        // runs once realm has been assigned.
        deleteFilesWithNoStreamsAvailableAnymore()
    }

    /**
     * Every regular file under the downloads tree, temp files included, is looked up by its bare
     * file name as an alphaNumericId. Files with no matching Stream are deleted, and the
     * downloaded list is then republished.
     */
    private fun deleteFilesWithNoStreamsAvailableAnymore() {
        realmHandler?.post {
            getAllFiles(downloadsDir).forEach {
                // Per-file try, so one failing lookup or delete does not stop the loop over the
                // remaining files.
                try {
                    val stream = createStreamFromPath(it)
                    val streamInDB = realm?.query<Stream>("alphaNumericId == $0", stream)?.first()?.find()
                    if (streamInDB == null) {
                        Log.d(TAG, "stream doesn't exist anymore" + stream)
                        it.delete()
                        Log.d(TAG, "stream file $stream deleted ")

                    } else {
                        Log.d(TAG, "stream exists: " + streamInDB.name + ", " + stream)
                    }
                } catch (thr: Throwable) {
                    thr.printStackTrace()
                }
            }
            downloadedStreams.onNext(getDownloadedFiles())
        }
    }

    private fun getOnlyExistingStreams(streams: List<String>): List<String> {
        var existingStreams = mutableListOf<String>()
        streams.filterNotNull().forEach {
            val streamInDb = realm?.query<Stream>("alphaNumericId == $0", it)?.first()?.find()
            if (streamInDb != null) {
                existingStreams.add(it)
            }
        }
        return existingStreams.toList()
    }

    /**
     * Makes sure a status entry exists before returning the subject. Because the subject is a
     * PublishSubject, subscribers get only later emissions; read the current value with
     * getStreamDownloadStatusProgress.
     */
    @Synchronized
    fun downloadStatusObservable(stream: Stream): Subject<DownloadStatus> {
        initDownloadStatusForStream(stream)
        return downloadStatusObservable(stream.notNullAlphaNumericId)
    }

    /**
     * Runs only when no entry exists, so a cached status is never re-derived here. Priority is: a
     * file on disk, then an active download, then the wifi-wait flag, and otherwise
     * NOT_DOWNLOADED, always with progress 0.
     */
    private fun initDownloadStatusForStream(stream: Stream) {
        val streamId = stream.notNullAlphaNumericId
        if (downloadStatus[streamId] == null) {
            if (isStreamDownloaded(stream)) {
                setDownloadStatus(streamId, DownloadStatus(Status.DOWNLOADED, 0))
            } else if (isStreamDownloading(stream)) {
                setDownloadStatus(streamId, DownloadStatus(Status.DOWNLOADING, 0))
            } else if (stream.waitingWifiToBeDownloaded) {
                setDownloadStatus(streamId, DownloadStatus(Status.TO_BE_DOWNLOADED, 0))
            } else {
                setDownloadStatus(streamId, DownloadStatus(Status.NOT_DOWNLOADED, 0))
            }
        }
    }

    /**
     * Matches the file name exactly against the id, ignoring station and channel directories.
     */
    fun isStreamDownloaded(stream: Stream): Boolean {
        val streamId = stream.notNullAlphaNumericId
        downloadsDir.mkdirs()
        // Walks the whole recordings tree on every call and compares each file's last path segment
        // with the id.
        return getAllFiles(downloadsDir)
            .filter { createStreamFromPath(it) == streamId && !isTemporaryFile(it) }.size > 0
    }

    private fun isTemporaryFile(file: File): Boolean {
        return file.absolutePath.endsWith(".tmp")
    }

    /**
     * Costs one full directory walk per stream in the list.
     */
    fun getDownloadedStreams(streams: RealmList<Stream>): List<Stream> {
        return streams.filter { stream -> isStreamDownloaded(stream) }
    }

    /**
     * Ids pass through alphaNumericString, as when writing. Falls back to the flat
     * recordings/<id> path, and returns null when neither file exists.
     */
    fun streamDownloadPath(stream: StreamInfo): String? {
        var streamUriPath = downloadsDir.toString()
        stream.stationID?.let {
            streamUriPath += "/${Utils.alphaNumericString(it)}"
        }
        stream.channelId?.let {
            streamUriPath += "/${Utils.alphaNumericString(it)}"
        }
        // Example: stationID "s", no channelId, id "x" gives recordings/s/x. If that file is
        // missing it tries recordings/x, and if that is missing too it returns null.
        streamUriPath += "/${Utils.alphaNumericString(stream.id)}"
        if (!File(streamUriPath).exists()) {
            streamUriPath = "$downloadsDir/${Utils.alphaNumericString(stream.id)}"
        }
        return File(streamUriPath).let{
            if (it.exists()) {
                it.absolutePath
            } else {
                null
            }
        }
    }

    fun isStreamDownloading(stream: Stream): Boolean {
        // Reflects only the in-memory map, not the files on disk.
        return (downloadStatus[stream.notNullAlphaNumericId]?.status == Status.DOWNLOADING)
    }

    fun getStreamDownloadStatus(stream: Stream): Status {
        // Throws NullPointerException when no entry exists yet, so call
        // downloadStatusObservable(stream) first to initialize one.
        return (downloadStatus[stream.notNullAlphaNumericId]?.status)!!
    }

    fun getStreamDownloadStatusProgress(stream: Stream?): DownloadStatus {
        // Any failure, including a null stream or a missing entry, yields NOT_DOWNLOADED with
        // progress 0.
        return try {
            downloadStatus[stream!!.notNullAlphaNumericId]!!
        } catch (t: Throwable) {
            DownloadStatus(Status.NOT_DOWNLOADED, 0)
        }
    }

    @Synchronized
    fun startDownload(stream: Stream) {
        try {
            val streamId = stream.notNullAlphaNumericId
            Log.d(TAG, "startDownload for stream:" + stream.name)
            // An existing request, or a DOWNLOADED or DOWNLOADING status, makes this a no-op.
            // NOT_DOWNLOADED and TO_BE_DOWNLOADED both proceed.
            if (downloadRequests.containsKey(streamId)) {
                return
            }
            if (downloadStatus.containsKey(streamId)) {
                if ((downloadStatus[streamId]?.status == Status.DOWNLOADED) ||
                    (downloadStatus[streamId]?.status == Status.DOWNLOADING)) {
                    Log.w(TAG, "Stream:" + stream.id + " is downloaded or in progress")
                    return
                }
            }
            // download runs handleStart before returning, so the status is already DOWNLOADING
            // when the request is stored.
            downloadRequests[streamId] = download(stream)
            Log.d(TAG, "downloaded started for stream:" + stream.name)
        } catch (th: Throwable) {
            // Failures such as a null stream id inside download are logged and swallowed.
            Log.e(TAG, "Could not start downloading stream:" + stream.id, th)
        }
    }

    @Synchronized
    fun stopDownload(stream: Stream) {
        try {
            Log.d(TAG, "stopDownload " + stream.id)
            val currentDownloadStatus = downloadStatus[stream.notNullAlphaNumericId]?.status
            // Only a DOWNLOADING status leads to a cancel attempt; every other status just logs
            // and returns.
            if (currentDownloadStatus != Status.DOWNLOADING) {
                Log.w(TAG, "Stream:" + stream.id + " is not downloading or does not exists in map")
                return
            }
            // Only asks Fuel to cancel. Status reset, map cleanup and temp-file removal are left
            // to the interrupt callback registered in download.
            downloadRequests[stream.notNullAlphaNumericId]?.tryCancel(true)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to stop download for stream:" + stream.id, e)
        }
    }

    @Synchronized
    fun deleteStreamFile(stream: Stream) {

        Log.d(TAG, "deleteStreamFile ${stream.name}")

        // The status is set first, so the init inside downloadStatusObservable(stream) below finds
        // an entry and does not re-derive it.
        val downloadStatus = DownloadStatus(Status.NOT_DOWNLOADED, 0)

        setDownloadStatus(stream.notNullAlphaNumericId, downloadStatus)
        // Uses the station/channel/id path from the Stream overload, with no fallback to the flat
        // recordings/<id> path.
        val streamId = streamDownloadPath(stream)
        Utils.deleteFile(streamId)
        downloadStatusObservable(stream).onNext(downloadStatus)

        downloadedStreams.onNext(getDownloadedFiles())
    }

    @Synchronized
    fun deleteAllStreams() {
        // Iterates over a copy, so entries removed by cancellation callbacks do not disturb the
        // loop.
        downloadRequests.values.toList().forEach {
            it.tryCancel(true)
        }
        downloadRequests.clear()
        downloadStatus.clear()
        // Subjects are kept rather than cleared, so existing subscribers see NOT_DOWNLOADED.
        downloadStatusObservable.values.forEach { it.onNext(DownloadStatus(Status.NOT_DOWNLOADED, 0)) }
        downloadsDir.deleteRecursively()
        // Recreates the directory and republishes the now-empty downloaded list.
        initialize()
    }

    /**
     * Called from download while startDownload holds the lock. The raw id passes through
     * alphaNumericString to form the map key.
     */
    private fun handleStart(streamId: String, streamUrl: String) {
        val id = Utils.alphaNumericString(streamId)
        val downloadStatus = DownloadStatus(Status.DOWNLOADING, 0)
        setDownloadStatus(id, downloadStatus)
        downloadStatusObservable(id).onNext(downloadStatus)
        inProgressTime[id] = 0L
        downloadStartTime[id] = System.currentTimeMillis()

        // Emits true once per started download; each end path emits false.
        pendingStreams.onNext(true)
    }

    @Synchronized
    private fun handleProgress(streamId: String, streamUrl: String, readBytes: Long,
                               totalBytes: Long) {
        val id = Utils.alphaNumericString(streamId)
        (inProgressTime[id])?.let { lastTime ->
            val now = System.currentTimeMillis()
            if (totalBytes > 0 && (now - lastTime) > MIN_UPDATE_INTERVAL) {
                val newValue = (readBytes * 100 / totalBytes).toInt()
                val downloadStatus = DownloadStatus(Status.DOWNLOADING, newValue)
                setDownloadStatus(id, downloadStatus)
                downloadStatusObservable(id).onNext(downloadStatus)
                inProgressTime[id] = now
            }
        }
    }

    @Synchronized
    private fun handleFileDestination(streamId: String, streamUrl: String): File {
        return tempFile(streamId)
    }

    @Synchronized
    private fun handleCancelOrError(streamId: String, streamUrl: String, errorType: V2DownloadErrorType, errorMessage: String) {
        val id = Utils.alphaNumericString(streamId)
        
        // Progress is captured before the reset so analytics receives how far the download got. It
        // is null when no entry existed.
        val progress = downloadStatus[id]?.progress
        val downloadStatus = DownloadStatus(Status.NOT_DOWNLOADED, 0)
        setDownloadStatus(id, downloadStatus)
        downloadStatusObservable(id).onNext(downloadStatus)
        downloadRequests.remove(id)
        inProgressTime.remove(id)
        downloadStartTime.remove(id)
        val tempFile = tempFile(streamId)
        tempFile.delete()
        pendingStreams.onNext(false)

        // Track failure or cancellation with v2
        V2Analytics.logDownloadFailed(
            streamId,
            errorType,
            errorMessage,
            progress
        )

        // When connected, clear the stream's waiting-for-wifi flag
        try {
            // The wifi-wait flag is cleared only while connected, on the Realm thread, matching
            // the Stream by its raw id.
            if (RetrofitUtils.getInstance().isConnected()) {
                realmHandler?.post {
                    try {
                        realm?.writeBlocking {
                            val _stream = query<Stream>("id == $0", streamId).first().find()
                            _stream?.waitingWifiToBeDownloaded = false
                            Log.v(TAG, "stream disabled waitingWifiToBeDownloaded")
                        }
                    } catch (thr: Throwable) {
                        thr.printStackTrace()
                    }
                }
            }
        } catch (thr: Throwable) {
            thr.printStackTrace()
        }
    }

    @Synchronized
    private fun handleResult(streamId: String, streamUrl: String, streamLocalFile: String,
                             waitingWifiToBeDownloaded: Boolean) {
        val id = Utils.alphaNumericString(streamId)
        val tempFile = tempFile(streamId)
        Log.d(TAG, "Downloading for stream:$streamId in temp: ${tempFile.absolutePath} has length: ${tempFile.length()}")
        // An empty temp file counts as a failed download and goes through the error path.
        if (tempFile.length() == 0L) {
            // An empty temp file is treated as a failed download
            handleCancelOrError(
                streamId,
                streamUrl,
                V2DownloadErrorType.UNKNOWN,
                "download_failed_empty"
            )
        } else {
            val streamFile = File(streamLocalFile)
            // Kotlin's copyTo creates missing parent directories and overwrites an existing file
            // because of the true flag.
            val fileCopy= tempFile.copyTo(streamFile, true)

            val location = streamFile.absolutePath
            val downloadedFileSizeInBytes = streamFile.length()

            Log.d(TAG, "Downloading has finished with status: ${fileCopy.toString()} for stream:$streamId in $location with size:$downloadedFileSizeInBytes")
            val downloadStatus = DownloadStatus(Status.DOWNLOADED, 0)
            setDownloadStatus(id, downloadStatus)
            downloadStatusObservable(id).onNext(downloadStatus)
            downloadedStreams.onNext(getDownloadedFiles())
            pendingStreams.onNext(false)
            downloadRequests.remove(id)
            inProgressTime.remove(id)
            val startTime = downloadStartTime.remove(id) ?: 0L
            // Example: a start 65,400 ms earlier gives 65 seconds. A missing start time gives 0.
            val durationSeconds = if (startTime > 0L) {
                ((System.currentTimeMillis() - startTime) / 1000).toInt().coerceAtLeast(0)
            } else 0
            // Example: 5,242,880 bytes gives 5.0.
            val fileSizeInMB = streamFile.length() / (1024f * 1024f)
            V2Analytics.logDownloadCompleted(streamId, fileSizeInMB, durationSeconds)
            tempFile.delete()
            realmHandler?.post {
                realm?.writeBlocking {
                    val dbStream = query<Stream>("id == $0", streamId).first().find()
                    dbStream?.waitingWifiToBeDownloaded = false
                    // Besides clearing the wifi flag, this stores alphaNumericId derived from id,
                    // the value the file-based lookups by alphaNumericId compare against.
                    dbStream?.let { it.alphaNumericId = Utils.alphaNumericString(it.id) }
                }
            }
        }
    }

    /**
     * Only updates the map; callers emit to the subject themselves.
     */
    private fun setDownloadStatus(id: String, status: DownloadStatus) {
        downloadStatus[id] = status

    }

    /**
     * Example: station "a", no channel, id "b" gives recordings/a/b. There is no existence check,
     * and the same path serves as both the download target and the delete target.
     */
    private fun streamDownloadPath(stream: Stream): String {
        var streamPath = downloadsDir.toString()
        stream.station?.let {
            streamPath += "/${Utils.alphaNumericString(it.id)}"
        }
        stream.channel?.let {
            streamPath += "/${Utils.alphaNumericString(it.id)}"
        }
        return streamPath + "/${Utils.alphaNumericString(stream.id)}"
    }

    /**
     * Creates the subject on first request; a PublishSubject does not replay past values.
     */
    private fun downloadStatusObservable(id: String): Subject<DownloadStatus> {
        var result = downloadStatusObservable[id]
        if (result == null) {
            result = PublishSubject.create()
            downloadStatusObservable[id] = result
        }
        return result
    }

    private fun download(stream: Stream): Request {
        Log.d(TAG, "download - stream.name: ${stream.name}")
        // Stream fields are copied into locals here, so the callbacks below use these captured
        // values rather than the Stream object.
        val streamLocalFile = streamDownloadPath(stream)
        val streamUrl = stream.notNullUrl
        // Throws if id is null; startDownload catches and logs it.
        val streamId = stream.id!!
        val waitingWifiToBeDownloaded = stream.waitingWifiToBeDownloaded

        handleStart(streamId, streamUrl)

        return Fuel
            .download(Utils.getEncodedUrl(streamUrl))
            .fileDestination { _, _ ->
                handleFileDestination(streamId, streamUrl)
            }
            .progress { readBytes, totalBytes ->
                handleProgress(streamId, streamUrl, readBytes, totalBytes)
            }
            .interrupt { _ ->
                Log.w(TAG, "Interrupt received for stream:$streamId")
                handleCancelOrError(
                    streamId,
                    streamUrl,
                    V2DownloadErrorType.CANCELLED,
                    "download_cancelled"
                )
            }
            .response { _, _, result ->
                when (result) {
                    is Result.Success -> {
                        handleResult(streamId, streamUrl, streamLocalFile, waitingWifiToBeDownloaded)
                    }
                    is Result.Failure -> {
                        val error = result.error
                        Log.e(TAG, "Could not download stream:" + streamId, error)
                        // The message is cut to 200 characters before it goes to analytics.
                        val errorMessage = error.message?.take(200) ?: "download_failed"
                        handleCancelOrError(
                            streamId,
                            streamUrl,
                            V2DownloadErrorType.NETWORK,
                            errorMessage
                        )
                    }
                }
            }
    }

    private fun tempFile(streamId: String): File {
        // Always flat in recordings, whatever the station or channel, so two streams with the same
        // converted id share one temp file.
        return File(downloadsDir, "${Utils.alphaNumericString(streamId)}.tmp")
    }


    /**
     * File names of every non-temp file. The same name under two directories appears twice.
     */
    private fun getDownloadedFiles(): List<String> {
        return getAllFiles(downloadsDir)
            .filter { !isTemporaryFile(it) }
            .map { createStreamFromPath(it) }
    }

    /**
     * Recursive. A non-directory input gives an empty list, and a null listFiles result is
     * skipped.
     */
    fun getAllFiles(dir: File): List<File> {
        var result = mutableListOf<File>()
        if (dir.isDirectory) {
            val files = dir.listFiles()
            files?.let {
                for (file in files) {
                    if (file.isDirectory) {
                        result.addAll(getAllFiles(file))
                    } else {
                        result.add(file)
                    }
                }
            }
        }
        return result
    }

    private fun createStreamFromPath(file: File): String {
        // Only the last path segment is kept, so station and channel directories are ignored.
        return file.absolutePath.substringAfterLast("/")
    }

    companion object {
        private const val TAG = "DownloadManager"
        /**
         * Created eagerly with the private constructor; getInstance returns this same object.
         */
        @JvmField val instance = DownloadManager()
        fun getInstance() = instance
    }
}
