/*
 * Builds JSF method and value bindings for EL expressions such as "#{Foo.bar}", using interpreted
 * binding classes instead of the application's own. createValueBinding chooses between two paths
 * based on DebugUtilities.useOldResolution(): createOldValueBinding selects a class by prefix and
 * marker text, and the other path always builds one InterpValueBinding71.
 */
package com.ibm.javart.debug;

import com.ibm.javart.DebugUtilities;
import com.ibm.javart.debug.resolution.InterpValueBinding71;

import javax.faces.application.Application;
import javax.faces.el.MethodBinding;
import javax.faces.el.ReferenceSyntaxException;
import javax.faces.el.ValueBinding;

public abstract class ApplicationHelper {
	
	public static MethodBinding createMethodBinding(final String expression, final Class[] classes) {
		
		// Make a basic parse of the binding expression
		int dot = expression.indexOf('.');
		// Assumes a two-character "#{" prefix, a one-character suffix and a dot between them: for
		// "#{Foo.bar}", dot is 5, so methodName is "bar" and functionClass is "Foo".
		String methodName = expression.substring(dot + 1, expression.length() - 1);
		String functionClass = expression.substring(2, dot);
		
		return new InterpretedMethodBinding(methodName, functionClass, expression, classes);
	}

	/**
	 * Create an EGL specific value binding.
	 */
	private static ValueBinding createOldValueBinding(final String expression) {

		ValueBinding rc = null;

		// Returns null unless the text is wrapped in "#{...}" and contains a dot; the caller then
		// falls back to the application's own binding.
		if (expression.startsWith("#{") && expression.endsWith("}") && expression.indexOf('.') > 0) {

			String property = expression.substring(2, expression.length() - 1);

			if (property.startsWith("selectitems.")) {
				rc = new InterpSelectValueBinding(property, expression);
			} else if (property.indexOf("_zeroBaseMapper['") > 0) {
				rc = new InterpZeroBaseMapperBinding(property, expression);
			} else if (property.indexOf("_typeaheadMapper['") > 0) {
				rc = new InterpTypeaheadMapperBinding(property, expression);
			} else {
				rc = new InterpValueBinding(property, expression);
			}
		}

		return rc;
	}
	
	public static ValueBinding createValueBinding(Application app, final String expression) 
			throws ReferenceSyntaxException {
		
		ValueBinding rc = null;
			
		if (DebugUtilities.useOldResolution()) {
			
			rc = createOldValueBinding(expression);
			
			if (rc == null) {
				// Otherwise try the default
				rc = app.createValueBinding(expression);
			}
		} else {
			rc = new InterpValueBinding71(expression, app);
		}

		return rc;
	}
}
