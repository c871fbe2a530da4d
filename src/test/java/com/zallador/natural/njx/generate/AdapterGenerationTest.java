/*
 * Runs HTMLGenerator against a copied project tree and checks the Natural adapter (.NS8) and data
 * area (.NSA) it writes under njxdemo/nat. setUpHome runs once per class, so every test shares the
 * same files. Each test therefore generates custpage first rather than relying on test order.
 * Edits appended to the generated sources show whether a later run keeps a file or rewrites it,
 * and the protocol file records the naming messages.
 */
package com.zallador.natural.njx.generate;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zallador.cis.gui.generate.HTMLGenerator;

/**
 * HTMLGenerator with the NATPAGE tag notification handler of the shipped cisconfig.xml writes
 * the host adapter (.NS8) and data area (.NSA) of a NJX page into the project's nat folder.
 */
public class AdapterGenerationTest
{
	/**
	 * Root of the copied tree; all generator inputs and outputs live under it.
	 */
	static Path s_home;

	@BeforeClass
	public static void setUpHome() throws Exception
	{
		// Placed under build.dir, or target without it, and emptied first so no output from an
		// earlier run survives.
		s_home = Path.of(System.getProperty("build.dir", "target"), "natpage").toAbsolutePath();
		if (Files.exists(s_home))
			try (Stream<Path> s = Files.walk(s_home))
			{
				// Reverse order puts each child before its parent, so files are deleted before the
				// directories that hold them.
				s.sorted((a, b) -> b.compareTo(a)).map(Path::toFile).forEach(File::delete);
			}
		Path from = Path.of("src/test/resources/natpage");
		try (Stream<Path> s = Files.walk(from))
		{
			// Files.walk yields the root first and relativizes it to "", so the first copy creates
			// s_home itself; parents always come before children. The parent of s_home must
			// already exist.
			for (Path p : (Iterable<Path>) s::iterator)
				Files.copy(p, s_home.resolve(from.relativize(p).toString()));
		}
		Files.createDirectories(s_home.resolve("cis/config"));
		for (String f : new String[] { "cisconfig.xml", "editor.xml", "controllibraries.xml" })
			Files.copy(Path.of("src/main/webapp/cis/config", f), s_home.resolve("cis/config/" + f));
		Files.createDirectories(s_home.resolve("njxdemo/accesspath"));
		// cis.home names the copied tree, which now holds the copied cis/config files and the
		// accesspath directory.
		System.setProperty("cis.home", s_home.toString());
	}

	static void generate(String page)
	{
		String d = s_home.resolve("njxdemo") + "/";
		// Argument order: the page XML, HTML output, log, access file, a flag, the SWT XML, a
		// flag, and the protocol XML that the naming test reads.
		HTMLGenerator.main(new String[] { d + "xml/" + page + ".xml", d + page + ".html", d + page + ".log",
				d + "accesspath/" + page + ".access", "false", d + page + "_SWT.xml", "false", d + page + ".protocol.xml" });
	}

	static String read(String name) throws Exception
	{
		return Files.readString(s_home.resolve("njxdemo/" + name));
	}

	static void append(String name, String text) throws Exception
	{
		Path p = s_home.resolve("njxdemo/" + name);
		Files.writeString(p, Files.readString(p) + text);
	}

	@Test
	public void generatorWritesAdapterAndDataAreaAndKeepsThemWhenUnchanged() throws Exception
	{
		generate("custpage");
		String ns8 = read("nat/CUSTP.NS8");
		assertTrue(ns8, ns8.contains("PROCESS PAGE U'/njxdemo/custpage' WITH") && ns8.contains("VALUE U'onSave'"));
		assertTrue(ns8, ns8.contains("USING CUSTDA"));
		String nsa = read("nat/CUSTDA.NSA");
		assertTrue(nsa, nsa.contains("1 CUSTNAME (U) DYNAMIC") && nsa.contains("1 CUSTNO (N8)"));

		// Text appended to both sources shows whether the next run of the unchanged page leaves
		// them as they are.
		append("nat/CUSTP.NS8", "* kept\n");
		append("nat/CUSTDA.NSA", "* kept\n");
		generate("custpage");
		assertTrue(read("nat/CUSTP.NS8").endsWith("* kept\n"));
		assertTrue(read("nat/CUSTDA.NSA").endsWith("* kept\n"));

		Path xml = s_home.resolve("njxdemo/xml/custpage.xml");
		// Inserting a city field before custname changes the page, so this time both sources must
		// gain CITY.
		Files.writeString(xml, Files.readString(xml).replace("<field valueprop=\"custname\"", "<field valueprop=\"city\"></field><field valueprop=\"custname\""));
		generate("custpage");
		assertTrue(read("nat/CUSTP.NS8").contains("VALUE CITY"));
		assertTrue(read("nat/CUSTDA.NSA").contains("1 CITY (U) DYNAMIC"));
	}

	@Test
	public void aDeletedDataAreaIsWrittenAgainBesideTheKeptAdapter() throws Exception
	{
		generate("custpage");
		// Only the data area is removed, so the run must write it again while the adapter stays.
		Files.delete(s_home.resolve("njxdemo/nat/CUSTDA.NSA"));
		generate("custpage");
		String nsa = read("nat/CUSTDA.NSA");
		assertTrue(nsa, nsa.contains("1 CUSTNAME (U) DYNAMIC") && nsa.contains("1 CUSTNO (N8)"));
	}

	@Test
	public void aSourceOfAnotherPageIsLeftAloneAndBadNamesAreReported() throws Exception
	{
		generate("custpage");
		append("nat/CUSTP.NS8", "* mine\n");
		// otherpage is refused the source name already used by custpage, and custpage's edited
		// adapter must stay untouched.
		generate("otherpage");
		assertTrue(read("otherpage.protocol.xml"), read("otherpage.protocol.xml").contains("Natural source name already used."));
		assertTrue(read("nat/CUSTP.NS8").endsWith("* mine\n"));

		generate("badname");
		String protocol = read("badname.protocol.xml");
		assertTrue(protocol, protocol.contains("Natural source name has been truncated."));
		assertTrue(protocol, protocol.contains("Natural source name does not match Natural naming conventions."));
		// A name that is too long is truncated and reported, yet the adapter is still written
		// under the eight-character name.
		assertTrue(Files.exists(s_home.resolve("njxdemo/nat/9LONGSOU.NS8")));
	}
}
