package app.field;

import java.io.IOException;

/**
 * Each method returns an encoder so field writes can be chained.
 */
public interface ValueEncoder {
    ValueEncoder encodeBoolean(FieldDescriptor fieldDescriptor, boolean z) throws IOException;

    ValueEncoder encodeInt(FieldDescriptor fieldDescriptor, int i) throws IOException;

    ValueEncoder encodeLong(FieldDescriptor fieldDescriptor, long j) throws IOException;

    ValueEncoder encodeObject(FieldDescriptor fieldDescriptor, Object obj) throws IOException;
}
