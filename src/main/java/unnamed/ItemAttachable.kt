package unnamed

/**
 * A Job that can take JobWithCancellation items through attach.
 */
internal interface ItemAttachable: Job {
    fun attach(item: JobWithCancellation)
}
