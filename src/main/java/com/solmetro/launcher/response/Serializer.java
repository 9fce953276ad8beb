/*
 * Defines two-way conversion between a string and a typed value, plus a static registry that maps
 * a class and content type to the serializer for that pair. The registry fills itself once, when
 * the class is first initialised. The JSON text serializers for String, JSONObject and JSONArray
 * go in first, followed by the model serializers and the UNKNOWN pass-through entries. RequestBody
 * looks serializers up here, so a pair missing from the registry leads to its RuntimeException.
 */
package com.solmetro.launcher.response;

import com.solmetro.launcher.models.APIError;
import com.solmetro.launcher.models.CustomIcon;
import com.solmetro.launcher.models.Customization;
import com.solmetro.launcher.models.OrderingInfo;
import com.solmetro.launcher.models.OrderingItem;
import com.solmetro.launcher.models.Policies;
import com.solmetro.launcher.models.Presence;
import com.solmetro.launcher.request.ContentType2;
import com.solmetro.launcher.serializers.ApiErrorSerializer;
import com.solmetro.launcher.serializers.CustomIconSerializer;
import com.solmetro.launcher.serializers.CustomizationSerializer;
import com.solmetro.launcher.serializers.DateSerializer;
import com.solmetro.launcher.serializers.GcmSenderIdSerializer;
import com.solmetro.launcher.serializers.PassThroughSerializer;
import com.solmetro.launcher.serializers.OrderingInfoSerializer;
import com.solmetro.launcher.serializers.OrderingItemSerializer;
import com.solmetro.launcher.serializers.PoliciesSerializer;
import com.solmetro.launcher.serializers.PresenceSerializer;
import com.solmetro.launcher.serializers.IconArraySerializer;
import com.solmetro.launcher.serializers.WebAppSerializer;
import com.solmetro.launcher.serializers.AppListSerializer;
import com.solmetro.launcher.webapps.model.AppInfo;
import com.solmetro.launcher.webapps.model.WebApp;
import com.solmetro.launcher.webapps.model.WebAppsResponse;
import com.solmetro.launcher.uemcore.model.GetGCMSenderIDResponse;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface Serializer<T> {
    T deserialize(String data);

    String serialize(T object);

    /**
     * Interface fields are implicitly static and final; find and register are static, so this
     * instance holds no state of its own.
     */
    SerializerRegistry REGISTRY = new SerializerRegistry();

    public static class SerializerRegistry {
        /**
         * The outer key is the exact class and the inner key is the content type; because the
         * types are raw, the caller must pass a value the serializer actually accepts.
         */
        private static final Map<Class, Map<ContentType2, Serializer>> serializers = new ConcurrentHashMap<>();

        static {
            registerTextSerializers();
        }

        /**
         * Lookup is exact, with no superclass fallback: Integer finds nothing even though Object
         * is registered. ConcurrentHashMap rejects null keys, so a null class or content type
         * throws instead of returning null.
         */
        public static Serializer find(Class<?> clazz, ContentType2 contentType2) {
            Map<ContentType2, Serializer> typeSerializerMap = serializers.get(clazz);
            if (typeSerializerMap == null) {
                return null;
            }
            return typeSerializerMap.get(contentType2);
        }

        private static void registerDefaultSerializers(){
            register(Policies.class, ContentType2.JSON, new PoliciesSerializer());
            register(Presence.class, ContentType2.JSON, new PresenceSerializer());
            register(APIError.class, ContentType2.JSON, new ApiErrorSerializer());
            register(Customization.class, ContentType2.JSON, new CustomizationSerializer());
            register(CustomIcon.class, ContentType2.JSON, new CustomIconSerializer());
            register(Date.class, ContentType2.JSON, new DateSerializer());
            register(OrderingItem.class, ContentType2.JSON, new OrderingItemSerializer());
            register(OrderingInfo.class, ContentType2.JSON, new OrderingInfoSerializer());
            // Keyed by the array class, so only a lookup with AppInfo[].class finds it.
            register(AppInfo[].class,  ContentType2.JSON, new IconArraySerializer());
            register(WebApp.class, ContentType2.JSON, new WebAppSerializer());
            register(GetGCMSenderIDResponse.class, ContentType2.JSON, new GcmSenderIdSerializer());
            register(WebAppsResponse.class, ContentType2.JSON, new AppListSerializer());
            // Bodies of 2xx responses with an unrecognised content type are Strings under UNKNOWN,
            // which this entry serializes.
            register(String.class, ContentType2.UNKNOWN, new PassThroughSerializer());
            register(Object.class, ContentType2.UNKNOWN, new PassThroughSerializer());
        }

        /**
         * Called only during class initialisation, so the separate contains check and put run
         * single-threaded. Registering the same pair again replaces the earlier serializer.
         */
        private static void register(Class clazz, ContentType2 contentType2, Serializer serializer) {
            if (!serializers.containsKey(clazz)) {
                serializers.put(clazz, new ConcurrentHashMap<ContentType2, Serializer>());
            }
            serializers.get(clazz).put(contentType2, serializer);
        }

        private static void registerTextSerializers() {
            // Identity in both directions: the string is returned unchanged.
            register(String.class, ContentType2.JSON, new Serializer<String>() {
                @Override
                public String deserialize(String data) {
                    return parseString(data);
                }

                @Override
                public String serialize(String object) {
                    return formatString(object);
                }

                public String parseString(String data) {
                    return data;
                }

                public String formatString(String object) {
                    return object;
                }

            });

            // Malformed input prints a stack trace and yields an empty JSONObject, so callers
            // cannot tell bad JSON from an empty object.
            register(JSONObject.class, ContentType2.JSON, new Serializer<JSONObject>() {
                @Override
                public JSONObject deserialize(String data) {
                    return parseObject(data);
                }

                @Override
                public String serialize(JSONObject object) {
                    return serializeObject(object);
                }

                public String serializeObject(JSONObject object) {
                    return object.toString();
                }

                public JSONObject parseObject(String data) {
                    try {
                        return new JSONObject(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return new JSONObject();
                }
            });

            // Same fallback as the object case: unparsable text becomes an empty JSONArray.
            register(JSONArray.class, ContentType2.JSON, new Serializer<JSONArray>() {
                @Override
                public JSONArray deserialize(String data) {
                    return parseArray(data);
                }

                @Override
                public String serialize(JSONArray object) {
                    return serializeArray(object);
                }

                public String serializeArray(JSONArray object) {
                    return object.toString();
                }

                public JSONArray parseArray(String data) {
                    try {
                        return new JSONArray(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return new JSONArray();
                }
            });
            // Runs last, after the three text serializers; none of its pairs repeats theirs, so
            // nothing is overwritten.
            registerDefaultSerializers();
        }

    }

}
