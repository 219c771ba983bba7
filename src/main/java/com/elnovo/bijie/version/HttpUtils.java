/*
 * Downloads a URL to a file through a caller-supplied Apache HttpClient, reporting percent
 * progress to an optional listener. It returns the filename named in the response's
 * Content-disposition header. Any failure, including a non-2xx status or a directory that cannot
 * be created, comes out as a RuntimeException. Both streams are closed in finally.
 */
package com.elnovo.bijie.version;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * http服务
 * 
 */
public class HttpUtils {
	private static final int SO_TIMEOUT = 120000;
	private static final int REQUEST_TIMEOUT = 20000;
	/**
	 * Synchronized on the class, so two downloads never run at once. The timeouts are written into
	 * the passed client's own params, which changes that client for later requests too.
	 */
	public static synchronized String download(String url,String destPath,HttpClient httpclient,DownPrecentListener listener){
		 HttpGet httpget = new HttpGet(url);
		 
			String fileSpec = null;
			FileOutputStream fos = null;
			InputStream is = null;
			try {
				// The directory is taken from destPath up to its last '/', so destPath must
				// contain one.
				String destDir=getDir(destPath);
				File dir = new File(destDir);
				dir.mkdirs();
				if (!dir.exists()) {
					throw new RuntimeException("无法创建目录"+destDir);
				}
				fos = new FileOutputStream(destPath);
				
				HttpParams httpParameters = httpclient.getParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, REQUEST_TIMEOUT);
				HttpConnectionParams.setSoTimeout(httpParameters, SO_TIMEOUT);
				HttpResponse response = httpclient.execute(httpget);
				int status = response.getStatusLine().getStatusCode();
				if (status < 200 || status >= 300) {
					throw new RuntimeException("下载失败，状态码" + status);
				}
				fileSpec = parseResponseFileName(response);
				HttpEntity entity = response.getEntity();
				long len=entity.getContentLength();
				long loadlen=0l;
				if (entity != null) {
					is = entity.getContent();
					byte[] data = new byte[1024];
					int cc=0;
					while ((cc = is.read(data)) != -1) {
						fos.write(data, 0, cc);
						if(listener!=null){
							loadlen+=cc;
							// Percent is bytes received times 100 divided by the declared length,
							// e.g. 512 of 2048 bytes gives 25.
							int precent=(int)((loadlen*100)/len);
							//将内容显示到进度条
							listener.precent(precent);
						}
					}
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			} finally {
				tryClose(fos);
				tryClose(is);
			}
			
			return fileSpec;
	}
	
	private static String parseResponseFileName(HttpResponse response) {

		// Only a single matching header is used. The name is everything after "filename=", so any
		// quotes or later parameters stay in it. No header, or no marker, gives null.
		Header[] headerArr = response.getHeaders("Content-disposition");
		if (headerArr != null && headerArr.length == 1) {
			Header header = headerArr[0];
			String value = header.getValue();
			String fileNameSeva = "filename=";
			int idx = value.indexOf(fileNameSeva);
			String fileName = null;
			if (idx != -1) {
				fileName = value.substring(idx + fileNameSeva.length());
			}
			return fileName;
		}
		return null;
	}


	public static String getDir(String filePath){
		// e.g. "/a/b/app.apk" gives "/a/b".
		int lastSlastPos=filePath.lastIndexOf('/');
		return filePath.substring(0,lastSlastPos);
	}
	public static void tryClose(Closeable closeable){
		if(closeable==null){
			return;
		}
		try {
			closeable.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	public static interface DownPrecentListener{
		public void precent(int p);
	}
	 public static HttpClient getHttpClient() { 
	    
	        final HttpParams httpParams = new BasicHttpParams();
	        HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
	        HttpClient httpClient = new DefaultHttpClient(httpParams);
	     
	        return httpClient; 
	}
}
