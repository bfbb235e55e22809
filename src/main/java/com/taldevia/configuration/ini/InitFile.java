package com.taldevia.configuration.ini;

import com.taldevia.lang.JavaInterface;
import com.taldevia.util.file.FileUtil;
import com.taldevia.util.string.StringUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/** A class to manipulate Windows INI-like files.
 * 
 * <p>It is possible to create, to load, to save the file.
 * Properties, in section or not, may be queried (see {@link #getPropertyString(String, String)})
 * </p>
 *
 */
public class InitFile {
	// This list contains all sections of the file, comments included.
	// The order of the entries is kept so that the file is rewritten
	// in the same order as the original one.
	private final List<InitSection> sectionList = Collections.synchronizedList(new ArrayList<InitSection> ());
	/**
	 * Stays null after the no-argument constructor, or a failed load in the File constructor, until
	 * load(String) sets it. save(), saveSection and loadSection all read it, and trace prints
	 * "[no file]" while it is null.
	 */
	private File sourceFile = null;
	public static final String SECTION_START = "[";
	public static final String SECTION_END = "]";
	public static final String IMPORT_TOKEN = "import ";
	/**
	 * Saved files always get the platform line separator, whatever separator the file had when it
	 * was read.
	 */
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	/** Constructor taking the filename of the file.
	 * 
	 * @param aFilePath is the file path to initialise
	 */
	public InitFile(String aFilePath) {
		this(JavaInterface.getInstance().getIOInterface().getFile(aFilePath));
	}
	
	/** Constructor taking the file of the file.
	 * 
	 * @param aFile is the file to initialise
	 */
	public InitFile(File aFile) {
		// Stocking the filename of the current InitFile
		sourceFile = aFile;
		// The file is not there or we cannot read it! Leave this code now...
		if(!sourceFile.exists() || !sourceFile.canRead()){
			// A missing or unreadable file leaves the object empty but keeps sourceFile, so a
			// later save() creates the file at this path.
			trace("File does not exist or cannot be read.");
			return;
		}
		// Load failures are only traced, never thrown. The file is dropped, as after the
		// no-argument constructor, so a later save() cannot overwrite it with the part that was read.
		try {
			load();
		} catch (Exception error) {
			trace(error.toString());
			sourceFile = null;
		}
	}
	
	/** Constructor with no parameter.
	 * 
	 */
	public InitFile() {
	}
	
	
	/** Load the file into memory using {@link #getFile()} to retrieve the file to load.
	 * 
	 * @throws Exception in case of read/i-o error
	 */
	public void load() throws Exception{
		// Each top-level load gets a fresh set, so cycle detection covers only this import tree.
		load(new HashSet<String> ());
	}

	/** Load the file into memory using {@link #getFile()} to retrieve the file to load.
	 * 
	 * @param alreadyLoadedFiles set of nested canonical path of nested file to load 
	 * 	(circular dependency detection).
	 * @throws Exception in case of read/i-o error
	 */
	public synchronized void load(HashSet<String> alreadyLoadedFiles) throws Exception {
		// Let's empty the List
		clear();
		// We need something to read the file.
		BufferedReader in;
		in = new BufferedReader(new FileReader(sourceFile));
		// Store the canonical path of current file to avoid circular
		// dependency loop
		alreadyLoadedFiles.add(getFile().getCanonicalPath());
		// clear() has already emptied the list, and this file's canonical path is now in the
		// shared set. The set is never trimmed, so a file reached through two import branches
		// loads only once, and the second reach is reported as circular.
		String line = in.readLine();
		InitSection currentSection = null;
		// Line number for error reporting
		int lineCount = 1;
		// Store the canonical path of new file loaded by current file 
		// to avoid duplicate loading
		HashSet<String> currentFileNestedFile = new HashSet<String>();

		
		// A line starting with "[" in the first column is a header. Every other line, blank and
		// comment lines included, goes into the current section so it can be written back as read.
		while (line != null) {
			// The current line declares a new section.
			if (line.startsWith(SECTION_START)) {
				// Look for the end of the section name.
				int index = line.lastIndexOf(SECTION_END);
				// A header without "]" is only traced. The line itself is dropped, and the
				// following lines stay in the previous section.
				if (index == -1){
					trace("Line ["+lineCount+"] format is not valid. Declaration of section shoud end with '"+SECTION_END+"'.");
				} else {
					// Because we have found a new section
					// it is time to add the old one to the 
					// general list
					if (currentSection != null)
						sectionList.add(currentSection);
					// lastIndexOf is used, so "[a]b]" names the section "a]b". Text after the last
					// "]" is discarded.
					String sectionName = line.substring(SECTION_START.length(), index).trim();
					// A duplicate is still added to the list and written back, but getSection
					// returns the first match, so its properties are never found by name.
					if (getSection(sectionName) != null){
						trace("Line ["+lineCount+"]: Section ["+sectionName+"] already exists. Duplicated section will be ignored.");
					}
					// Build new section to add
					currentSection = new InitSection(sectionName,this);
				} 
			}
			// We are reading non-section entries... Those will be added to the
			// current section.
			else {
				// Create a new section even if no section line has been read.
				if (currentSection == null)
					currentSection = new InitSection(null,this);
				// The line is stored before the import check, so an import directive stays in the
				// unnamed leading section and is rewritten unchanged on save.
				boolean addingStatus = currentSection.addEntry(line);
				if (addingStatus == false){
					trace("Line ["+lineCount+"]: Duplicate entry in section ["+currentSection.getName()+"] will be ignored: "+line);
				}

				
				// Support for recursive init file.
				/* Rule: if a line starts by "import " and if there is no equal sign in this line
				 * and if no previous section has been declared, we will import the file located 
				 * at the path written right after "import " but only if:
				 * -> This is not a duplication of a previous nested file in current init file;
				 * -> This is not a circular dependency.
				 * The path :
				 * - May be a relative path: it is relative to this init file;
				 * - May be an absolute path.
				 * Nested file path may contain environment variables
				 * Nested file may contain itself another import.
				 */
				if (line.startsWith(IMPORT_TOKEN)&&line.indexOf('=')==-1&&currentSection.getName()==null){
					// ${} tokens are expanded before the path is resolved.
					String fileName = line.substring(IMPORT_TOKEN.length()).trim();
					fileName = InitProperty.replaceEnvironnementVariable(fileName);
					File nestedFile = JavaInterface.getInstance().getIOInterface().getFile(fileName);
					// A relative path is resolved against this file's directory, not the working
					// directory.
					if (!nestedFile.isAbsolute()){
						nestedFile = JavaInterface.getInstance().getIOInterface().getFile(getFile().getAbsoluteFile().getParent()+File.separatorChar+fileName);
					}
					if (nestedFile.exists()&&nestedFile.canRead()){
						// Paths are compared in canonical form, so "./a.ini" and "a.ini" count as
						// the same import.
						if (currentFileNestedFile.contains(nestedFile.getCanonicalPath())){
							trace("Line ["+lineCount+"]: Duplicated import file ["+fileName+"] detected. Ignoring second import directive.");
						}else{
							if (alreadyLoadedFiles.contains(nestedFile.getCanonicalPath())){
								trace("Line ["+lineCount+"]: Cannot import file ["+fileName+"]: a circular dependency has been detected. Ignoring import directive to avoid infinite loop.");
							}else{
								try{
									InitFile nestedInitFile = new InitFile();
									// The nested file gets its own InitFile, so its sections keep
									// it as source file. toString() then skips them, and save()
									// writes them back to the nested file. The nested load may
									// itself save the nested file if it needed rewriting.
									nestedInitFile.load(nestedFile.getAbsolutePath(),alreadyLoadedFiles);
									// The path is recorded only after a successful load, so a
									// failed import can still be retried by a later directive.
									currentFileNestedFile.add(nestedFile.getCanonicalPath());
									for (int i =0; i<nestedInitFile.sectionList.size();i++){
										InitSection entry = nestedInitFile.sectionList.get(i);
										// The nested file's unnamed leading section, with its
										// comments and imports, is not copied here.
										if (entry.getName() != null){
											// Sections already in the list win, compared
											// case-insensitively. Imports come before any header,
											// so a section of the same name declared later in this
											// file is appended after the imported one and shadowed
											// by it.
											if (this.getSection(entry.getName())!=null){
												trace("Line ["+lineCount+"]: Section ["+entry.getName()+"] already exists. Duplicated section will be ignored.");
											}else {
												this.sectionList.add(entry);
											}
										}
									}
								}catch (Exception e){
									trace("Line ["+lineCount+"]: Cannot import file ["+nestedFile.getCanonicalPath()+"] in current init file. The error is: "+e.getMessage());
								}
							}
						}

					}else {
						trace("Line ["+lineCount+"]: Cannot import file ["+fileName+"] as it does not exist or cannot be read. Ignoring import directive.");
					}
				}else if (line.startsWith(IMPORT_TOKEN)&&line.indexOf('=')==-1){
					// An import after a header is not followed. addEntry has already stored the
					// line, so it stays as a plain line of that section.
					trace("Line ["+lineCount+"]: Import directives should be placed on top of init files to avoid any syntax conflict with section declaration. Import directive ignored.");
				}
				
			}
			//	Read the next line
			line = in.readLine();
			// lineCount is the 1-based number of the line just read.
			lineCount++;
			
		}

		
		// Add the last section created to the list of sections.
		if (currentSection != null){
			sectionList.add(currentSection);
		}
		
		
		in.close();
		
		// Rewriting the file that were not written as per our standards.
		for (int i=0;i<this.sectionList.size();i++){
			// Loading can write to disk: if any section, imported ones included, was flagged by
			// addEntry, the whole file is saved once, along with its nested files.
			InitSection entry=sectionList.get(i);
			if(entry.isToSave()){
				this.save();
				break;
			}
		}
	}

	
	/** Load the specified file into memory.
	 * 
	 * @param fileName is the file to load
	 * @throws Exception in case of read/i-o error
	 */
	public void load(String fileName) throws Exception{
		// sourceFile is replaced, so later save() and saveSection calls target this new path.
		sourceFile = JavaInterface.getInstance().getIOInterface().getFile(fileName);
		load();
	}
	
	
	/** Load the specified file into memory and store the nested filename
	 * for circular loop detection.
	 * 
	 * @param fileName is the file to load
	 * @param nestedFiles is the name of the file already loaded in case
	 * of the current file is part of the nested list of an import. This set may
	 * be empty
	 * @throws Exception in case of read/i-o error
	 */
	public void load(String fileName, HashSet<String> nestedFiles) throws Exception{
		// nestedFiles is updated in place and shared with every nested load.
		sourceFile = JavaInterface.getInstance().getIOInterface().getFile(fileName);
		load(nestedFiles);
	}
	
	
	/** Replace the specified section by the one on file. If the section does not exist
	 * in the Init file, it is added at the end.
	 * 
	 * @param sectionName is the name of the section to replace
	 * @throws Exception in case of read/i-o error
	 */
	public void loadSection(String sectionName) throws Exception {
		// A null name is a no-op, since getSection never matches null.
		if (sectionName == null)
			return;
		// The file is re-read from disk, and only the named section is swapped. temp.load may
		// rewrite the file if it needed normalizing.
		InitFile temp = new InitFile();
		temp.load(sourceFile.getPath());
		InitSection newSection = temp.getSection(sectionName);
		if (newSection != null){
			InitSection currentSection = this.getSection(sectionName);
			if (currentSection != null){
				// The replacement takes the old section's index, so save() keeps the original
				// order.
				int currentSectionIndex = this.sectionList.indexOf(currentSection);
				this.sectionList.remove(currentSectionIndex);
				// newSection is owned by temp, but ownership is tested with File.equals on paths.
				// temp has the same path, so this file still writes the section.
				this.sectionList.add(currentSectionIndex, newSection);
			}
			else{
				this.sectionList.add(newSection);
			}
		}
	}
	
	
	/** Remove the property from the section or the whole section if 
	 * the property is not provided ({@code null} value).
	 * 
	 * @param sectionName is the name of the section to
	 * delete.
	 * @param propertyName is the name of the property to delete
	 */
	public void removeProperty(String sectionName, String propertyName){
		// A null property name removes the whole section.
		if (propertyName == null){
			removeSection(sectionName);
			return;
		}
		
		InitSection section = this.getSection(sectionName);
		if (section != null){
			section.removeProperty(propertyName);
		}
	}
	
	
	/** Remove the the whole section.
	 * 
	 * @param sectionName is the name of the section to
	 * delete.
	 */
	public void removeSection(String sectionName){
		InitSection section = this.getSection(sectionName);
		if (section != null){
			// The section object itself is emptied too, so a reference obtained earlier from
			// getEntry sees no properties afterwards.
			section.clear();
			this.sectionList.remove(section);
		}
	}
	
	
	/** Write the file entries in memory
	 * on the original file.
	 * @throws Exception in case of read/i-o error
	 * 
	 * Note: nested file will also be saved.
	 */
	public void save() throws Exception {
		// sourceFile must be set; after the no-argument constructor without a load this throws
		// NullPointerException.
		save(sourceFile.getPath());
	}
	
	/** Write the file entries in memory
	 * on file with the specified file name.
	 * 
	 * @param aFilePath is the file path to save in
	 * @throws Exception in case of read/i-o error
	 * 
	 * Note: nested file will also be saved.
	 */
	public synchronized void save(String aFilePath) throws Exception {
		
		// Create the directory if needed and the file as well
		FileUtil.createFile(aFilePath);
		BufferedWriter out;
		// FileWriter truncates the file and uses the platform default charset, as FileReader does
		// when loading, so read and write agree on one machine.
		out = new BufferedWriter(new FileWriter(JavaInterface.getInstance().getIOInterface().getFile(aFilePath)));
		
		// Only sections owned by this file are written; imported ones go back to their own files
		// below.
		try {
			out.write(toString());
			out.flush();
		} finally {
			out.close();
		}
		
		
		// Saving the nested file 
		HashSet<InitFile> nestedInitFile = new HashSet<InitFile>();
		for (int i=0;i<sectionList.size();i++){
			InitSection currententry = sectionList.get(i);
			if (!currententry.getSourceFile().getFile().equals(getFile())){
				nestedInitFile.add(currententry.getSourceFile());
			}
		}
		Iterator<InitFile> i = nestedInitFile.iterator();
		while (i.hasNext()){
			InitFile currententry = i.next();
			currententry.save();
		}
	}
	
	
	/** Write the section in memory
	 * on the original file if this section is part of this
	 * init file. If not, forward the call to the init file
	 * containing the section.
	 * 
	 * @param section is the section to save.
	 * @throws Exception in case of read/i-o error
	 */
	public void saveSection(String section) throws Exception{
		
		// The file is re-read from disk and only this section is swapped in, so other unsaved
		// changes in memory are not written. copy.load may itself save the file first. A file not
		// created yet starts from an empty copy.
		InitFile copy = new InitFile();
		if (sourceFile.exists()) {
			copy.load(sourceFile.getPath());
		} else {
			copy.sourceFile = sourceFile;
		}
		InitSection copySection = copy.getSection(section);
		InitSection currentSection = this.getSection(section);
		
		// A section imported from another file is saved into that file instead.
		if (currentSection != null &&!currentSection.getSourceFile().getFile().equals(getFile())){
			currentSection.getSourceFile().saveSection(section);
			return;
		}
		
		// The index is -1 when the section is absent on disk; the in-memory section is then
		// appended at the end.
		int sectionIndex = copy.sectionList.indexOf(copySection);
		if (sectionIndex != -1){
			copy.sectionList.remove(sectionIndex);
		}
		// If the section no longer exists in memory, it is removed from disk as well.
		if (currentSection != null){
			if (sectionIndex != -1){
				copy.sectionList.add(sectionIndex, currentSection);
			}else{
				copy.sectionList.add(currentSection);
			}
		}
		// The inserted section still names this object as its source. copy has the same path, and
		// File.equals compares paths, so copy writes it. copy.save also saves copy's own nested
		// files.
		copy.save();
		
	}

	/** Clear the entries
	 * 
	 */
	private void clear(){
		sectionList.clear();
	}
	


	/** Check if the section exists in the file.
	 * 
	 * @param sectionName is the search name of the wanted section
	 * @return true if the entry was found
	 */
	public boolean existsEntry(String sectionName) {
		if(getSection(sectionName) !=null){
			return true;
		}
		return false;
	}

	/** Get the entry information.
	 * 
	 * @param sectionName is the search name of the wanted section
	 * @return the carried informations or null if none was found.
	 */
	private InitSection getSection(String sectionName){
		InitSection section = null;
		// null never matches, so the unnamed leading section cannot be reached by name.
		if (sectionName!=null)
			for (int i = 0; i < sectionList.size(); i++) {
				InitSection entry = sectionList.get(i);
				// The match is case-insensitive, and the first match wins, which shadows duplicate
				// sections.
				if (sectionName.equalsIgnoreCase(entry.getName())) {
					section = entry;
					break;
				}
			}
		return section;
	}


	/**
	 * Returns the full content of the init file as a string.
	 * Each section will be rewritten at the exception of nested sections.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(1024);
		for (int i=0; i<sectionList.size(); i++)	{
			InitSection entry = sectionList.get(i);
			// Sections imported from other files are skipped, since those files write them.
			if (entry.getSourceFile().getFile().equals(getFile())){
				sb.append(entry.toString());
				if (i<sectionList.size() - 1)
					sb.append(LINE_SEPARATOR);
			}
				
		}
		return sb.toString();
	}
	
	/**
	 * Returns the source file of the init file.
	 */
	public File getFile(){
		return sourceFile;
	}
	
	
	/**
	 * Return the list of the property list of a section, 
	 * null if the section was not found.
	 */
	public InitProperty[] getSectionPropertyList(String aSectionName) {
		InitProperty[] aPropertyList = null;
		// A null or empty name returns null rather than an empty array.
		if(!StringUtil.isEmptyOrNull(aSectionName)){
			InitSection aSection = getSection(aSectionName);
			if(aSection != null){
				aPropertyList = aSection.getPropertyList();
			}
		}
		return aPropertyList;
	}
	
	
	/**
	 * Return the list of the property name of a section, 
	 * null if the section was not found.
	 */
	public String[] getSectionPropertyNameList(String aSectionName) {
		String[] aPropertyNameList = null;
		if(!StringUtil.isEmptyOrNull(aSectionName)){
			InitSection aSection = getSection(aSectionName);
			if(aSection != null){
				aPropertyNameList = aSection.getPropertyNameList();
			}
		}
		return aPropertyNameList;
	}
	
	
	
	/**
	 * Return the list of the sections (that does not 
	 * include comment section in some init files).
	 * 
	 * Comment section has a section name set to {@code null} 
	 */
	public InitSection[] getSectionList() {
		ArrayList<InitSection> aSectionList = new ArrayList<InitSection>();
		for(InitSection aSection : sectionList){
			// Empty names are excluded too, such as the "" name produced by a "[]" header.
			if (!StringUtil.isEmptyOrNull(aSection.getName())){
				aSectionList.add(aSection);
			}
		}
		return aSectionList.toArray(new InitSection[aSectionList.size()]);
	}
	
	/**
	 * Return the list of the section name (that does not 
	 * include comment section in some init files).
	 * 
	 * Comment section has a section name set to {@code null} 
	 */
	public String[] getSectionNameList() {
		ArrayList<String> aSectionNameList = new ArrayList<String>();
		for(InitSection aSection : sectionList){
			if (!StringUtil.isEmptyOrNull(aSection.getName())){
				aSectionNameList.add(aSection.getName());
			}
		}
		return aSectionNameList.toArray(new String[aSectionNameList.size()]);
	}
	
	/**
	 * Return the list of the section name (that does not 
	 * include comment section in some init files) that starts with the provided prefix (case insensitive).
	 * In case the provided prefix is {@code null} or empty, {@code null} is returned.
	 * 
	 * Comment section has a section name set to {@code null} 
	 */
	public String[] getSectionNameList(String aPrefix) {
		if (!StringUtil.isEmptyOrNull(aPrefix)){
			aPrefix = aPrefix.toLowerCase();
			ArrayList<String> aSectionNameList = new ArrayList<String>();
			for(InitSection aSection : sectionList){
				if (!StringUtil.isEmptyOrNull(aSection.getName())){
					if (aSection.getName().toLowerCase().startsWith(aPrefix)){
						aSectionNameList.add(aSection.getName());
					}
				}
			}
			return aSectionNameList.toArray(new String[aSectionNameList.size()]);
		}
		// An empty or null prefix gives null, not an empty array.
		return null;
	}
	

	/** Retrieve the specified entry.
	 * If the entry does not exist, a new will be created.
	 * 
	 * @param sectionName is the searched section
	 * @return the found or created entry
	 */
	public InitSection getEntry(String sectionName) {
		// getSection(null) is always null, so each call with a null name appends a new unnamed
		// section.
		InitSection section = getSection(sectionName);
		if (section == null)	{
			section = new InitSection(sectionName,this);
			sectionList.add(section);
		}
		return section;
	}

	
	/** Retrieve the value for the specified section name
	 * and property name.
	 * 
	 * @param aSectionName the section name
	 * @param aPropertyName the property name
	 * @return the property value or null if not found
	 */
	public String getProperty(String aSectionName, String aPropertyName){
		return getPropertyString(aSectionName, aPropertyName);
	}
	
	
	/** Retrieve the value for the specified section name
	 * and property name, or the default value specified as
	 * parameter if the property was not found.
	 * 
	 * @param aSectionName the section name
	 * @param aPropertyName the property name
	 * @param aDefaultValue the default value
	 * @return the property value or the default value
	 */
	public String getProperty(String aSectionName, String aPropertyName, String aDefaultValue){
		return getPropertyString(aSectionName, aPropertyName, aDefaultValue);
	}
	
	

	
	/** Retrieve the associated boolean of an property.
	 * P. ex.: Function(InitFile f) {return f.getPropertyBoolean("global", "propertyname", true);}
	 * 
	 * This method will recognise boolean as Boolean value.
	 * 
	 * @param section
	 *            the section name
	 * @param propName
	 *            the property name
	 * @param def
	 *            the default value
	 * @return the boolean value
	 */
	public boolean getPropertyBoolean(String section, String propName,
			boolean def) {
		String value = getPropertyString(section, propName);
		if (value != null) {
			// Only the first character counts: "10" reads as true, while "Off" fails to parse and
			// falls back to def after a trace.
			Boolean result = parseBoolean(value);
			if (result != null)
				return result;
			trace("Unable to parse value '" + value + "' as a boolean for property '"
					+ propName + "' in section [" + section + "].");
		}
		return def;
	}

	/** Retrieve the associated date or the current date if the property has
	 * the "now" value or {@code null} if the date is not present.
	 * P. ex.: Function(InitFile f) {return f.getPropertyDate("global", "propertyname");}
	 * 
	 * @param section
	 *            the section name
	 * @param propName
	 *            the property name
	 * @return the Date value
	 */
	public Date getPropertyDate(String section, String propName) {
		String value = getPropertyString(section, propName);
		if (value != null) {
			// "now" yields a new Date on every call.
			Date result = parseDate(value);
			if (result != null)
				return result;
			trace( "Unable to parse value '" + value
					+ "' as a date for property '" + propName + "' in section ["
					+ section + "].");
		}
		return null;
	}

	
	
	
	/** Retrieve the associated integer of an property.
	 * P. ex.: Function(InitFile f) {return f.getPropertyInt("global", "propertyname", 0);}
	 * 
	 * This method will recognize the value as an integer, hexadecimal integer.
	 * 
	 * @param section
	 *            the section name
	 * @param propName
	 *            the property name
	 * @param def
	 *            the default value
	 * @return the integer value
	 */
	public int getPropertyInt(String section, String propName, int def) {
		String value = getPropertyString(section, propName);
		if (value != null) {
			// "0xFF" gives 255, but "0XFF" and "0xFFFFFFFF" give null, so def is returned.
			Integer result = parseInteger(value);
			if (result != null)
				return result;
			trace(
					"Unable to parse value '" + value + "' as an integer for property '"
					+ propName + "' in section [" + section + "].");
		}
		return def;
	}
	
	
	/** Retrieve the associated string of an property.
	 * p. ex.: Function(InitFile f) {return f.getPropertyString("global", "propertyname");}
	 * 
	 * The token {@code ${}} found in the value of the property will be
	 * replaced by the content of the system properties already available for your Java VM,
	 * or else by the environment variable of the same name. 
	 * For example, on Microsoft Windows, you can ask the Javavm to interpret {@code "${user.home}}
	 * as {@code C:\Documents and Settings\<your-name>} by using this utility with this code:
	 * {@code System.getProperty("user.home");}
	 * 
	 * @param sectionName
	 *            the section name
	 * @param propertyName
	 *            the entry name
	 * @return the string find for this property
	 */	
	public String getPropertyString(String sectionName, String propertyName) {
		// A null section name returns null, even though the unnamed leading section may hold
		// properties.
		if(sectionName!=null){
			InitSection section = getSection(sectionName);
			if (section != null){
				return section.getValue(propertyName);
			}
		}
		return null;
	}
	
	
	
	/** Retrieve the associated string of an property. If not found, return
	 * the default value provided as a parameter.
	 * 
	 * @param section
	 *            the section name
	 * @param propertyName
	 *            the entry name
	 * @param defaultValue is the default value
	 * @return the string find for this property
	 */	
	public String getPropertyString(String section, String propertyName, String defaultValue){
		String property = getPropertyString(section, propertyName);
		if (property != null)
			return property;
		return defaultValue;
	}
	
	

	


	/**
	 * Parse a string into a boolean.
	 * 
	 * Only the first character is checked:
	 * <br>
	 * <ul>
	 *  <li>TRUE: "1", "t", "v", "y"
	 *  <li>FALSE: "0", "f", "n"
	 * </ul>
	 * 
	 * Case is not relevant.
	 * @param value
	 *            the value to parse
	 * @return null if the value should not be parsed (empty or null) or
	 *         inconsistent
	 */
	private static Boolean parseBoolean(String value) {
		if ((value == null) || value.length() < 1)
			return null;
		value = value.toUpperCase();
		// Only the first character of the upper-cased value is tested.
		switch (value.charAt(0)) {
		case 'T':
		case 'Y':
		case '1':
		case 'V':
			return Boolean.TRUE;
		case 'F':
		case 'N':
		case '0':
			return Boolean.FALSE;
		}
		return null;
	}

	/** Parse a Date from a String.
	 * <br>
	 * Acceptable representation:
	 * <br>
	 * For current date & time: {@code now}, this value is right
	 * now and changes at every call
	 * <br>
	 * For other dates: "yyyy-MM-dd HH:mm:ss" (e.g. "1945-05-08 10:32:00").
	 * <br> The value is not treated by the use of {@code ${}} of the system properties
	 * associated to the java Vm.
	 * <br>
	 * Case is not relevant for {@code now}.
	 * @param value
	 *            the value to parse
	 * @return {@code null} if the value should not be parsed (null) or
	 *         inconsistent
	 */
	private static Date parseDate(String value) {
		if (value == null)
			return null;
		if (value.equalsIgnoreCase("now"))
			return new Date();
		// A new formatter is built on each call because SimpleDateFormat is not thread-safe. It is
		// lenient, so a month of 13 rolls into January of the next year. parse(String) ignores
		// trailing text, and the default time zone applies.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			return df.parse(value);
		}
		catch (Exception e) {
			return null;
		}
	}
	
	

	/**
	 * Parse an integer for a string.
	 * 
	 * The value will be interpreted as an hexadecimal
	 * value if it starts with 0x.
	 * 
 	 * @param value the value to parse 
	 * @return null if the value should not be parsed (empty or null)
	 * or if something is wrong during the parsing process.
	 */
	private static Integer parseInteger(String value) {
		if (value != null){
			// We can use decimal or hexadecimal symbol
			int radix = 10;
			String valueToParse = value;
			// Only the lowercase "0x" prefix switches to hexadecimal.
			if (value.startsWith("0x")){
				radix = 16;
				valueToParse = value.substring(2);
			}
			try {
				// The parse is signed: "0x80000000" (2^31) overflows and gives null. A sign after
				// the prefix is accepted, so "0x-1" gives -1.
				return Integer.valueOf(valueToParse,radix);
			}
			catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}


	/** Associate a date with a property.
	 * 
	 * The object is converted into a String. It can be parsed
	 * using {@link #getPropertyDate(String, String)}.
	 * A {@code null} date is ignored.
	 * 
	 * @param section
	 *            the section name
	 * @param entryName
	 *            the item name
	 * @param date
	 *            the item value
	 */
	public void setPropertyDate(String section, String entryName, Date date) {
		if (date != null){
			// This uses the same pattern as parseDate, so a value reads back to the second;
			// milliseconds are lost.
			SimpleDateFormat df = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			setPropertyString(section, entryName, df.format(date));
		}
	}
	

	/** Associate an integer with a property.
	 * 
	 * The object is converted into a String. It can be parsed
	 * using {@link #getPropertyInt(String, String, int)}.
	 * 
	 * @param section
	 *            the section name
	 * @param item
	 *            the item name
	 * @param value
	 *            the item value
	 */
	public void setPropertyInteger(String section, String item, int value) {
		setPropertyString(section, item, String.valueOf(value));
	}



	/** Associate a boolean with a property.
	 * 
	 * The object is converted into a String. It can be parsed
	 * using {@link #getPropertyBoolean(String, String, boolean)}.
	 * 
	 * @param section
	 *            the section name
	 * @param item
	 *            the item name
	 * @param b
	 *            the item value
	 */
	public void setPropertyBool(String section, String item, boolean b) {
		// parseBoolean reads only the first character, 'T' or 'F'.
		setPropertyString(section, item, b ? "True" : "False");
	}
	
	/** Associate a boolean (can be null) with a property.
	 * A {@code null} value removes the property.
	 * 
	 * The object is converted into a String. It can be parsed
	 * using {@link #getPropertyBoolean(String, String, boolean)}.
	 * 
	 * @param section
	 *            the section name
	 * @param item
	 *            the item name
	 * @param b
	 *            the item value
	 */
	public void setPropertyBoolean(String section, String item, Boolean b) {
		if (b==null)
			setPropertyString(section, item, null);
		else
			setPropertyBool(section, item, b);
	}



	/** Associate a string with a property.
	 * 
	 * @param sectionName
	 *            the section name
	 * @param propertyName
	 *            the item name
	 * @param value
	 *            the item value
	 */
	public void setPropertyString(String sectionName, String propertyName, String value) {
			// A missing section is created even when value is null, so removing a property from an
			// absent section still adds an empty header on save.
			InitSection section = getSection(sectionName);
			if (section == null)	{
				section = new InitSection(sectionName,this);
				sectionList.add(section);
			}
			section.setValue(propertyName, value);
	}
	
	/** Write a trace with the filename at the beginning.
	 * 
	 * @param message is the message to display
	 */
	private void trace(String message) {
		// Traces go to standard error only.
		if (sourceFile != null)
			System.err.println("[" + sourceFile.getAbsolutePath() + "] " + message);
		else
			System.err.println("[no file] " + message);

	}
}
