/*
 * Extends the Gson converter so Retrofit can return a raw body or a decoded Bitmap, and falls back
 * to JSON for every other type.
 */
package com.fenvilix.framework.webservices.retrofit.converters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/**
 * A simple converter class that will parse a bitmap from a http response.
 */
public final class ImageConverter extends GsonConverter {

  public ImageConverter(Gson gson) {
    super(gson);
  }

  @Override
  public Object fromBody(TypedInput body, Type type) throws ConversionException {
    // TypedInput requests get the body itself, unread. Bitmap requests decode the stream, giving
    // null if BitmapFactory can't decode it, and read failures become ConversionException.
    if (type == TypedInput.class) {
      return body;
    } else if (type == Bitmap.class){
      try
      {
        return  BitmapFactory.decodeStream(body.in());
      } catch (IOException e) {
        throw new ConversionException(e);
      }
    }
    return super.fromBody(body, type);
  }

  @Override
  public TypedOutput toBody(Object object) {
    return super.toBody(object);
  }
}
