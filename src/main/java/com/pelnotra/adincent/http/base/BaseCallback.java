/*
 * Base for request callbacks; at construction it records the subclass's concrete type argument T
 * in mType, and results arrive through onSuccess or onFailure.
 */
package com.pelnotra.adincent.http.base;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class BaseCallback<T> {

    public Type mType;

    public BaseCallback() {
        mType = getSuperclassTypeParameter(getClass());
    }

    static Type getSuperclassTypeParameter(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();
        // A subclass written without a type argument, or a subclass of a non-generic subclass,
        // yields a plain Class here and fails as soon as it is constructed.
        if (superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter");
        }
        ParameterizedType parameterized = (ParameterizedType) superclass;
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
    }

    public abstract void onSuccess(T response);

    public abstract void onFailure(int errorCode, String errorMessage);
}
