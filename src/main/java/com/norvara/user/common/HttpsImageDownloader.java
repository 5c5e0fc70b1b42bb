/*
 * Network step for Universal Image Loader, which MyApplication installs. The base downloader
 * routes http and https URIs to getStreamFromNetwork, and this override opens the connection
 * itself. Timeouts come from the constructor, or are the library defaults when only a context is
 * given. The response body goes back buffered for decoding.
 */
package com.norvara.user.common;

import android.content.Context;
import android.util.Log;

import com.nostra13.universalimageloader.core.assist.FlushedInputStream;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class HttpsImageDownloader extends BaseImageDownloader {
	/** Log tag */
	public static final String TAG = HttpsImageDownloader.class.getName();

    public HttpsImageDownloader(Context context) {
    	this(context, DEFAULT_HTTP_CONNECT_TIMEOUT, DEFAULT_HTTP_READ_TIMEOUT);
    }

    public HttpsImageDownloader(Context context, int connectTimeout, int readTimeout) {
    	super(context, connectTimeout, readTimeout);
    }

    /**
     * Opens a stream for the given URL; HTTPS connections use the platform's certificate and host name checks.
     */
    @Override
	protected InputStream getStreamFromNetwork(String url, Object extra) throws IOException {
        URL imageUrl = null;
        try {
        	imageUrl = new URL(url);
        }
        catch (MalformedURLException e) {
        	// A malformed URL is logged and rethrown, so the loader still sees the load as failed.
        	Log.e(TAG, e.getMessage(), e);
        	throw e;
        }

		HttpURLConnection conn;
		// Scheme.ofUri goes by the URI prefix; only https URLs take the explicit connect path, and
		// the cast holds because such URLs open an HttpsURLConnection.
		if (ImageDownloader.Scheme.ofUri(url) == ImageDownloader.Scheme.HTTPS) {
			HttpsURLConnection httpsConn =  (HttpsURLConnection) imageUrl.openConnection();
			conn = httpsConn;
			// 超时须在connect之前设置才生效
			httpsConn.setConnectTimeout(connectTimeout);
			httpsConn.setReadTimeout(readTimeout);
			httpsConn.connect();
		} 
		else {
			conn = (HttpURLConnection) imageUrl.openConnection();
		}

        // For plain HTTP the connection is first made inside getInputStream, so these values take
        // effect; on the HTTPS path they repeat what was set before connect.
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        
    	// An error status makes getInputStream throw an IOException, which reaches the loader as a
    	// failed download.
    	return new FlushedInputStream(new BufferedInputStream(conn.getInputStream()));
    }
    
    private static void useDefaultTlsContext()
    {
        try {       
        	// Null key and trust managers make init use the platform defaults; the resulting
        	// factory becomes the default for every HttpsURLConnection opened afterwards, and a
        	// failure is only printed, leaving the previous default in place.
        	SSLContext sc = SSLContext.getInstance("TLS");       
        	sc.init( null, null, new SecureRandom() );    
        	HttpsURLConnection.setDefaultSSLSocketFactory( sc.getSocketFactory() );   
        	
        } catch (Exception e) {       
        	e.printStackTrace();  
        	
        }                  
    }    
    
    /**
     * 所有连接httpsURL使用的连接验证工厂
     */
    final static HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // Asks the platform's default verifier on each call, so it follows whatever default is
            // current at that moment.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };    
}
