/*
 * Turns a response string into an ApiResponse in two passes: it reads the JSON tree, inspects the
 * payload to choose the payload type, and then binds the same tree to ApiResponse of that type.
 * Any Jackson failure comes out as a ParseException.
 */
package com.daltaro.parsers;

import com.daltaro.net.ApiResponse;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.sileria.util.DataParser;
import com.sileria.util.ParseException;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

/**
 * Parses an API response envelope (see ApiResponse) and its payload into the data class, or into a
 * list of it when the payload is an array.
 *
 * @param <T> The type of the payload
 */
public class AutoParser<T> implements DataParser<ApiResponse<T>> {

    private final Class<T> dataClass;

    public AutoParser(Class<T> dataClass) {
        this.dataClass = dataClass;
    }

    @Override
    public ApiResponse<T> parse(String data) throws ParseException {
        ObjectMapper mapper = Parsers.getMapper();
        try {
            JsonNode root = mapper.readTree(data);
            // A top-level array, scalar or empty input is refused before any binding.
            if (root == null || !root.isObject()) {
                throw new ParseException("Not an API response");
            }
            JavaType responseType = mapper.getTypeFactory()
                    .constructParametricType(ApiResponse.class, payloadType(mapper.getTypeFactory(), root));
            // Binding from the tree already read avoids parsing the string a second time.
            return mapper.readValue(mapper.treeAsTokens(root), responseType);
        } catch (IOException e) {
            throw new ParseException(e);
        }
    }

    private JavaType payloadType(TypeFactory types, JsonNode root) {
        // Asking for ApiResponse itself leaves the payload as an untyped JsonNode tree.
        if (ApiResponse.class.equals(dataClass)) {
            return types.constructType(JsonNode.class);
        }
        JsonNode payload = root.get(ApiResponse.PAYLOAD);
        // A list type is used only for an array payload with a plain data class: Hashtag.class
        // with payload [{"tag":"a"}] gives List<Hashtag>, while Object, array and Collection
        // classes take the array as they are.
        boolean listOfData = payload != null && payload.isArray() && !dataClass.isArray()
                && !Object.class.equals(dataClass) && !Collection.class.isAssignableFrom(dataClass);
        return listOfData ? types.constructCollectionType(List.class, dataClass) : types.constructType(dataClass);
    }
}
