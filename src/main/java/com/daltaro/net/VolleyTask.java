package com.daltaro.net;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.daltaro.api.ApiException;
import com.daltaro.api.ErrorCode;
import com.daltaro.api.callback.ApiCallback;
import com.daltaro.utils.Cancellable;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The VolleyTask wraps volley into a service client once it has been instanced.
 *
 * @param <T> The type of the parsed response
 */
class VolleyTask<T> implements Cancellable
{
    private final static VolleyManagerSingleton sVolleyManager = VolleyManagerSingleton.getInstance();
    /**
     * Each request waits up to 30 seconds.
     */
    private final static int TIMEOUT_MILLISECONDS = 30000;
    private final ApiCallback<T> mCallback;
    private StringRequest mStringRequest;

    public VolleyTask(final ApiCallback<T> callback)
    {
        mCallback = callback;
    }

    public Cancellable execute(final ApiRequest<T> request)
    {
        // The same handler serves as success and error listener, so both paths reach the same
        // callback.
        final VolleyCallbackHandler<T> handler = new VolleyCallbackHandler<>(request, mCallback);

        URL url;
        try
        {
            url = request.prepareURL();
        }
        catch (MalformedURLException e)
        {
            // A bad URL fails through the callback and nothing is queued, so mStringRequest stays
            // null.
            mCallback.onFailure(new ApiException(e));
            return this;
        }

        mStringRequest = new StringRequest(
            request.getMethod(),
            url.toString(),
            handler,
            handler)
        {
            /**
             * Custom headers supplied by the request.
             * @return A String Map for additional headers.
             * @throws AuthFailureError
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                return request.getHeaders();
            }

            /**
             * The content type supplied by the request.
             *
             * @return A string indicating content type in defined type
             */
            @Override
            public String getBodyContentType()
            {
                return request.getBodyContentType();
            }

            /**
             * This method will be used if there's post data sent to server with url encoded parameters.
             *
             * @return A string Map indicating post parameters. We support String key and String value by default.
             * @throws AuthFailureError
             */
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                return request.getParams();
            }

            /**
             * The method handles body data including raw data and MultiPart Form via stream.
             *
             * @return ByteStream , regular or in case of MultiPartForm it will extend to multiple.
             * @throws AuthFailureError
             */
            @Override
            public byte[] getBody() throws AuthFailureError
            {
                // Multipart requests write their body through a stream into a byte array; other requests
                // send their parameters encoded.
                byte[] result = null;
                // Multipart requests must be MultipartPost instances; the cast below fails
                // otherwise.
                if (request.isMultipartRequest())
                {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    DataOutputStream dos = null;
                    try
                    {
                        // Bytes are copied one at a time into bos, which collects the body.
                        dos = new DataOutputStream(
                            new java.io.OutputStream()
                            {
                                @Override
                                public void write(int b) throws java.io.IOException
                                {
                                    bos.write(b);
                                }
                            });

                        MultipartPost obj = (MultipartPost) request;
                        obj.writeMultipart(dos);
                    }
                    catch (java.io.IOException e)
                    {
                        // A write failure calls onFailure, cancels the request so no other result
                        // is delivered, and sends no body.
                        mCallback.onFailure(new ApiException(ErrorCode.DEFAULT.getCode()));
                        cancel();
                        throw new AuthFailureError("Multipart body could not be written", e);
                    }
                    finally
                    {
                        if (dos != null)
                        {
                            try
                            {
                                dos.close();
                            }
                            catch (java.io.IOException ignored)
                            {
                            }
                        }
                    }
                    result = bos.toByteArray();
                }
                else
                {
                    // No params or an empty map gives a null body.
                    Map<String, String> params = getParams();
                    if (params != null && params.size() > 0)
                    {
                        String paramsEncoding = getParamsEncoding();
                        result = encodeParameters(params, paramsEncoding);
                    }
                }
                return result;
            }

            /**
             * Encodes the parameters as key=value pairs joined by '&', URL-encoding them when the request asks for it.
             * @param params The parameters to encode
             * @param paramsEncoding The charset to encode with
             * @return The encoded parameters
             */
            private byte[] encodeParameters(Map<String, String> params, String paramsEncoding)
            {
                // Every pair ends with '&', so "a=1&b=2&" carries a trailing separator.
                StringBuilder encodedParams = new StringBuilder();
                try
                {
                    for (Map.Entry<String, String> entry : params.entrySet())
                    {
                        // With encoding off, keys and values go out raw, so '&' or '=' inside them
                        // change the pairs.
                        if (request.shouldUrlEncodeParams())
                        {
                            encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                            encodedParams.append('=');
                            encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                            encodedParams.append('&');
                        }
                        else
                        {
                            encodedParams.append(entry.getKey());
                            encodedParams.append('=');
                            encodedParams.append(entry.getValue());
                            encodedParams.append('&');
                        }
                    }
                    return encodedParams.toString().getBytes(paramsEncoding);
                }
                catch (UnsupportedEncodingException uee)
                {
                    throw new RuntimeException(
                        "Encoding not supported: "
                            + paramsEncoding,
                        uee);
                }
            }
        };

        // Zero retries with backoff multiplier 1 means one attempt within the timeout.
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(
            TIMEOUT_MILLISECONDS,
            0,
            1f));

        sVolleyManager.addToRequestQueue(mStringRequest);
        return this;
    }

    @Override
    public void cancel()
    {
        // Nothing to cancel if execute failed before the request was built, since mStringRequest
        // is then null.
        if (mStringRequest != null)
        {
            mStringRequest.cancel();
        }
    }
}
