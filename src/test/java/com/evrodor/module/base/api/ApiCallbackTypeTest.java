/*
 * Checks ApiCallback.resolveResponseType, which reads the generic type argument from an anonymous
 * listener subclass. A TypedApiCallback resolves to the ApiResponse envelope around its argument,
 * while an ApiListener resolves to its argument class itself.
 */
package com.evrodor.module.base.api;

import static org.junit.Assert.assertEquals;

import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.LoginResponse;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApiCallbackTypeTest {

    @Test
    public void typedCallbackResolvesToTheEnvelopeOfItsTypeArgument() {
        // The listener has to be an anonymous subclass, because only a subclass keeps its type
        // argument in its generic superclass, which the resolver reads through getClass().
        TypedApiCallback<List<String>> listener = new TypedApiCallback<List<String>>() {
            @Override
            public void onSuccess(ApiResponse<List<String>> response) {
            }
        };

        // Comparing as TypeTokens checks the full parameterized type, including the List<String>
        // inside ApiResponse, and not only the raw class.
        assertEquals(new TypeToken<ApiResponse<List<String>>>() {
        }, TypeToken.get(ApiCallback.resolveResponseType(listener.getClass())));
    }

    @Test
    public void plainListenerResolvesToItsOwnResponseClass() {
        ApiListener<LoginResponse> listener = new ApiListener<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse response) {
            }
        };

        assertEquals(LoginResponse.class, ApiCallback.resolveResponseType(listener.getClass()));
    }
}
