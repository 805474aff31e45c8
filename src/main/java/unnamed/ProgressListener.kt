package unnamed

/**
 * The name SaveToDeviceService uses for the throttled ffmpeg progress listener: how far the run got
 * in the media (ms), at most once per interval (ms), until isCancelled is true.
 */
typealias ProgressListener = FfmpegListener
