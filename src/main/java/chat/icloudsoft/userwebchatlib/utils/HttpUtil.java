/*
 * Blocking HTTP helpers built on HttpURLConnection: a text POST that returns the response body, a
 * GET that saves a response to a cache file, a multipart file upload, a writer that sends a byte
 * array in slices, and four launchers that run download runnables on new threads. The POST, GET
 * and upload methods block the caller until the network work ends, so on Android they belong off
 * the main thread. The Down*Thread methods return at once and leave the work to the runnable. Only
 * httpPostConnection writes the shared static ResponseResult.
 */
package chat.icloudsoft.userwebchatlib.utils;

import chat.icloudsoft.userwebchatlib.callback.FinishDownImageCallBack;
import chat.icloudsoft.userwebchatlib.callback.FinishDownLoadCallBack;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 *
 * HttpUtil相关功能类
 *
 *
 */

public class HttpUtil {

	/**
	 * Holds the body of the most recent successful httpPostConnection; being static, it is shared
	 * by every caller and overwritten by each 200 response.
	 */
	private static String ResponseResult;

	/**
	 *
	 * @param path
	 *            请求路径
	 * @param content
	 *            发送的数据
	 * @Title: httpPostConnection
	 * @Description: 发送的httppost请求
	 * @return String
	 */
	@SuppressWarnings("finally")
	public static String httpPostConnection(String path, String content,
			String encoding) {
		// Any exception, from a bad URL to a timeout, is caught below and becomes a null return,
		// just like a non-200 status, so callers cannot tell the two apart.
		try {
			URL url = new URL(path);
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			urlConnection.setDoOutput(true);// （用于对数据请求体的发送,如果需要通过httppost请求发送数据，这里必须为true）
			urlConnection.setDoInput(true);// （从服务器读数据）
			urlConnection.setUseCaches(false);// （是否使用缓存）
			urlConnection.setRequestMethod("POST"); // 设置请求的方法为"POST"，默认是GET
			urlConnection.setConnectTimeout(10000);// 设置超时时长
			urlConnection.setReadTimeout(10000);
			// The length header counts UTF-8 bytes, not characters: "中a" is 2 characters but 4
			// bytes, so Content-length is 4.
			byte[] b = content.getBytes("UTF-8");
			urlConnection.setRequestProperty("Content-length", ""
					+ b.length);
			urlConnection.setRequestProperty("Content-Type",
					"text/xml; charset=utf-8");
			urlConnection.setRequestProperty("Connection", "Keep-Alive");
			// The body must be written and the stream closed before getResponseCode, which sends
			// the request and waits for the reply.
			OutputStream oStream = urlConnection.getOutputStream();
			oStream.write(b);
			oStream.flush();
			oStream.close();
			if (200 == urlConnection
					.getResponseCode()) { // 连接成功
				StringBuffer sb = new StringBuffer();
				String readLine = new String();
				BufferedReader responseReader = new BufferedReader(
						new InputStreamReader(urlConnection.getInputStream(),
								"utf-8"));
				// readLine strips line ends, so each line gets "\n" back; a non-empty body
				// therefore always comes back ending in a newline.
				while ((readLine = responseReader.readLine()) != null) {
					sb.append(readLine).append("\n");
				}
				responseReader.close();
				ResponseResult = sb.toString();
				return ResponseResult;
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * 下载图片
	 */
	public static void httpGetImage(String filePath, File cacheFile) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(filePath).openConnection();
			// Only a 200 response writes the file; any other code returns without touching
			// cacheFile.
			if (connection.getResponseCode() == 200) {
				// 获取数据的输入流
				InputStream inputStream = connection.getInputStream();
				// Parent directories are created first, because creating or opening the file fails
				// when its directory does not exist.
				File mFile = new File(cacheFile.getParent());
				if (!mFile.exists()) {
					mFile.mkdirs();
				}
				if (!cacheFile.exists()) {
					cacheFile.createNewFile();
				}
				cacheFile.createNewFile();
				FileOutputStream fileOutputStream = new FileOutputStream(
						cacheFile);
				// Copies in 1024-byte chunks, writing only the len bytes that each read actually
				// filled.
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = inputStream.read(buffer)) != -1) {
					fileOutputStream.write(buffer, 0, len);
				}
				inputStream.close();
				fileOutputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, so the connection is released even after an exception.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * @param urlPath
	 *            上传路径
	 * @param file
	 *            上传文件
	 * @param fileName
	 *            图片名称
	 */
	@SuppressWarnings("finally")
	public static String send(String urlPath, File file, String fileName)
			throws IOException {
		// Fails before any connection is opened if the path does not exist or is a directory.
		if (!file.exists() || !file.isFile()) {
			throw new IOException("文件不存在");
		}
		HttpURLConnection conn = null;
		// The boundary separates parts in the body and is built from the current time, e.g. ten
		// dashes followed by the millisecond count.
		String BOUNDARY = "----------" + System.currentTimeMillis(); // 边界标识
																		// 随机生成
		URL url = new URL(urlPath);
		conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("POST");
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setConnectTimeout(10000);// 设置超时时长
		conn.setReadTimeout(10000);
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.setRequestProperty("Charset", "UTF-8");
		conn.setRequestProperty("Content-Type", "multipart/form-data"
				+ "; boundary=" + BOUNDARY);
		// Part header: the boundary line, Content-Disposition with field name file and the given
		// fileName, then a blank line (CRLF CRLF) before the raw file bytes.
		StringBuilder sb = new StringBuilder();
		sb.append("--");
		sb.append(BOUNDARY);
		sb.append("\r\n");
		sb.append("Content-Disposition: form-data;" + "name=\"file\";"
				+ "filename=\"" + fileName + "\"\r\n");
		sb.append("Content-Type:application/octet-stream\r\n\r\n");
		byte[] head = sb.toString().getBytes("utf-8");
		OutputStream out = new DataOutputStream(conn.getOutputStream());
		out.write(head);
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		int bytes = 0;
		byte[] buffer = new byte[1024];
		while ((bytes = in.read(buffer)) != -1) {
			out.write(buffer, 0, bytes);
		}
		in.close();
		// The closing delimiter is CRLF, two dashes, the boundary and two more dashes; without it
		// the server cannot find where the part ends.
		byte[] foot = ("\r\n--" + BOUNDARY + "--\r\n").getBytes("utf-8");
		out.write(foot);
		out.flush();
		out.close();
		StringBuffer result = new StringBuffer();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			String line = null;
			// Response lines are joined with no separator, unlike httpPostConnection, so a
			// two-line reply "a" and "b" comes back as "ab".
			while ((line = reader.readLine()) != null) {
				result.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new IOException("数据读取异常");
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
		return result.toString();
	}

	/**
	 * Writes data in slices of eachLenght bytes and flushes after each one; e.g. 10 bytes with
	 * eachLenght 4 go out as 4, 4, then the remaining 2. len tracks the bytes still to send, and
	 * eachLenght must be positive for sendLen to advance.
	 */
	public static void doOutput(OutputStream out, byte[] data, int eachLenght)
			throws IOException {
		int len = data.length;
		int sendLen = 0;
		int percLen = 0;
		while (sendLen < data.length) {
			if (eachLenght >= len) {
				out.write(data, sendLen, len);
				sendLen += len;
			} else {
				percLen = sendLen + eachLenght;
				out.write(data, sendLen, eachLenght);
				sendLen = percLen;
				len -= eachLenght;
			}
			out.flush();
		}

	}

	/**
	 * Each Down*Thread call starts its own new thread and returns at once; the matching runnable
	 * receives the url, the target file and the callback.
	 */
	public static void DownLoadVoiceThread(File file, String url,
			FinishDownLoadCallBack callBack) {
		new Thread(new DownVoiceRunnable(url, file, callBack)).start();
	}

	public static void DownLoadImageThread(File file, String url,
			FinishDownImageCallBack callBack) {
		new Thread(new DownImageRunnable(url, file, callBack)).start();
	}

	public static void DownLoadVideoThread(File file, String url,
			FinishDownImageCallBack callBack) {
		new Thread(new DownVideoRunnable(url, file, callBack)).start();
	}

	public static void DownFileThread(File file, String url,
			FinishDownImageCallBack callBack) {
		new Thread(new DownFileRunnable(url, file, callBack)).start();
	}

}
