/*
 * Base class for requests whose body is a multipart form. A subclass sets a MultipartSerializer,
 * and writeMultipart passes the whole body to it, so the serializer must be set before the body is
 * written.
 */
package com.daltaro.net;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

abstract class MultipartPost<T> extends ApiRequest<T> {
    protected static final String SEQUENCE_ID = "sequence_id";

    private MultipartSerializer mMultipartSerializer;

    public MultipartPost(Class classOfT) {
        super(classOfT, true, true, 1);
    }

    public void setMultipartSerializer(MultipartSerializer multipartSerializer) {
        mMultipartSerializer = multipartSerializer;
    }

    protected void writeMultipart(DataOutputStream outputStream) throws IOException {
        mMultipartSerializer.writeMultipart(outputStream);
    }

    @Override
    protected final Map<String, String> getParams() {
        // The method is final and returns null, so no subclass can add URL-encoded parameters
        // beside the multipart body.
        return null;
    }
}
