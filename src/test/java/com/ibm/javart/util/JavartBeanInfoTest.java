/*
 * Tests JavartBeanInfo subclasses, which the Introspector finds by the usual Bean/BeanBeanInfo
 * naming. Only the properties listed in initProperties are reported. A listed property the bean
 * lacks makes the bean fall back to default introspection.
 */
package com.ibm.javart.util;

import static org.junit.Assert.*;

import java.beans.IndexedPropertyDescriptor;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

public class JavartBeanInfoTest {

	/** A generated bean: name, indexed scores and a getter the bean info leaves out. */
	public static class Person {
		private String name;
		private int[] scores = new int[2];

		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public int[] getScores() { return scores; }
		public void setScores(int[] scores) { this.scores = scores; }
		public int getScores(int i) { return scores[i]; }
		public void setScores(int i, int score) { scores[i] = score; }
		/**
		 * Not listed in PersonBeanInfo, so the introspector does not report it.
		 */
		public int getHidden() { return 0; }
	}

	public static class PersonBeanInfo extends JavartBeanInfo {
		private static final long serialVersionUID = 70L;

		protected void initProperties() {
			addProperty("Name");
			// Scores is added as indexed, backed by the int getter and setter that take an index.
			addIndexedProperty("Scores");
		}
	}

	/** Its bean info names a property the bean lacks. */
	public static class Broken {
		public String getName() { return null; }
	}

	public static class BrokenBeanInfo extends JavartBeanInfo {
		private static final long serialVersionUID = 70L;

		protected void initProperties() {
			addProperty("Name");
			addProperty("Missing");
		}
	}

	/**
	 * Collects the property names in sorted order, with [] marking indexed ones, so each test
	 * compares a single string.
	 */
	static Set<String> names(Class<?> bean) throws Exception {
		Set<String> names = new TreeSet<String>();
		for (PropertyDescriptor property : Introspector.getBeanInfo(bean).getPropertyDescriptors())
			names.add(property.getName() + (property instanceof IndexedPropertyDescriptor ? "[]" : ""));
		return names;
	}

	@Test
	public void introspectorReadsTheListedProperties() throws Exception {
		// Names come as given to addProperty, capitalized, and Hidden is absent.
		assertEquals("[Name, Scores[]]", names(Person.class).toString());
	}

	@Test
	public void aFailedPropertyFallsBackToDefaultIntrospection() throws Exception {
		// Default introspection yields class from getClass and the lower-case name; Missing does
		// not appear.
		assertEquals("[class, name]", names(Broken.class).toString());
	}
}
