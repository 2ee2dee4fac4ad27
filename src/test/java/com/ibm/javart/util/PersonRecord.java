/*
 * Builds a record with a CHAR(10) name and an INT count, whose helper maps the fields to the JSON
 * names fullName and n. toJSON and fromJSON walk the record's contents in order and match each
 * field to a pair by that mapped name.
 */
package com.ibm.javart.util;

import com.ibm.javart.CharItem;
import com.ibm.javart.CharValue;
import com.ibm.javart.Container;
import com.ibm.javart.IntItem;
import com.ibm.javart.IntValue;
import com.ibm.javart.JavartException;
import com.ibm.javart.Value;
import com.ibm.javart.json.IntegerNode;
import com.ibm.javart.json.NameValuePairNode;
import com.ibm.javart.json.ObjectNode;
import com.ibm.javart.json.StringNode;
import com.ibm.javart.json.ValueNode;

import java.util.HashMap;
import java.util.Iterator;

/** A record shaped like generated code: a CHAR(10) name and an INT count, with its helper. */
public class PersonRecord extends Container {
	private static final long serialVersionUID = 70L;

	public CharValue name;
	public IntValue count;

	public PersonRecord(String recordName, Container parent) {
		super(recordName, parent);
		signature("Tcom/ibm/javart/util/PersonRecord;");
		name = new CharItem("name", -2, 10, false, "C10;");
		add(name);
		count = new IntItem("count", -2, "I;");
		add(count);
		ezeHelper = new PersonRecord_Helper();
	}

	/**
	 * The copy gets clones of the name and count values, added to it, so its public fields do not
	 * point at this record's values.
	 */
	public Object clone() throws CloneNotSupportedException {
		PersonRecord cloned = (PersonRecord)super.clone();
		cloned.name = (CharValue)name.clone();
		cloned.add(cloned.name);
		cloned.count = (IntValue)count.clone();
		cloned.add(cloned.count);
		return cloned;
	}

	/** Maps the fields to the JSON names fullName and n. */
	public static class PersonRecord_Helper extends JavartRecordHelper {
		private static final long serialVersionUID = 70L;

		public PersonRecord_Helper() {
			jsonNames = new HashMap<String, String>();
			jsonNames.put("name", "fullName");
			jsonNames.put("count", "n");
		}

		/**
		 * Each field becomes a pair keyed by getJsonFieldName: an IntValue as a number, any other
		 * field as its text trimmed. A name of Ann, padded to ten characters, gives "Ann".
		 */
		public ValueNode toJSON(Container eglData) throws JavartException {
			ObjectNode object = new ObjectNode();
			for (int i = 0; i < eglData.size(); i++) {
				Value field = (Value)eglData.content(i);
				ValueNode value = field instanceof IntValue ? new IntegerNode(((IntValue)field).getValue())
						: new StringNode(field.toConcatString(eglData.program()).trim());
				object.addPair(new NameValuePairNode(new StringNode(getJsonFieldName(field.name())), value));
			}
			return object;
		}

		/**
		 * For each pair, every field whose mapped name matches takes the value. Pairs that match
		 * no field are ignored, and pair order does not matter.
		 */
		public void fromJSON(ValueNode jsonData, Container eglData) throws JavartException {
			for (Iterator it = ((ObjectNode)jsonData).getPairs().iterator(); it.hasNext();) {
				NameValuePairNode pair = (NameValuePairNode)it.next();
				for (int i = 0; i < eglData.size(); i++) {
					Value field = (Value)eglData.content(i);
					if (pair.getName().getStringValue().equals(getJsonFieldName(field.name()))) {
						// An IntValue takes the number narrowed with intValue, so a value beyond
						// the int range keeps only its low 32 bits. Any other field is cast to
						// CharValue, and its pair to a string.
						if (field instanceof IntValue)
							((IntValue)field).setValue(((IntegerNode)pair.getValue()).getBigIntegerValue().intValue());
						else
							((CharValue)field).setValue(((StringNode)pair.getValue()).getStringValue());
					}
				}
			}
		}
	}
}
