/*
 * Tests JsfLib's boxing helpers and its editing of CSS style strings on components of the current
 * JSF view, using MyFaces test mocks. facesRequest builds a small view and makes it the current
 * request; release clears that request after each test, so a test that runs without calling
 * facesRequest sees no view.
 */
package com.ibm.javart;

import static org.junit.Assert.*;

import javax.faces.component.UIOutput;
import javax.faces.component.UIViewRoot;
import javax.faces.component.html.HtmlForm;
import javax.faces.component.html.HtmlInputText;
import javax.faces.context.FacesContext;

import org.apache.myfaces.test.mock.MockApplication20;
import org.apache.myfaces.test.mock.MockExternalContext;
import org.apache.myfaces.test.mock.MockFacesContext20;
import org.apache.myfaces.test.mock.MockHttpServletRequest;
import org.apache.myfaces.test.mock.MockHttpServletResponse;
import org.apache.myfaces.test.mock.MockHttpSession;
import org.apache.myfaces.test.mock.MockServletContext;
import org.junit.After;
import org.junit.Test;

public class JsfLibTest {

	/** A JSF request under the MyFaces test mocks, with the view root form:name (an input) and form:label (no style). */
	static FacesContext facesRequest() {
		MockServletContext servlet = new MockServletContext();
		// The mock external context ties a servlet context, a request with its session, and a
		// response together.
		MockExternalContext external = new MockExternalContext(servlet,
				new MockHttpServletRequest(new MockHttpSession(servlet)), new MockHttpServletResponse());
		// Creating the mock FacesContext makes it the current instance, which JsfLib reads through
		// FacesContext.getCurrentInstance.
		MockFacesContext20 faces = new MockFacesContext20(external);
		faces.setApplication(new MockApplication20());
		UIViewRoot root = new UIViewRoot();
		HtmlForm form = new HtmlForm();
		form.setId("form");
		HtmlInputText input = new HtmlInputText();
		input.setId("name");
		// A style with two properties, so the test can check that one is replaced and the other
		// kept.
		input.setStyle("color:red;width:5px");
		// A UIOutput has no style property, so setStyle on it must fail.
		UIOutput label = new UIOutput();
		label.setId("label");
		root.getChildren().add(form);
		form.getChildren().add(input);
		form.getChildren().add(label);
		faces.setViewRoot(root);
		return faces;
	}

	@After
	public void release() {
		// Without this, the view from one test would still be current in the next.
		if (FacesContext.getCurrentInstance() != null)
			FacesContext.getCurrentInstance().release();
	}

	@Test
	public void boxingAndStyleOfAViewComponent() {
		assertTrue(JsfLib.isInteger(JsfLib.toJavaInteger(7)));
		assertEquals(7, JsfLib.fromJavaInteger(JsfLib.toJavaInteger(7)));
		assertFalse(JsfLib.isShort(JsfLib.toJavaInteger(7)));
		assertEquals('x', JsfLib.fromJavaCharacter(JsfLib.toJavaCharacter('x')));

		facesRequest();
		// The name and value are trimmed before they are written.
		assertTrue(JsfLib.setStyle("name", " width ", "10px "));
		HtmlInputText input = (HtmlInputText)JsfLib.findComponentInRoot("name");
		// The whole style is rewritten as "name: value" pairs joined by "; ".
		assertEquals("color: red; width: 10px", input.getStyle());
	}

	@Test
	public void styleRules() {
		// A style without the property keeps its text and gets the new pair appended.
		assertEquals("color:red; width: 10px", JsfLib.replaceStyle("color:red", "width", "10px"));
		// Names match without regard to case, the new pair uses the given name's case, and an
		// entry with no colon is dropped.
		assertEquals("WIDTH: 1px; color: blue", JsfLib.replaceStyle("width:2px;color:blue;bad", "WIDTH", "1px"));
		// A blank style yields just the new pair.
		assertEquals("width: 1px", JsfLib.replaceStyle(" ", "width", "1px"));
	}

	@Test
	public void unknownOrStylelessComponentAndNoRequest() {
		// No request is current here, so the lookup finds nothing.
		assertNull(JsfLib.findComponentInRoot("name"));
		assertFalse(JsfLib.setStyle("name", "width", "1px"));
		facesRequest();
		assertFalse(JsfLib.setStyle("nosuchid", "width", "1px"));
		// The component exists, but it has no style to set.
		assertFalse(JsfLib.setStyle("label", "width", "1px"));
	}
}
