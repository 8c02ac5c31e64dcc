/*
 * Fallback object encoder that rejects any value by throwing an EncodingException naming the
 * value's canonical class name.
 */
package com.google.firebase.encoders.json;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;

public final class _$$Lambda$JsonDataEncoderBuilder$_wizuO7QDz2oZvwPaVDIhV6kjIg implements ObjectEncoder {
  public static final _$$Lambda$JsonDataEncoderBuilder$_wizuO7QDz2oZvwPaVDIhV6kjIg INSTANCE =
      new _$$Lambda$JsonDataEncoderBuilder$_wizuO7QDz2oZvwPaVDIhV6kjIg();

  @Override
  public final void encode(Object object, Object context) {
    // object must be non-null, or getClass throws NullPointerException; anonymous classes have no
    // canonical name and show as "null".
    throw new EncodingException("Couldn't find encoder for type " + object.getClass().getCanonicalName());
  }
}
