/*
 * Replaces XStream's String handling so that each string is written as the Base64 of its UTF-8
 * bytes, tagged with an encoding attribute. On reading, the text is decoded only when that
 * attribute says base64, in any case. Otherwise, or if decoding throws, the raw text is returned
 * unchanged.
 */
package com.thoughtworks.xstream.converters.basic;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.core.util.Base64Encoder;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.nio.charset.Charset;

public class Base64StringConverter implements Converter {
    private static final Base64Encoder base64 = new Base64Encoder();

    public boolean canConvert(Class type) {
        return type.equals(String.class);
    }

    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        // XStream writers need attributes before the node's value, so the attribute is added ahead
        // of setValue.
        writer.addAttribute("encoding", "base64");
        String string = base64.encode(((String) source).getBytes(Charset.forName("UTF-8")));
        writer.setValue(string);
    }

    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        String encoding = reader.getAttribute("encoding");
        String value = reader.getValue();
        try {
            // Elements with no encoding attribute, or with another value, are returned as their
            // literal text.
            if ("base64".equalsIgnoreCase(encoding)) {
                return new String(base64.decode(value), Charset.forName("UTF-8"));
            } else {
                return value;
            }
        } catch (Exception e) {
            return value;
        }
    }
}
