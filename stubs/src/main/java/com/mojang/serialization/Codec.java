// Stand-in for DataFixerUpper's Codec: here only the encoding direction, as layerlist uses it.
package com.mojang.serialization;

public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);
}
