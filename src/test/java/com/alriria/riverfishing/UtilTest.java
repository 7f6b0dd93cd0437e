/*
 * Tests Util's static helpers against the Robolectric application context. It covers choosing the
 * main game package from the installed editions and versions, and reading screen size classes and
 * display metrics. It also covers parsing XML from a string, a stream, a file and a URI string,
 * and a document whose DOCTYPE declares an external file entity.
 */
package com.alriria.riverfishing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.DisplayMetrics;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.w3c.dom.Document;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void theFirstEditionAtTheMinimumVersionIsTheMainPackage() {
		int min = TestPackages.minVersion();
		// With nothing installed there is no main package.
		assertNull(Util.getMainPackageName(context));
		TestPackages.install("com.alriria.fishing", min - 1);
		// An edition below the minimum version is ignored.
		assertNull(Util.getMainPackageName(context));
		TestPackages.install("matchfuel.com.alriria.fishingfull", min);
		assertEquals("matchfuel.com.alriria.fishingfull", Util.getMainPackageName(context));
		TestPackages.install("com.alriria.fishingfull", min);
		// Installed after the other edition, com.alriria.fishingfull is still chosen, so the
		// choice follows a fixed preference rather than install order.
		assertEquals("com.alriria.fishingfull", Util.getMainPackageName(context));
	}

	@Test
	@Config(qualifiers = "w320dp-h533dp-hdpi")
	public void screenQueriesReadTheSizeClassAndTheDisplay() {
		assertFalse(Util.hasLargeScreen(context) || Util.hasXLargeScreen(context));
		DisplayMetrics metrics = Util.getDisplayMetrics(context);
		// 320dp at density 1.5 gives 480 pixels.
		assertEquals(480, metrics.widthPixels);
		assertEquals(1.5f, metrics.density, 0);
		assertEquals(480, Util.getDisplayData(context).getWidth());

		RuntimeEnvironment.setQualifiers("large");
		assertTrue(Util.hasLargeScreen(context));
		assertFalse(Util.hasXLargeScreen(context));
		RuntimeEnvironment.setQualifiers("xlarge");
		// With xlarge set, hasLargeScreen is false, so each query matches one size class exactly
		// rather than that size or larger.
		assertFalse(Util.hasLargeScreen(context));
		assertTrue(Util.hasXLargeScreen(context));
	}

	@Test
	public void readsXmlFromEachSourceWithoutExternalEntities() throws Exception {
		String xml = "<river name=\"Yukon\"><fish/></river>";
		File file = folder.newFile("river.xml");
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));

		assertEquals("Yukon", Util.parseXMLString(xml).getDocumentElement().getAttribute("name"));
		assertEquals("Yukon", Util.parseXML(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
				.getDocumentElement().getAttribute("name"));
		assertEquals(1, Util.parseXML(file).getElementsByTagName("fish").getLength());
		assertEquals(1, Util.parseXML(file.toURI().toString()).getElementsByTagName("fish").getLength());

		File secret = folder.newFile("secret.txt");
		Files.write(secret.toPath(), "secret".getBytes(StandardCharsets.UTF_8));
		// The DOCTYPE declares an entity that points at the temporary file. Parsing must still
		// return a document, and the file's text must not appear in it.
		Document doc = Util.parseXMLString("<!DOCTYPE river [<!ENTITY e SYSTEM \"" + secret.toURI() + "\">]>"
				+ "<river>&e;</river>");
		assertFalse(doc.getDocumentElement().getTextContent().contains("secret"));
	}
}
