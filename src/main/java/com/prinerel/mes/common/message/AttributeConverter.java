/*
 * Writes an Attribute as XStream output: the key becomes a "name" attribute and the value becomes
 * the element text, so a request parameter serializes as one compact element.
 */
package com.prinerel.mes.common.message;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * Message Attribute Converter
 * 
 */
@SuppressWarnings("rawtypes")
public class AttributeConverter implements Converter {

	@Override
	public boolean canConvert(Class type) {
		return type.equals(Attribute.class);
	}

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		Attribute attribute = (Attribute) source;
		// A null key writes no name attribute at all, rather than an empty one.
		if (attribute.getKey() != null) {
			writer.addAttribute("name", attribute.getKey());
		}
		writer.setValue(attribute.getValue());
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		return null;
	}

}
