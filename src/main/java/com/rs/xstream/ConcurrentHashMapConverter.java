/*
 * Reuses XStream's map conversion but claims only the exact ConcurrentHashMap class, so subclasses
 * and other map types go to other converters.
 */
package com.rs.xstream;

import com.thoughtworks.xstream.converters.collections.MapConverter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.concurrent.ConcurrentHashMap;

public class ConcurrentHashMapConverter extends MapConverter {

    public ConcurrentHashMapConverter(Mapper mapper) {
        super(mapper);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public boolean canConvert(Class type) {
        if (type.equals(ConcurrentHashMap.class)) {
            return true;
        }

        return false;
    }

}
