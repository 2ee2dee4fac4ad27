/*
 * Abstract fetch target bound to a program at construction; setResultSet supplies $resultSet,
 * which each subclass's fetch reads from.
 */
package com.ibm.javart.sql;

import com.ibm.javart.resources.Program;

public abstract class IntoClause {
    
	protected JavartResultSet $resultSet;
	protected Program _program;
    
    public IntoClause(Program program)
    {
    	_program = program;
    }
    
    /**
     * @param resultSet the results
     */
    public void setResultSet(JavartResultSet resultSet)
    {
    	$resultSet = resultSet;
    }
    
    /**
     * fetch action for this clause
     */
    public abstract boolean fetch() throws Exception;
}
