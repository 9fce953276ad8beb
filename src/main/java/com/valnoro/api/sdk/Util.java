/*
 * Static helpers: look up a document type from a file extension, parse timestamp strings, build
 * lazily parsed JSON objects, and create HTTP clients. initHttpClient reads two static flags set
 * by the setters. When the app flag is on and the local flag is off, it first runs a
 * container-specific setup. Every path then builds and returns a new pooled client from
 * HttpClientBuilder, configured by the redirect and SSL arguments, the JVM proxy properties and
 * the public pool limits.
 */
package com.valnoro.api.sdk;

import ch.boye.httpclientandroidlib.HttpHost;
import ch.boye.httpclientandroidlib.HttpRequest;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.RedirectStrategy;
import ch.boye.httpclientandroidlib.client.methods.HttpUriRequest;
import ch.boye.httpclientandroidlib.conn.ssl.SSLConnectionSocketFactory;
import ch.boye.httpclientandroidlib.conn.ssl.SSLContextBuilder;
import ch.boye.httpclientandroidlib.conn.ssl.TrustSelfSignedStrategy;
import ch.boye.httpclientandroidlib.impl.client.HttpClientBuilder;
import ch.boye.httpclientandroidlib.impl.client.HttpClients;
import ch.boye.httpclientandroidlib.impl.conn.PoolingHttpClientConnectionManager;

import com.solmetro.gd.apache.http.HttpResponse;
import com.solmetro.gd.apache.http.HttpVersion;
import com.solmetro.gd.apache.http.ProtocolException;
import com.solmetro.gd.apache.http.client.RedirectHandler;
import com.solmetro.gd.apache.http.conn.scheme.Scheme;
import com.solmetro.gd.apache.http.conn.scheme.SchemeRegistry;
import com.solmetro.gd.apache.http.conn.ssl.SSLSocketFactory;
import com.solmetro.gd.apache.http.impl.client.AbstractHttpClient;
import com.solmetro.gd.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import com.solmetro.gd.apache.http.params.BasicHttpParams;
import com.solmetro.gd.apache.http.params.HttpProtocolParams;
import com.solmetro.gd.apache.http.protocol.HttpContext;
import com.solmetro.gd.net.GDHttpClient;
import com.valnoro.android.WDLog;
import com.valnoro.api.sdk.common.DocumentType;
import com.valnoro.connectors.common.BaseJson;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import net.minidev.json.JSONValue;

public class Util {
	/**
	 * These limits are read each time a client is built, so changing them only affects clients
	 * built afterwards.
	 */
	public static Integer MAX_TOTAL_HTTP_CONNECTIONS = 50;
	public static Integer MAX_HTTP_CONNECTIONS_PER_ROUTE = 25;
	public static Integer MAX_TOTAL_THREAD_POOL_ALLOWED = 10;
	/**
	 * The container branch of initHttpClient runs only when this flag is true and
	 * isDynamicsAppOnLocalEnv is false.
	 */
	private static boolean isDynamicsApp = false;
	private static boolean isDynamicsAppOnLocalEnv = false;


	/**
	 * "Report.PDF" looks up "pdf". A name with no dot uses the whole lowercased name as the key,
	 * and unknown keys give UNDEFINED_SECURE_TRANSFER. A null fileName throws
	 * NullPointerException.
	 */
	public static DocumentType getDocumentType(String fileName) {
		String ext = fileName.substring(fileName.lastIndexOf(".")+1).toLowerCase();
		DocumentType result = Consts.documentTypeMap.get(ext);
		if(result == null)
			result = DocumentType.UNDEFINED_SECURE_TRANSFER;
		return result;
	}
	
	/**
	 * Expects a numeric zone offset after the seconds. On a parse failure it logs and returns
	 * null. A new formatter is made per call because SimpleDateFormat is not thread-safe.
	 */
	public static Date getDateFromString(String dateVal){
		Date result = null;
		try{
			SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
			result = s.parse(dateVal);
		}catch(ParseException e){
			WDLog.getLog().printStackTrace(e);
		}
		return result;
	}
	
	/**
	 * Uses the same a.b.FooJson to a.b.cached.FooJsonCached naming rule as APIRunner. Any failure,
	 * such as no such class or JSON that is not an object, is logged and gives null.
	 */
	public static <T> T parseLazyJson(String json, Class<T> clazz){
		T result = null;
		try{
			Map<String, Object> map = (Map<String, Object>) JSONValue.parse(json);
			Class<?> clz = Class.forName(clazz.getPackage().getName()+".cached."+clazz.getSimpleName()+"Cached");
			BaseJson obj = (BaseJson)clz.newInstance();
			obj.setJson(json);
			obj.setMap(map);
			result = (T)obj;
		}catch(Exception e){
			WDLog.getLog().printStackTrace(e);
		}
		return result;
	}
	
	/**
	 * Returns the string's hashCode, not its parsed value. For example, "12" gives 49*31+50 =
	 * 1569, and different strings can map to the same number. Null gives null.
	 */
	public static Integer getIntegerFromString(String val){
		Integer i = null;
		if(val != null)
			i = new Integer(val.hashCode());
		return i;
	}
	
	/**
	 * noRedirect makes 3xx responses come back as they are, and allowUntrustedSSL installs a trust
	 * strategy that accepts self-signed chains.
	 */
	public static HttpClient initHttpClient (boolean noRedirect,boolean allowUntrustedSSL){
		if(Util.isDynamicsApp && !Util.isDynamicsAppOnLocalEnv){
			MySSLSocketFactory sslFactory = null;
			// Set up and initialize our MySSLSocketFactory 
			try {
				KeyStore trustStore  = KeyStore.getInstance(KeyStore.getDefaultType());
				// A KeyStore must be loaded before use, and loading with nulls creates it empty.
				trustStore.load(null, null);
				sslFactory = new MySSLSocketFactory(trustStore);
				sslFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			} catch (KeyStoreException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (CertificateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (UnrecoverableKeyException e) {
				e.printStackTrace();
			} catch (KeyManagementException e) {
				e.printStackTrace();
			}
			
			// Set up the scheme registry
			BasicHttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);  
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("https", sslFactory, 443));
			
			
			// connectionManager initialization 
			new ThreadSafeClientConnManager(params, schemeRegistry);
			
			AbstractHttpClient mHttpClient = null;
			if(allowUntrustedSSL) 
				mHttpClient = new GDHttpClient();		
			else
				mHttpClient = new GDHttpClient();
			if(noRedirect){
				mHttpClient.setRedirectHandler(new RedirectHandler() {
					
					@Override
					public boolean isRedirectRequested(HttpResponse response,
							HttpContext context) {
						
						return false;
					}
					
					@Override
					public URI getLocationURI(HttpResponse response, HttpContext context)
							throws ProtocolException {
						return null;
					}
				});
			}
			// The container client cannot be handed back as this return type; it goes on with the plain client.
		}
		{
			
			SSLConnectionSocketFactory sslsf  = null;
			if(allowUntrustedSSL){
				SSLContextBuilder builder = new SSLContextBuilder();
				try {
					// Setup failures are logged and not rethrown.
					builder.loadTrustMaterial(null, new TrustSelfSignedStrategy());
					sslsf = new SSLConnectionSocketFactory(builder.build());
				} catch (NoSuchAlgorithmException e) {
					WDLog.getLog().printStackTrace(e);
				} catch (KeyStoreException e) {
					WDLog.getLog().printStackTrace(e);
				} catch (KeyManagementException e) {
					WDLog.getLog().printStackTrace(e);
				}
			}
			
			HttpClientBuilder builder = null;
		        
		    // The proxy comes from JVM system properties. When a host is set, the port must be
		    // numeric, or parseInt throws NumberFormatException, which is not caught.
		    String proxyHost = System.getProperty("http.proxyHost");
		    String proxyPort = System.getProperty("http.proxyPort");
	
		    if(proxyHost != null && !proxyHost.equals("")){
			    HttpHost proxy = null;
			    proxy = new HttpHost(proxyHost, Integer.parseInt(proxyPort));
				builder = HttpClients.custom().setProxy(proxy);
		    }else{
				builder = HttpClients.custom();
		    }
			
			if(noRedirect){
				// The strategy reports every response as not redirected, so the client never
				// follows a Location header.
				builder.setRedirectStrategy(new RedirectStrategy(){
	
					@Override
					public HttpUriRequest getRedirect(HttpRequest request,
							ch.boye.httpclientandroidlib.HttpResponse response,
							ch.boye.httpclientandroidlib.protocol.HttpContext context)
							throws ch.boye.httpclientandroidlib.ProtocolException {
						return null;
					}
	
					@Override
					public boolean isRedirected(HttpRequest request,
							ch.boye.httpclientandroidlib.HttpResponse response,
							ch.boye.httpclientandroidlib.protocol.HttpContext context)
							throws ch.boye.httpclientandroidlib.ProtocolException {
						return false;
					}
					
				});
			}
			
			// Each call creates its own pool, so separately built clients share no connections.
			PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager();
			cm.setMaxTotal(MAX_TOTAL_HTTP_CONNECTIONS);
			cm.setDefaultMaxPerRoute(MAX_HTTP_CONNECTIONS_PER_ROUTE);
			builder.setConnectionManager(cm);
			builder.setMaxConnPerRoute(MAX_HTTP_CONNECTIONS_PER_ROUTE);
			builder.setMaxConnTotal(MAX_TOTAL_HTTP_CONNECTIONS);
			
			// Without the flag, the builder keeps its default SSL socket factory.
			if(allowUntrustedSSL)
				builder.setSSLSocketFactory(sslsf);
			
			return builder.build();
		}
	}
	
	public static void setIsDynamicsApp (boolean dynamicsApp){
		Util.isDynamicsApp = dynamicsApp;
	}

	public static void setIsDynamicsAppOnLocalEnv (boolean dynamicsAppOnLocalEnv){
		Util.isDynamicsAppOnLocalEnv = dynamicsAppOnLocalEnv;
	}
	/**
	 * SSL socket factory backed by the platform's default trust store
	 *
	 */
	private static class MySSLSocketFactory extends SSLSocketFactory {
		/**
		 * init with three nulls uses the default key managers, trust managers and random source.
		 */
		SSLContext sslContext = SSLContext.getInstance("TLS");

		public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
				KeyStoreException, UnrecoverableKeyException {
			super(truststore);
			// Use the platform's default trust managers
			sslContext.init(null, null, null);
		}
		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException,
				UnknownHostException {
			// Layers TLS over the already-connected socket, then checks the host name against the
			// session, which throws an IOException on a mismatch.
			SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
			getHostnameVerifier().verify(host, sslSocket);
			return sslSocket;
		}
		@Override
		public Socket createSocket() throws IOException {
			// Returns an unconnected socket, which the connection code connects later.
			return sslContext.getSocketFactory().createSocket();
		}
	}
	
	
}
