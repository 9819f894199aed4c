package com.uraroji.garage.android.a;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for the microphone recorder library (RecMicToMp3, obfuscated as a_2): records the
 * microphone through android.media.AudioRecord on a thread of its own into the given file. The
 * library encoded MP3 with a native LAME encoder, which is not available here: this one writes
 * the recorded PCM (8 kHz, mono, 16 bit) as a WAV file, whatever the file's name says. The
 * handler gets 0 when recording starts, 1 when the file is complete, and on failure 2 (no buffer
 * size), 3 (file not created), 4 (recording not started), 5 (microphone read failed),
 * 7 (write failed) or 8 (file not completed); 6 (encoding) does not occur without an encoder.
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
		RandomAccessFile out;
		try {
			out = new RandomAccessFile(path, "rw");
			out.setLength(0);
			out.write(new byte[44]);
		} catch (IOException e) {
			finish(3);
			return;
		}
		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
		int result = 1;
		long dataLength = 0;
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
					try {
						out.write(buffer, 0, read);
					} catch (IOException e) {
						result = 7;
						break;
					}
					dataLength += read;
				}
				audioRecord.stop();
			}
		} finally {
			audioRecord.release();
		}
		try {
			out.seek(0);
			out.write(wavHeader(dataLength));
			out.close();
		} catch (IOException e) {
			if (result == 1) {
				result = 8;
			}
		}
		finish(result);
	}

	/** The 44-byte RIFF/WAVE header for dataLength bytes of the recorded PCM. */
	private static byte[] wavHeader(long dataLength) {
		ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		header.put(new byte[] { 'R', 'I', 'F', 'F' }).putInt((int) (36 + dataLength)).put(new byte[] { 'W', 'A', 'V', 'E' });
		header.put(new byte[] { 'f', 'm', 't', ' ' }).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
		header.put(new byte[] { 'd', 'a', 't', 'a' }).putInt((int) dataLength);
		return header.array();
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
