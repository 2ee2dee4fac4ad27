package com.ibm.javart.debug;

public class CalledProgramPanelEntry extends PartPanelEntry {
	/** serialVersionUID */
    private static final long serialVersionUID = 70L;

    CalledProgramPanelEntry(String programAlias, String programClass, String programActuallyCalled) {
		super(programAlias, programClass, programActuallyCalled);
	}
}
