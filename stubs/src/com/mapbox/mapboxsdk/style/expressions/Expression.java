// Stand-in for the Mapbox Maps SDK's Expression (a native map renderer, not rebuilt): the data
// expressions the app uses, evaluated against a feature's properties.
package com.mapbox.mapboxsdk.style.expressions;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Objects;

public class Expression {

    private final String operator;
    private final Object[] arguments;

    private Expression(String operator, Object... arguments) {
        this.operator = operator;
        this.arguments = arguments;
    }

    public static Expression literal(boolean value) {
        return new Expression("literal", value);
    }

    public static Expression literal(String value) {
        return new Expression("literal", value);
    }

    public static Expression literal(Number value) {
        return new Expression("literal", value);
    }

    public static Expression get(String key) {
        return new Expression("get", key);
    }

    public static Expression eq(Expression compareOne, Expression compareTwo) {
        return new Expression("==", compareOne, compareTwo);
    }

    /** The value of this expression for a feature with these properties (null when absent). */
    public Object evaluate(JsonObject properties) {
        // Evaluating in Java is this stub's own. The SDK's Expression only builds the expression,
        // and the map's native renderer evaluates it.
        switch (operator) {
            case "literal":
                return arguments[0];
            case "get": {
                JsonElement value = properties == null ? null : properties.get((String) arguments[0]);
                if (value == null || !value.isJsonPrimitive())
                    return null;
                JsonPrimitive primitive = value.getAsJsonPrimitive();
                if (primitive.isBoolean())
                    return primitive.getAsBoolean();
                if (primitive.isNumber())
                    return primitive.getAsDouble();
                return primitive.getAsString();
            }
            case "==": {
                Object one = ((Expression) arguments[0]).evaluate(properties);
                Object two = ((Expression) arguments[1]).evaluate(properties);
                if (one instanceof Number && two instanceof Number)
                    return ((Number) one).doubleValue() == ((Number) two).doubleValue();
                return Objects.equals(one, two);
            }
            default:
                return null;
        }
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("[\"").append(operator).append('"');
        for (Object argument : arguments)
            text.append(", ").append(argument instanceof String ? "\"" + argument + "\"" : argument);
        return text.append(']').toString();
    }
}
