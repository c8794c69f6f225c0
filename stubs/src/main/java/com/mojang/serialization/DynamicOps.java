// Stand-in for DataFixerUpper's DynamicOps: builds values of one serialized form (e.g. JSON).
package com.mojang.serialization;

import java.util.List;
import java.util.Map;

public interface DynamicOps<T> {
    T createString(String value);

    T createList(List<T> values);

    // Keys in insertion order.
    T createMap(Map<String, T> values);
}
