/*
 * Exercises ZipUtils.zipFiles and unzipFiles inside a temporary folder. sampleTree builds a small
 * tree and returns the paths to pack. entries reads an archive back into a name-to-content map,
 * and zipOf writes an archive with hand-picked entry names. The tests check round trips and that a
 * packed folder keeps its own name as the entry prefix. They also check refusal of missing,
 * truncated or empty archives, skipping of entries that climb out of the destination, replacement
 * of existing files and archives, and failure on a missing input path.
 */
package br.com.galtato.ZipUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipUtilsTest {
	/**
	 * JUnit injects a fresh temporary folder for each test and deletes it afterwards.
	 */
	@TempDir
	Path tmp;

	// in/docs/a.txt, in/docs/img/b.txt e in/top.txt; devolve os caminhos a compactar
	private List<Object> sampleTree() throws IOException {
		Files.createDirectories(tmp.resolve("in/docs/img"));
		Files.writeString(tmp.resolve("in/docs/a.txt"), "a");
		Files.writeString(tmp.resolve("in/docs/img/b.txt"), "b");
		Files.writeString(tmp.resolve("in/top.txt"), "top");
		// Only the docs folder and top.txt are listed, so docs/img/b.txt can appear only if
		// zipFiles walks into subfolders.
		return List.of(tmp.resolve("in/docs").toString(), tmp.resolve("in/top.txt").toString());
	}

	private static Map<String, String> entries(Path zip) throws IOException {
		// A TreeMap keeps names sorted, and map equality ignores order, so it compares directly
		// with Map.of.
		Map<String, String> found = new TreeMap<>();
		try (ZipFile z = new ZipFile(zip.toFile())) {
			for (ZipEntry e : Collections.list(z.entries())) {
				found.put(e.getName(), new String(z.getInputStream(e).readAllBytes()));
			}
		}
		return found;
	}

	// nomes terminados em "/" viram entradas de pasta
	private Path zipOf(String... names) throws IOException {
		Path zip = tmp.resolve("made.zip");
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip.toFile()))) {
			for (String name : names) {
				zos.putNextEntry(new ZipEntry(name));
				// Each file entry holds its own name as content, which is why later tests expect
				// "in.txt" or "f.txt" as the text.
				zos.write(name.endsWith("/") ? new byte[0] : name.getBytes());
			}
		}
		return zip;
	}

	@Test
	void zipFilesPacksFoldersAndFiles() throws IOException {
		Path zip = tmp.resolve("x.zip");
		assertTrue(ZipUtils.zipFiles(zip.toString(), sampleTree()));
		assertEquals(Map.of("docs/a.txt", "a", "docs/img/b.txt", "b", "top.txt", "top"), entries(zip));
	}

	@Test
	void unzipFilesUnpacksWhatZipFilesMade() throws IOException {
		Path zip = tmp.resolve("x.zip");
		assertTrue(ZipUtils.zipFiles(zip.toString(), sampleTree()));
		Path out = tmp.resolve("out");
		assertTrue(ZipUtils.unzipFiles(zip.toString(), out.toString()));
		assertEquals("a", Files.readString(out.resolve("docs/a.txt")));
		assertEquals("b", Files.readString(out.resolve("docs/img/b.txt")));
		assertEquals("top", Files.readString(out.resolve("top.txt")));
	}

	@Test
	void unzipFilesRefusesMissingNonZipAndEmptyArchives() throws IOException {
		Path out = tmp.resolve("out");
		assertFalse(ZipUtils.unzipFiles(tmp.resolve("none.zip").toString(), out.toString()));
		// A two-byte text file is too short to be a real archive.
		Files.writeString(tmp.resolve("short.zip"), "PK");
		assertFalse(ZipUtils.unzipFiles(tmp.resolve("short.zip").toString(), out.toString()));
		// zipOf with no names yields a valid archive that has no entries.
		assertFalse(ZipUtils.unzipFiles(zipOf().toString(), out.toString()));
	}

	@Test
	void unzipFilesSkipsEntriesOutsideDest() throws IOException {
		Path out = tmp.resolve("out");
		// "../x.txt" would land in tmp itself, one level above out; the call still returns true,
		// so the skip is not a failure.
		assertTrue(ZipUtils.unzipFiles(zipOf("../x.txt", "in.txt").toString(), out.toString()));
		assertFalse(Files.exists(tmp.resolve("x.txt")));
		assertEquals("in.txt", Files.readString(out.resolve("in.txt")));
	}

	@Test
	void unzipFilesCreatesFoldersAndReplacesFiles() throws IOException {
		Path out = tmp.resolve("out");
		Files.createDirectories(out);
		Files.writeString(out.resolve("f.txt"), "old content");
		// "empty/" must become a directory, and f.txt must overwrite the old content.
		assertTrue(ZipUtils.unzipFiles(zipOf("empty/", "f.txt").toString(), out.toString()));
		assertTrue(Files.isDirectory(out.resolve("empty")));
		assertEquals("f.txt", Files.readString(out.resolve("f.txt")));
	}

	@Test
	void zipFilesMakesFoldersReplacesOldArchiveAndFailsOnMissingPath() throws IOException {
		List<Object> paths = sampleTree();
		Path zip = tmp.resolve("new/sub/x.zip");
		// Only top.txt is packed, and neither new nor sub exists yet, so zipFiles must create the
		// archive's parent folders.
		assertTrue(ZipUtils.zipFiles(zip.toString(), paths.subList(1, 2)));
		assertEquals(Map.of("top.txt", "top"), entries(zip));
		// Corrupting the archive checks that the next call replaces the file rather than appending
		// to it.
		Files.writeString(zip, "old archive");
		assertTrue(ZipUtils.zipFiles(zip.toString(), paths.subList(1, 2)));
		assertEquals(Map.of("top.txt", "top"), entries(zip));
		// A missing input path makes zipFiles return false instead of throwing.
		assertFalse(ZipUtils.zipFiles(zip.toString(), List.of(tmp.resolve("none.txt").toString())));
	}
}
