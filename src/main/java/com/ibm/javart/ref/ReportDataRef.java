package com.ibm.javart.ref;

import com.ibm.javart.Container;

/** A reference to the ReportData record of a report (an egl.ui.jasper.EzeReportData). */
public class ReportDataRef extends TypedReference<Container> {

	private static final long serialVersionUID = 70L;

	public ReportDataRef(String name, Container value) {
		super(name, value, "Tegl/ui/jasper/ReportData;", Container.class);
	}
}
