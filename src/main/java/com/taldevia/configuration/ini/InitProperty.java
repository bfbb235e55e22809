package com.taldevia.configuration.ini;

import java.io.Serializable;

/**
 * One line of a section: either a property, or a comment or blank line whose name is null.
 * toString() gives the line that is written back.
 */
public class InitProperty implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name = null;
	private String value = null;
	private String stringRepresentation = null;
	
	InitProperty(String propertyName, String _value) {
		name = replaceEnvironnementVariable(propertyName);
		value = _value.trim();
		// The raw name is written, so a ${} token in a name is saved unexpanded.
		stringRepresentation = new StringBuilder(String.valueOf(propertyName)).append(" = ").append(value).toString();		

	}

	InitProperty(String line) {
		line = line.trim();
		// The trimmed original line is kept, so parsed lines are written back unchanged; only
		// brace values are rewritten.
		this.stringRepresentation = line;
		
		// Empty and comment lines keep no name.
		if (line.length() == 0 || line.charAt(0) == '#'
				|| line.charAt(0) == ';')
			return;

		// Still here? We have a real entry... Go on.
		int index = line.indexOf('=');
		// index must be above 0, so a line starting with "=" gets no name and is kept like a
		// comment.
		if (index > 0) {
			name = replaceEnvironnementVariable(line.substring(0, index).trim());
			value = line.substring(index + 1).trim();
			
			// Values enclosed in braces
			if(value.startsWith("{") 
			&& value.endsWith("}")){
				// setValue rebuilds the line without braces, e.g. "a={b}" becomes "a = b", which
				// flags the section for saving.
				setValue(value.substring(1, value.length() - 1));
			}
			// Values enclosed in quotes
			else if(value.length() > 1
				&& value.charAt(0) == '"'
				&& value.endsWith("\"")){
				// Quotes are stripped from the value only; the saved line keeps them.
				value = value.substring(1, value.length() - 1);
			}
		}
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		// ${} tokens are expanded on every call, so later changes to system properties are seen.
		return replaceEnvironnementVariable(value);
	}

	void setValue(String _value) {
		value = _value.trim();
		stringRepresentation = new StringBuilder(String.valueOf(name)).append(" = ").append(value).toString();		

	}
	
	static String replaceEnvironnementVariable(String _value){
		/* Evaluating Java Virtual Machine properties first, then
		 * environment variables, written as ${name}
		 */
		if (_value.indexOf("${") == -1){
			// No need to go further: there is no environment variable.
			return _value;
		}
		StringBuffer buffer= new StringBuffer();
		String value = _value;
		while (true){
			// Looking for the variable start and end tokens.
			int first_index = value.indexOf("${");
			// "}" is searched after "${". A system property is tried before an environment
			// variable, and an unknown name is kept as ${name}. Substituted text is not scanned
			// again.
			int second_index = value.indexOf("}",first_index);
			// If no more, break the loop and copy the remainder in the return buffer
			if (first_index==-1||second_index==-1){
				break;
			}
			// Copying plain text
			buffer.append(value.substring(0,first_index));
			// Copying variable
			String variable = value.substring(first_index+2,second_index);
			// Search in java properties
			if (System.getProperty(variable)==null){
				// Search in environnement variable
				if (System.getenv(variable)==null){
					// No variable found: in doubt outputing it in original form
					buffer.append("${"+variable+"}");
				}else{
					buffer.append(System.getenv(variable));
				}
			}else{
				buffer.append(System.getProperty(variable));
			}
			value = value.substring(second_index+1,value.length());
		}

		// Copying the remainder in plain text
		buffer.append(value);
		return buffer.toString();
	}

	/**
	 * Returns a string that represents the line of the entry.
	 */
	@Override
	public String toString() {
		return this.stringRepresentation;
	}
	
}
