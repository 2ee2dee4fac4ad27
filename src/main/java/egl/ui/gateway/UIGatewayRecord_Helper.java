/*
 * Converts a UIGatewayRecord to and from a JSON object. The constructor maps each field name to
 * itself in jsonNames, and both directions look member names up through getJsonFieldName. toJSON
 * builds one pair per field, in the order uiProgramName, data, dataEncoding, terminated. fromJSON
 * assigns each matching member to its field through Assign, after javaValue has turned the node
 * into a Java value. Input that is not an object is assigned whole, as JSON text, to the record.
 */
package egl.ui.gateway;

import com.ibm.javart.Container;
import com.ibm.javart.JavartException;
import com.ibm.javart.Storage;
import com.ibm.javart.Value;
import com.ibm.javart.json.BooleanNode;
import com.ibm.javart.json.IntegerNode;
import com.ibm.javart.json.NameValuePairNode;
import com.ibm.javart.json.NullNode;
import com.ibm.javart.json.ObjectNode;
import com.ibm.javart.json.StringNode;
import com.ibm.javart.json.ValueNode;
import com.ibm.javart.operations.Assign;
import com.ibm.javart.ref.Null;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavartRecordHelper;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The JSON form of a UIGatewayRecord: an object with its four fields under their own names,
 * {"uiProgramName": "p.Prog", "data": "...", "dataEncoding": 0, "terminated": false}; a null
 * data or dataEncoding is the JSON null.
 */
public class UIGatewayRecord_Helper extends JavartRecordHelper {
	private static final long serialVersionUID = 70L;

	/**
	 * Kept for the Assign calls in fromJSON, which need a program.
	 */
	private Program ezeProgram;

	public UIGatewayRecord_Helper(Program program) {
		ezeProgram = program;
		// Changing a mapped name here renames that member both in the JSON written and in the JSON
		// accepted.
		jsonNames = new HashMap<String, String>();
		jsonNames.put("uiProgramName", "uiProgramName");
		jsonNames.put("data", "data");
		jsonNames.put("dataEncoding", "dataEncoding");
		jsonNames.put("terminated", "terminated");
	}

	public ValueNode toJSON(Container eglData) throws JavartException {
		UIGatewayRecord record = (UIGatewayRecord)eglData;
		ObjectNode object = new ObjectNode();
		// The value node is built even for a null field; add then replaces it with a JSON null.
		add(object, record.uiProgramName, new StringNode(record.uiProgramName.getValue()));
		add(object, record.data, new StringNode(record.data.getValue()));
		add(object, record.dataEncoding, new IntegerNode(record.dataEncoding.getValue()));
		add(object, record.terminated, new BooleanNode(record.terminated.getValue()));
		return object;
	}

	private void add(ObjectNode object, Value field, ValueNode value) {
		// A null status of -1 writes null whatever the field holds.
		object.addPair(new NameValuePairNode(new StringNode(getJsonFieldName(field.name())),
				field.getNullStatus() == -1 ? new NullNode() : value));
	}

	/** Members of other names are left out; a member of the wrong type fails as its assignment does. */
	public void fromJSON(ValueNode jsonData, Container eglData) throws JavartException {
		if (!(jsonData instanceof ObjectNode)) {
			Assign.run(ezeProgram, eglData, jsonData.toJson());
			return;
		}
		for (Iterator it = ((ObjectNode)jsonData).getPairs().iterator(); it.hasNext();) {
			NameValuePairNode pair = (NameValuePairNode)it.next();
			// Every field is checked against every pair, so a member name that appears twice is
			// assigned twice and the later pair wins.
			for (int i = 0; i < eglData.size(); i++) {
				Storage field = eglData.content(i);
				if (pair.getName().getStringValue().equals(getJsonFieldName(field.name()))) {
					Assign.run(ezeProgram, field, javaValue(pair.getValue()));
				}
			}
		}
	}

	/**
	 * A JSON null becomes Null.NULL so that the assignment makes the field null. Any node that is
	 * not a string, integer, boolean or null is passed on as its JSON text.
	 */
	private static Object javaValue(ValueNode node) {
		if (node instanceof StringNode) {
			return ((StringNode)node).getStringValue();
		} else if (node instanceof IntegerNode) {
			return ((IntegerNode)node).getBigIntegerValue();
		} else if (node instanceof BooleanNode) {
			return Boolean.valueOf(((BooleanNode)node).getValue());
		} else if (node instanceof NullNode) {
			return Null.NULL;
		}
		return node.toJson();
	}
}
