/*
 * Sends one HTTP request to the configured API server and turns the reply into what the caller
 * asks for: the raw body stream, body text or one response header value, or a parsed JSON object.
 * The static setters hold the base address, user agent and untrusted-SSL flag that every call
 * reads, so they must be set before the first request. A call builds the URL, picks the method,
 * sets the body and auth headers, executes, reads the body, checks it for token-expiry text,
 * rewrites old type names, throws on server error payloads and then binds the JSON.
 * getStringRepresentation goes the other way and serializes a BaseJson with the same resolver.
 */
package com.valnoro.api.sdk;

import android.util.Log;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpDelete;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.client.methods.HttpPut;
import ch.boye.httpclientandroidlib.client.methods.HttpRequestBase;
import ch.boye.httpclientandroidlib.entity.ByteArrayEntity;
import ch.boye.httpclientandroidlib.impl.client.CloseableHttpClient;

import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valnoro.android.WDLog;
import com.valnoro.connectors.common.BaseJson;
import com.valnoro.connectors.common.ExternalMessageJson;
import com.valnoro.connectors.common.ExternalMessagesJson;
import com.valnoro.connectors.common.JacksonContextResolver;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minidev.json.JSONValue;

import org.apache.commons.lang.StringUtils;

public class APIRunner {

	/**
	 * Supplies an ObjectMapper per type; it is used both to read responses and to write objects in
	 * getStringRepresentation.
	 */
	public static final JacksonContextResolver JACKSON_CONTEXT_RESOLVER = new JacksonContextResolver();

	/**
	 * Prefixed to every relative uri, so it must be set before a request is sent with a path that
	 * does not start with "http".
	 */
	public static String apiAddress = null;
	private static String userAgent;
	private static boolean allowUntrustedSSL;
	
	private static String TAG = APIRunner.class.getName();
	
	public static void setApiAddress(String apiAddress){
		APIRunner.apiAddress = apiAddress;
	}
	
	public static void setUserAgent(String newUserAgent){
		userAgent = newUserAgent;
	}
	
	public static void setAllowUntrustedSSL(boolean isAllow){
		allowUntrustedSSL = isAllow;
	}
	
	/**
	 * Gates only the android Log calls; WDLog output below is written regardless.
	 */
	private static boolean isLoggingEnabled = false;
	/**
	 * Bodies at or over this length are never scanned for token-expiry markers.
	 */
	public static final int MAX_FAILED_TOKEN_RESPONSE_SIZE = 20042;
	
	/**
	 * Passing this value as ssid sends the request with no Authorization header, while a null ssid
	 * fails with a token-expired exception before anything is sent.
	 */
	public static String ANNONYMOUS_SSID_FLAG = "anonymousSsidFlag";

	/**
	 * Returns the unclosed body stream when returnType is an InputStream, a BaseJson subtype bound
	 * from the body, and otherwise the body or header text. IOException becomes a communication
	 * error, and server error payloads become ValnoroSDKException.
	 */
	public static <T> T sendAPIRequest(Class<T> returnType, APIHttpMethod method, String uri, String json, String contentType, String ssid, String headerToReturn, String api) throws ValnoroSDKException {

		if(isLoggingEnabled) Log.i(TAG, "Beginning API request");
		
		HttpClient httpClient = null;
		try{
			String url = apiAddress;
			// With api "3.0", the uri "/3.0/files" gives address + "/3.0/files" and "/files" gives
			// address + "/3.0/files". Any uri starting with "http", in any case, replaces the
			// whole URL.
			if(uri.startsWith("/"+api))
				url += uri;
			else
				url += "/"+api+uri;
			
			if(uri.toLowerCase().startsWith("http"))
				url = uri;
			if(isLoggingEnabled) Log.i(TAG, "Sending an API request to URL=" + url + ", method=" + String.valueOf(method) + ", data=" + json + ", contentType=" + contentType + ", ssid=" + (ssid != null ? "***" : null) + ", headerToReturn=" + headerToReturn + ", version=" +api);
			httpClient = Util.initHttpClient(false, allowUntrustedSSL);
			
			HttpRequestBase apiRequest;
			
			switch (method) {
				case POST:{
					apiRequest = new HttpPost(url);
					break;
				}
				case GET:{
					apiRequest = new HttpGet(url);
					break;
				}
				case PUT:{
					apiRequest = new HttpPut(url);
					break;
				}
				case DELETE:{
					apiRequest = new HttpDelete(url);
					break;
				}
				default:
					apiRequest = new HttpGet(url);
				}
			
			// contentType must be non-null whenever json is. Only "application/json" gets the
			// UTF-8 charset appended, and any other type is sent as given.
			if(json != null){
				String contentTypeWithEncoding = contentType;
				if(contentType.equals("application/json"))
					contentTypeWithEncoding = "application/json;charset=UTF-8";
				apiRequest.setHeader("Content-Type", contentTypeWithEncoding);
				apiRequest.setHeader("accept", "application/json, text/plain, */*");
			}
			
			if(ssid != null && !ssid.equals(ANNONYMOUS_SSID_FLAG)){
				String sss = "oauth2 " + ssid;
				// For example, api "3.0" with ssid "abc" gives "Bearer abc", and any other api
				// gives "oauth2 abc".
				if("3.0".equals(api) || "4.0".equals(api)){
					sss = "Bearer " + ssid;
				}
				apiRequest.setHeader("Authorization",StringUtils.trim(sss));
			}else if (ssid == null){
				if(httpClient instanceof CloseableHttpClient)
					((CloseableHttpClient)httpClient).close();
				throw new ValnoroSDKTokenExpiredException();
			}
				
			// The default branch casts to HttpPost, so a non-null json must only go with POST or
			// PUT.
			if(json != null){
				switch (method) {
					case PUT:{
						HttpEntity entity = new ByteArrayEntity(json.getBytes("utf-8"));
						((HttpPut)apiRequest).setEntity(entity);
						break;
					}
					default:{
						HttpEntity entity = new ByteArrayEntity(json.getBytes("utf-8"));
						((HttpPost)apiRequest).setEntity(entity);
					}
				}
			}
			
			apiRequest.setHeader("user-agent",userAgent);
			HttpResponse response = httpClient.execute(apiRequest);
			
			// Only 502 is turned into an exception here. Any other status goes on, so its body
			// still passes through the error-payload check below.
			if(response != null && response.getStatusLine() != null && response.getStatusLine().getStatusCode() == 502){
				closeQuietly(httpClient);
				throw new ValnoRoInternalServerException();
			}
			
			HttpEntity entity = response.getEntity();
		
			// With no entity, an empty stream stands in, so the text path reads "".
			InputStream content = entity != null ? entity.getContent() : new ByteArrayInputStream(new byte[0]);
			
			// The client is left open here because the stream still depends on it, so the caller
			// must read it and close it.
			if (InputStream.class.isAssignableFrom(returnType)) {
				if(isLoggingEnabled) Log.i(TAG, "Received an API response as an input stream");
				return (T) content;
			} else {
			
				// readLine strips line breaks, so the lines are joined with no separator. Bytes
				// are decoded with the platform default charset.
				BufferedReader br = new BufferedReader(new InputStreamReader(content));
				StringBuffer sb = new StringBuffer();
				String line = "";
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				br.close();
				String returnedJson = sb.toString();
				
				// Header names are matched exactly, case included, and the first value wins. If
				// the header is missing, the resulting exception is caught and the body text is
				// kept.
				if(headerToReturn != null){
					try{
						
						Header[] headers = response.getAllHeaders();
						
						 Map<String, List<String>> hdrMap = new HashMap<String, List< String>>();
						 for (Header header : headers){
								 
					         List<String> list = hdrMap.get (header.getName());
					         String value = header.getValue();
					         String name = header.getName();
			
					         if (list == null){
				
					               list = new LinkedList<String>();
					               hdrMap.put (name, list);
					         }

					         list.add(value);
						 }
						 
						 returnedJson = hdrMap.get(headerToReturn).get(0);
					}catch(Throwable e){
						returnedJson = sb.toString();
					}
					
				}
				
				// The client is closed before parsing, because everything after this point works
				// only on the string.
				if(httpClient instanceof CloseableHttpClient)
					((CloseableHttpClient)httpClient).close();
				// For example, a short body containing "Token expired" throws a token-expired
				// exception before any error-payload parsing.
				if((returnedJson.length() < MAX_FAILED_TOKEN_RESPONSE_SIZE && (returnedJson.contains("invalid_token") || returnedJson.contains("Token expired") || returnedJson.contains("Token validation failed")))){
					throw new ValnoroSDKTokenExpiredException();
				}
			
				// map legacy type names to the current SDK types
				String finalJson = returnedJson;
				if(finalJson.contains("RoomJson"))
					finalJson = finalJson.replaceAll("RoomJson", "WorkspaceInfoJson");
				if(finalJson.contains("ListRoomsByTypeResultJson"))
					finalJson = finalJson.replaceAll("ListRoomsByTypeResultJson", "WorkspaceInfoJson");
				// This renames the package and then drops one sub-package under json. For example
				// "com.valnoro.api.sdk.json.common.FooJson", becomes
				// "com.valnoro.api.sdk.json.FooJson",. The pattern needs the exact " : " spacing
				// and a trailing comma.
				if(StringUtils.contains(finalJson, "@class")){
					// The older package prefix is rewritten first so that the regex below also
					// collapses those names.
					finalJson = StringUtils.replace(finalJson, "\"@class\" : \"com.confidela.api.", "\"@class\" : \"com.valnoro.api.sdk.");
					boolean isChanged = false;
					Pattern pattern = Pattern.compile("\"@class\" : \"com\\.valnoro\\.api\\.sdk\\.json(\\.\\p{Alnum}+)\\.(\\p{Alnum}+)\"\\,");
					Matcher matcher = pattern.matcher(finalJson);
					StringBuffer sb2 = new StringBuffer();
					// isChanged guards appendTail, so finalJson is only replaced when at least one
					// match was found.
					while(matcher.find()){
						isChanged = true;
						// $2 keeps the simple class name, and the escaped dots in the replacement
						// come out as plain dots.
						matcher = matcher.appendReplacement(sb2, "\"@class\" : \"com\\.valnoro\\.api\\.sdk\\.json\\.$2\",");
					}
					if(isChanged){
						matcher.appendTail(sb2);
						finalJson = sb2.toString();
					}
				}
				
				ExternalMessagesJson messagesJson = null;
				try{
					// Error parsing is only tried when one of these markers appears, and a failed
					// parse simply means the reply is not an error payload.
					if(finalJson.contains("exceptions") || finalJson.contains("\"severity\" : \"ERROR\""))
						messagesJson = JACKSON_CONTEXT_RESOLVER.getContext(ExternalMessagesJson.class).readValue(finalJson, ExternalMessagesJson.class);
				}catch(Exception e){
					// not an error message payload
				}
				if(messagesJson != null && messagesJson.getMessages() != null && !messagesJson.getMessages().isEmpty()){
					WDLog.getLog().debug(APIRunner.class, "************* Server error in " + uri + " respone: \n" + finalJson);
					// Only the first message becomes the thrown exception.
					ExternalMessageJson externalMessageJson = messagesJson.getMessages().iterator().next();
					if(isLoggingEnabled) Log.i(TAG, "Received an API exception with action=" + externalMessageJson.getAction() + ", text=" + externalMessageJson.getText() + ", code=" + String.valueOf(externalMessageJson.getCode()));
					throw new ValnoroSDKException(externalMessageJson.getAction(), externalMessageJson.getText(), externalMessageJson.getCode());
				}
				
				if(BaseJson.class.isAssignableFrom(returnType)){
					try {
						Class<?> cachedClass = null;
						try{
							// For example, a.b.FooJson looks for a.b.cached.FooJsonCached. When
							// found, the object keeps the raw text and a parsed map instead of
							// being bound by Jackson.
							cachedClass = Class.forName(returnType.getPackage().getName()+".cached."+returnType.getSimpleName()+"Cached");
						}catch(ClassNotFoundException cnne) {
							Log.i(TAG, "No cache class for type");
						} catch(Exception ce){
							WDLog.getLog().printStackTrace(ce);
						}
						
						
						Object obj = null;
						if(cachedClass != null){
							obj = cachedClass.newInstance();
							Map<String, Object> map = (Map<String, Object>) JSONValue.parse(finalJson);
							((BaseJson)obj).setJson(finalJson);
							((BaseJson)obj).setMap(map);
						} else {
								
							// This exception falls to the catch below and is rethrown as an
							// IllegalStateException that carries the response text.
							if(!(("3.0".equals(api) || "4.0".equals(api) || "oauth-1.0".equals(api)))){
								if(isLoggingEnabled) Log.e(TAG, "Not supporting API calls prior to version 3.0");
								throw new IllegalStateException("Not supporting API calls prior to version 3.0");
							}
							
							// Outside the two listed paths, ".json.TransientFooJson" becomes
							// ".json.FooJson" so that the non-transient type is bound.
							if(uri.contains("transient") && !uri.equals("/3.0/transient/workspace/documents/permissions/requests/list") && !uri.equals("/3.0/transient/workspace/folder/permissions/requests/list")){
								finalJson = finalJson.replaceAll(".json.Transient", ".json.");
							}
							
							ObjectMapper mapper = null;
							try{
								mapper = JACKSON_CONTEXT_RESOLVER.getContext(returnType);
								obj = mapper.readValue(finalJson, returnType);
							}catch(JsonMappingException jme){
								WDLog.getLog().printStackTrace(jme);
								obj = JACKSON_CONTEXT_RESOLVER.getContextAndResetClassLoader(returnType).readValue(finalJson, returnType);
							}
						
							((BaseJson)obj).setJson(finalJson);
							if(isLoggingEnabled) Log.i(TAG, "Received an API response JSON=" + finalJson );
						}
						if(obj instanceof BaseJson)
							((BaseJson)obj).setJson(finalJson);
						return (T)obj;
					} catch (Exception e) {
						WDLog.getLog().printStackTrace(e);
						if(isLoggingEnabled) Log.e(TAG, "Error when parsing response", e);
						throw new IllegalStateException("Response to return: "+finalJson, e);
					}
				}else{
					if(isLoggingEnabled) Log.i(TAG, "Received an API response text=" + finalJson);
					// The cast is unchecked, so returnType should be String or a supertype of it.
					return (T)finalJson;
				}
			}
		}catch(MalformedURLException mue){
			if(isLoggingEnabled) Log.e(TAG, "Error when performing request", mue);
			throw new IllegalArgumentException(mue);
		} catch (IOException e) {
			if(isLoggingEnabled) Log.e(TAG, "Error when performing request", e);
			closeQuietly(httpClient);
			throw new ValnoroSDKCommunicationErrorException((Exception)e);
		}finally{
			if(isLoggingEnabled) Log.i(TAG, "Ending API request");
		}

	}

	/**
	 * Does nothing for clients that are not closeable, and ignores any failure while closing.
	 */
	private static void closeQuietly(HttpClient httpClient){
		if(httpClient instanceof CloseableHttpClient){
			try{
				((CloseableHttpClient)httpClient).close();
			}catch(IOException ignored){
				// nothing more to release
			}
		}
	}

	/**
	 * Applies the same version check as the Jackson response path, and picks the mapper by the
	 * object's runtime class.
	 */
	public static String getStringRepresentation(BaseJson obj, String api) {
		
		if(!("3.0".equals(api) || "4.0".equals(api) || "oauth-1.0".equals(api))){
			if(isLoggingEnabled) Log.e(TAG, "Not supporting API calls prior to version 3.0");
			throw new IllegalStateException("Not supporting API calls prior to version 3.0");
		}
		
		try{
			
			ObjectMapper mapper = JACKSON_CONTEXT_RESOLVER.getContext(obj.getClass());
			StringWriter writer = new StringWriter();
			mapper.writeValue(writer, obj);
			return writer.toString();
		} catch (Exception e) {
			Log.e(TAG, "Marshalling Jackson JSON failed", e);
			throw new IllegalArgumentException("JSON marshalling failed");
		}
	}


}
