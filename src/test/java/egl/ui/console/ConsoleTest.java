/*
 * Checks console key and attribute settings, and the console widget and menu item classes shaped
 * like generated code. Key settings and the message resource live in the console library returned
 * by Utility.getConsoleLib. That library is shared, so each test that changes it puts it back in
 * finally.
 */
package egl.ui.console;

import static org.junit.Assert.*;

import com.ibm.javart.JavartException;
import com.ibm.javart.StringValue;
import com.ibm.javart.forms.common.KeyObject;
import com.ibm.javart.forms.common.Utility;

import java.lang.reflect.Field;

import org.junit.Test;

public class ConsoleTest {

	@Test
	public void eachLogicalKeySetAndReadBack() throws Exception {
		try {
			ConsoleOptions.setAcceptKey("f10");
			ConsoleOptions.setDeleteKey("ctrl-d");
			ConsoleOptions.setInsertKey("Insert");
			ConsoleOptions.setNextPageKey("PageDown");
			ConsoleOptions.setPrevPageKey("pgup");
			ConsoleOptions.setHelpKey("F1");
			ConsoleOptions.setEditKey("control_e");
			ConsoleOptions.setInterruptKey("Escape");
			ConsoleOptions.setQuitKey(KeyObject.mapNameToKey("q"));
			// The setters take key names in mixed case and several spellings, and reads return the
			// canonical names.
			String[][] expected = { { "accept", "F10" }, { "deleterow", "CONTROL_D" }, { "insertrow", "INSERT" },
					{ "nextpage", "PGDN" }, { "prevpage", "PGUP" }, { "help", "F1" }, { "KEY_EDIT", "CONTROL_E" },
					{ "interrupt", "ESC" }, { "Quit", "q" } };
			for (String[] e : expected) {
				assertEquals(e[0], e[1], ConsoleOptions.getLogicalKey(e[0]).toString());
			}
			// hotkey has no logical key.
			assertNull(ConsoleOptions.getLogicalKey("hotkey"));
			// An unknown key name is stored without error and fails only when it is read.
			ConsoleOptions.setAcceptKey("F99");
			try {
				ConsoleOptions.getAcceptKey();
				fail();
			} catch (JavartException e) {
				assertEquals("EGL1731E", e.getMessageID());
				assertEquals("EGL1731E The key name F99 is not valid.", e.getMessage());
			}
		} finally {
			// Copies each public field's value from a newly built library into the shared one,
			// which undoes the key settings.
			for (Field f : ConsoleLib_Lib.class.getFields()) {
				((StringValue)f.get(Utility.getConsoleLib())).setValue(((StringValue)f.get(new ConsoleLib_Lib())).getValue());
			}
		}
	}

	@Test
	public void widgetsAndMenuItemDescribedByGeneratedCode() throws Exception {
		EzeConsoleButton ok = new EzeConsoleButton("ok", null);
		assertEquals(101, EzeConsoleButton.PUSHED.getValue());
		EzeConsoleCombo combo = new EzeConsoleCombo("fruit", ok);
		assertEquals(3, combo.items.value().size());
		assertTrue(combo.readonly.getValue() && combo.hasBinding());

		EzeMenuItem item = new EzeMenuItem("open", null);
		item.setLabelText("Open");
		item.setCommentText("Opens a file");
		item.setCommentKey("EGL1731E");
		item.setHelpKey("no.such.key");
		ConsoleLib_Lib lib = Utility.getConsoleLib();
		lib.messageResource.setValue("com.ibm.javart.messages.MessageBundle");
		try {
			assertEquals("Open", item.getLabelText().getValue());
			// The comment field stays empty, while getCommentText resolves the comment key through
			// the message bundle and leaves {0} unfilled.
			assertEquals("", item.comment.getValue());
			assertEquals("The key name {0} is not valid.", item.getCommentText().getValue());
			assertEquals("", item.getHelpText().getValue());
			item.setLabelKey("no.such.key");
			// A label key that has no message falls back to the key itself.
			assertEquals("no.such.key", item.getLabelText().getValue());
		} finally {
			lib.messageResource.setValue("");
		}
	}

	@Test
	public void keyAndAttributeNames() {
		assertEquals(ConsoleOptions.DELETEROW_KEY, ConsoleOptions.mapNameToSpecialKeyId("Key_DeleteRow"));
		// Unknown names give 0 for keys but -1 for attributes.
		assertEquals(0, ConsoleOptions.mapNameToSpecialKeyId("hot"));
		assertEquals(ConsoleOptions.ATTR_ERROR_LINE, ConsoleOptions.mapNameToAttribute("ErrorLine"));
		assertEquals(-1, ConsoleOptions.mapNameToAttribute("statusline"));
	}
}
