// Stand-in for com.sileria.util.DataParser (Sileria utilities, not served): turns response text into an object.
package com.sileria.util;

public interface DataParser<T> {

    T parse(String data) throws ParseException;
}
