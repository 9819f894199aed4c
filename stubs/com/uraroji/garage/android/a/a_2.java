package com.uraroji.garage.android.a;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the microphone recorder library (RecMicToMp3, obfuscated as a_2): records the
 * microphone through android.media.AudioRecord on a thread of its own into the given file, as
 * MP3: the recorded PCM (8 kHz, mono, 16 bit) goes to the served pure-Java LAME port jump3r in
 * place of the library's native encoder. The handler gets 0 when recording starts, 1 when the
 * file is complete, and on failure 2 (no buffer size), 3 (file not created), 4 (recording not
 * started), 5 (microphone read failed), 6 (encoding failed), 7 (write failed) or 8 (file not
 * completed).
 */
public class a_2 {
	private static final int SAMPLE_RATE = 8000;

	private Handler handler;
	private String filePath;
	private volatile boolean recording;
	private Thread thread;

	/** setHandle: the handler told of the recording's progress. */
	public void a(Handler handler) {
		this.handler = handler;
	}

	/** The file the next recording goes to. */
	public void a(String filePath) {
		this.filePath = filePath;
	}

	/** start: records on a new thread until b() is called; a recording under way goes on. */
	public synchronized void a() {
		if (recording) {
			return;
		}
		recording = true;
		final String path = filePath;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				record(path);
			}
		});
		thread.start();
	}

	/** stop: ends the recording and returns once the file is complete. */
	public synchronized void b() throws InterruptedException {
		recording = false;
		if (thread != null) {
			thread.join();
			thread = null;
		}
	}

	private void record(String path) {
		int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		if (bufferSize < 0) {
			finish(2);
			return;
		}
		FileOutputStream out;
		try {
			out = new FileOutputStream(path);
		} catch (IOException e) {
			finish(3);
			return;
		}
		LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false), 32,
				LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
		byte[] mp3 = new byte[encoder.getMP3BufferSize()];
		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
		int result = 1;
		try {
			try {
				audioRecord.startRecording();
			} catch (IllegalStateException e) {
				result = 4;
			}
			if (result != 4) {
				send(0);
				byte[] buffer = new byte[bufferSize];
				while (recording) {
					int read = audioRecord.read(buffer, 0, buffer.length);
					if (read < 0) {
						result = 5;
						break;
					}
					int encoded;
					try {
						encoded = encoder.encodeBuffer(buffer, 0, read, mp3);
					} catch (RuntimeException e) {
						result = 6;
						break;
					}
					try {
						out.write(mp3, 0, encoded);
					} catch (IOException e) {
						result = 7;
						break;
					}
				}
				audioRecord.stop();
			}
		} finally {
			audioRecord.release();
		}
		try {
			out.write(mp3, 0, encoder.encodeFinish(mp3));
			out.close();
		} catch (IOException e) {
			if (result == 1) {
				result = 8;
			}
		} finally {
			encoder.close();
		}
		finish(result);
	}

	private void finish(int what) {
		recording = false;
		send(what);
	}

	private void send(int what) {
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}
}
