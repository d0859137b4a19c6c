package com.zalralor.mediaplayer;

import android.content.Context;
import android.os.Handler;

import com.zalralor.app_66696.R;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Strings;
import com.zalralor.models.DataRow;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLConnection;

/**
 * Streams the row's music URL into a cache file named after its GUID. Once enough bytes are on
 * disk to start playback, or the whole of a shorter file, it posts callback to handler.
 */
public class DownloadThread extends Thread {

	// Volatile: done() is called from another thread to cancel the download.
	private volatile boolean done=false, notified=false;
	
	private URLConnection connection;
	
	private File file, dir;
	
	private FileInputStream fileInputStream;
	
	private String fileName;
	
	private DataRow item;
	
	private long currPos;
	
	private Runnable callback;
	private Handler handler;
	
	private Context context;
	
	public static final String TAG = DownloadThread.class.getName();
	
	public static final int BUFFER_BEFORE_PLAY = 160000;
	public static final String SAVE_DIR = "/livestream";
	
	public DownloadThread(Context context, Handler handler, DataRow item, Runnable callback ) {
		super(Strings.build(TAG,"->","constructor"));
		this.callback = callback;
		this.context = context;
		this.item = item;
		this.handler = handler;
		
		HttpClient client = HttpClient.get();
		// The connection object is created here, on the caller's thread. Its stream is read only
		// in run().
		connection = client.makeUrlConnection(item.getValue(R.string.K_MUSIC_URL));
		
		buildFileName();

	}
	
	public void run(){
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		InputStream inStream = null;
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(file);
			
			byte data[] = new byte[1024];
			int count;
			inStream = connection.getInputStream();
			while ((count = inStream.read(data)) != -1) {
				// allowing to cancel
				if (done) break;
				
				// writing data to file
				outputStream.write(data, 0, count);
				
				// Example: the callback fires after at least 157 full 1024-byte reads (156 × 1024
				// = 159744 < 160000). It is posted once, one second later.
				currPos += count;
				if(currPos >= BUFFER_BEFORE_PLAY && !notified){
					handler.postDelayed(callback, 1000);
					notified = true;
				}
			}
			
			// closing streams
			inStream.close();
			outputStream.close();
			outputStream.flush();
			
			// A file shorter than the buffer plays once it is whole.
			if(!notified && !done){
				handler.post(callback);
			}
		} catch (Exception e) {
			L.e(TAG, "", e);
			// A failure mid-download skipped the closes above.
			try {
				if (inStream != null) inStream.close();
				if (outputStream != null) outputStream.close();
			} catch (Exception closeError) {
				L.e(TAG, "", closeError);
			}
		}
		// Runs after both success and failure, so isDone() becomes true either way.
		done();
	}
	
	public void buildFileName(){
		// The same GUID maps to the same file, so downloading an item again overwrites its earlier
		// copy.
		fileName = item.getValue(R.string.K_GUID)+".mp3";
		dir = new File(context.getCacheDir() + SAVE_DIR);
		dir.mkdirs();
		file = new File(dir.getAbsolutePath(), fileName);
	}

	public void done(){
		done = true;
	}
	
	public boolean isDone(){
		return done;
	}

	public String getPath(){
		return file.getAbsolutePath();
	}
	
	/**
	 * Returns null if the file cannot be opened. The descriptor stays valid until the next call,
	 * which closes it.
	 */
	public FileDescriptor getFd(){
		FileDescriptor fd = null;
		try {
			if (fileInputStream != null) {
				fileInputStream.close();
			}
			fileInputStream = new FileInputStream(file);
			fd = fileInputStream.getFD();
		} catch (Exception e) {
			L.e(TAG, "", e);
		}
		return fd;
	}
	
}
