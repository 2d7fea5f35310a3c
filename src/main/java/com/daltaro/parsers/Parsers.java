/*
 * Builds one Jackson ObjectMapper and one Gson instance when the class loads and hands them out
 * through static methods, so every caller shares the same configuration. Jackson serves getMapper,
 * parseObject and convertToJson(Object). Gson serves only parseSocketData and the ForumContent
 * overload of convertToJson. Java picks an overload by the argument's static type, so a value
 * typed as ForumContent or a subtype is written by Gson, while the same object typed as Object is
 * written by Jackson.
 */
package com.daltaro.parsers;

import com.daltaro.model.Component;
import com.daltaro.model.ComponentDeserializer;
import com.daltaro.model.festival.ForumContent;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.deser.BeanDeserializerModifier;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sileria.util.DataParser;

import java.io.IOException;

/**
 * The JSON set-up every request parses with. API responses and stored models go through one
 * Jackson mapper: model fields bind by their @JsonProperty names or, unannotated, by their field
 * names; unknown keys and unknown subtypes are skipped; and every Component is built through
 * ComponentDeserializer so it gets its handler. Socket frames use Gson and its @SerializedName
 * names, in both directions.
 */
public final class Parsers {

    /**
     * Both instances are created once, during static initialisation, and then reused. A configured
     * ObjectMapper and a Gson can each be shared across threads without locking.
     */
    private static final ObjectMapper MAPPER = createMapper();
    private static final Gson GSON = createGson();

    private Parsers() {
    }

    private static ObjectMapper createMapper() {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // With a subtype id that does not resolve, Jackson yields null for that value instead of
        // failing. With no type id at all, it falls back to the declared base type.
        mapper.configure(DeserializationFeature.FAIL_ON_INVALID_SUBTYPE, false);
        mapper.configure(MapperFeature.USE_BASE_TYPE_AS_DEFAULT_IMPL, true);
        // Collections and maps that have no setter are not filled through their getters; this fits
        // the field-only binding below.
        mapper.configure(MapperFeature.USE_GETTERS_AS_SETTERS, false);
        // An object with no serializable fields is written as {} instead of throwing.
        mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        // Fields of any visibility bind, while getters and is-getters are ignored. A computed
        // getX() therefore never reaches the output, and private fields need no accessors.
        mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        mapper.setVisibility(PropertyAccessor.GETTER, JsonAutoDetect.Visibility.NONE);
        mapper.setVisibility(PropertyAccessor.IS_GETTER, JsonAutoDetect.Visibility.NONE);

        SimpleModule components = new SimpleModule("components");
        components.setDeserializerModifier(new BeanDeserializerModifier() {
            @Override
            public JsonDeserializer<?> modifyDeserializer(DeserializationConfig config, BeanDescription beanDesc,
                    JsonDeserializer<?> deserializer) {
                // This runs once per bean type, when Jackson builds that type's deserializer.
                // Every type assignable to Component, subclasses included, gets its standard
                // deserializer wrapped; every other type keeps its own.
                if (Component.class.isAssignableFrom(beanDesc.getBeanClass())) {
                    return new ComponentDeserializer(deserializer);
                }
                return deserializer;
            }
        });
        // The module is registered while the mapper is built, so the wrapper is in place before
        // any type's deserializer is built and cached.
        mapper.registerModule(components);
        return mapper;
    }

    /**
     * Fields the models keep out of their JSON (@JsonIgnore, such as a post's local bitmap) are
     * left out of socket frames too.
     */
    private static Gson createGson() {
        return new GsonBuilder()
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes field) {
                        // Gson applies this rule both when writing and when reading. A field
                        // carrying @JsonIgnore is therefore also left at its default after
                        // parseSocketData.
                        return field.getAnnotation(JsonIgnore.class) != null;
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        // No whole class is excluded; only the field rule applies.
                        return false;
                    }
                })
                .create();
    }

    public static ObjectMapper getMapper() {
        return MAPPER;
    }

    /**
     * @return The parser of an API response whose payload is of the given class; for
     * ApiResponse.class itself the payload is left unparsed, so any envelope reads.
     */
    public static DataParser getDataParser(Class dataClass) {
        // A new parser is made on each call, bound to the given class.
        return new AutoParser<>(dataClass);
    }

    public static <T> T parseObject(Class<T> clazz, String json) throws IOException {
        // Malformed JSON and type mismatches surface as IOException subclasses. Unknown keys do
        // not fail, because of the mapper's configuration.
        return MAPPER.readValue(json, clazz);
    }

    public static String convertToJson(Object object) {
        // The checked JsonProcessingException is rethrown as an unchecked IllegalArgumentException
        // that wraps it, so callers need no try block but still get the cause.
        try {
            return MAPPER.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Socket frames are written with the same Gson names parseSocketData reads.
     */
    public static String convertToJson(ForumContent content) {
        // By Gson's default, fields that are null are left out of the frame.
        return GSON.toJson(content);
    }

    /**
     * @throws com.google.gson.JsonSyntaxException when the frame is not JSON of that shape.
     */
    public static <T> T parseSocketData(Class<T> clazz, String data) {
        // Gson returns null for null or empty input rather than throwing.
        return GSON.fromJson(data, clazz);
    }
}
