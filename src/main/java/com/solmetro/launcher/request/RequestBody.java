/*
 * Wraps a body value with its content type and converts it through serializers looked up in the
 * shared registry by class and content type. serialize keys on the value's runtime class, while
 * deserialize keys on the class the caller asks for. getSafeBody gives a log-ready rendering of
 * the same content.
 */
package com.solmetro.launcher.request;

import com.solmetro.launcher.response.Serializer;
import com.solmetro.launcher.util.JsonUtils;
import com.solmetro.launcher.util.LauncherLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RequestBody {
    private final ContentType2 contentType;
    private final Object content;
    private final Class<?> contentClass;


    public RequestBody(ContentType2 contentType, Object content) {
        this.contentType = contentType;
        this.content = content;
        // Content must be non-null, since getClass is called on it here.
        this.contentClass = content.getClass();
    }

    public ContentType2 getContentType() {
        return contentType;
    }

    public <T>T deserialize(Class<T> type){
        Serializer serializer = Serializer.SerializerRegistry.find(type, contentType);
        if (serializer == null) {
            throw new RuntimeException("No serializer for class " + type.getSimpleName() + " and contentType " + contentType.getMimeType() + ". Register it with registerSerializer() method of MessageBody class");
        }
        // Feeds the content's string form to the serializer chosen for the requested type; for
        // example, a String JSON payload read as JSONObject goes through the JSONObject parser.
        return (T) serializer.deserialize(content == null? null : content.toString());
    }

    public String serialize(){
        Serializer serializer = Serializer.SerializerRegistry.find(contentClass, contentType);
        if (serializer == null) {
            throw new RuntimeException("No serializer for class " + contentClass.getSimpleName() + " and contentType " + contentType.getMimeType() + ". Register it with registerSerializer() method of MessageBody class");
        }
        return content != null? serializer.serialize(content) : null;

    }

    /**
     * JSON objects and arrays come back reformatted by JsonUtils; unparsable text gives a
     * placeholder when logging is on, and any other value falls back to toString.
     */
    public String getSafeBody() {
        String body = content.toString();
        if(body == null){
            return "Body == NULL";
        }
        try {
            Object json = new JSONTokener(body).nextValue();
            if (json instanceof JSONObject){
                return JsonUtils.toJson((JSONObject)json);
            }else if (json instanceof JSONArray){
                return JsonUtils.toJson((JSONArray)json);
            }
        } catch (JSONException ex) {
            if(LauncherLog.isEnabled()){
                return "Filter unsanitized json response";
            }
        }
        return this.toString();
    }

    @Override
    public String toString(){
        // Throws RuntimeException via serialize when no serializer matches the content class and
        // type.
        return String.valueOf(contentType) + ":" + serialize();
    }
}
