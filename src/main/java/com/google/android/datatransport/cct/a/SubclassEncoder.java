package com.google.android.datatransport.cct.a;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.util.HashMap;
import java.util.Map;

/**
 * Encodes an object with the given encoder of its nearest superclass: the JSON builder looks
 * encoders up by exact class, and the model classes' builders hand out subclasses of them.
 */
final class SubclassEncoder implements ObjectEncoder<Object> {
  private final Map<Class<?>, ObjectEncoder<Object>> encoders = new HashMap<>();

  @SuppressWarnings("unchecked")
  SubclassEncoder(ObjectEncoder<?>... encoders) {
    for (ObjectEncoder<?> encoder : encoders) {
      // The model class an encoder takes is the type argument of its ObjectEncoder<...>.
      ParameterizedType type = (ParameterizedType) encoder.getClass().getGenericInterfaces()[0];
      this.encoders.put((Class<?>) type.getActualTypeArguments()[0], (ObjectEncoder<Object>) encoder);
    }
  }

  @Override
  public void encode(Object value, ObjectEncoderContext context) throws IOException {
    for (Class<?> type = value.getClass(); type != null; type = type.getSuperclass()) {
      ObjectEncoder<Object> encoder = encoders.get(type);
      if (encoder != null) {
        encoder.encode(value, context);
        return;
      }
    }
    throw new EncodingException(
        "Couldn't find encoder for type " + value.getClass().getCanonicalName());
  }
}
