package com.ibm.javart.services;

import com.ibm.javart.Container;
import com.ibm.javart.JavartException;
import com.ibm.javart.MonthIntervalValue;
import com.ibm.javart.SecondIntervalValue;
import com.ibm.javart.Storage;
import com.ibm.javart.Value;
import com.ibm.javart.operations.Assign;
import com.ibm.javart.resources.Program;

/**
 * The assignment of a value that comes back from a service to a parameter. A record takes the
 * fields of a record of another type by name (case ignored), fields the source lacks keep their
 * values, and a nullable record takes the source's null status; an interval takes the value of
 * xsd:duration text (DurationConversions); all else is an Assign. The target is returned.
 */
public class AssignService {

	private AssignService() {
	}

	public static Object run(Program program, Object target, Object value) throws JavartException {
		if (target instanceof Container && value instanceof Container) {
			Container to = (Container)target;
			Container from = (Container)value;
			if (to.nullStatus() != -2) {
				to.nullStatus(from.nullStatus() == -2 ? 0 : from.nullStatus());
			}
			for (Storage field : to.contents) {
				Storage source = field(from, field.name());
				if (source != null) {
					run(program, field, source);
				}
			}
			return to;
		}
		if (value instanceof String && (target instanceof MonthIntervalValue || target instanceof SecondIntervalValue)) {
			Value item = (Value)target;
			if (item instanceof MonthIntervalValue) {
				((MonthIntervalValue)item).setValue(DurationConversions.getMonthIntervalValue((MonthIntervalValue)item, (String)value, program));
			} else {
				long[] seconds = DurationConversions.getSecondIntervalValue((SecondIntervalValue)item, (String)value, program);
				((SecondIntervalValue)item).setValue(seconds[0], (int)seconds[1]);
			}
			if (item.getNullStatus() == -1) {
				item.setNullStatus(0);
			}
			return item;
		}
		return Assign.run(program, target, value);
	}

	/** The field of the record with the name, case ignored, or null. */
	static Storage field(Container container, String name) {
		for (Storage field : container.contents) {
			if (field.name().equalsIgnoreCase(name)) {
				return field;
			}
		}
		return null;
	}
}
