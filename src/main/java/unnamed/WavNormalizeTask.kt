/*
 * Normalizes the volume of one or more WAV files with FfmpegAudioProcessor and can concatenate the
 * results into one output. Each existing input is written to a normalized copy, and the original
 * is deleted when that succeeds. If concatOutputFile is set, any earlier version of it is first
 * kept as an _origin copy and placed first, so the new files are appended after it. onProgress is
 * called with 1.0 once at the end of each run, including when there is nothing to process, and
 * subclasses override it to learn of completion.
 */
package unnamed

import android.os.Build

import com.zenratra.battleme.BattleMeApplication

import java.io.File
import kotlin.math.pow

open class WavNormalizeTask(
    private val sourceFile: File? = null,
    private val firstOutputFile: File? = sourceFile?.let { File(it.parentFile, "${it.nameWithoutExtension}_norm.${it.extension}") },
    private val concatOutputFile: File? = null,
    private vararg val inputFiles: File
) : Runnable {

    override fun run() {
        if ((sourceFile == null || !sourceFile.exists()) && inputFiles.isEmpty()) {
            onProgress(1.0)
            return
        }
        val ap = FfmpegAudioProcessor(BattleMeApplication.getAppContext())
        val allFiles = listOfNotNull(sourceFile?.takeIf { it.exists() }, *inputFiles)
        val normalizedFiles = mutableListOf<File>()
        allFiles.forEachIndexed { index, _file ->
            val file = _file
            val outputFile =
                if (index == 0 && firstOutputFile != null) {
                    firstOutputFile
                } else {
                    // Other files get a _norm sibling, so take.wav becomes take_norm.wav; the
                    // default for firstOutputFile is built the same way.
                    File(file.parentFile, "${file.nameWithoutExtension}_norm.${file.extension}")
                }
            outputFile.delete()
            val data = ap.normalizeVolume(file, outputFile, -3f, threshold)
            val fileResult: File
            val volumeFactor: Float
            val volumeChangeDb: Float
            if (data != null && outputFile.exists()) {
                fileResult = outputFile
                volumeChangeDb = data.first
                // Converts the gain in decibels to a linear factor: +6 dB gives about 1.995 and -6
                // dB about 0.501.
                volumeFactor = 10.0.pow(volumeChangeDb / 20.0).toFloat()
                file.delete()
            } else {
                fileResult = file
                volumeFactor = 1f
                // On failure the unmodified input stays in the list; these values are only logged.
                volumeChangeDb = Int.MIN_VALUE.toFloat()
            }
            Logger.info("volume normalize: origin = $volumeFactor = $volumeChangeDb dB")
            normalizedFiles += fileResult
        }
        concatOutputFile?.let { outputFile ->
            val resultFiles = mutableListOf<File>()
            if (outputFile.exists()) {
                val prevResultFile = File(outputFile.parentFile, "${outputFile.nameWithoutExtension}_origin.${outputFile.extension}")
                prevResultFile.delete()
                FileUtils.copyFile(outputFile, prevResultFile)
                resultFiles += prevResultFile
            }
            resultFiles += normalizedFiles
            val resultFilesArray = resultFiles.toTypedArray()
            Logger.info("concatWavs: ${outputFile.parentFile} | $outputFile | ${resultFilesArray.joinToString(",")}")
            val operationResult = ap.concatFiles(outputFile.parentFile, outputFile, false, *resultFilesArray)
            // After a successful concat every merged file is deleted, including the _origin copy
            // and any original kept after a failed normalization; if the concat fails, all of them
            // stay.
            if (operationResult != null && operationResult.isSuccessful) {
                for (file in resultFilesArray) {
                    file.delete()
                }
            } else {
                Logger.logException(Exception("concat WAVs error ${operationResult?.message}"))
            }
        }
        onProgress(1.0)
    }

    open fun onProgress(progress: Double) {
    }

    companion object Companion {
        private class PeakThresholdProvider : () -> Float {
            override fun invoke(): Float {
                return if ("samsung".equals(Build.MANUFACTURER, ignoreCase = true)) {
                    35f
                } else {
                    22f
                }
            }
        }

        /**
         * Computed once, on the first read of threshold.
         */
        private val volumeThreshold = lazy(PeakThresholdProvider())

        val threshold: Float get() = volumeThreshold.value
    }
}
