package com.ibm.javart.services;

import com.ibm.etools.egl.wsdl.model.EComplexType;
import com.ibm.javart.BigintItem;
import com.ibm.javart.BooleanItem;
import com.ibm.javart.Container;
import com.ibm.javart.FloatItem;
import com.ibm.javart.IntItem;
import com.ibm.javart.JavartException;
import com.ibm.javart.SmallfloatItem;
import com.ibm.javart.SmallintItem;
import com.ibm.javart.Storage;
import com.ibm.javart.StringItem;
import com.ibm.javart.Value;
import com.ibm.javart.debug.RuntimeContainer;
import com.ibm.javart.debug.RuntimeServiceContainer;
import com.ibm.javart.operations.ConvertToString;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavartUtil;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.TypeMapping;

import org.apache.axis.Constants;
import org.apache.axis.description.ElementDesc;
import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.DeserializerFactory;
import org.apache.axis.encoding.SerializerFactory;
import org.apache.axis.encoding.ser.BeanSerializer;
import org.apache.axis.utils.BeanPropertyDescriptor;

/**
 * Builds records at run time from the complex types of a WSDL, for services that no generated
 * record describes, and registers with Axis how such records are written and read.
 * <p>
 * A record has one field for each element of the type, named after it: int gives an INT, short a
 * SMALLINT, long a BIGINT, double a FLOAT, float a SMALLFLOAT, boolean a BOOLEAN, every other XML
 * Schema type a STRING; a nillable element gives a nullable field, an element of a complex type a
 * nested record. A type with simple content also has the field "_value" for its text. In debug
 * mode the records are RuntimeServiceContainers, else ServiceContainerImpls.
 */
public class Wsdl2EglTypeFactory {

	/** The field of a record of a type with simple content that holds its text. */
	public static final String SIMPLE_CONTENT_FIELD = "_value";

	private Wsdl2EglTypeFactory() {
	}

	/** A new record of the type, named name; a nillable record starts not null, another is not nullable. */
	public static Object getEglType(Program program, EComplexType type, String name, boolean nillable, boolean debug)
			throws JavartException {
		Container record;
		if (debug) {
			record = new RuntimeServiceContainer(program, name, null, type);
		} else {
			record = new ServiceContainerImpl(program, name, null, false, type);
			record.ezeProgram = program;
		}
		record.nullStatus(nillable ? 0 : -2);
		for (EComplexType.EElement element : type.getElements()) {
			if (element.getComplexType() != null) {
				record.add((Container)getEglType(program, element.getComplexType(), element.getName(),
						element.isNillable(), debug));
			} else {
				record.add(item(element.getName(), element.getXsdType(), element.isNillable()));
			}
		}
		if (type.getSimpleContentType() != null) {
			record.add(item(SIMPLE_CONTENT_FIELD, type.getSimpleContentType(), false));
		}
		return record;
	}

	/**
	 * Registers in the Axis type mapping the serializer and deserializer factories of the records
	 * of the type, under the type's qualified name, and those of the complex types of its elements.
	 * A type with simple content gets SimpleSerializerFactory and SimpleDeserializerFactory, whose
	 * element text is the "_value" field; these handle only the debugger's records, so such a type
	 * is registered for RuntimeContainer and always read into one. Any other type gets a
	 * BeanSerializer and a ServiceContainerDeserializer that write and read one child element for
	 * each field.
	 */
	public static void registerTypeMapping(TypeMapping mapping, Program program, EComplexType type, boolean debug)
			throws JavartException {
		QName xmlType = new QName(type.getNamespace(), type.getName());
		boolean simple = type.getSimpleContentType() != null;
		Container template = (Container)getEglType(program, type, type.getName(), true, debug || simple);
		Class<?> javaType = simple ? RuntimeContainer.class : template.getClass();
		TypeDesc typeDesc = new TypeDesc(javaType, false);
		typeDesc.setXmlType(xmlType);
		BeanPropertyDescriptor[] descriptors = new BeanPropertyDescriptor[type.getElements().size()];
		Map<String, BeanPropertyDescriptor> propertyMap = new HashMap<String, BeanPropertyDescriptor>();
		for (int i = 0; i < descriptors.length; i++) {
			EComplexType.EElement element = type.getElements().get(i);
			Object field = template.contents.get(i);
			EComplexType fieldType = element.getComplexType();
			descriptors[i] = new FieldDescriptor(element.getName(), field instanceof Value
					? JavartUtil.getJavaTypeFromSignature(((Value)field).signature()) : field.getClass());
			propertyMap.put(element.getName(), descriptors[i]);
			ElementDesc desc = new ElementDesc();
			desc.setFieldName(element.getName());
			desc.setXmlName(new QName("", element.getName()));
			desc.setXmlType(fieldType != null ? new QName(fieldType.getNamespace(), fieldType.getName())
					: new QName(EComplexType.XSD, xsdType(element.getXsdType())));
			desc.setNillable(element.isNillable());
			typeDesc.addFieldDesc(desc);
			if (fieldType != null) {
				registerTypeMapping(mapping, program, fieldType, debug);
			}
		}
		if (simple) {
			mapping.register(javaType, xmlType, new SimpleSerializerFactory(javaType, xmlType, typeDesc, descriptors),
					new SimpleDeserializerFactory(javaType, xmlType, typeDesc, template, type, true));
		} else {
			RecordFactory factory = new RecordFactory(javaType, xmlType, typeDesc, descriptors, propertyMap, type);
			mapping.register(javaType, xmlType, factory, factory);
		}
	}

	/** The XML Schema type that a field is made of: one of the six mapped, else "string". */
	private static String xsdType(String xsdType) {
		switch (xsdType) {
			case "int":
			case "short":
			case "long":
			case "double":
			case "float":
			case "boolean":
				return xsdType;
			default:
				return "string";
		}
	}

	private static Value item(String name, String xsdType, boolean nillable) {
		String q = nillable ? "?" : "";
		int status = nillable ? -1 : -2;
		switch (xsdType) {
			case "int":
				return new IntItem(name, status, q + "I;");
			case "short":
				return new SmallintItem(name, status, q + "i;");
			case "long":
				return new BigintItem(name, status, q + "B;");
			case "double":
				return new FloatItem(name, status, q + "F;");
			case "float":
				return new SmallfloatItem(name, status, q + "f;");
			case "boolean":
				return new BooleanItem(name, status, q + "0;");
			default:
				return new StringItem(name, status, q + "S;");
		}
	}

	/**
	 * A field of a record as an Axis bean property: read as the Java value of its type (null for
	 * a null field; a nested record as itself), written by assignment.
	 */
	static class FieldDescriptor extends BeanPropertyDescriptor {

		private final String name;
		private final Class<?> type;

		FieldDescriptor(String name, Class<?> type) {
			this.name = name;
			this.type = type;
		}

		public String getName() {
			return name;
		}

		public Class getType() {
			return type;
		}

		public boolean isReadable() {
			return true;
		}

		public boolean isWriteable() {
			return true;
		}

		public boolean isIndexed() {
			return false;
		}

		public Object get(Object record) {
			Storage field = AssignService.field((Container)record, name);
			try {
				if (field instanceof Value) {
					if (((Value)field).getNullStatus() == -1) {
						return null;
					}
					String text = ConvertToString.run(((Container)record).program(), field);
					return type == String.class ? text : type.getMethod("valueOf", String.class).invoke(null, text.trim());
				}
				return field instanceof Container && ((Container)field).nullStatus() == -1 ? null : field;
			} catch (Exception e) {
				throw new IllegalStateException(name + ": " + e, e);
			}
		}

		public void set(Object record, Object value) {
			try {
				AssignService.run(((Container)record).program(), AssignService.field((Container)record, name), value);
			} catch (JavartException e) {
				throw new IllegalStateException(name + ": " + e.getMessage(), e);
			}
		}
	}

	/**
	 * The serializer (a BeanSerializer over the fields) and deserializer (a
	 * ServiceContainerDeserializer) factory of the records of a type with element content.
	 */
	static class RecordFactory implements SerializerFactory, DeserializerFactory {

		private static final long serialVersionUID = 70L;

		private final Class<?> javaType;
		private final QName xmlType;
		private final TypeDesc typeDesc;
		private final transient BeanPropertyDescriptor[] descriptors;
		private final transient Map<String, BeanPropertyDescriptor> propertyMap;
		private final EComplexType wsdlType;

		RecordFactory(Class<?> javaType, QName xmlType, TypeDesc typeDesc, BeanPropertyDescriptor[] descriptors,
				Map<String, BeanPropertyDescriptor> propertyMap, EComplexType wsdlType) {
			this.javaType = javaType;
			this.xmlType = xmlType;
			this.typeDesc = typeDesc;
			this.descriptors = descriptors;
			this.propertyMap = propertyMap;
			this.wsdlType = wsdlType;
		}

		public javax.xml.rpc.encoding.Serializer getSerializerAs(String mechanismType) {
			return new BeanSerializer(javaType, xmlType, typeDesc, descriptors);
		}

		public javax.xml.rpc.encoding.Deserializer getDeserializerAs(String mechanismType) {
			return new ServiceContainerDeserializer(javaType, xmlType, typeDesc, propertyMap, wsdlType, true);
		}

		public Iterator getSupportedMechanismTypes() {
			return Collections.singletonList(Constants.AXIS_SAX).iterator();
		}
	}
}
