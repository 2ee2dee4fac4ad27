package com.ibm.javart.faces.convert;

import com.ibm.javart.EglMessageType;
import com.ibm.javart.faces.format.DataItemEdit;
import com.ibm.javart.util.JavartUtil;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;

/**
 * The JSF converter of a page field of a generated handler: the subclass turns text into the
 * field's value and back under the field's edit. Input that fails the edit becomes a
 * ConverterException whose message is the edit's: the runtime's message for an EGL_RT key, or
 * the text of a USER_DEFINED key in the application's message bundle (the key itself if it has
 * none). The edit is held during a conversion, as it keeps the conversion's error.
 */
public abstract class EglFacesConverter implements Converter, Serializable {

	private static final long serialVersionUID = 70L;

	private final DataItemEdit edit;

	public EglFacesConverter(DataItemEdit edit) {
		this.edit = edit;
	}

	public DataItemEdit getEdit() {
		return edit;
	}

	public abstract String convertJavaTypeToString(Object value) throws Exception;

	public abstract Object convertStringToJavaType(Object value) throws Exception;

	public Object getAsObject(FacesContext context, UIComponent component, String value) {
		if (value == null) {
			return null;
		}
		synchronized (edit) {
			edit.clearErrorMsgKey();
			Object result;
			try {
				result = convertStringToJavaType(value);
			} catch (ConverterException e) {
				throw e;
			} catch (Exception e) {
				throw new ConverterException(new FacesMessage(FacesMessage.SEVERITY_ERROR, e.toString(), e.toString()), e);
			}
			if (edit.getErrorMsgKey() != null) {
				String text = message(context);
				throw new ConverterException(new FacesMessage(FacesMessage.SEVERITY_ERROR, text, text));
			}
			return result;
		}
	}

	public String getAsString(FacesContext context, UIComponent component, Object value) {
		if (value == null) {
			return "";
		}
		try {
			return convertJavaTypeToString(value);
		} catch (ConverterException e) {
			throw e;
		} catch (Exception e) {
			throw new ConverterException(new FacesMessage(FacesMessage.SEVERITY_ERROR, e.toString(), e.toString()), e);
		}
	}

	private String message(FacesContext context) {
		String key = edit.getErrorMsgKey();
		Object[] inserts = edit.getErrorInserts();
		if (edit.getErrorMsgType() == EglMessageType.EGL_RT) {
			return JavartUtil.errorMessage(edit.getProgram(), key, inserts);
		}
		String bundleName = context.getApplication().getMessageBundle();
		if (bundleName != null) {
			Locale locale = context.getViewRoot() != null ? context.getViewRoot().getLocale() : Locale.getDefault();
			try {
				String pattern = ResourceBundle.getBundle(bundleName, locale, Thread.currentThread().getContextClassLoader()).getString(key);
				return MessageFormat.format(pattern, inserts == null ? new Object[0] : inserts);
			} catch (MissingResourceException e) {
				// the key itself is shown
			}
		}
		return key;
	}
}
