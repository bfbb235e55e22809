/*
 * Tests InitFile, which reads INI files into sections while keeping the raw lines, so that a save
 * rewrites only changed lines. The tests cover the three ways to load, comments and blank lines
 * surviving toString, values in braces, quotes or with ${} variables, imports resolved against the
 * importing file, typed getters with their fallbacks, section lookup and editing, and saves that
 * send imported sections back to their own file. Files are created under the temporary folder
 * through write, except in the bare-name test, which needs the working directory and deletes its
 * files itself.
 */
package com.taldevia.configuration.ini;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InitFileTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Parent folders are created first so that names such as main/sub/relative.ini can be written;
	 * Files.write ends every line with the platform separator.
	 */
	private File write(String aFileName, String... aLineList) throws IOException {
		File aFile = new File(folder.getRoot(), aFileName);
		aFile.getParentFile().mkdirs();
		Files.write(aFile.toPath(), Arrays.asList(aLineList));
		return aFile;
	}

	private static List<String> read(File aFile) throws IOException {
		return Files.readAllLines(aFile.toPath());
	}

	/**
	 * This is the same pattern in which setPropertyDate writes dates, as the saved file in edits
	 * shows.
	 */
	private static Date date(String aValue) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(aValue);
	}

	@Test
	public void readsSectionsAndKeepsComments() throws Exception {
		File aFile = write("app.ini", "# top", "", "[db]", "; about db", "url=jdbc:x", "", "[net]", "port=80");
		InitFile aLoadedInitFile = new InitFile();
		aLoadedInitFile.load(aFile.getPath());
		// Loading by path, by File, or through load on an empty InitFile must give the same
		// sections, value and text.
		for (InitFile anInitFile : new InitFile[] {new InitFile(aFile.getPath()), new InitFile(aFile), aLoadedInitFile}) {
			assertArrayEquals(new String[] {"db", "net"}, anInitFile.getSectionNameList());
			assertEquals("jdbc:x", anInitFile.getPropertyString("db", "url"));
			// read drops the line endings, so they are joined back with LINE_SEPARATOR; toString
			// reproduces every line, comments and blank lines included, and ends with a separator.
			assertEquals(String.join(InitFile.LINE_SEPARATOR, read(aFile)) + InitFile.LINE_SEPARATOR, anInitFile.toString());
		}
		// The load stops at the empty variable name; saving must not write back only the part read.
		File aBrokenFile = write("broken.ini", "[a]", "x=1", "[b]", "${}=2", "y=3");
		InitFile aBrokenInitFile = new InitFile(aBrokenFile);
		try {
			// Only the file content matters here, so any exception from save is swallowed.
			aBrokenInitFile.save();
		} catch (Exception expected) {
		}
		assertEquals(Arrays.asList("[a]", "x=1", "[b]", "${}=2", "y=3"), read(aBrokenFile));
	}

	@Test
	public void bracesQuotesAndVariablesInValues() throws Exception {
		// ${...} is replaced from system properties, and PATH in the next lines from the
		// environment.
		System.setProperty("initfile.test.home", "/home/test");
		File aFile = write("values.ini", "[v]", "brace={b}", "quoted=\"a b\"", "home=${initfile.test.home}/x",
				"path=${PATH}", "unknown=${initfile.test.none}");
		InitFile anInitFile = new InitFile(aFile);
		assertEquals("b", anInitFile.getPropertyString("v", "brace"));
		// Loading rewrote the braced line on disk without braces and in the spaced key = value
		// form, while the quoted line at index 2 keeps its original text.
		assertEquals("brace = b", read(aFile).get(1));
		assertEquals("a b", anInitFile.getPropertyString("v", "quoted"));
		assertEquals("quoted=\"a b\"", read(aFile).get(2));
		assertEquals("/home/test/x", anInitFile.getPropertyString("v", "home"));
		assertEquals(System.getenv("PATH"), anInitFile.getPropertyString("v", "path"));
		// A variable that is not defined stays in the value as literal text.
		assertEquals("${initfile.test.none}", anInitFile.getPropertyString("v", "unknown"));
	}

	@Test
	public void missingFileGivesEmptyInitFileThatSaveCreates() throws Exception {
		File aFile = new File(folder.getRoot(), "missing.ini");
		// A missing file gives an InitFile with no sections instead of an error, and save creates
		// the file.
		InitFile anInitFile = new InitFile(aFile);
		assertEquals(0, anInitFile.getSectionNameList().length);
		anInitFile.setPropertyString("s", "k", "v");
		anInitFile.save();
		assertEquals(Arrays.asList("[s]", "k = v"), read(aFile));
	}

	@Test
	public void importsRelativeAndAbsoluteFiles() throws Exception {
		File anAbsoluteFile = write("other/absolute.ini", "[absolute]", "a=1");
		write("main/sub/relative.ini", "[relative]", "r=2");
		// sub/relative.ini resolves against the folder of the importing file, main, not against
		// the working directory.
		File aFile = write("main/app.ini", "import sub/relative.ini", "import " + anAbsoluteFile.getAbsolutePath(), "", "[own]", "o=3");
		InitFile anInitFile = new InitFile(aFile);
		// Imported sections come first, in import order, followed by the file's own sections.
		assertArrayEquals(new String[] {"relative", "absolute", "own"}, anInitFile.getSectionNameList());
		assertEquals("1", anInitFile.getPropertyString("absolute", "a"));
		assertEquals("2", anInitFile.getPropertyString("relative", "r"));
		assertEquals("3", anInitFile.getPropertyString("own", "o"));
	}

	@Test
	public void duplicateCircularAndLateImportsAreSkipped() throws Exception {
		write("b.ini", "import a.ini", "", "[b]", "k=b");
		write("late.ini", "[late]", "k=late");
		// b.ini imports a.ini back, forming a cycle; ./b.ini names the same file again, and
		// late.ini is imported only after a section header.
		File aFile = write("a.ini", "import b.ini", "import ./b.ini", "", "[a]", "k=a", "import late.ini");
		InitFile anInitFile = new InitFile(aFile);
		// Only b and a load: the cycle and the repeated import are skipped, and an import after a
		// section adds no section.
		assertArrayEquals(new String[] {"b", "a"}, anInitFile.getSectionNameList());
		// The skipped late import is still kept as text after k=a.
		assertTrue(anInitFile.toString().contains("k=a" + InitFile.LINE_SEPARATOR + "import late.ini"));
	}

	@Test
	public void bareFileNameImportsFromTheWorkingFolder() throws Exception {
		// Bare names resolve against the working directory, outside the temporary folder, hence
		// the deletes in finally.
		File aFile = new File("bare-app.ini");
		File aCommonFile = new File("bare-common.ini");
		try {
			Files.write(aFile.toPath(), Arrays.asList("# settings", "import bare-common.ini", "[db]", "url=x"));
			Files.write(aCommonFile.toPath(), Arrays.asList("[shared]", "k=v"));
			InitFile anInitFile = new InitFile("bare-app.ini");
			assertEquals("v", anInitFile.getPropertyString("shared", "k"));
			anInitFile.setPropertyString("db", "user", "u");
			anInitFile.save();
			// Save added a blank line before [db] and put the new key after url; the imported
			// section is not written into this file.
			assertEquals(Arrays.asList("# settings", "import bare-common.ini", "", "[db]", "url=x", "user = u"), read(aFile));
		} finally {
			aFile.delete();
			aCommonFile.delete();
		}
	}

	@Test
	public void typedReads() throws Exception {
		InitFile anInitFile = new InitFile(write("typed.ini", "[t]", "name=abc", "count=42", "mask=0xFF", "flag=yes",
				"when=2020-02-03 04:05:06"));
		assertEquals("abc", anInitFile.getProperty("t", "name"));
		assertEquals("abc", anInitFile.getPropertyString("t", "name", "def"));
		assertEquals("def", anInitFile.getProperty("t", "none", "def"));
		assertNull(anInitFile.getPropertyString("t", "none"));
		assertEquals(42, anInitFile.getPropertyInt("t", "count", 0));
		// A lowercase 0x prefix reads as hexadecimal: 0xFF gives 255.
		assertEquals(255, anInitFile.getPropertyInt("t", "mask", 0));
		assertTrue(anInitFile.getPropertyBoolean("t", "flag", false));
		assertEquals(date("2020-02-03 04:05:06"), anInitFile.getPropertyDate("t", "when"));
		InitSection aSection = anInitFile.getEntry("t");
		// Key lookup ignores case, so NAME finds name.
		assertEquals("abc", aSection.getValue("NAME"));
		assertEquals(42, aSection.getValueInt("count", 0));
		assertEquals(7, aSection.getValueInt("name", 7));
		// getValueChar returns the first character of the value, here a from abc.
		assertEquals('a', aSection.getValueChar("name", 'z'));
		assertEquals('z', aSection.getValueChar("none", 'z'));
	}

	@Test
	public void typedReadsFallBackOnBadValues() throws Exception {
		InitFile anInitFile = new InitFile(write("rules.ini", "[r]", "upperHex=0XFF", "bad=12a", "vrai=Vrai", "zero=0",
				"off=Off", "now=NOW", "day=yesterday"));
		// An uppercase 0X prefix and the text 12a are both rejected, so the default -1 comes back.
		assertEquals(-1, anInitFile.getPropertyInt("r", "upperHex", -1));
		assertEquals(-1, anInitFile.getPropertyInt("r", "bad", -1));
		// Vrai reads as true and 0 as false, but Off does not read as false, so that case returns
		// true with a true default.
		assertTrue(anInitFile.getPropertyBoolean("r", "vrai", false));
		assertFalse(anInitFile.getPropertyBoolean("r", "zero", true));
		assertTrue(anInitFile.getPropertyBoolean("r", "off", true));
		// NOW gives the current time, checked within five seconds; an unparsable word such as
		// yesterday gives null.
		assertTrue(Math.abs(anInitFile.getPropertyDate("r", "now").getTime() - System.currentTimeMillis()) < 5000);
		assertNull(anInitFile.getPropertyDate("r", "day"));
	}

	@Test
	public void structure() throws Exception {
		InitFile anInitFile = new InitFile(write("structure.ini", "# comment", "", "[db.main]", "url=x", "# note", "user=u", "",
				"[DB.backup]", "url=y", "", "[net]", "port=80"));
		// Section names keep their case and file order.
		assertArrayEquals(new String[] {"db.main", "DB.backup", "net"}, anInitFile.getSectionNameList());
		assertEquals(3, anInitFile.getSectionList().length);
		// The db. prefix also matches DB.backup, so prefix matching ignores case; an empty prefix
		// gives null.
		assertArrayEquals(new String[] {"db.main", "DB.backup"}, anInitFile.getSectionNameList("db."));
		assertNull(anInitFile.getSectionNameList(""));
		assertArrayEquals(new String[] {"url", "user"}, anInitFile.getSectionPropertyNameList("db.main"));
		assertEquals("u", anInitFile.getSectionPropertyList("db.main")[1].getValue());
		assertNull(anInitFile.getSectionPropertyList("none"));
		assertTrue(anInitFile.existsEntry("NET"));
		assertFalse(anInitFile.existsEntry("none"));
		// Lookups in any case return the same section object.
		assertSame(anInitFile.getEntry("net"), anInitFile.getEntry("Net"));
		// getEntry creates a section that is missing.
		anInitFile.getEntry("new");
		assertTrue(anInitFile.existsEntry("new"));
	}

	@Test
	public void edits() throws Exception {
		File aFile = write("edits.ini", "[a]", "s=old", "gone=1", "flag=1", "", "[b]", "x=1", "", "[c]", "y=1");
		InitFile anInitFile = new InitFile(aFile);
		anInitFile.setPropertyString("a", "s", "new");
		anInitFile.setPropertyInteger("a", "i", 7);
		anInitFile.setPropertyBool("a", "bool", false);
		// Setting a null Boolean removes the key, so flag is absent from the saved file.
		anInitFile.setPropertyBoolean("a", "flag", null);
		anInitFile.setPropertyBoolean("a", "boxed", Boolean.TRUE);
		anInitFile.setPropertyDate("a", "date", date("2021-06-07 08:09:10"));
		anInitFile.removeProperty("a", "gone");
		anInitFile.removeSection("b");
		// A null key removes the whole section: neither [b] nor [c] is left in the saved file, nor
		// the blank line before them.
		anInitFile.removeProperty("c", null);
		anInitFile.save();
		// Changed keys are rewritten in the spaced form, new keys follow the last existing key,
		// and booleans are written as True or False.
		assertEquals(Arrays.asList("[a]", "s = new", "i = 7", "bool = False", "boxed = True", "date = 2021-06-07 08:09:10"), read(aFile));
		// Reloading shows that False and the written date format are read back as the same values.
		InitFile aSavedInitFile = new InitFile(aFile);
		assertFalse(aSavedInitFile.getPropertyBoolean("a", "bool", true));
		assertEquals(date("2021-06-07 08:09:10"), aSavedInitFile.getPropertyDate("a", "date"));
	}

	@Test
	public void newPropertyGoesBeforeTheBlankLineOfAOnePropertySection() throws Exception {
		File aFile = write("solo.ini", "[solo]", "only=1", "", "[net]", "port=80");
		InitFile anInitFile = new InitFile(aFile);
		// The new key goes after only=1 and before the blank line that separates [net].
		anInitFile.setPropertyString("solo", "two", "2");
		anInitFile.save();
		assertEquals(Arrays.asList("[solo]", "only=1", "two = 2", "", "[net]", "port=80"), read(aFile));
	}

	@Test
	public void saveWritesImportedSectionsBackToTheirFile() throws Exception {
		File aCommonFile = write("common.ini", "[shared]", "k=v");
		File aFile = write("app.ini", "import common.ini", "", "[own]", "o=1");
		InitFile anInitFile = new InitFile(aFile);
		anInitFile.setPropertyString("shared", "k", "changed");
		anInitFile.setPropertyString("own", "o", "2");
		File aCopyFile = new File(folder.getRoot(), "new/folder/copy.ini");
		// Saving to a new path creates the missing folders and writes the import line and own
		// sections to the copy; the changed shared section goes back to common.ini.
		anInitFile.save(aCopyFile.getPath());
		assertEquals(Arrays.asList("import common.ini", "", "[own]", "o = 2"), read(aCopyFile));
		assertEquals(Arrays.asList("[shared]", "k = changed"), read(aCommonFile));
		anInitFile.setPropertyString("own", "o", "3");
		// A plain save still targets the file that was loaded, not the copy.
		anInitFile.save();
		assertEquals(Arrays.asList("import common.ini", "", "[own]", "o = 3"), read(aFile));
	}

	@Test
	public void saveSectionAndLoadSection() throws Exception {
		File aCommonFile = write("common.ini", "[shared]", "k=v");
		File aFile = write("app.ini", "import common.ini", "", "[a]", "x=1", "", "[b]", "y=1");
		InitFile anInitFile = new InitFile(aFile);
		anInitFile.setPropertyString("a", "x", "2");
		anInitFile.setPropertyString("b", "y", "2");
		anInitFile.setPropertyString("shared", "k", "w");
		// saveSection writes one section only: the change to b stays unsaved, so y=1 remains on
		// disk, while the imported section is written to common.ini.
		anInitFile.saveSection("a");
		anInitFile.saveSection("shared");
		assertEquals(Arrays.asList("import common.ini", "", "[a]", "x = 2", "", "[b]", "y=1"), read(aFile));
		assertEquals(Arrays.asList("[shared]", "k = w"), read(aCommonFile));

		// Both files are rewritten on disk; loadSection rereads only the named section, so b keeps
		// its unsaved value 2.
		write("app.ini", "import common.ini", "", "[a]", "x=5", "", "[b]", "y=5");
		write("common.ini", "[shared]", "k=z");
		anInitFile.loadSection("a");
		anInitFile.loadSection("shared");
		assertEquals("5", anInitFile.getPropertyString("a", "x"));
		assertEquals("2", anInitFile.getPropertyString("b", "y"));
		assertEquals("z", anInitFile.getPropertyString("shared", "k"));

		File aNewFile = new File(folder.getRoot(), "new.ini");
		InitFile aNewInitFile = new InitFile(aNewFile);
		aNewInitFile.setPropertyString("n", "k", "v");
		// saveSection creates a file that does not exist yet.
		aNewInitFile.saveSection("n");
		assertEquals(Arrays.asList("[n]", "k = v"), read(aNewFile));
	}
}
