package com.nornezo.xinjiang.utils;

import android.os.Handler;
import android.os.Message;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nornezo.xinjiang.model.DownloadingDO;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 离线下载: one HLS video. Its segments are fetched one after the other through Constants.httpUtils
 * (whose pool, sized by the Mine tab's thread count, bounds how many downloads run at once) into the
 * folder localUrl (0.ts, 1.ts, ...); when all are there, localUrl + ".m3u8" is written with the
 * playlist's lines pointing at them. The tb_downloading row (DownloadingDO) follows the progress and
 * the pause state. Everything but the fetching runs on the main thread, where the callbacks come.
 */
public class Download {
	public static final String FINISHED = "下载已完成";
	private static final int TIMEOUT = 30 * 1000;

	public boolean isPause = false;

	private final DownloadingDO row;
	private List<String> tsUrls;
	private String playlist = null;
	private int mCurr;
	private boolean finished;
	private boolean stopped = false;
	/** A playlist read or a segment fetch is under way. */
	private boolean busy = false;
	private HttpHandler<File> request = null;

	/** A new download (detail page): saves its row and starts. localUrl is Constants.baseUrl + the content code. */
	public Download(String localUrl, String m3u8Url, List<String> tsUrls, String id, int curr,
			String process, String name, String pic, String episode) {
		row = new DownloadingDO();
		row.localUrl = localUrl;
		row.url = m3u8Url;
		row.cid = id;
		row.curr = curr;
		row.process = process;
		row.name = name;
		row.pic = pic;
		row.episode = episode;
		row.size = tsUrls.size();
		this.tsUrls = tsUrls;
		mCurr = curr;
		DbUtils db = DataBaseHelper.getInstance(null);
		try {
			db.save(row);
		} catch (DbException e) {
			e.printStackTrace();
		}
		start();
	}

	/** Goes on with a saved, unfinished download (app start); a paused one waits for resumeDownloading. */
	public Download(DownloadingDO saved) {
		row = saved;
		mCurr = saved.curr;
		isPause = saved.pause == 1;
		start();
	}

	public String getId() {
		return row.cid;
	}

	public int getmCurr() {
		return mCurr;
	}

	/** "下载已完成", or "percent,done,total" counted in segments, e.g. "33%,1,3". */
	public String getProcess() {
		if (finished) {
			return FINISHED;
		}
		int size = row.size;
		return (size > 0 ? mCurr * 100 / size : 0) + "%," + mCurr + "," + size;
	}

	/** The segment being fetched still completes; the next one waits. */
	public void pauseDownloading() {
		isPause = true;
		row.pause = 1;
		update();
	}

	/** Wakes the paused download, or starts it again when it had ended on an error. */
	public void resumeDownloading() {
		isPause = false;
		row.pause = 0;
		update();
		if (!finished && !stopped && !busy) {
			start();
		}
	}

	/** Ends the download; the segment under way is cancelled, so that its files can be deleted next. */
	public void stopDownloading() {
		stopped = true;
		if (request != null) {
			request.cancel();
		}
	}

	/**
	 * Reads the playlist at m3u8Url (following the first stream of a master playlist) on a thread
	 * of its own, adds the segment addresses to out and posts what=2004 with out to handler; out
	 * stays empty when the playlist cannot be read.
	 */
	public static void parseStringFromUrl(final String m3u8Url, final List<String> out,
			final Handler handler, final String contentCode) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String[] url = {m3u8Url};
					String text = readPlaylist(url);
					out.addAll(segments(url[0], text));
				} catch (IOException e) {
					MyLog.Loge("Download", contentCode + " 播放列表读取失败: " + e);
				}
				Message msg = handler.obtainMessage(2004, out);
				handler.sendMessage(msg);
			}
		}, "Download-parse").start();
	}

	private void start() {
		if (playlist == null) {
			readPlaylist(row.url);
		} else {
			next();
		}
	}

	/** Reads the media playlist (following the first stream of a master playlist), then goes on. */
	private void readPlaylist(final String url) {
		busy = true;
		Constants.httpUtils.send(HttpRequest.HttpMethod.GET, url, null, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				busy = false;
				String text = responseInfo.result;
				try {
					List<String> list = segments(url, text);
					if (text.contains("#EXT-X-STREAM-INF") && list.size() > 0) {
						readPlaylist(list.get(0));
						return;
					}
					playlist = text;
					if (tsUrls == null) {
						tsUrls = list;
					}
					next();
				} catch (IOException e) {
					MyLog.Loge("Download", row.cid + " 下载失败: " + e);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				busy = false;
				MyLog.Loge("Download", row.cid + " 下载失败: " + error);
			}
		});
	}

	/**
	 * Fetches segment mCurr unless paused or stopped; after the last one, writes the local playlist.
	 * An error leaves the row as it is, and resumeDownloading starts again from the last whole segment.
	 */
	private void next() {
		if (isPause || stopped) {
			return;
		}
		final File dir = new File(row.localUrl);
		dir.mkdirs();
		final int i = mCurr;
		if (i >= tsUrls.size()) {
			try {
				writeLocalPlaylist(playlist, dir);
				finished = true;
				update();
			} catch (IOException e) {
				MyLog.Loge("Download", row.cid + " 下载失败: " + e);
			}
			return;
		}
		busy = true;
		request = Constants.httpUtils.download(tsUrls.get(i), new File(dir, i + ".ts.part").getPath(),
				new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						busy = false;
						responseInfo.result.renameTo(new File(dir, i + ".ts"));
						mCurr = i + 1;
						update();
						next();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						busy = false;
						MyLog.Loge("Download", row.cid + " 下载失败: " + error);
					}
				});
	}

	/** The local playlist: every segment line of the original replaced by the file that holds it. */
	private void writeLocalPlaylist(String playlist, File dir) throws IOException {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for (String line : playlist.split("\r?\n")) {
			line = line.trim();
			if (line.length() > 0 && !line.startsWith("#")) {
				line = dir.getName() + "/" + (i++) + ".ts";
			}
			sb.append(line).append('\n');
		}
		OutputStream os = new FileOutputStream(row.localUrl + ".m3u8");
		try {
			os.write(sb.toString().getBytes("UTF-8"));
		} finally {
			os.close();
		}
	}

	/** Copies the progress into the row and saves it. */
	private void update() {
		row.curr = mCurr;
		if (finished) {
			row.process = FINISHED;
		}
		try {
			DataBaseHelper.getInstance(null).update(row);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/** The media playlist's text; url[0] becomes its address when a master playlist led to it. */
	private static String readPlaylist(String[] url) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		fetch(url[0], bos);
		String text = bos.toString("UTF-8");
		if (text.contains("#EXT-X-STREAM-INF")) {
			List<String> streams = segments(url[0], text);
			if (streams.size() > 0) {
				url[0] = streams.get(0);
				bos.reset();
				fetch(url[0], bos);
				text = bos.toString("UTF-8");
			}
		}
		return text;
	}

	/** The addresses a playlist names, each resolved against the playlist's own address. */
	private static List<String> segments(String base, String text) throws IOException {
		List<String> list = new ArrayList<String>();
		for (String line : text.split("\r?\n")) {
			line = line.trim();
			if (line.length() > 0 && !line.startsWith("#")) {
				list.add(new URL(new URL(base), line).toString());
			}
		}
		return list;
	}

	private static void fetch(String address, OutputStream os) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
		c.setConnectTimeout(TIMEOUT);
		c.setReadTimeout(TIMEOUT);
		try {
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(address + ": " + c.getResponseCode());
			}
			InputStream in = c.getInputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				os.write(buf, 0, n);
			}
			in.close();
		} finally {
			c.disconnect();
		}
	}
}
