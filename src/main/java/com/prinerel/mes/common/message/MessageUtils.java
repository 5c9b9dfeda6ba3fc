/*
 * Converts Message objects to and from XML with XStream. Both directions use the element names
 * message and attribute and register AttributeConverter, so what toXML writes matches what fromXML
 * reads. Each call builds a fresh XStream, so no configuration or state is shared between calls.
 */
package com.prinerel.mes.common.message;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.Collection;
import java.util.Map;

/**
 * Message Utils
 * 
 */
public class MessageUtils {

	/**
	 * Convert Message to XML
	 */
	public static String toXML(Message message) {
		// Writing needs no type permissions, because XStream checks them only when deserializing.
		XStream xstream = new XStream();
		xstream.alias("message", Message.class);
		xstream.alias("attribute", Attribute.class);
		xstream.registerConverter(new AttributeConverter());
		return xstream.toXML(message);
	}
	
	/**
	 * Convert XML to Message object
	 */
	public static Object fromXML(String xml) {
		// DomDriver reads the whole reply into a DOM, with UTF-8 as its encoding.
		XStream xstream = new XStream(new DomDriver("UTF-8"));
		// Starts by denying every type, then opens only null, primitives, collections, maps,
		// String and the classes in Message's package; XML that names any other class fails to
		// deserialize.
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.allowTypeHierarchy(Collection.class);
		xstream.allowTypeHierarchy(Map.class);
		xstream.allowTypes(new Class[] { String.class });
		xstream.allowTypesByWildcard(new String[] { Message.class.getPackage().getName() + ".*" });
		xstream.alias("message", Message.class);
		xstream.alias("attribute", Attribute.class);
		xstream.registerConverter(new AttributeConverter());
		return xstream.fromXML(xml);
	}
}
