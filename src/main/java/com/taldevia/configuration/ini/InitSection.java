package com.taldevia.configuration.ini;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InitSection implements Serializable {

	private static final long serialVersionUID = 1L;
/**
 * entryList keeps every line in file order, comments and duplicates included. entryMap maps a
 * lowercased name to the first property with that name.
 */
private List<InitProperty> entryList = Collections.synchronizedList(new ArrayList<InitProperty> ());
 private Map<String, InitProperty> entryMap = Collections.synchronizedMap(new HashMap<String, InitProperty> ());
 private String sectionName;
 private boolean toSave = false;
 private InitFile sourceFile;
 
 InitSection(String name,InitFile _sourceFile) {
	sectionName = name;
	sourceFile = _sourceFile;
 }

 
 boolean addEntry(String entryLine) {
	InitProperty aPropertyToAdd = new InitProperty(entryLine);
	// The lookup happens before the add. A duplicate is still appended, so it is written back, but
	// the map keeps the first one and false is returned.
	InitProperty line = getEntryInformation(aPropertyToAdd.getName());
	// Adding value in list to save all information including comments.
	entryList.add(aPropertyToAdd);
	
	// We signal those INF files as to be save because they will be rewritten
	// as per our standards. This will add a little ovehead to the parsing
	// as we need to compare strings.
	if (!aPropertyToAdd.toString().equals(entryLine.trim())){	  
		// Parsed lines differ from the input only for brace values; InitFile.load then saves the
		// file.
		this.toSave = true;
	}
   
	// Adding the entry in the map only if no entry with the same name exists.
	if (line == null){
		// We will add this to the section map only if the name is set
		// comment has the name set to null.
		if (aPropertyToAdd.getName() != null)
			entryMap.put(aPropertyToAdd.getName().toLowerCase(), aPropertyToAdd);
		return true;
	}
	return false;
 }


 /**
	* Writes the values of the entries within the section using the toString() method of each entry contained.
	*/
 @Override
 public String toString() {
	StringBuffer sb = new StringBuffer(128);
	if (sectionName != null){
		sb.append(InitFile.SECTION_START).append(sectionName).append(InitFile.SECTION_END);
		sb.append(InitFile.LINE_SEPARATOR);
	}
	// With lines "a=1" and "" the result is "[s]", separator, "a=1", separator. The trailing blank
	// adds none, and InitFile adds one between sections, which restores the blank line.
	for (int i=0; i<entryList.size(); i++){
		InitProperty info = entryList.get(i);
		sb.append(info.toString());
		// We need to avoid adding an extra line at the
		// end of the section.
		if (!(i == entryList.size() - 1 && info.toString().trim().length() <=0))
			sb.append(InitFile.LINE_SEPARATOR);
	}
	return sb.toString();
 }

 
 /** Retrieve a property value.
  * @param entryKey the propery name
  * @param defaultValue default value if not found
  * @return the property value or default value
  */
 public String getValue(String entryKey, String defaultValue) {
	String info = getValue(entryKey);
	if (info != null)
	{
	   return info;
	}
	return defaultValue;
 }
 
 /**
  * @return The section name or null for the entries before any section declaration
  */
 public String getName() {
	return sectionName;
 }


 	
	
 /**
	 * Return the list of the properties of this section,
	 * comments excluded.
	 */
 public InitProperty[] getPropertyList() {
	ArrayList<InitProperty> aPropertyList = new ArrayList<InitProperty>();
	for(InitProperty aProperty : entryList){
		if (aProperty.getName() != null){
			aPropertyList.add(aProperty);
		}
	}
	return aPropertyList.toArray(new InitProperty[aPropertyList.size()]);
 }
 
 
 /**
	 * Return the list of the property names of this section,
	 * comments excluded.
	 */
 public String[] getPropertyNameList() {
	ArrayList<String> aPropertyNameList = new ArrayList<String>();
	for(InitProperty aProperty : entryList){
		if (aProperty.getName() != null){
			aPropertyNameList.add(aProperty.getName());
		}
	}
	return aPropertyNameList.toArray(new String[aPropertyNameList.size()]);
 }
 
 
 /** Return the property string given the property name.
  * @param aPropertyName is the property name
  * @return the proprty string or null of the property was not found
  */
 public String getValue(String aPropertyName) {
	InitProperty aProperty = getEntryInformation(aPropertyName);
	if (aProperty != null) {
		return aProperty.getValue();
	}
	return null;
 }


 public char getValueChar(String propertyName, char defaultValue) {
	String property = getValue(propertyName);
	if (property != null && property.length()>0){
		return property.charAt(0);
	}
	return defaultValue;
 }
 
 
 public int getValueInt(String propertyName, int defaultValue) {
	String property = getValue(propertyName);
	if (property != null){
		try{
			// Decimal only, unlike InitFile.getPropertyInt, which also accepts "0x".
			return Integer.parseInt(property);
		}
		catch (Exception e)
		{
			return defaultValue;
		}
	}
	return defaultValue;
 }
 
 
 private InitProperty getEntryInformation(String propertyName) {
	if (propertyName != null)
		return entryMap.get(propertyName.toLowerCase());
	return null;
 }

 
 /** Associate a string with a property. A null value will eventually remove the property.
  * 
  * @param propertyName
  *            the entry name
  * @param value
  *            the string value
  */
 void setValue(String propertyName, String value) {
	InitProperty info = getEntryInformation(propertyName);
	if (info == null && value != null){
		info = new InitProperty(propertyName, value);
		// We have to insert the entry before the trailing empty lines
		// of the section.
		int insertPosition;
		// With lines "a=1", "b=2", "" the loop stops at 1, and the entry goes in at 2, before the
		// blank line. Whitespace-only lines count as blank because lines are stored trimmed.
		for(insertPosition=entryList.size()-1;insertPosition>=0;insertPosition--){
			InitProperty lastLine = entryList.get(insertPosition);
			if (lastLine.toString().length()>0)
				break;
		}
		if (insertPosition==entryList.size()-1){
			// There was no trailing empty line at the end of the section,
			// or the section is empty: we simply add at the end
			entryList.add(info);
		}else{
			// There are trailing empty lines at the end of the section
			// So we add before them.
			entryList.add(insertPosition+1, info);
		}
		// The key is lowercased so lookups ignore case.
		entryMap.put(propertyName.toLowerCase(),info);

		return;
	}

	if (value == null) {
		removeProperty(propertyName);
	} else if (info != null) {
		info.setValue(value);
	}
	
 }
 
 
 void removeProperty(String entryKey) {
	InitProperty info = getEntryInformation(entryKey);
	if (info != null) {
		// Only the mapped instance is removed; later duplicate lines of the same name stay in the
		// list.
		entryList.remove(info);
		entryMap.remove(entryKey.toLowerCase());
	}
 }
 
 /**
  * Empty the section from all aspect of its properties
  */
 public void clear(){
	entryList.clear();
	entryMap.clear();
 }


 /**
  * Set only while parsing and never reset.
  */
 boolean isToSave() {
	return toSave;
 }


/**
 * This is the owner file; InitFile compares its path to decide which file writes the section.
 */
public InitFile getSourceFile() {
	return sourceFile;
}

}
