package com.daltaro.net;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daltaro.AppUtils;
import com.daltaro.api.ApiException;
import com.daltaro.api.ErrorCode;
import com.daltaro.api.callback.ApiCallback;
import com.daltaro.model.ModelValidator;
import com.daltaro.parsers.Parsers;
import com.sileria.util.DataParser;
import com.sileria.util.ParseException;

/**
 * Class to handle volley's callbacks to process the string data and call the ApiCallback with
 * either the success or failure result.
 * @param <T> The type of the parsed response
 */
class VolleyCallbackHandler<T> implements Response.ErrorListener, Response.Listener<String>
{
    private ApiRequest<T> apiRequest;
    private ApiCallback<T> apiCallback;

    public VolleyCallbackHandler(ApiRequest<T> apiRequest, ApiCallback<T> apiCallback)
    {
        this.apiRequest = apiRequest;
        this.apiCallback = apiCallback;
    }

    /**
     * Listener for the response of the request.
     * @param responseData The raw response body
     */
    @Override
    public void onResponse(String responseData)
    {
        T responseObject;
        try
        {
            // Process the data by parsing it
            responseObject = apiRequest.processData(responseData);
        }
        catch (ParseError parseError)
        {
            handleParseException(responseData);
            return;
        }

        try
        {
            // Check if the model is bad
            new ModelValidator().validateInvariants(responseObject);
        }
        catch (IllegalStateException e)
        {
            handleModelValidatorException(e);
            return;
        }

        // Reached only when parsing and validation both succeed, so exactly one callback fires.
        apiCallback.onSuccess(responseObject);
    }

    /**
     * Error listener that will be called when the api request fails
     * @param error The volley error
     */
    @Override
    public void onErrorResponse(VolleyError error)
    {
        NetworkResponse response = error.networkResponse;

        int errorCode;

        // No network response means the request never reached the server, so it counts as not
        // connected.
        if (response == null)
        {
            errorCode = ErrorCode.INTERNET_NOT_CONNECTED.getCode();
        }
        else
        {
            errorCode = response.statusCode;
        }

        // Runs app-wide handling for the code before the caller's callback sees the failure.
        AppUtils.handleErrorCode(errorCode);

        apiCallback.onFailure(new ApiException(errorCode));
    }

    /**
     * Parse exceptions happen when the model is being parsed from the json returned
     * from the api. The response is then read as an error response and reported to the callback.
     * @param responseData The raw response body
     */
    private void handleParseException(String responseData)
    {
        DataParser parser = Parsers.getDataParser(ApiResponse.class);
        ApiResponse errorResponse;
        try
        {
            errorResponse = (ApiResponse) parser.parse(responseData);
        }
        catch (ParseException e)
        {
            // A body that is neither the expected model nor an error response falls back to the
            // default error.
            apiCallback.onFailure(new ApiException(ErrorCode.DEFAULT));
            return;
        }

        apiCallback.onFailure(new ApiException(errorResponse.getError(), errorResponse.getMessage()));
    }

    /**
     * The model validator looks for bad models (bad in this app means they are missing required data).
     * Such a response is reported as an app error and the callback fails.
     * @param exception The validation failure
     */
    private void handleModelValidatorException(IllegalStateException exception)
    {
        // Reports the validation message with app error code 614 before failing the callback.
        Requests.sendTrackingPingForAppError(614, exception.getMessage());
        apiCallback.onFailure(new ApiException(ErrorCode.MODEL_VALIDATION_ERROR, exception));
    }
}
