package com.valnoro.connectors.common;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.jsontype.BasicPolymorphicTypeValidator;
import com.fasterxml.jackson.databind.jsontype.TypeResolverBuilder;
import com.fasterxml.jackson.databind.type.TypeFactory;

/**
 * Builds the ObjectMapper for the server's JSON. Values declared as {@link BaseJson} (the items of
 * the item lists, notification items) carry their concrete class in an "@class" property, which
 * APIRunner has already mapped to the com.valnoro.api.sdk classes. Unknown properties and enum
 * values are ignored; private fields count as properties, so request beans with setters only are
 * written whole.
 */
public class JacksonContextResolver {

    private static final ObjectMapper SHARED = createMapper();

    public ObjectMapper getContext(Class<?> type) {
        return SHARED;
    }

    /**
     * A mapper that loads the "@class" names through the class loader of the given type, for
     * when the thread's context class loader can't see the app classes. The thread's context
     * class loader is set to it as well.
     */
    public ObjectMapper getContextAndResetClassLoader(Class<?> type) {
        ClassLoader loader = type.getClassLoader();
        Thread.currentThread().setContextClassLoader(loader);
        ObjectMapper copy = SHARED.copy();
        copy.setTypeFactory(TypeFactory.defaultInstance().withClassLoader(loader));
        return copy;
    }

    static ObjectMapper getSharedMapper() {
        return SHARED;
    }

    private static ObjectMapper createMapper() {
        ObjectMapper om = new ObjectMapper();
        om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        om.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
        om.configure(DeserializationFeature.FAIL_ON_INVALID_SUBTYPE, false);
        om.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        om.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        om.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        BasicPolymorphicTypeValidator validator = BasicPolymorphicTypeValidator.builder()
                .allowIfSubType("com.valnoro.").build();
        TypeResolverBuilder<?> typing = new ObjectMapper.DefaultTypeResolverBuilder(ObjectMapper.DefaultTyping.NON_FINAL, validator) {
            @Override
            public boolean useForType(JavaType t) {
                return t.getRawClass() == BaseJson.class;
            }
        }.init(JsonTypeInfo.Id.CLASS, null).inclusion(JsonTypeInfo.As.PROPERTY).typeProperty("@class").defaultImpl(BaseJson.class);
        om.setDefaultTyping(typing);
        return om;
    }
}
