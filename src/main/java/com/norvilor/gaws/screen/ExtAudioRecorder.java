package com.norvilor.gaws.screen;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.norvilor.gaws.app.AppConfig;

import java.io.RandomAccessFile;

/**
 * Records the microphone for the audio alert. Uncompressed (getInstance(false)): 16-bit mono PCM
 * at 44100 Hz written as a WAV file (RIFF header, sizes filled in by stop()). Compressed: an AMR
 * file through MediaRecorder. Use: getInstance, setOutputFile, prepare, start, stop, reset,
 * release.
 */
public class ExtAudioRecorder {

	private static final int SAMPLE_RATE = 44100;	// the one rate every device supports
	private static final int CHANNELS = 1;
	private static final int BITS = 16;

	private boolean bCompressed;
	private AudioRecord audioRecorder = null;
	private MediaRecorder mediaRecorder = null;
	private String strFilePath = null;
	private RandomAccessFile randomAccessWriter = null;
	private int nBufferSize;
	private int nPayloadSize = 0;
	private volatile boolean bRecording = false;
	private Thread recordThread = null;

	public static ExtAudioRecorder getInstance(Boolean compressed) {
		return new ExtAudioRecorder(compressed != null && compressed);
	}

	private ExtAudioRecorder(boolean compressed) {
		bCompressed = compressed;
		try {
			if (bCompressed) {
				mediaRecorder = new MediaRecorder();
				mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			} else {
				// At least 0.1 s of sound per read.
				nBufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE * CHANNELS * BITS / 8 / 10);
				audioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT, nBufferSize);
			}
		} catch (Exception e) {
			if (AppConfig.Debuage) Log.e("RIVS", "ExtAudioRecorder() : Ex=" + e.getMessage());
		}
	}

	public void setOutputFile(String path) {
		try {
			strFilePath = path;
			if (bCompressed) {
				mediaRecorder.setOutputFile(path);
			}
		} catch (Exception e) {
			if (AppConfig.Debuage) Log.e("RIVS", "ExtAudioRecorder.setOutputFile() : Ex=" + e.getMessage());
		}
	}

	/**
	 * Uncompressed: creates the file with a 44-byte WAV header whose two sizes are still 0.
	 */
	public void prepare() {
		try {
			if (bCompressed) {
				mediaRecorder.prepare();
			} else {
				randomAccessWriter = new RandomAccessFile(strFilePath, "rw");
				randomAccessWriter.setLength(0);
				randomAccessWriter.writeBytes("RIFF");
				randomAccessWriter.writeInt(0);							// RIFF chunk size, set by stop()
				randomAccessWriter.writeBytes("WAVE");
				randomAccessWriter.writeBytes("fmt ");
				randomAccessWriter.writeInt(Integer.reverseBytes(16));		// fmt chunk size
				randomAccessWriter.writeShort(Short.reverseBytes((short) 1));	// PCM
				randomAccessWriter.writeShort(Short.reverseBytes((short) CHANNELS));
				randomAccessWriter.writeInt(Integer.reverseBytes(SAMPLE_RATE));
				randomAccessWriter.writeInt(Integer.reverseBytes(SAMPLE_RATE * CHANNELS * BITS / 8));	// byte rate
				randomAccessWriter.writeShort(Short.reverseBytes((short) (CHANNELS * BITS / 8)));	// block align
				randomAccessWriter.writeShort(Short.reverseBytes((short) BITS));
				randomAccessWriter.writeBytes("data");
				randomAccessWriter.writeInt(0);							// data size, set by stop()
				nPayloadSize = 0;
			}
		} catch (Exception e) {
			if (AppConfig.Debuage) Log.e("RIVS", "ExtAudioRecorder.prepare() : Ex=" + e.getMessage());
		}
	}

	/**
	 * Uncompressed: a thread reads the microphone and appends to the file. Reads are paced to the
	 * sample rate, so a source that answers at once (no microphone) still gives real-time length.
	 */
	public void start() {
		try {
			if (bCompressed) {
				mediaRecorder.start();
				return;
			}
			audioRecorder.startRecording();
			bRecording = true;
			recordThread = new Thread(new Runnable() {
				@Override
				public void run() {
					byte[] buffer = new byte[nBufferSize];
					long nPeriod = buffer.length * 1000000000L / (SAMPLE_RATE * CHANNELS * BITS / 8);
					long nNext = System.nanoTime();
					try {
						while (bRecording) {
							int nRead = audioRecorder.read(buffer, 0, buffer.length);
							if (nRead > 0) {
								randomAccessWriter.write(buffer, 0, nRead);
								nPayloadSize += nRead;
							}
							nNext += nPeriod;
							long nWait = nNext - System.nanoTime();
							if (nWait > 0) {
								Thread.sleep(nWait / 1000000, (int) (nWait % 1000000));
							}
						}
					} catch (Exception e) {
						if (AppConfig.Debuage) Log.e("RIVS", "ExtAudioRecorder.run() : Ex=" + e.getMessage());
					}
				}
			});
			recordThread.start();
		} catch (Exception e) {
			if (AppConfig.Debuage) Log.e("RIVS", "ExtAudioRecorder.start() : Ex=" + e.getMessage());
		}
	}

	/**
	 * Uncompressed: ends the reading thread, writes the two sizes into the header and closes the
	 * file, which is then a complete WAV.
	 */
	public void stop() {
		try {
			if (bCompressed) {
				mediaRecorder.stop();
				return;
			}
			if (bRecording) {
				bRecording = false;
				recordThread.join();
				recordThread = null;
				audioRecorder.stop();
			}
			if (randomAccessWriter != null) {
				randomAccessWriter.seek(4);
				randomAccessWriter.writeInt(Integer.reverseBytes(36 + nPayloadSize));
				randomAccessWriter.seek(40);
				randomAccessWriter.writeInt(Integer.reverseBytes(nPayloadSize));
				randomAccessWriter.close();
				randomAccessWriter = null;
			}
		} catch (Exception e) {
			if (AppConfig.Debuage) Log.e("RIVS", "ExtAudioRecorder.stop() : Ex=" + e.getMessage());
		}
	}

	/**
	 * Back to the state after getInstance: stops a recording that still runs and forgets the
	 * output file.
	 */
	public void reset() {
		try {
			if (bCompressed) {
				mediaRecorder.reset();
			} else {
				stop();
			}
			strFilePath = null;
			nPayloadSize = 0;
		} catch (Exception e) {
			if (AppConfig.Debuage) Log.e("RIVS", "ExtAudioRecorder.reset() : Ex=" + e.getMessage());
		}
	}

	public void release() {
		try {
			if (bCompressed) {
				mediaRecorder.release();
			} else {
				stop();
				audioRecorder.release();
			}
		} catch (Exception e) {
			if (AppConfig.Debuage) Log.e("RIVS", "ExtAudioRecorder.release() : Ex=" + e.getMessage());
		}
	}
}
