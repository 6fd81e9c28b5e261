/*
 * Declares how boolean, int, long and object values are encoded against a field descriptor; each
 * method returns a ValueEncoder, so calls can be chained.
 */
package app.field;

import java.io.IOException;

public interface ValueEncoder {
    ValueEncoder encodeBoolean(FieldDescriptor fieldDescriptor, boolean value) throws IOException;

    ValueEncoder encodeInt(FieldDescriptor fieldDescriptor, int value) throws IOException;

    ValueEncoder encodeLong(FieldDescriptor fieldDescriptor, long value) throws IOException;

    ValueEncoder encodeObject(FieldDescriptor fieldDescriptor, Object value) throws IOException;
}
