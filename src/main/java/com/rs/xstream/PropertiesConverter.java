/*
 * Writes a Properties object as a flat list of "property" elements, each with a "name" attribute
 * and the value as text, and reads that list back into a new Properties. Marshalling sorts the
 * keys first so the output order is stable across runs.
 */
package com.rs.xstream;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

public class PropertiesConverter implements Converter {

    @SuppressWarnings("rawtypes")
    public boolean canConvert(Class type) {
        return type.equals(Properties.class);
    }

    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        Properties properties = (Properties) source;

        List<?> keyList = Collections.list(properties.keys());
        // Hashtable key order is unpredictable, so keys are sorted by their string form; keys "b"
        // and "a" are always written as a, then b.
        Collections.sort(keyList, new KeyComparator());

        for (Object key : keyList) {
            writer.startNode("property");
            writer.addAttribute("name", key.toString());
            // The value is fetched again by the key's string form and written through toString.
            writer.setValue(properties.get(key.toString()).toString());
            writer.endNode();
        }
    }

    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        Properties properties = new Properties();

        while (reader.hasMoreChildren()) {
            reader.moveDown();
            // The child element's name is not checked, so every child is read as a property; if a
            // name appears twice, the later value replaces the earlier one.
            properties.setProperty(reader.getAttribute("name"), reader.getValue());
            reader.moveUp();
        }

        return properties;
    }

    private class KeyComparator implements Comparator<Object> {

        @Override
        public int compare(Object o1, Object o2) {
            return o1.toString().compareTo(o2.toString());
        }

    }
}
