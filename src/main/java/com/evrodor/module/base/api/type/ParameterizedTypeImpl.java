/*
 * Hand-made ParameterizedType, so a generic type such as Map<String, Integer> can be described at
 * runtime from an owner, a raw type and type arguments. Instances are immutable in use: getters
 * hand out the stored parts, and the arguments come back as a copy. toString renders the raw type
 * and arguments like Java's generic notation and leaves out the owner.
 */
package com.evrodor.module.base.api.type;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public final class ParameterizedTypeImpl implements Serializable, ParameterizedType {
    private static final long serialVersionUID = 1741676546595473533L;

    private final Type ownerType;
    private final Type rawType;
    private final Type[] typeArguments;

    public ParameterizedTypeImpl(Type ownerType, Type rawType, Type... typeArguments) {
        this.ownerType = ownerType;
        this.rawType = rawType;
        this.typeArguments = typeArguments;
    }

    @Override
    public Type[] getActualTypeArguments() {
        // Returns a copy, so callers cannot change the stored arguments.
        return typeArguments.clone();
    }

    @Override
    public Type getRawType() {
        return rawType;
    }

    @Override
    public Type getOwnerType() {
        return ownerType;
    }

    @Override
    public String toString() {
        // Reserves about 30 characters per type; for two arguments that is 30 * 3 = 90.
        StringBuilder stringBuilder = new StringBuilder(30 * (typeArguments.length + 1));
        stringBuilder.append(typeToString(rawType));
        // With no arguments only the raw type name is returned, e.g. "java.util.List".
        if (typeArguments.length == 0) {
            return stringBuilder.toString();
        }

        // Joins the arguments with ", " inside angle brackets, e.g. raw Map with String and
        // Integer gives "java.util.Map<java.lang.String, java.lang.Integer>".
        stringBuilder.append("<").append(typeToString(typeArguments[0]));
        for (int i = 1; i < typeArguments.length; i++) {
            stringBuilder.append(", ").append(typeToString(typeArguments[i]));
        }
        return stringBuilder.append(">").toString();
    }

    public String typeToString(Type type) {
        // Classes use getName, so nested classes show with "$", such as
        // "RelateBabyResponse$RelatedChild" under its package; other types use their own toString,
        // so nested parameterized types render recursively.
        return type instanceof Class ? ((Class) type).getName() : type.toString();
    }
}
