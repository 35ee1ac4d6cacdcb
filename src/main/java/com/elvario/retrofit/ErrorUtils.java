package com.elvario.retrofit;

import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Response;

public class ErrorUtils {

    /** The error body read as Error, or null when it is not one. */
    public static Error parseError(Response<?> response) {
        Converter<ResponseBody, Error> converter = RetrofitAPI.retrofit.responseBodyConverter(Error.class, new Annotation[0]);
        try {
            return converter.convert(response.errorBody());
        } catch (Exception e) {
            return null;
        }
    }
}
