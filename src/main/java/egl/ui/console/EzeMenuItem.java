/*
 * Menu item holding a name, an accelerator list and three text and key pairs, for label, comment
 * and help. In each pair, setting a non-empty value on one side clears the other side to the empty
 * string, while an empty or null value leaves the other side as it is. The text getters resolve a
 * display value from both members of a pair through Utility.getStringResourceProperty. clone gives
 * the copy the result of cloning each property field.
 */
package egl.ui.console;

import com.ibm.javart.Container;
import com.ibm.javart.JavartException;
import com.ibm.javart.StringItem;
import com.ibm.javart.StringValue;
import com.ibm.javart.arrays.StringArray;
import com.ibm.javart.forms.common.Utility;
import com.ibm.javart.ref.StringArrayRef;

public class EzeMenuItem extends Container {

	private static final long serialVersionUID = 70;
	public StringValue	name;
	public StringArrayRef	accelerators;

	public StringValue	labelText;
	public StringValue	labelKey;

	public StringValue	comment;
	public StringValue	commentKey;

	public StringValue	help;
	public StringValue	helpMsgKey;

	public EzeMenuItem(String bindName, Container parent) {
		super(bindName, parent);
		// Properties are built directly in the constructor, and none of them is passed to add.
		initProperties();
	}

	private void initProperties() {
		name = new StringItem("name", -2, "S;");
		accelerators = new StringArrayRef ("accelerators", "1S;");
		labelText = new StringItem("labelText", -2, "S;");
		labelKey = new StringItem("labelKey", -2, "S;");
		comment = new StringItem("comment", -2, "S;");
		commentKey = new StringItem("commentKey", -2, "S;");
		help = new StringItem("help", -2, "S;");
		helpMsgKey = new StringItem("helpMsgKey", -2, "S;");
	}

	public String getItemName() {
		return name.getValue();
	}

	public void setItemName(String value) {
		name.setValue(value);
	}

	/**
	 * Example: setHelpKey("h1") stores h1 and blanks help, while setHelpKey("") stores the empty
	 * key and keeps any help text.
	 */
	public void setHelpKey(String value) {
		helpMsgKey.setValue(value);
		if (value != null && value.length() > 0)
			help.setValue("");
	}

	public void setHelpText(String value) {
		help.setValue(value);
		if (value != null && value.length() > 0)
			helpMsgKey.setValue("");
	}

	public void setCommentKey(String value) {
		commentKey.setValue(value);
		if (value != null && value.length() > 0)
			comment.setValue("");
	}

	public String getCommentKey() {
		return commentKey.getValue();
	}

	/**
	 * The comment text is resolved from both comment and commentKey rather than read from comment
	 * alone.
	 */
	public StringValue getCommentText() throws JavartException {
		return Utility.getStringResourceProperty(comment, commentKey);
	}

	public void setCommentText(String value) {
		comment.setValue(value);
		if (value != null && value.length() > 0)
			commentKey.setValue("");
	}

	public StringArray getAccelerators() {
		return accelerators.value();
	}

	public String getHelpKey() {
		return helpMsgKey.getValue();
	}

	public StringValue getHelpText() throws JavartException {
		// Passes false as a third argument, whereas the comment and label getters use the
		// two-argument form.
		return Utility.getStringResourceProperty(help, helpMsgKey, false);
	}

	public String getLabelKey() {
		return labelKey.getValue();
	}

	public StringValue getLabelText() throws JavartException {
		return Utility.getStringResourceProperty(labelText, labelKey);
	}

	public void setLabelKey(String value) {
		labelKey.setValue(value);
		if (value != null && value.length() > 0)
			labelText.setValue("");
	}

	public void setLabelText(String value) {
		labelText.setValue(value);
		if (value != null && value.length() > 0)
			labelKey.setValue("");
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// After super.clone, each property field of the copy is reassigned to a clone of the
		// original's field, so later setValue calls on the copy go to those cloned objects.
		EzeMenuItem mi = (EzeMenuItem) super.clone();

		mi.name = (StringValue) name.clone();
		mi.accelerators = (StringArrayRef) accelerators.clone();
		mi.labelText = (StringValue) labelText.clone();
		mi.labelKey = (StringValue) labelKey.clone();
		mi.comment = (StringValue) comment.clone();
		mi.commentKey = (StringValue) commentKey.clone();
		mi.help = (StringValue) help.clone();
		mi.helpMsgKey = (StringValue) helpMsgKey.clone();

		return mi;
	}

	@Override
	public String signature() {
		return "Tegl/ui/console/MenuItem;";
	}

}
