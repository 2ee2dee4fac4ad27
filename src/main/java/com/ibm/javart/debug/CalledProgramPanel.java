package com.ibm.javart.debug;

import com.ibm.egl.icu.util.StringTokenizer;

/**
 * Presents the panel used by EGL debug to show the status of called programs.
 */
public class CalledProgramPanel extends PartPanel {

    private static final long serialVersionUID = 70L;
    
	public CalledProgramPanel(String javaClassName) {
		super(javaClassName);
	}
	
    /**
	 * Handle the case where the token contains the panel entry
	 * @param tokenizer
	 */
	@Override
	protected PartPanelEntry parseEntry(StringTokenizer tokenizer) {
		return new CalledProgramPanelEntry(tokenizer.nextToken(), 
			tokenizer.nextToken(), tokenizer.nextToken());
	}
}
